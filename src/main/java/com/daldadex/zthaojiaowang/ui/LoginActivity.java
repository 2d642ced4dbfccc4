/*
 * Login screen. It checks that both boxes are filled and posts phone and password to the
 * member/login path on a worker thread. On success it saves the user's details in the "userInfo"
 * preferences before opening the home screen. The register and find-password links only start
 * their screens and leave this one open.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_account, ed_password;
	private Button bt_login;
	private TextView tv_register, tv_findPassword;
	private Intent mIntent = null;
	private SharedPreferences sp;
	/**
	 * Written on the main thread just before the worker starts, and only read by the worker
	 * afterwards.
	 */
	private String account = "";
	private String password = "";

	/**
	 * Runs on the main thread. Here 0 means success, unlike InfoActivity where 1 does; 1 is a
	 * refused login and 2 means no reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mIntent = new Intent(LoginActivity.this, IndexActivity.class);
				startActivity(mIntent);
				LoginActivity.this.finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "用户不存在或密码错误！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "网络连接失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ed_account = (EditText) findViewById(R.id.loginaccount);
		ed_password = (EditText) findViewById(R.id.loginpassword);
		bt_login = (Button) findViewById(R.id.login);
		tv_register = (TextView) findViewById(R.id.register);
		tv_findPassword = (TextView) findViewById(R.id.find_password);
		// Opened here, so findViewById must run before a login click uses sp.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
	}

	@Override
	protected void initView() {
		bt_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_findPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			account = ed_account.getText().toString().trim();
			password = ed_password.getText().toString().trim();
			// An empty phone is reported before an empty password, so only one toast shows per
			// click.
			if (account.equals("")) {
				DisPlay("手机号不能为空！");
			} else if (password.equals("")) {
				DisPlay("密码不能为空！");
			} else {
				new Thread(new Runnable() {
					public void run() {
						JSONObject JSONResponse = null;
						try {
							JSONResponse = LoginServer(account, password);
							System.out.println(JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						if (JSONResponse != null) {
							String msgCode = JSONResponse.has("msg") ? JSONResponse
									.getString("msg") : "";
							// The server signals success with msg equal to "1". Any other value,
							// or none, counts as a wrong phone or password.
							if (msgCode.equals("1")) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("userId", JSONResponse.getString("userId"));
								editor.putString("cellphone", JSONResponse.getString("cellphone"));
								editor.putString("contactName", JSONResponse.getString("contactName"));
								editor.putString("custName", JSONResponse.getString("custName"));
								editor.putString("userName", JSONResponse.getString("userName"));
								editor.putString("custId", JSONResponse.getString("custId"));
								// commit writes synchronously, so the six values are stored before
								// the success message is sent and the home screen starts.
								editor.commit();
								msg.what = 0;
							} else {
								msg.what = 1;
							}
						} else {
							// A null response comes from an exception or from a non-200 reply in
							// HttpUtil.
							msg.what = 2;
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		case R.id.register:
			mIntent = new Intent(this, RegisterActivity.class);
			startActivity(mIntent);
			break;
		case R.id.find_password:
			mIntent = new Intent(this, FindPwdActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * 提交手机号和密码
	 */
	private JSONObject LoginServer(String cellphone, String password) throws Exception {
		// The path is joined to ConmentConfig.ServerIp by plain concatenation.
		String urlStr = ConmentConfig.ServerIp + "android/member/login";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", cellphone);
		jsonObject.put("password", password);
		try {
			return HttpUtil.getResponseForPost(urlStr, jsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
}
