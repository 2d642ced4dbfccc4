/*
 * Ends the user's session or returns to the personal page from a two-button confirmation screen.
 * findViewById binds both buttons and opens the "userInfo" preferences. initView must run after
 * it, because it attaches this activity as the click listener to the buttons just bound.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;

public class ExitActivity extends BaseActivity implements View.OnClickListener {
	private Button exitButton1, cancelButton1;
	private Intent mIntent;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			// Clearing every "userInfo" entry before opening LoginActivity logs the user out.
			// commit writes synchronously, so the cleared state is stored before the next screen
			// starts. The activity held in IndexActivity.instance is finished along with this one.
			sp.edit().clear().commit();
			mIntent = new Intent(this,LoginActivity.class);
			startActivity(mIntent);
			finish();
			IndexActivity.instance.finish();
			break;
		case R.id.btn_cancel:
			mIntent = new Intent(this, PersonalActivity.class);
			startActivity(mIntent);
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		exitButton1 = (Button) this.findViewById(R.id.btn_exit);
		cancelButton1 = (Button) this.findViewById(R.id.btn_cancel);
		sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void initView() {
		exitButton1.setOnClickListener(this);
		cancelButton1.setOnClickListener(this);
	}

}
