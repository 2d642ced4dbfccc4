/*
 * Lets a user prove ownership of a phone number, in two steps, before resetting the password.
 * First, a tap on the get-code button checks the number and the locally drawn image code; a worker
 * thread then posts the number to the server and keeps the returned cellphone and msgCode. Second,
 * a tap on the find-password button compares the entered number and SMS code against those stored
 * values and, on a match, opens findPwdSureActivity with the number. While the screen is resumed,
 * a background thread keeps asking myHandler to redraw the image code, and TimeCount locks the
 * get-code button for a minute.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.checkcode.CheckAction;
import com.daldadex.zthaojiaowang.checkcode.CheckGetUtil;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.CommonTools;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟

	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	private ProgressDialog mDialog;

	Button ibt_image;

	/**
	 * 找回密码
	 */
	Button bt_register;

	/**
	 * 手机号
	 */
	EditText ed_mobile;

	/**
	 * 图片验证码
	 */
	EditText ed_vercode;

	/**
	 * 短信验证
	 */
	EditText ed_messagecode;

	/**
	 * 获取验证码
	 */
	Button bt_messagecode;

	private String verify_num = "";

	/**
	 * Set true at the start of each button's checks and cleared by the first failed rule, so only
	 * one error prompt shows. ReceiveThread also clears it when the server reports the number as
	 * unregistered, which skips the countdown.
	 */
	private boolean flag1;

	private TimeCount time;

	private String mobileInput;

	CommonTools tools;

	private String msgMobile = "";
	/**
	 * Both stay empty until a server reply arrives. Because empty inputs are rejected first, the
	 * match in onClick cannot pass before a code has been requested.
	 */
	private String msgCode = "";

	private String errorMsg = "";

	private String error_Mag = "";

	protected static final int UPDATA_CHECKNUM = 0x101;
	/**
	 * Digits of the current image code. initCheckNum replaces the array and hands it to
	 * mCheckView, and CheckGetUtil.checkNum compares the typed text against it.
	 */
	int[] checkNum = new int[4];
	/**
	 * checkView
	 */
	CheckAction mCheckView;

	/**
	 * 定时刷新验证码视图的线程，暂停时中断
	 */
	private Thread refreshThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_activity);
		initView();
		initCheckNum();
		// 60000 ms in total with 1000 ms ticks gives a one-minute countdown updated once per
		// second.
		time = new TimeCount(60000, 1000);
	}

	// 初始化控件
	@Override
	public void initView() {
		// View lookups for this screen happen here, which is why findViewById is left empty.
		mCheckView = (CheckView) findViewById(R.id.checkView);
		ed_mobile = (EditText) findViewById(R.id.edit_findpwd_mobile);
		ed_vercode = (EditText) findViewById(R.id.edit_findpwd_vercode);
		ed_messagecode = (EditText) findViewById(R.id.edit_findpwd_vcode);
		bt_messagecode = (Button) findViewById(R.id.access_findpwd);
		bt_register = (Button) findViewById(R.id.findpwd);
		ibt_image = (Button) findViewById(R.id.imagebutton_findpwd);
		bt_messagecode.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		ibt_image.setOnClickListener(this);

	}

	public void initCheckNum() {
		checkNum = CheckGetUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);
		mCheckView.invaliChenkNum();
	}

	/**
	 * Created on the main thread, so the refresh thread routes every redraw request through here
	 * instead of touching mCheckView itself.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_CHECKNUM:
				mCheckView.invaliChenkNum();
				break;
			}
			super.handleMessage(msg);
		}
	};

	class myThread implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = UPDATA_CHECKNUM;
				myHandler.sendMessage(message); // 给UI主线程发送消息
				try {
					Thread.sleep(ConmentConfig.PTEDE_TIME);
				} catch (InterruptedException e) {
					// Interrupting a sleeping thread clears its interrupt flag, so the flag is set
					// again here; otherwise the loop would keep running after onPause.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	// 初始化点击调转活动的逻辑
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_findpwd:
			initCheckNum();
			break;
		case R.id.access_findpwd: // 把短信验证码生成、获取
			tools = new CommonTools();
			String mobileInput = ed_mobile.getText().toString().trim();
			String userInput = ed_vercode.getText().toString().trim();

			// Rules run in order (empty number, number format, image code), and each later check
			// is gated on flag1 so only the first failure is shown.
			flag1 = true;
			if (mobileInput.equals("")) {
				this.DisPlay("手机号不能为空！");
				flag1 = false;
			}
			if (!CommonTools.isMobileNO(mobileInput) && flag1) {
				this.DisPlay("您输入的手机号不合法！");
				flag1 = false;
			}

			if (!CheckGetUtil.checkNum(userInput,checkNum) && flag1) {
				this.DisPlay("图片验证码输入不正确！");
				flag1 = false;
			}
			// The request runs off the main thread, and its results come back through handler.
			if (flag1) {
				Thread ReceiveThread1 = new Thread(new ReceiveThread());
				ReceiveThread1.start(); // 启动监听线程
			}

			break;
		case R.id.findpwd:
			flag1 = true;
			String mobile =  ed_mobile.getText().toString().trim();
			String messageCode = ed_messagecode.getText().toString().trim();
			if (mobile.equals("")) {
				this.DisPlay("手机号不能为空！");
				flag1 = false;
			}
			if (messageCode.equals("") && flag1) {
				this.DisPlay("短信验证码不能为空！");
				flag1 = false;
			}
			// Both the number and the SMS code must equal the last values the server returned.
			// Changing the number after requesting a code therefore fails here even with the right
			// code.
			if (mobile.equals(msgMobile) && messageCode.equals(msgCode)
					&& flag1) {
				Intent mIntent = new Intent(this,findPwdSureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mobile", msgMobile);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
			} else {
				// An earlier failure already showed its own prompt, so the mismatch message
				// appears only when all input checks passed.
				if (flag1) {
					this.DisPlay("短信验证码输入不正确！");
				}
			}
			break;
		}
	}

	/**
	 * 生成六位数随机码
	 */
	public String Random() {
		// Math.random() lies in [0,1), so the product falls in [100000, 1000000) and the int cast
		// gives six digits. For example, 0.5 gives (4.5+1)*100000 = 550000.
		return String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
	}

	@Override
	public void onResume() {
		// A new thread is made on every resume, because a Java thread cannot be started twice.
		refreshThread = new Thread(new myThread());
		refreshThread.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops the redraw loop while the screen is hidden. onResume always runs before onPause,
		// so refreshThread is set by this point.
		refreshThread.interrupt();
		super.onPause();
	}

	class ReceiveThread implements Runnable {
		public void run() {

			// Any exception from the request leaves JSONResponse null, which is reported as a
			// network failure (code 2).
			String mobile = ed_mobile.getText().toString();
			// 获取响应
			JSONObject JSONResponse = null;
			try {
				JSONResponse = RegisterServer(mobile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = handler.obtainMessage();
			if (JSONResponse != null) {

				msgMobile = JSONResponse.has("cellphone") ? JSONResponse
						.getString("cellphone") : "";
				msgCode = JSONResponse.has("msgCode") ? JSONResponse
						.getString("msgCode") : "";
				error_Mag = JSONResponse.has("Error_mag") ? JSONResponse
						.getString("Error_mag") : "";
				System.out.println(error_Mag);
				System.out.println("$$$" + error_Mag);
				// A value of "0" means the number has no account: the main thread shows the
				// register prompt, and flag1 is cleared so the countdown does not start.
				if (error_Mag.equals("0")) {
					msg.what = 0;
					handler.sendMessage(msg);
					error_Mag = "";
					flag1 = false;
				}

				// flag1 is still true from onClick when the reply did not report an unregistered
				// number, so the button is locked for a minute.
				if (flag1) {
					time.start(); // 倒计时（1分钟）
				}

			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Posts {"cellphone": mobile} to the getmsg endpoint and returns the parsed reply. Every
	 * failure is rethrown as a plain Exception carrying only the original message.
	 */
	private JSONObject RegisterServer(String mobile) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/member/getmsg";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", mobile);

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

	// 设置超时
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

	// 验证MessageCode
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 comes from an unregistered number and 2 from a failed request; any other code
			// is ignored.
			switch (msg.what) {
			case 0:
				DisPlay("该手机号尚未注册，请先注册！");
				break;
			case 2:
				Toast.makeText(FindPwdActivity.this.getApplicationContext(),
						"网络连接失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/* 倒计时（1分钟） */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_messagecode.setText("重新获取");
			bt_messagecode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button disabled and shows the whole seconds left; for example,
			// 45300 ms remaining shows 获取中45秒. onFinish re-enables the button.
			bt_messagecode.setClickable(false);
			bt_messagecode.setText("获取中" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Empty because initView does all the view binding in this activity.
	 */
	@Override
	protected void findViewById() {
	}
}
