/*
 * Final step of password recovery. The phone number arrives in the launching Intent's "mobile"
 * extra, and the user enters the new password twice. The two entries must be non-empty and equal;
 * then a worker thread posts the number and password. The worker maps the reply's "changemsg" to
 * handler codes: "1" opens LoginActivity, "0" returns to FindPwdActivity, and a missing reply
 * shows a toast.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class findPwdSureActivity extends BaseActivity implements
		View.OnClickListener {
	private Button bt_complete1;
	private EditText ed_newpwd, ed_surepwd;
	private String mobile, company, realname, password, confirmPassword;

	private ProgressDialog mDialog;

	private String userId = "";
	private String userName = "";
	private String cellphone = "";
	private String custName = "";
	private String contactName = "";
	private String mobileNum = "";
	private String msgCode = "";
	private String custId = "";

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	private SharedPreferences sp;

	// 接收子线程消息，在界面显示结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 finish this screen after starting the next one, so back does not
			// return here; code 2 keeps it open for a retry.
			switch (msg.what) {
			case 0:
				DisPlay("修改密码失败！");
				Intent mIntent = new Intent(findPwdSureActivity.this,
						FindPwdActivity.class);
				startActivity(mIntent);
				findPwdSureActivity.this.finish();
				break;
			case 1:
				DisPlay("修改密码成功！");
				Intent intent = new Intent(findPwdSureActivity.this,
						LoginActivity.class);
				startActivity(intent);
				findPwdSureActivity.this.finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findsure_activity);
		// getData sets mobileNum from the Intent extras before the views are bound.
		getData();
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_sure:
			password = ed_newpwd.getText().toString().trim();
			confirmPassword = ed_surepwd.getText().toString().trim();
			// The empty check comes first, and both entries are trimmed, so "abc " and "abc" count
			// as equal.
			if (password.equals("")) {
				DisPlay("密码不能为空！");
			} else if (password.equals(confirmPassword)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject JSONResponse = null;
						try {
							// The worker reads the password field set above; an exception leaves
							// JSONResponse null and leads to code 2.
							JSONResponse = ReviseServer(mobileNum, password);
							System.out.println("aaaa" + JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 通知UI线程
						Message msg = handler.obtainMessage();
						// 收到服务器响应
						if (JSONResponse != null) {
							// A missing key becomes ""; since that matches neither "0" nor "1", no
							// message is sent and the screen stays as it is.
							msgCode = JSONResponse.has("changemsg") ? JSONResponse
									.getString("changemsg") : "";
							if (msgCode.equals("0")) {// 修改失败
								msg.what = 0;
								handler.sendMessage(msg);
							} else if (msgCode.equals("1")) {// 修改成功
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} else
				DisPlay("您两次输入的密码不一致，请重新输入！");

			break;
		default:
			break;

		}
	}

	/**
	 * 提交新密码
	 */
	private JSONObject ReviseServer(String mobile, String password)
			throws Exception {
		// The body holds the number from the Intent as "cellphone" and the new password.
		String urlStr = ConmentConfig.ServerIp + "android/member/changepwd";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", mobile);
		jsonObject.put("password", password);

		// Both failures are rewrapped as a plain Exception with the original message, which
		// onClick catches.
		try {
			return HttpUtil.getResponseForPost(urlStr, jsonObject);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new Exception(e1.getMessage());
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new Exception(e1.getMessage());
		}
	}

	@Override
	protected void findViewById() {
		bt_complete1 = (Button) this.findViewById(R.id.find_sure);
		ed_newpwd = (EditText) this.findViewById(R.id.find_new_eidt);
		ed_surepwd = (EditText) this.findViewById(R.id.find_sure_edit);
		bt_complete1.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	private void getData() {

		// Stored profile values default to ""; the request uses only mobileNum, which comes from
		// the Intent.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName = sp.getString("custName", "");
		userName = sp.getString("userName", "");
		custId = sp.getString("custId", "");
		Intent intent = getIntent();
		mobileNum = intent.getExtras().getString("mobile");
	}

	/**
	 * 获取HttpClient对象
	 */
	public HttpClient getHttpClient() {
		// Returns a fresh client with a 5 s connect timeout and a 10 s socket timeout;
		// ReviseServer posts through HttpUtil instead.
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

}
