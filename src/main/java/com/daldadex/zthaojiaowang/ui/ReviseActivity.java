/*
 * Lets the signed-in user edit their phone, company and real name. getData loads the stored
 * profile from the "userInfo" preferences, and findViewById shows it in the fields, with the phone
 * field passed to CommonTools.setEditTextReadOnly. The complete button posts the edited values
 * with the stored userId on a worker thread. The worker copies the JSON reply into shared fields
 * and signals the handler: 0 on the exact success message, 1 for any other server message, 2 when
 * no reply was obtained. On success the worker also writes the submitted values back to the
 * preferences.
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
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.CommonTools;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReviseActivity extends BaseActivity implements View.OnClickListener {
	private TextView revise_back1;
	private Button bt_complete1;
	private Intent mIntent = null;
	private EditText ed_mobile1, ed_company1, ed_realname1;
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
			// Codes come only from the worker in onClick; case 0 refills the fields from the reply
			// values the worker stored, so the screen shows what the server returned.
			switch (msg.what) {
			case 1:
				DisPlay(msgCode);
				break;
			case 0:
				DisPlay(msgCode);
				ed_mobile1.setText(cellphone);
				ed_company1.setText(custName);
				ed_realname1.setText(userName);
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
		setContentView(R.layout.revise_information);
		// getData must run first, because findViewById fills the edit texts from the cellphone,
		// custName and userName fields that it loads.
		getData();
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.revise_register_complete:
			// The inputs are read on the UI thread before the worker starts; the worker then reads
			// these fields.
			mobile = ed_mobile1.getText().toString().trim();
			company = ed_company1.getText().toString().trim();
			realname = ed_realname1.getText().toString().trim();
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject JSONResponse = null;
					try {
						// Any exception leaves JSONResponse null, which leads to code 2 and the
						// network-failure toast.
						JSONResponse = ReviseServer(userId, mobile, company,
								realname);
						System.out.println("aaaa" + JSONResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 通知UI线程
					Message msg = handler.obtainMessage();
					// 收到服务器响应
					if (JSONResponse != null) {
						// Keys missing from the reply become empty strings, and these fields are
						// overwritten even when the update is rejected.
						userName = JSONResponse.has("userName") ? JSONResponse
								.getString("userName") : "";
						cellphone = JSONResponse.has("cellphone") ? JSONResponse
								.getString("cellphone") : "";
						msgCode = JSONResponse.has("msg") ? JSONResponse
								.getString("msg") : "";
						custName = JSONResponse.has("custName") ? JSONResponse
								.getString("custName") : "";
						System.out.println(userName);
						System.out.println(cellphone);
						System.out.println(custName);
						// Success is decided only by an exact match on the message text; any other
						// text, including "", is shown through code 1.
						if (msgCode.equals("修改个人资料成功！")) {
							msg.what = 0;
							handler.sendMessage(msg);
							// The preferences store the submitted company and realname, not the
							// returned custName and userName; realname is written under both
							// contactName and userName, and commit writes them before the worker
							// ends.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("cellphone", cellphone);
							editor.putString("contactName", realname);
							editor.putString("userName", realname);
							editor.putString("custName", company);
							editor.commit();
						} else {
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} else {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();
			break;
		default:
			break;

		}
	}

	/**
	 * 提交修改的个人资料
	 */
	static JSONObject ReviseServer(String userId,String mobile, String company,
			String realname) throws Exception {
		// The POST body holds the userId and the three edited values; HttpUtil sends it and parses
		// the reply.
		String urlStr = ConmentConfig.ServerIp + "android/member/updateuserinfo";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cellphone", mobile);
		jsonObject.put("company", company);
		jsonObject.put("realname", realname);

		// Both catch branches wrap the error in a plain Exception with the same message, so
		// callers can only tell failure from success.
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
		bt_complete1 = (Button) this.findViewById(R.id.revise_register_complete);
		ed_mobile1 = (EditText) this
				.findViewById(R.id.revise_information_edit3);
		ed_company1 = (EditText) this
				.findViewById(R.id.revise_informayion_edit);

		ed_realname1 = (EditText) this
				.findViewById(R.id.revise_information_edit1);

		bt_complete1.setOnClickListener(this);
		ed_mobile1.setText(cellphone);
		CommonTools.setEditTextReadOnly(ed_mobile1);
		ed_company1.setText(custName);
		ed_realname1.setText(userName);
	}

	@Override
	protected void initView() {

	}

	private void getData() {

		// Missing keys default to "", so with no stored userId an empty id is sent.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName = sp.getString("custName", "");
		userName = sp.getString("userName", "");
		custId = sp.getString("custId", "");
	}

	/**
	 * 获取HttpClient对象
	 */
	public HttpClient getHttpClient() {
		// Each call builds a new client with a 5 s connect timeout and a 10 s socket timeout;
		// ReviseServer sends through HttpUtil instead.
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

}
