/*
 * Runs the first step of phone registration. The user enters a mobile number and the four-digit
 * picture code drawn by the CheckAction view, requests an SMS code, and then types it in. The SMS
 * request runs on a background thread that stores the cellphone and msgCode returned by the
 * server. Registration moves on to InfoActivity only when the typed number and code both match
 * those stored values. A 60-second TimeCount locks the request button while it counts down, and a
 * thread started in onResume and interrupted in onPause keeps asking myHandler to redraw the check
 * view.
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

/**
 * 注册
 *
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	CommonTools tools;
	// 验证码用到的
	/**
	 * 手机号码
	 */
	EditText ed_mobile;
	/**
	 * 短信验证码
	 */
	EditText ed_messagecode;
	/**
	 * 图形验证码
	 */
	EditText ed_vercode;
	/**
	 * 获取短信验证码
	 */
	Button bt_messagecode;
	/**
	 * 注册按钮
	 */
	Button bt_register;
	/**
	 * 刷新验证码的按钮
	 */
	Button ibt_image;
	private ProgressDialog mDialog;
	private String mobileInput;// 获取输入的手机号码
	private TimeCount time;// 计时器
	/**
	 * Reset to true on each click and cleared by the first failed check; ReceiveThread also reads
	 * it to decide whether to start the countdown.
	 */
	private boolean flag1;// 判断变量
	// 跟验证码相关
	CheckAction mCheckView;
	protected static final int UPDATA_CHECKNUM = 0x0101;
	private String verify_num = "";
	/**
	 * Filled by ReceiveThread from the server response and compared against the user's input on
	 * register.
	 */
	private String msgMobile = "";
	private String msgCode = "";
	private String errorMsg = "";
	private String error_Mag = "";
	// 实现数字验证码的初始化
	int[] checkNum = new int[4];
	// 定时刷新验证码视图的线程，暂停时中断
	private Thread refreshThread;

	// 数字跟图片随机刷新的处理
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATA_CHECKNUM:
				// 重新加载本地验证码
				mCheckView.invaliChenkNum();
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
		initCheckNum();
		// 60000 ms in 1000 ms steps gives about 60 ticks before onFinish.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * Socket and connection timeouts in milliseconds (10 s and 5 s) applied by getHttpClient.
	 */
	private static final int SO_TIMEOUT = 10000;
	private static final int REQUEST_TIMEOUT = 5000;
	/**
	 * Shows a toast for each result code; ReceiveThread sends only 0 (already registered) and 2
	 * (no response).
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "该手机号已经注册，请直接登录！",
						Toast.LENGTH_SHORT).show();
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
	public void initView() {
		// The view is declared as CheckView and stored through the CheckAction type.
		mCheckView = (CheckView) findViewById(R.id.checkView);
		ed_mobile = (EditText) findViewById(R.id.edit_mobile);
		ed_vercode = (EditText) findViewById(R.id.edit_vercode);
		ed_messagecode = (EditText) findViewById(R.id.edit_vcode);
		bt_messagecode = (Button) findViewById(R.id.access_password);
		bt_register = (Button) findViewById(R.id.register_mobile);
		ibt_image = (Button) findViewById(R.id.imagebutton);
		// 获取短信验证码和注册的按钮事件
		bt_messagecode.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		ibt_image.setOnClickListener(this);
	}

	// 实现数字验证码的初始化
	public void initCheckNum() {
		// New random digits are generated, handed to the view to draw and redrawn at once; they
		// are also kept for comparison with the typed code.
		checkNum = CheckGetUtil.getCheckNum();
		mCheckView.setCheckNum(checkNum);// 将随机生成的四位数字验证码传到自定义view中在自定义view中绘出来
		mCheckView.invaliChenkNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 刷新验证码的点击事件
		case R.id.imagebutton:
			initCheckNum();
			break;

		// 获取短信验证码
		case R.id.access_password:
			tools = new CommonTools();
			String mobileInput = ed_mobile.getText().toString().trim();
			String userInput = ed_vercode.getText().toString().trim();
			// Checks run in order, and each later check runs only if the earlier ones passed, so
			// only the first failure is shown.
			flag1 = true;
			// 点击时判断输入的手机号是否为空
			if (mobileInput.equals("")) {
				DisPlay("手机号不能为空！");
				flag1 = false;
			}
			// 点击时判断输入的手机号码是否符合规则
			if (!CommonTools.isMobileNO(mobileInput) && flag1) {
				DisPlay("您输入的手机号不合法！");
				flag1 = false;
			}
			if (!CheckGetUtil.checkNum(userInput, checkNum) && flag1) {
				DisPlay("图片验证码输入不正确！");
				flag1 = false;
			}
			// 跟服务器进行请求
			if (flag1) {
				// The request runs off the main thread.
				Thread ReceiveThread1 = new Thread(new ReceiveThread());
				ReceiveThread1.start();
			}
			break;
		case R.id.register_mobile:
			flag1 = true;
			String mobile = ed_mobile.getText().toString().trim();
			String messageCode = ed_messagecode.getText().toString().trim();
			if (mobile.equals("")) {
				DisPlay("手机号不能为空！");
				flag1 = false;
			}
			if (messageCode.equals("") && flag1) {
				DisPlay("短信验证码不能为空！");
				flag1 = false;
			}

			// An empty code is rejected above, so this can pass only after an SMS response
			// supplied a non-empty msgCode and a matching cellphone.
			if (mobile.equals(msgMobile) && messageCode.equals(msgCode)
					&& flag1) {
				Intent mIntent = new Intent(RegisterActivity.this,
						InfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mobile", msgMobile);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
			} else {
				if (flag1) {
					DisPlay("短信验证码输入不正确！");
				}

			}
			break;
		}

	}

	/* 正在获取验证码的线程 */
	class ReceiveThread implements Runnable {

		@Override
		public void run() {
			// Reads the number again when the thread runs, not the trimmed value that was
			// validated.
			String mobile = ed_mobile.getText().toString();
			JSONObject JSONResponse = null;
			try {
				JSONResponse = RegisterServer(mobile);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			// A null response means RegisterServer threw, which shows the network-failure toast.
			if (JSONResponse != null) {
				msgMobile = JSONResponse.has("cellphone") ? JSONResponse
						.getString("cellphone") : "";
				msgCode = JSONResponse.has("msgCode") ? JSONResponse
						.getString("msgCode") : "";
				error_Mag = JSONResponse.has("Error_mag") ? JSONResponse
						.getString("Error_mag") : "";
				System.out.println(error_Mag);
				System.out.println("$$$" + error_Mag);
				// Error_mag "1" means the number is already registered: the toast is shown and
				// flag1 is cleared so the countdown does not start.
				if (error_Mag.equals("1")) {
					msg.what = 0;
					handler.sendMessage(msg);
					error_Mag = "";
					flag1 = false;
				}
				if (flag1) {
					time.start();
				}
			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	// 倒计时方法,每隔一秒倒计时一次
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Unlocks the button once the countdown ends.
			bt_messagecode.setText("重新获取");
			bt_messagecode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			bt_messagecode.setClickable(false);
			// For example, 59000 ms left shows 59 seconds.
			bt_messagecode.setText("获取中" + millisUntilFinished / 1000
					+ "秒");
		}
	}

	// 随机获取验证码
	public String Random() {
		// Math.random()*9+1 lies in [1,10), so the result is a six-digit number from 100000 to
		// 999999; 0.5 gives (4.5+1)*100000 = 550000.
		return String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
	}

	@Override
	protected void findViewById() {

	}

	// 跟服务器进行请求
	private JSONObject RegisterServer(String mobile) throws Exception {

		// Posts only the cellphone to the SMS endpoint and rethrows any failure as a plain
		// Exception with the same message.
		String urlStr = ConmentConfig.ServerIp + "android/register/getmsg";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", mobile);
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

	// 在onResume()方法中启动定时刷新验证码视图的线程
	@Override
	public void onResume() {
		// A new thread is created on every resume because the previous one was interrupted in
		// onPause.
		refreshThread = new Thread(new myThread());
		refreshThread.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops the refresh loop so the view is not redrawn while paused.
		refreshThread.interrupt();
		super.onPause();
	}

	class myThread implements Runnable {
		public void run() {
			// Sends one redraw message per PTEDE_TIME interval; an interrupt during sleep clears
			// the flag, so the catch sets it again to let the loop end.
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = UPDATA_CHECKNUM;
				myHandler.sendMessage(message);
				try {
					Thread.sleep(ConmentConfig.PTEDE_TIME);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	// 连接服务器超时的初始化
	public HttpClient getHttpClient() {
		// Builds a client that uses the connection and socket timeouts defined above.
		HttpClient httpClient;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
}
