/*
 * Small helpers: a check for an 11-digit mobile number, a way to make an input box uneditable, and
 * a short toast.
 */
package com.daldadex.zthaojiaowang.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonTools {

	/** 验证是否为大陆手机号码：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// Needs a 1, then a digit from 3 to 9, then nine more digits. "13900000002" passes, while
		// "12900000002" and any 10-digit string fail.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 设置输入框为只读 */
	public static void setEditTextReadOnly(EditText editText) {
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setKeyListener(null);
	}

	/** 显示短提示 */
	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
