/*
 * Shows the user's phone, company and name in editable fields and sends edits to the server.
 * onCreate must call getData first: it reads purchaseId and custId from the launching Intent and
 * opens the "userInfo" preferences that both worker threads write to. findViewById then fills the
 * fields from the still-empty response strings. mThread posts purchaseId and custId to
 * getQuotationdetail, while a tap on the complete button sends userId and the edited values
 * through ReviseActivity.ReviseServer; both threads copy the reply into the shared fields and
 * signal handler, which refreshes the fields or shows a prompt.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.ProgressDialog;
import android.content.Context;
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

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 修改个人资料
 * */
public class GenerateOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private Intent mIntent = null;
	private Button bt_complete1;
	private TextView revise_back1;
	private EditText ed_mobile1, ed_company1, ed_realname1, ed_password1,
			ed_confirmPassword1;

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	private ProgressDialog mDialog;

	private SharedPreferences sp;
	/**
	 * 用户名，所属单位，手机号，用户ID，联系人
	 */
	private String purchaseId = "";
	private String buyingId = "";
	private String userId = "";
	private String userName = "";
	private String cellphone = "";
	private String custName = "";
	private String contactName = "";
	private String mobileNum = "";
	private String msgCode = "";
	/**
	 * Written by onClick before the request thread starts, and read by that thread afterwards. The
	 * preferences store realname under both contactName and userName.
	 */
	private String mobile, company, realname, password, confirmPassword,custId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_information);
		getData();
		findViewById();
		initView();
		// Started last so that sp and the views exist before a reply can be stored or shown.
		mThread();
	}

	public void mThread(){
		new Thread(new Runnable() { // 新建一个线程
			public void run() {
				// 获取响应
				JSONObject JSONResponse = null;
				try {
					// Any failure leaves JSONResponse null, which is reported through handler as
					// code 2.
					JSONResponse = orderServer(purchaseId,custId);
					System.out.println("aa"+JSONResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				if (JSONResponse != null) {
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
					

					// Success is recognised only by this exact message text. Any other msg,
					// including the empty string used when the key is missing, is reported as code
					// 1.
					if (msgCode.equals("修改个人资料成功！")) {
						msg.what = 0;
						handler.sendMessage(msg);
						// commit writes synchronously, here on the worker thread, so the disk
						// write stays off the main thread.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("cellphone", cellphone); //置手机号
						editor.putString("contactName", realname); //置联系人
						editor.putString("userName", realname); //置用户名
						editor.putString("custName", company); //分公司
						editor.commit();
						
					} else {
						msg.what = 1;
						handler.sendMessage(msg);
					}

				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
		}

		).start();
	}
	
	// 初始化点击调转活动的逻辑
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 表示修改完成，提交按钮
			case R.id.revise_register_complete:
				// Read on the main thread into fields so the worker thread below can use them.
				mobile = ed_mobile1.getText().toString().trim(); // 手机号
				company = ed_company1.getText().toString().trim(); // 分公司
				realname = ed_realname1.getText().toString().trim(); // 真实名
				/**
				 * 把数据post到后台，修改个人信息，修改成功后把数据存到SP里*
				 */
				new Thread(new Runnable() { // 新建一个线程
					public void run() {
						// 获取响应
						JSONObject JSONResponse = null;
						try {
							// Same reply handling as in mThread, using the values just read from
							// the edit fields.
							JSONResponse = ReviseActivity.ReviseServer(userId, mobile, company, realname);
							System.out.println("aaaa"+JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = handler.obtainMessage();
						if (JSONResponse != null) {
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
							
							if (msgCode.equals("修改个人资料成功！")) {
								msg.what = 0;
								handler.sendMessage(msg);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("cellphone", cellphone); //置手机号
								editor.putString("contactName", realname); //置联系人
								editor.putString("userName", realname); //置用户名
								editor.putString("custName", company); //分公司
								editor.commit();
								
							} else {
								msg.what = 1;
								handler.sendMessage(msg);
							}

						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					};
				}

				).start();

				break;

			}

		}

		/**
		 * Posts purchaseId and custId to getQuotationdetail and returns the parsed reply. All
		 * failures are rethrown as a plain Exception carrying only the original message.
		 */
		private JSONObject orderServer(String purchaseId,String custId) throws Exception {
			String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/getQuotationdetail";

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("purchaseId", purchaseId);
			jsonObject.put("custId", custId);

			// 接受数据
			try {

				return HttpUtil.getResponseForPost(urlStr, jsonObject);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}

		}

	
	// 连接超时
	public HttpClient getHttpClient() {
		// 设置请求参数
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接超时与socket超时
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		// A connection attempt waits up to 5 s and each read up to 10 s before failing.
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}

	@Override
	protected void findViewById() {
		bt_complete1 = (Button) this.findViewById(R.id.revise_register_complete); // 修改完成

		ed_mobile1 = (EditText) this.findViewById(R.id.revise_information_edit3); // 手机号码
		ed_company1 = (EditText) this.findViewById(R.id.revise_informayion_edit); // 单位
		ed_realname1 = (EditText) this.findViewById(R.id.revise_information_edit1); // 真实名
		bt_complete1.setOnClickListener(this);
		// The response fields still hold their empty defaults here, so the edit fields start blank
		// until handler fills them.
		ed_mobile1.setText(this.cellphone); // 手机号码
		ed_company1.setText(this.custName); // 单位
		ed_realname1.setText(this.userName); // 真实名
	}

	@Override
	protected void initView() {
	}

	private void getData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras must not return null, so the launching Intent has to carry purchaseId and
		// custId.
		purchaseId = bundle.getString("purchaseId");
		custId = bundle.getString("custId");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to "" when no userId is stored, and is sent with every edit request.
		userId = sp.getString("userId", "");
	}
	
	// Handler对象来跟进程进行交流（用于修改个人资料）
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs on the main thread and reads msgCode and the response fields, which the
				// worker assigned before sending the message.
				switch (msg.what) {
				case 0:
					// 修改个人资料成功，刷新显示
					DisPlay(msgCode); // 修改个人资料成功！
					ed_mobile1.setText(cellphone); // 手机号码
					ed_company1.setText(custName); // 单位
					ed_realname1.setText(userName); // 真实名
					break;
				case 1:
					DisPlay(msgCode);
					break;
				case 2:
					Toast.makeText(GenerateOrderActivity.this.getApplicationContext(),
							"URL验证失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
}
