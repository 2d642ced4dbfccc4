/*
 * Lets a user submit a quote text against a purchase request whose details arrive as intent
 * extras. The quote is posted to the server's saveQuotation endpoint on a background thread.
 * onCreate binds the views, then initView copies the extras into fields and wires the click
 * listeners. The submit click checks the input, disables the button, waits two seconds, posts, and
 * reports the outcome to the handler as message codes 1 to 4. A resultCode of "0" opens a
 * confirmation dialog whose confirm button posts again with isExist set to "1". The fields
 * stockName, isExist, resultCode and msgCode are written by worker threads and read on the main
 * thread.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

/**
 * 报价确认页面
 */
public class BuyingSureActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_sure;
	private EditText ed_sure;
	private Button bt_sure;
	private ImageButton imagebt_sure;
	private ImageView imageView;
	private String stockName;
	/**
	 * Starts as "" but initView overwrites it from the extras, so it is null if the launching
	 * intent lacks the key.
	 */
	private String buyingDesc = "";
	private String operphone;
	private String buyingId;
	private String buyerId;
	private String cellphone;
	/**
	 * Sent unchanged on the first post; set to "1" after a "0" resultCode, so the repeat post from
	 * the dialog carries "1".
	 */
	private String isExist;
	private String userId;//用户ID
	private Intent mIntent = null;
	private String resultCode;
	/**
	 * Written by the worker thread before it sends message 1 or 3, and read by the handler when it
	 * shows the server's text.
	 */
	private String msgCode = "";

	/** 报价提交返回的结果处理 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DisPlay(msgCode);
				mIntent = new Intent(BuyingSureActivity.this, BuyingActivity.class);
				startActivity(mIntent);
				BuyingSureActivity.this.finish();
				break;
			case 2:
				// Showing a dialog on an activity that is already finishing would fail because its
				// window is being torn down.
				if (!isFinishing()) {// 已返回时不再弹框
					showTips();
				}
				break;
			case 3:
				DisPlay(msgCode);
				mIntent = new Intent(BuyingSureActivity.this, BuyingActivity.class);
				startActivity(mIntent);
				BuyingSureActivity.this.finish();
				break;
			case 4:
				DisPlay("网络连接失败！");
				// Cases 1 and 3 finish the activity, so only the failure path gives the button
				// back for a retry.
				bt_sure.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mercy_quotation);
		
		// Must run before initView, which sets text and listeners on the views bound here.
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mercy_quotation_button: // 提交按钮，点击事件

			stockName = ed_sure.getText().toString().trim();// 获取输入的报价信息
			// The input is trimmed first, so whitespace-only input is rejected the same as empty
			// input.
			if (stockName == null || "".equals(stockName)) {
				DisPlay("请输入报价信息！");
			} else {
				bt_sure.setEnabled(false);// 等待结果时不能重复提交

				// 开启线程
				new Thread(new Runnable() {
					public void run() {
						// Every submission waits two seconds before posting; an interrupt is only
						// logged and the post still happens.
						try {
							// 进程休眠2s
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						JSONObject JSONResponse = null;
						try {
							// Any failure inside the request leaves JSONResponse null, which
							// routes to message 4.
							JSONResponse = SearchServer2(buyingDesc, operphone,
									buyingId, userId, buyerId, cellphone,
									isExist, stockName);// 调用方法，访问Action
							System.out.println(JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = handler.obtainMessage();// 获取消息

						if (JSONResponse != null) {
							// Missing keys become "", so a response without resultCode is not "0"
							// and goes to message 3.
							resultCode = JSONResponse.has("resultCode") ? JSONResponse
									.getString("resultCode") : "";// 是否报价
							msgCode = JSONResponse.has("msg") ? JSONResponse
									.getString("msg") : "";// 信息提示

							if (resultCode.equals("0")) {
								isExist = "1";
								msg.what = 2;
								// 发送消息
								handler.sendMessage(msg);
							} else {
								msg.what = 3;// 设置消息标识
								// 发送消息
								handler.sendMessage(msg);
							}
						} else {
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
			break;

		case R.id.mercy_quotation_button1:
			if (userId == null || "".equals(userId)) { // 尚未登录
				DisPlay("请先登录！");
				mIntent = new Intent(this, LoginActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, PersonalActivity.class);
				startActivity(mIntent);
			}
			break;

		case R.id.mercy_quotation_back:
			finish();
			break;

		default:
			break;

		}

	}

	@Override
	protected void findViewById() {

		tv_sure = (TextView) findViewById(R.id.mercy_quotation_textView2);
		ed_sure = (EditText) findViewById(R.id.mercy_quotation_edittext);
		bt_sure = (Button) findViewById(R.id.mercy_quotation_button);
		imagebt_sure = (ImageButton) findViewById(R.id.mercy_quotation_button1);
		imageView = (ImageView) findViewById(R.id.mercy_quotation_back);

	}

	@Override
	protected void initView() {
		
		Intent intent2 = getIntent();
		Bundle bundle2 = intent2.getExtras();
		// Requires the launching intent to carry extras; each missing key leaves its field null.
		buyingDesc = bundle2.getString("buyingDesc");// 采购需求
		operphone = bundle2.getString("operphone");// 手机号
		buyingId = bundle2.getString("buyingId");// 采购Id
		userId = bundle2.getString("userId");//用户ID
		buyerId = bundle2.getString("buyerId");// 供货需求方id
		cellphone = bundle2.getString("cellphone");// 手机号
		isExist = bundle2.getString("isExist");// 是否报价
		tv_sure.setText(buyingDesc);
		
		bt_sure.setOnClickListener(this);
		imagebt_sure.setOnClickListener(this);
		imageView.setOnClickListener(this);

	}

	/**
	 * 访问服务器，提交报价信息
	 * 
	 * @param buyingDesc
	 * @param operphone
	 * @param buyingId
	 * @param userId
	 * @param buyerId
	 * @param cellphone
	 * @param isExist
	 * @param stockName
	 * @return JSONObject
	 * @throws Exception
	 */
	private JSONObject SearchServer2(String buyingDesc,
			String operphone, String buyingId, String userId, String buyerId,
			String cellphone, String isExist, String stockName)
			throws Exception {

		// All eight values go into one JSON body; both catch blocks rethrow as a plain Exception
		// carrying only the original message.
		String urlStr = ConmentConfig.ServerIp + "android/purchase/saveQuotation";
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("buyingDesc", buyingDesc);
		jsonObject.put("operphone", operphone);
		jsonObject.put("buyingId", buyingId);
		jsonObject.put("userId", userId);
		jsonObject.put("buyerId", buyerId);
		jsonObject.put("cellphone", cellphone);
		jsonObject.put("isExist", isExist);
		jsonObject.put("stockName", stockName);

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

	/**
	 * 方法 重新报价确认提示信息弹出框
	 */
	private void showTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// 设置对话框标题
		builder.setTitle("提示信息：");
		// Not cancelable, so the back key cannot dismiss it; the user must confirm or cancel.
		builder.setCancelable(false);

		// 设置提示信息
		builder.setMessage("您已报价，是否要重新报价？");

		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			// Repeats the same post with isExist now "1" and always reports message 1, whatever
			// resultCode the server returns; a failed request still gives message 4.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 开启线程
				new Thread(new Runnable() {
					public void run() {
						try {
							// 进程休眠2s
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						JSONObject JSONResponse = null;
						try {
							JSONResponse = SearchServer2(buyingDesc, operphone,
									buyingId, userId, buyerId, cellphone,
									isExist, stockName);// 调用方法，访问Action
							System.out.println(JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = handler.obtainMessage();// 获取消息

						if (JSONResponse != null) {
							resultCode = JSONResponse.has("resultCode") ? JSONResponse
									.getString("resultCode") : "";// 是否报价
							msgCode = JSONResponse.has("msg") ? JSONResponse
									.getString("msg") : "";// 信息提示

							msg.what = 1;
							// 发送消息
							handler.sendMessage(msg);
						} else {
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		});

		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancelling closes the dialog and the whole activity, so the disabled submit button
			// is never seen again.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				BuyingSureActivity.this.finish();
			}
		});
		// 创建对话框
		builder.create();
		builder.show();
	}
	
}
