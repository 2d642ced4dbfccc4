/*
 * Second registration step. It shows the phone number passed in by the previous screen as
 * read-only and collects company, real name and password. These are posted on a worker thread, and
 * the reply becomes a message code that the handler acts on in the main thread.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.CommonTools;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

/**
 * 注册：填写资料
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_mobile, ed_company, ed_realname, ed_password;
	private Button bt_complete;
	private String mobile, company, realname, password;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and start screens. Code 1 is success, 0 is any other reply, and 2 means no
	 * reply at all.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DisPlay("该手机号已经注册，请直接登录！");
				break;
			case 1:
				DisPlay("注册成功，请登录！");
				startActivity(new Intent(InfoActivity.this, LoginActivity.class));
				InfoActivity.this.finish();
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
		setContentView(R.layout.info_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ed_mobile = (EditText) findViewById(R.id.fill_edit_mobile);
		ed_company = (EditText) findViewById(R.id.fill_edit_company);
		ed_realname = (EditText) findViewById(R.id.fill_edit_realname);
		ed_password = (EditText) findViewById(R.id.fill_edit_password);
		bt_complete = (Button) findViewById(R.id.register_complete);
	}

	@Override
	protected void initView() {
		// The launching intent must carry extras. Its "mobile" entry fills the box, which is then
		// locked so the number cannot be changed here.
		ed_mobile.setText(getIntent().getExtras().getString("mobile"));
		CommonTools.setEditTextReadOnly(ed_mobile);
		bt_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_complete:
			mobile = ed_mobile.getText().toString().trim();
			company = ed_company.getText().toString().trim();
			realname = ed_realname.getText().toString().trim();
			password = ed_password.getText().toString().trim();
			// The mobile box is not checked, because it is read-only and filled from the intent.
			if (company.equals("") || realname.equals("") || password.equals("")) {
				DisPlay("请填写完整的注册信息！");
				break;
			}
			// The request runs off the main thread, where Android forbids network access. Its
			// result comes back only through the handler, since views may be touched only on the
			// main thread.
			new Thread(new Runnable() {
				public void run() {
					JSONObject JSONResponse = null;
					try {
						JSONResponse = RegisterServer(mobile, company, realname, password);
						System.out.println(JSONResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					if (JSONResponse != null) {
						String msgCode = JSONResponse.has("msg") ? JSONResponse
								.getString("msg") : "";
						// For example, {"msg":"1"} gives 1, and {"msg":"0"} or a reply without msg
						// gives 0. An exception, or a non-200 reply that HttpUtil returns as null,
						// leaves the response null and gives 2.
						msg.what = msgCode.equals("1") ? 1 : 0;
					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		}
	}

	/**
	 * 提交注册资料
	 */
	private JSONObject RegisterServer(String mobile, String company,
			String realname, String password) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/register/save";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", mobile);
		jsonObject.put("company", company);
		jsonObject.put("realname", realname);
		jsonObject.put("password", password);
		try {
			return HttpUtil.getResponseForPost(urlStr, jsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
}
