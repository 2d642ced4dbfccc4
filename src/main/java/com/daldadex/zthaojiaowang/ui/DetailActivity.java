/*
 * Shows the details of one quotation against a purchase request and lets the buyer turn it into an
 * order. onCreate reads purchaseId and custId from the intent and userId from the "userInfo"
 * preferences, then binds the views. mThread then shows a progress dialog and loads the detail
 * JSON on a worker thread. Handler message 1 fills the views through setData, and 2 reports a
 * network failure. The order button opens a confirmation whose confirm button posts purchaseId,
 * quotationId and userId to ordersubmit. Message 3 then shows the server's text and goes to
 * QuotationActivity. The JSON fields and quotationId written by the loading thread are read later
 * on the main thread, so setData and the order post depend on the load having finished.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 采购报价管理详细页面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_purchaseId;
	private TextView tv_stockName;
	private TextView tv_stockPrice;
	private TextView tv_stockNum;
	private TextView  tv_buyingName;
	private TextView tv_className;
	private TextView tv_buyingSite;
	private TextView tv_expectPrice;
	private TextView tv_buyingNum;	
	private TextView tv_contactName;
	private TextView tv_custName;
	private TextView tv_email;
	private TextView tv_cellphone;
	private EditText et_purchaseDesc;
	private EditText et_buyingDesc;
	private Button bt_geOrder;
	private Button bt_quit;
	private ProgressDialog mDialog;
	
	/**
	 * Replaced by the loaded response; becomes null when the response lacks the key.
	 */
	private JSONObject quotationViewVo = new JSONObject();//报价的信息
	private JSONObject buyingViewVo = new JSONObject();//采购信息
	private JSONArray unit;//数量单位
	private JSONArray moneyDPList;//价格单位
	private JSONObject companyVo = new JSONObject();
	private JSONObject userinfoVo = new JSONObject();
	private JSONArray productunittype;
	private JSONArray moneytype;
	/**
	 * Filled in step with paramNameList, so index i pairs a unit's id with its display name from
	 * the "unit" array.
	 */
	private List<String> paramValueList = new ArrayList<String>();//数量或者金额事务性类型ID
	private List<String> paramNameList = new ArrayList<String>();//数量或者金额事务性类型名称
	private String purchaseId = "";
	private String quotationId = "";
	private String custId = "";
	/**
	 * The display name of the unit whose id equals the quotation's stockUnit, appended to the
	 * stock quantity; stays "" when nothing matches.
	 */
	private String unitStr = "";
	private String userId = "";
	private String msgCode;
	
	/**
	 * Case 2 serves both a failed detail load and a failed order post; in the second case the
	 * progress dialog was already cancelled by case 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent mIntent = null;
			switch (msg.what) {
			case 1:
				mDialog.cancel();
				setData();
				break;
			case 2:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "网络连接失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				DisPlay(msgCode);
				mIntent = new Intent(DetailActivity.this,
						QuotationActivity.class);
				startActivity(mIntent);
				DetailActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	/** sharedPreferences */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_detail);
		// getData must run first so purchaseId and custId exist before mThread posts them, and
		// findViewById must run before the load so setData has views to fill.
		getData();
		findViewById();
		initView();
		mThread();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_detail_button1:
			showTips();
			break;
		case R.id.manage_detail_button2:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void findViewById() {

		tv_purchaseId = (TextView) findViewById(R.id.manage_detail_textview2);
		tv_stockName = (TextView) findViewById(R.id.manage_detail_textview4);
		tv_stockPrice = (TextView) findViewById(R.id.manage_detail_textview5);
		tv_stockNum = (TextView) findViewById(R.id.manage_detail_textview6);
		tv_buyingName = (TextView) findViewById(R.id.manage_detail_textview0);
		tv_className = (TextView) findViewById(R.id.manage_detail_textview10);
		tv_buyingSite = (TextView) findViewById(R.id.manage_detail_textview11);
		tv_expectPrice = (TextView) findViewById(R.id.manage_detail_textview14);
		tv_buyingNum = (TextView) findViewById(R.id.manage_detail_textview15);
		tv_contactName = (TextView) findViewById(R.id.manage_detail_textview19);
		tv_custName = (TextView) findViewById(R.id.manage_detail_textview20);
		tv_email = (TextView) findViewById(R.id.manage_detail_textview24);
		tv_cellphone = (TextView) findViewById(R.id.manage_detail_textview25);
		et_purchaseDesc = (EditText) findViewById(R.id.manage_detail_edittext1);
		et_buyingDesc = (EditText) findViewById(R.id.manage_detail_edittext2);
		bt_geOrder = (Button) findViewById(R.id.manage_detail_button1);
		bt_quit = (Button) findViewById(R.id.manage_detail_button2);

		bt_geOrder.setOnClickListener(this);
		bt_quit.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	private void getData(){
		//获取上一个Activity传过来的Bundle对象
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		purchaseId = bundle.getString("purchaseId");//采购报价的ID
		custId = bundle.getString("custId");//客户ID
		
		// userId is "" when no login has saved it; that value is then sent with the order.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		
	}
	
	public void mThread() {
		mDialog = new ProgressDialog(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mDialog.setMessage("正在努力加载..");
		mDialog.show();
		// 开启线程
		new Thread(new Runnable() {
			public void run() {
				JSONObject JSONResponse = null;
				try {
					JSONResponse = orderServer(purchaseId,custId);// 调用方法，访问Action
					System.out.println("aa" + JSONResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();// 获取消息
				if (JSONResponse != null) {
					
					// Each ternary yields null for a missing key, and the casts require each
					// present value to be a JSON object or array of the expected kind.
					quotationViewVo = JSONResponse.has("quotationViewVo") ? (JSONObject) JSONResponse.get("quotationViewVo") : null;
					buyingViewVo = JSONResponse.has("buyingViewVo") ? (JSONObject)JSONResponse.get("buyingViewVo") : null;
					unit   = JSONResponse.has("unit") ? (JSONArray)JSONResponse.get("unit") : null;
					// Each element of the unit array becomes a Map keyed by its JSON field names,
					// such as paramValue and paramName.
					List<Map<String, Object>> unitList = (List<Map<String, Object>>) JSONArray.toCollection(unit, Map.class);
					moneyDPList = JSONResponse.has("moneyDPList") ? (JSONArray)JSONResponse.get("moneyDPList") : null;
					companyVo = JSONResponse.has("companyVo") ? (JSONObject)JSONResponse.get("companyVo") : null;
					userinfoVo = JSONResponse.has("userinfoVo") ? (JSONObject)JSONResponse.get("userinfoVo") : null;
					productunittype = JSONResponse.has("productunittype") ? (JSONArray)JSONResponse.get("productunittype") : null;
					moneytype = JSONResponse.has("moneytype") ? (JSONArray)JSONResponse.get("moneytype") : null;
					// The quotation object must be present here; its quotationId is kept for the
					// later order post.
					quotationId = (String) quotationViewVo.get("quotationId");

					// paramValue goes through toString, so numeric ids are stored as strings;
					// paramName is cast and must already be a string.
					for(int i=0;i<unitList.size();i++){
						Map<String , Object> map =  unitList.get(i);
						paramValueList.add(map.get("paramValue").toString());
						paramNameList.add((String) map.get("paramName"));
					}
					// Compares a String with whatever get returns, so a match needs stockUnit to
					// be a JSON string. For example, "3" equals a stockUnit of "3" but not a
					// numeric 3. If several entries match, the last one wins.
					for(int i=0;i<paramValueList.size();i++){
						if(paramValueList.get(i).equals(quotationViewVo.get("stockUnit"))){
							
							unitStr = paramNameList.get(i);
							
						}
					}
					
					System.out.println("quotationId="+quotationId);
					msg.what = 1;
					// 发送消息
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					// 发送消息
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 访问服务器，获取采购报价详细信息
	 * 
	 * @param purchaseId
	 * @param custId
	 * @return JSONObject
	 * @throws Exception
	 */
	private JSONObject orderServer(String purchaseId,String custId) throws Exception {

		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/getQuotationdetail";
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("purchaseId", purchaseId);
		jsonObject.put("custId", custId);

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

	
	public void setData() {
		tv_purchaseId.setText((String) quotationViewVo.get("purchaseId"));
		et_purchaseDesc.setText((String) quotationViewVo.get("purchaseDesc"));
		CommonTools.setEditTextReadOnly(et_purchaseDesc);
		tv_stockName.setText((String)quotationViewVo.get("stockName"));//库存名称
        // stockPrice, stockNum, buyingNum and cellphone go through toString, so numbers are
        // accepted; the other fields are cast and must be JSON strings.
        tv_stockPrice.setText(quotationViewVo.get("stockPrice").toString());//库存价格
		tv_stockNum.setText(quotationViewVo.get("stockNum").toString()+unitStr );//库存数量
		tv_buyingName.setText((String)buyingViewVo.get("buyingName"));//采购名称
		tv_className.setText((String)buyingViewVo.get("className"));// 所属行业
		tv_buyingSite.setText((String)buyingViewVo.get("buyingSite"));//采购地点
		
		et_buyingDesc.setText((String)buyingViewVo.get("buyingDesc"));//采购要求
		CommonTools.setEditTextReadOnly(et_buyingDesc);
		 
		tv_expectPrice.setText((String)buyingViewVo.get("expectPrice"));//期望单价
		tv_buyingNum.setText(buyingViewVo.get("buyingNum").toString());//采购数量
		tv_contactName.setText((String)userinfoVo.get("contactName"));//采购员
		tv_custName.setText((String)companyVo.get("custName"));//单位
		tv_email.setText((String)companyVo.get("email"));//邮箱

		tv_cellphone.setText(userinfoVo.get("cellphone").toString());//手机号
	}
	
	/**
	 * 方法 订单生成确认提示信息弹出框
	 */
	private void showTips() {
		// Unlike the dialog in the quoting screen, this one stays cancelable, and cancelling only
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// 设置对话框标题
		builder.setTitle("您通过比较价格，确定要生成订单吗？");

		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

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
							// Posts the quotationId saved by the load, after the same fixed
							// two-second wait.
							JSONResponse = SearchServer2(purchaseId,quotationId,userId);// 调用方法，访问Action
							System.out.println(JSONResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Message msg = handler.obtainMessage();// 获取消息

						// Any non-null response counts as success, whatever it contains; only the
						// msg text is taken from it.
						if (JSONResponse != null) {
							
							msgCode = JSONResponse.has("msg") ? JSONResponse
									.getString("msg") : "";// 信息提示

							msg.what = 3;
							// 发送消息
							handler.sendMessage(msg);
						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
						
					}
				}).start();

			}
		});

		// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		// 创建对话框
		builder.create();
		builder.show();
	}
	
	/**
	 * 访问服务器，提交订单
	 */
	private JSONObject SearchServer2(String purchaseId,
			String quotationId,
			String userId) throws Exception {

		// Same request pattern as orderServer, with a body of the three ids; failures are rethrown
		// as a plain Exception that the caller turns into message 2.
		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/ordersubmit";
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("purchaseId", purchaseId);
		jsonObject.put("quotationId", quotationId);
		jsonObject.put("userId", userId);
		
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
	
}
