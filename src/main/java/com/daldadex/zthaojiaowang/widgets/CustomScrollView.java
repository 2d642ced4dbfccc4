/*
 * A plain ScrollView; the two-argument constructor is the one layout inflation uses to build it
 * from XML.
 */
package com.daldadex.zthaojiaowang.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人中心的滚动视图
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
