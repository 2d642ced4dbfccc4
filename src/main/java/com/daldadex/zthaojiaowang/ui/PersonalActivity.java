/*
 * Shows the signed-in member's phone number and points, and opens the order and other screens from
 * its rows. onCreate binds the views and reads userId, cellphone and custId from the "userInfo"
 * preferences. It sends the user to LoginActivity when custId is empty; otherwise mThread fetches
 * the member home data on a worker thread. The worker fills integration and a status label from
 * infoAuth, then sends what 0 to handler, which writes the phone and points to the screen on the
 * main thread.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.CommonTools;
import com.daldadex.zthaojiaowang.utils.ExitView;
import com.daldadex.zthaojiaowang.utils.HttpUtil;
import com.daldadex.zthaojiaowang.widgets.CustomScrollView;

import java.io.UnsupportedEncodingException;

import net.sf.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rlayout1;//全部订单
	private RelativeLayout rlayout2;
	private RelativeLayout rlayout3;
	private RelativeLayout rlayout4;
	private ImageView backlast;//返回
	private Button mExitButton;// 退出
	private Button mMoreButton;// 更多
	private Intent mIntent = null;	
	private SharedPreferences sp;// 个人信息的文件
	public String userId = "";
	public String cellphone = "";// 手机号
	public String msgCode = "";
	public String clearshared = "";
	private TextView tv_phone;//电话
	private TextView tv_integration;//积分
	/**
	 * Shown with a 分 suffix. It starts at "0" but becomes "" when the reply lacks the key.
	 */
	public String integration = "0";//积分
	public String custId="";
	public String infoAuth="";
	/**
	 * Label derived from infoAuth in mThread.
	 */
	public String status="";
	private ExitView exit;
	private Button exitButton;

	private ImageView mBackgroundImageView = null;
	private CustomScrollView mScrollView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.personal_activity);
	    // findViewById opens sp, so it must run before getData.
	    findViewById();
	    initView();
	    getData();
	    // getData defaults custId to "", so a missing id sends the user to login and closes this
	    // screen.
	    if (custId.equals("") || custId == null) {
			mIntent = new Intent(PersonalActivity.this, LoginActivity.class);
			startActivity(mIntent);
			finish();
		}else{
			mThread();}
	}
     private void mThread(){
    	 new Thread(new Runnable() {
				@Override
				public void run() {
			          	try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					JSONObject JSONResponse = null;
					try {
						JSONResponse =SearchServer(userId,cellphone,custId);
						System.out.println(JSONResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();// 为了msg的复用性
					// When the request fails, no message is sent, so the phone and points keep
					// whatever the layout shows.
					if (JSONResponse != null) {
						msgCode = JSONResponse.has("msgCode") ? JSONResponse.getString("msgCode") : "";
						integration = JSONResponse.has("integration") ? JSONResponse.getString("integration") : "";
						infoAuth = JSONResponse.has("infoAuth") ? JSONResponse.getString("infoAuth") : "";
						// Maps infoAuth codes to labels. 0 and 3 give 认证中, 1 gives 认证通过, 2 gives
						// 认证不通过 and 4 gives 草稿. Any other value, including a missing key, gives
						// 未提交认证.
						if (infoAuth.equals("0")) {//已提交认证
							status = "认证中";
						} else if(infoAuth.equals("1")){//认证通过
							status = "认证通过";
						}else if(infoAuth.equals("2")){//认证不通过
							status = "认证不通过";
						}else if(infoAuth.equals("3")){
							status = "认证中";
						}else if(infoAuth.equals("4")){//草稿
							status = "草稿";
						}else {
							status = "未提交认证";
							}
						msg.what = 0;
						handler.sendMessage(msg);
						 System.out.println("integration="+integration);
						 System.out.println("infoAuth="+infoAuth);
					}
				}
			}).start();
     } 
private Handler handler = new Handler() {
		// Runs on the main thread, where the views may be updated; only what 0 is handled.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				tv_phone.setText(cellphone);
				tv_integration.setText(integration+"分");
				break;
			}}};
	private JSONObject SearchServer(String userId,String cellphone,String custId)throws Exception {
		// Posts userId, cellphone and custId as JSON to the member home endpoint. Failures are
		// rethrown as a plain Exception with the original message.
		String urlStr = ConmentConfig.ServerIp + "android/member/home";// 网址
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);// 第一个参数是自己设的，第二个参数是要向服务器请求的值
		jsonObject.put("cellphone", cellphone);//
		jsonObject.put("custId", custId);
		
		try {
				return HttpUtil.getResponseForPost(urlStr,jsonObject);
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
		} catch (Exception e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
		}
    }
	
	private void getData() {
		userId = sp.getString("userId","");// 用户
		cellphone = sp.getString("cellphone", "");// 手机号
		custId = sp.getString("custId","");
	}
	@Override
	protected void findViewById() {
		mExitButton = (Button) findViewById(R.id.personal_exit);
		rlayout1 = (RelativeLayout) findViewById(R.id.personal_activity_layout1);
		rlayout2 = (RelativeLayout) findViewById(R.id.personal_activity_layout2);
		rlayout3 = (RelativeLayout) findViewById(R.id.personal_activity_layout3);
		rlayout4 = (RelativeLayout) findViewById(R.id.personal_activity_layout4);
		backlast = (ImageView) findViewById(R.id.personal_top_logo);
		tv_phone = (TextView) this.findViewById(R.id.personal_text1);// 绑定数据
		tv_integration = (TextView) this.findViewById(R.id.personal_text2);// 绑定数据
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
	}

	@Override
	protected void initView() {
		mExitButton.setOnClickListener(this);
		rlayout1.setOnClickListener(this);
		rlayout2.setOnClickListener(this);
		rlayout3.setOnClickListener(this);
		rlayout4.setOnClickListener(this);
		backlast.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_top_logo:
			finish();// 返回
			break;
		case R.id.personal_activity_layout1:// 全部订单
			mIntent = new Intent(PersonalActivity.this,OderActivity.class);
			startActivity(mIntent);
			break;
		case R.id.personal_activity_layout2:
			mIntent = new Intent(PersonalActivity.this,MercyActivity.class);
			startActivity(mIntent);
			break;
		case R.id.personal_activity_layout3:
			mIntent = new Intent(PersonalActivity.this,QuotationActivity.class);
			startActivity(mIntent);
			break;
		case R.id.personal_activity_layout4:
		  mIntent = new Intent(PersonalActivity.this,ReviseActivity.class);
			startActivity(mIntent);
			break;
		case R.id.personal_exit:// 退出
			mIntent = new Intent(PersonalActivity.this, ExitActivity.class);
			startActivity(mIntent);
			// Finishing removes this screen from the back stack after ExitActivity opens.
			PersonalActivity.this.finish();
			break;
		}}

	  /**
	   * Cancel dismisses the dialog registered under the btn_cancel id; exit only shows a short
	   * toast.
	   */
	  private View.OnClickListener itemsOnClick = new View.OnClickListener(){
	        public void onClick(View v) {
	    		switch(v.getId()){
	        	case R.id.btn_cancel://取消
	        		dismissDialog(R.id.btn_cancel);
	        		break;
	        	case R.id.btn_exit://退出
	        		CommonTools.showShortToast(PersonalActivity.this, "退出程序");
	        		break;
	        }

	        }

		
	    };

	}
