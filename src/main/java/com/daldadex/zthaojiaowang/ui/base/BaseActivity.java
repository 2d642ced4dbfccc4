/*
 * Base for the app's screens. onCreate adds each screen to AppManager's list and onDestroy removes
 * it, so AppExit reaches every live screen. Subclasses call their own findViewById and then
 * initView after setContentView.
 */
package com.daldadex.zthaojiaowang.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.daldadex.haojiaowang.AppManager;

/**
 * 所有页面的基类
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.removeActivity(this);
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件 */
	protected abstract void initView();

	/** 显示短提示 */
	protected void DisPlay(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
