package com.daldadex.zthaojiaowang.utils;

import android.widget.PopupWindow;

/**
 * 退出的弹出窗口
 */
public class ExitView extends PopupWindow {
}
