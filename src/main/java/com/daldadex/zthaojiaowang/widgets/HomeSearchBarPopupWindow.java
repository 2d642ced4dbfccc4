package com.daldadex.zthaojiaowang.widgets;

import android.widget.PopupWindow;

/**
 * 首页搜索栏的弹出窗口
 */
public class HomeSearchBarPopupWindow extends PopupWindow {

	/** 弹出窗口各项的点击回调 */
	public interface onSearchBarItemClickListener {
		/** 点击扫一扫 */
		public void onBarCodeButtonClick();

		/** 点击拍摄 */
		public void onCameraButtonClick();

		/** 点击找色 */
		public void onColorButtonClick();
	}
}
