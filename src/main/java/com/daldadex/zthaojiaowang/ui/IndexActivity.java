/*
 * Home screen with three buttons, each opening one screen: search, resources or buying. onCreate
 * must set the layout before looking up the buttons, because findViewById returns null before
 * that. The lookups must also come before initView attaches this activity as their shared click
 * listener, which dispatches on the clicked view's id.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;

/**
 * 首页：现货、资源单、求购
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created home screen.
	 */
	public static IndexActivity instance;
	private Button bt_searcher, bt_resources, bt_quatation;
	private Intent mIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		instance = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		bt_searcher = (Button) findViewById(R.id.main_searcher);
		bt_resources = (Button) findViewById(R.id.main_resources);
		bt_quatation = (Button) findViewById(R.id.main_quatation);
	}

	@Override
	protected void initView() {
		bt_searcher.setOnClickListener(this);
		bt_resources.setOnClickListener(this);
		bt_quatation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_searcher:// 现货
			mIntent = new Intent(this, SearchActivity.class);
			startActivity(mIntent);
			break;
		case R.id.main_resources:// 资源单
			mIntent = new Intent(this, ResourcesActivity.class);
			startActivity(mIntent);
			break;
		case R.id.main_quatation:// 求购
			mIntent = new Intent(this, BuyingActivity.class);
			startActivity(mIntent);
			break;
		}
	}
}
