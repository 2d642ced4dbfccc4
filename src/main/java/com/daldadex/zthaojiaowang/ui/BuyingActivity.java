/*
 * Shows a paged list of purchase requests fetched from the server, and lets a logged-in user post
 * a new request or open a row to quote on it. Each load runs on a background thread that posts
 * JSON to the purchase index endpoint, then posts the parsed rows to the main thread, which fills
 * the per-row lists the inner adapter reads. A handler message sent afterwards ends the refresh or
 * load-more animation, copies rows into the display lists and updates the adapter. User details
 * come from the userInfo preferences, so findViewById must run before getData.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.haojiaowang.AppManager;
import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;
import com.daldadex.zthaojiaowang.widgets.HomeSearchBarPopupWindow;
import com.zt.haojiaowang.widget.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BuyingActivity extends BaseActivity  implements android.view.View.OnClickListener,HomeSearchBarPopupWindow.onSearchBarItemClickListener,AutoListView.OnRefreshListener, AutoListView.OnLoadListener,AutoListView.ListItemClickHelp {

	public final static String TAG = BuyingActivity.class.getSimpleName();
	/**
	 * Pages loaded so far: 0 before the first page arrives, set to 1 on refresh and raised by one
	 * on each load-more. It is also sent to the server as the page to fetch.
	 */
	public int lastposition = 0;
	private LayoutInflater layoutInflater;
	
	private TextView title_1;
	private TextView title_2;
	private TextView content_11;
	private TextView content_12;
	private TextView content_13;
	private TextView content_21;
	private TextView content_22;
	private TextView content_23;
	private TextView content_31;
	private ImageButton personalImageButton;
	private ImageButton search_ImageButton;
	private EditText ed_search;
	
	/**
	 * Display copies filled by the handler from the *1 lists; the adapter itself reads the *1
	 * lists.
	 */
	private List<String> QGbuyingDescList = new ArrayList<String>();
	private List<String> QGtraderUserList = new ArrayList<String>();
	private List<String> QGoperCellphoneList = new ArrayList<String>();
	
	/**
	 * Rows parsed from every page loaded since the last refresh, kept in step by index; the
	 * adapter shows desc, trader and phone, and the quote button reads custId.
	 */
	private List<String> QGbuyingDesc1 = new ArrayList<String>();
	private List<String> QGtraderUser1 = new ArrayList<String>();
	private List<String> QGoperCellphone1 = new ArrayList<String>();
	private List<String> QGcustId1 = new ArrayList<String>();
	
	/**
	 * Per-row fields, at the same index as the *1 lists, that are passed to BuyingSureActivity
	 * when that row's quote button is tapped.
	 */
	private List<String> QGbuyingId2 = new ArrayList<String>();
	private List<String> QGbuyerId2 = new ArrayList<String>();
	private List<String> QGoperId2 = new ArrayList<String>();
	private List<String> QGcellphone2 = new ArrayList<String>();
	private List<String> QGbuyingDesc2 = new ArrayList<String>();

	private SharedPreferences sp; 
	/**
	 * Filled by getData from preferences; an empty userId means not logged in and is checked
	 * before opening the personal page, posting or quoting.
	 */
	private String userId= "";
	private String cellphone= "";	
	private String search = "";
	private String msgCode = "";
	private String buyingDesc = "";
	private String operphone;
	private String buyingId;
	private String contactName = "";
	private String custName = "";
	private String userName = "";
	private ProgressDialog mDialog;
	/**
	 * Set from the tapped row when a quote button is pressed, and also sent with a new request
	 * post.
	 */
	private String custId = "";
	
	/**
	 * Result text of a post, written by the post thread and shown by message 4.
	 */
	private String msgCode1 ;
	private SharedPreferences sp1; 
	private String isExist = "";
	
	private AutoListView mercy_listview1;
	private BuyingAdapter buyingadapter;
	
	/**
	 * Runs on the main thread; what 0 and 1 mirror loadData's argument (refresh, load more), and 3
	 * and 4 show a text.
	 */
	private Handler handler  = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Refresh: closes the dialog, ends the pull animation, replaces the display lists and
			// builds a new adapter through initView.
			case 0:

				mDialog.cancel();
				mercy_listview1.onRefreshComplete();
				QGbuyingDescList.clear();
				QGtraderUserList.clear();
				QGoperCellphoneList.clear();
				
				QGbuyingDescList.addAll(QGbuyingDesc1);
				QGtraderUserList.addAll(QGtraderUser1);
				QGoperCellphoneList.addAll(QGoperCellphone1);
				
				initView();
				break;
			// Load more: ends the footer animation and appends the *1 lists to the display lists,
			// keeping the existing adapter.
			case 1:

				mercy_listview1.onLoadComplete();
				QGbuyingDescList.addAll(QGbuyingDesc1);
				QGtraderUserList.addAll(QGtraderUser1);
				QGoperCellphoneList.addAll(QGoperCellphone1);
				
				break;
			case 3:
				DisPlay(msgCode);
				break;	
			case 4:
				DisPlay(msgCode1);
				break;	
			}
			//根据自己的需求设置hasmore的值
			mercy_listview1.setResultSize(lastposition*10-QGbuyingDesc1.size());
			if (buyingadapter != null) {// 列表尚未加载时没有适配器
				buyingadapter.notifyDataSetChanged();
			}
		}
	};
	private AppManager appManager;
		
	/**
	 * Order matters: views and preferences are bound first, then getData reads them, the list
	 * listeners are attached, and the first page is requested.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mercy_activity);

		/**查找代码中控件的id*/
		 findViewById(); 
		 getData();
		 mercy_listview1.setOnRefreshListener(this);
		 mercy_listview1.setOnLoadListener(this);
		 initData();
	}
	
	private void initData() {
		loadData(0);
	}
	
	/**
	 * what is 0 for the first load or a pull-to-refresh and 1 for load-more; it picks the page
	 * requested, whether the lists are cleared first, and the handler message sent.
	 */
	private void loadData(final int what) {
		// 从服务器获取数据
		if(lastposition==0){
		 mDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		 mDialog.setMessage("正在努力加载..");
		 mDialog.setCanceledOnTouchOutside(false);
		 mDialog.show();
		}
					
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					// An interruption only prints the trace; the request still goes ahead.
					e1.printStackTrace();
				}
				String request = "request";
				// Starts as an empty object, so when the request throws, the has checks below find
				// nothing and a message with an empty msgCode is still sent; a null reply sends no
				// message.
				JSONObject JSONResponse = new JSONObject();
				try {
					JSONResponse= SearchServer(request,what == 0 ? 0 : lastposition);// 刷新时从第一页重新加载
					System.out.println(JSONResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				if (JSONResponse != null) {
					
					JSONObject listBuying = null;
					if (JSONResponse.has("pages")) {
						listBuying = (JSONObject) JSONResponse.get("pages");
					}
					// 没有分页数据时不解析，也不翻页
					if (listBuying != null) {
						JSONArray listArray3 = listBuying
								.getJSONArray("pageList");
						// Each pageList element becomes a Map keyed by field name; its values are
						// cast to String below.
						final List<Map<String, Object>> list3 = (List)JSONArray
								.toCollection(listArray3, Map.class);
						// 列表由主线程修改并通知适配器，适配器读的就是这些列表
						handler.post(new Runnable() {
							public void run() {
								if (what == 0) {// 刷新时换掉已加载的各页
									QGbuyingDesc1.clear();
									QGtraderUser1.clear();
									QGoperCellphone1.clear();
									QGcustId1.clear();
									QGbuyingId2.clear();
									QGbuyerId2.clear();
									QGoperId2.clear();
									QGcellphone2.clear();
									QGbuyingDesc2.clear();
								}
								for (int i = 0; i < list3.size(); i++) {
									Map<String, Object> map3 = list3.get(i);
									// Row title joins buyingName and buyingDesc with a space, e.g.
									// "A" and "B" give "A B"; a missing field shows as the text
									// null.
									String buyingDesc = (String) map3.get("buyingName") + " " + (String) map3.get("buyingDesc");
									String traderUser = (String) map3.get("traderUser");
									String operCellphone = (String) map3.get("operCellphone");
									String custId = (String) map3.get("custId");

									String buyingId = (String) map3.get("buyingId");
									String buyerId = (String) map3.get("buyerId");
									String operId = (String) map3.get("operId");
									// Same phone field as above, kept in the list read by the
									// quote screen.
									String operCellphone2 = (String) map3.get("operCellphone");
									String buyingDesc2 = (String) map3.get("buyingDesc");

									QGbuyingDesc1.add(buyingDesc);
									QGtraderUser1.add(traderUser);
									QGoperCellphone1.add(operCellphone);
									QGcustId1.add(custId);

									QGbuyingId2.add(buyingId);
									QGbuyerId2.add(buyerId);
									QGoperId2.add(operId);
									QGcellphone2.add(operCellphone2);
									QGbuyingDesc2.add(buyingDesc2);
								}
								if (buyingadapter != null) {// 第一次加载前还没有适配器
									buyingadapter.notifyDataSetChanged();
								}
							}
						});
						// Updated on the worker thread as soon as a page arrives, before the
						// posted row update has run.
						lastposition = what == 0 ? 1 : lastposition + 1;
					}
					// msgCode falls back to an empty string when the reply lacks it.
					msgCode = JSONResponse.has("msgCode") ? JSONResponse.getString("msgCode") : "";
					msg.what = what;
					// The row update was posted to this handler before this message, so the main
					// thread fills the lists before handleMessage copies them.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * Reads the userInfo preferences, so sp must already be set by findViewById.
	 */
	private void getData(){
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName= sp.getString("custName", "");
		userName= sp.getString("userName", "");
	}


	/**
	 * Besides binding the views, opens the userInfo preferences that getData depends on.
	 */
	protected void findViewById() {
		ed_search = (EditText) this.findViewById(R.id.mercy_search_edit1);
		search_ImageButton = (ImageButton) this
				.findViewById(R.id.mercy_search_button);
		personalImageButton = (ImageButton) this
				.findViewById(R.id.mercy_personal_button);

		mercy_listview1 = ((AutoListView) this.findViewById(R.id.mercy_listview1));
				
		search_ImageButton.setOnClickListener(this);
		personalImageButton.setOnClickListener(this);
		
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
	}

	/**
	 * Called on every refresh and makes a new adapter over the shared *1 lists; row actions go
	 * through each row's quote button.
	 */
	protected void initView() {
		   buyingadapter = new BuyingAdapter(this,this);
		   mercy_listview1.setAdapter(buyingadapter);
		   mercy_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						
				}
			});
	}


	/**
	 * Both buttons first require a non-empty userId and otherwise send the user to LoginActivity.
	 */
	public void onClick(View v) {
		
		switch( v.getId() ){
		case R.id.mercy_personal_button:
			if(userId == null || "".equals(userId)){
				DisPlay("请先登录！");
				Intent intent = new Intent(BuyingActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(BuyingActivity.this, PersonalActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.mercy_search_button://@发布求购功能
			
			// Text is trimmed, so input made only of spaces is refused before any request.
			search = ed_search.getText().toString().trim();
			if(userId == null || "".equals(userId)){
				DisPlay("请先登录！");
				Intent intent = new Intent(BuyingActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
			if(search==null||"".equals(search)){
				 DisPlay("请写下您的真实需求！");
	    	}else{
			new Thread(new Runnable(){
				public void run(){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					JSONObject JSONResponse = new JSONObject();
					try {
						// Sends the stored user fields and the current custId, which is empty
						// unless a row's quote button was tapped earlier.
						JSONResponse= BuyingServer2(cellphone,search,contactName,custName,userName,custId);
						System.out.println(JSONResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					if(JSONResponse!=null){
						String code ="";
						if(JSONResponse.has("code")){
							code = JSONResponse.getString("code");
						}
						// Only code "1" counts as success; a missing code, any other value or a
						// failed request (an empty object) gives the failure text, shown through
						// message 4.
						if(code.equals("1")){
							msgCode1 = "发布成功，请等待交易员与你联系！";
						}else{// 失败或连接不上
									msgCode1 = "新增求购失败！";
									}										 	
						msg.what = 4;
						handler.sendMessage(msg);
				 	}
				}
			}).start();
	    	}	
	}
		}
	}

	/**
	 * Builds a client with the 5 s connect and 10 s read timeouts below.
	 */
	public HttpClient getHttpClient() {
		// 初始化工作
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
	
	private static final int REQUEST_TIMEOUT = 5 * 1000; // 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时10秒钟
	
	/**
	 * Posts {request, lastposition} to purchase/index through HttpUtil and returns the parsed
	 * reply; any failure is printed and rethrown as a plain Exception carrying only its message.
	 */
	private JSONObject SearchServer(String request,int lastposition) throws Exception {
		String urlStr = ConmentConfig.ServerIp+"android/purchase/index";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("request", request);
		jsonObject.put("lastposition", lastposition);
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
	/**
	 * Posts the user fields and typed text to buyingmgr/inserttable; failures are handled the same
	 * way as in SearchServer.
	 */
	private JSONObject BuyingServer2(String cellphone,String search,String contactName,String custName,String userName,String custId) throws Exception{
		String urlStr = ConmentConfig.ServerIp+"android/buyingmgr/inserttable";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cellphone", cellphone);
		jsonObject.put("search", search);
		jsonObject.put("contactName", contactName);
		jsonObject.put("custName", custName);
		jsonObject.put("userName", userName);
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
	
	/**
	 * Footer reached: fetch the next page and append it.
	 */
	public void onLoad() {
		loadData(1);
	}

	/**
	 * Pulled down: reload from the first page.
	 */
	public void onRefresh() {
		loadData(0);
	}

	public void onClick(View item, View widget, int position, int which) {

	}

	@Override
	public void onBarCodeButtonClick() {

	}

	@Override
	public void onCameraButtonClick() {

	}

	@Override
	public void onColorButtonClick() {

	}

	/**
	 * Reads the activity's *1 and *2 lists directly, so they change only on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private class BuyingAdapter extends BaseAdapter {
		private Context context;
		private AutoListView.ListItemClickHelp callback;
		public BuyingAdapter(Context ctx,AutoListView.ListItemClickHelp callback) {
			context = ctx;
			this.callback = callback;
		}

		/**
		 * Row count equals the rows parsed since the last refresh.
		 */
		public int getCount() {
			return QGbuyingDesc1.size();

		}
		public Object getItem(int position) {
			return 0;
		}
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = new ViewHolder2();
			// Rebinds the activity's shared inflater on each call.
			layoutInflater = LayoutInflater.from(BuyingActivity.this);
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_category_item2,
						null);
			
				holder.title = (TextView) convertView
						.findViewById(R.id.catergoryitem_title2);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.catergoryitem_content21);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.catergoryitem_content22);
				holder.bt_baojia = (Button) convertView
						.findViewById(R.id.button_baojia);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			

		    holder.title.setText(QGbuyingDesc1.get(position));
			holder.content1.setText(QGtraderUser1.get(position));
			holder.content2.setText(QGoperCellphone1.get(position));
			
			final View itemView = convertView;
			final int itemPosition = position;
			final int buttonId = holder.bt_baojia.getId();
			// A new listener is set on every bind, so a recycled row's button always uses the
			// position it currently shows.
			holder.bt_baojia.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					if(userId == null || "".equals(userId)){
						DisPlay("请先登录！");
						Intent intent = new Intent(BuyingActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
					// Notifies the callback (this activity) first, then gathers the row's fields
					// into a bundle for BuyingSureActivity; buyerId takes the row's custId.
					callback.onClick(itemView, parent, itemPosition, buttonId);
					buyingDesc = QGbuyingDesc2.get(itemPosition);
					operphone = QGcellphone2.get(itemPosition);
					buyingId = QGbuyingId2.get(itemPosition);
					custId = QGcustId1.get(itemPosition);
					System.out.println("custId="+custId);
					Intent mIntent = new Intent(BuyingActivity.this, BuyingSureActivity.class);
					    
		                Bundle bundle=new Bundle();
		                bundle.putString("buyingDesc",buyingDesc);
		                bundle.putString("operphone",operphone);
		                bundle.putString("buyingId",buyingId);
		                bundle.putString("userId",userId);
		                bundle.putString("buyerId",custId);
		                bundle.putString("cellphone",cellphone);
		                bundle.putString("isExist",isExist);

		                mIntent.putExtras(bundle);
						startActivity(mIntent);
				}
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Cached row views kept as the row view's tag.
	 */
	public static class ViewHolder2 {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		Button bt_baojia;
	}
	
	/**
	 * 捕获back按键
	 */
	private long exitTime = 0;

	/**
	 * Back exits only on two presses within 2000 ms: the first shows a toast and records the time,
	 * the second calls AppExit. E.g. presses at 0 and 1500 ms exit, while at 0 and 2500 ms the
	 * second press only shows the toast again. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret; 
		appManager =  new AppManager();
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN)       { 
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				appManager.AppExit(getApplicationContext());
			} 
			
			 ret = true; 
			 }
		else   { 
			 ret = super.onKeyDown(keyCode, event);
		 } 

		 return ret; 

	}
}
