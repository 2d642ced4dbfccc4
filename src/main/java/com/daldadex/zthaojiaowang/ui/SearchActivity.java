/*
 * Shows a product list fetched from the server, a keyword search against the same endpoint, and a
 * dialog that sends an edited buying request. Each network call runs on a new worker thread that
 * posts JSON through HttpUtil and then sends a Message to the main-thread handler, whose code
 * decides how the views are updated. Default pages pile up in the lists ending in 1, which the
 * handler copies into the displayed lists before setting a SearchAdapter; search results go into
 * the lists ending in 2 and are shown by SearchAdapter1. A row's button builds a summary of that
 * row and opens showTips, whose server reply comes back as handler code 3. lastposition counts
 * replies and drives both the loading dialog and the result size passed to AutoListView.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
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

/**
 * The activity is its own click listener, AutoListView refresh and load listener, and row
 * callback, so the list and both adapters call back into the methods below.
 */
public class SearchActivity extends BaseActivity  implements View.OnClickListener, HomeSearchBarPopupWindow.onSearchBarItemClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AutoListView.ListItemClickHelp  {
	private EditText ed_search;
	private ImageButton search_ImageButton, personalImageButton;
	private SharedPreferences sp,sp1;
	private Button bt_find;
	private LayoutInflater layoutInflater;

	private AutoListView search_listview1;

	private SearchAdapter searchadapter;
	/**
	 * Counts server replies since the last reset: loadData adds one per reply that carries a page
	 * list, and a search adds one per reply. While it is 0, loadData shows the loading dialog; the
	 * handler also multiplies it by ten for the result size.
	 */
	public int lastposition=0;

	private TextView title_1, content_11, content_12, content_13, title_2, content_21, content_22, content_23, content_31;

	/**
	 * Rows read by SearchAdapter; the handler clears them and copies the lists ending in 1 into
	 * them on the main thread, right before a new adapter is set.
	 */
	private List<String> XHproductNameList = new ArrayList<String>();
	private List<String> XHproductLevelsList= new ArrayList<String>();
	private List<String> XHclassNameList = new ArrayList<String>();
	private List<String> XHapplicableAddList= new ArrayList<String>();
	private List<String> XHproductPriceList= new ArrayList<String>();
	private List<String> XHproductNumList= new ArrayList<String>();

	/**
	 * Every row loaded by loadData so far, appended per page and cleared on refresh; the
	 * description and company lists are not shown in a row and only feed the dialog text.
	 */
	private List<String> XHproductName1 = new ArrayList<String>();
	private List<String> XHproductLevels1= new ArrayList<String>();
	private List<String> XHclassName1 = new ArrayList<String>();
	private List<String> XHapplicableAddr1 = new ArrayList<String>();
	private List<String> XHproductPrice1= new ArrayList<String>();
	private List<String> XHproductNum1= new ArrayList<String>();
	private List<String> XHproductDesc1= new ArrayList<String>();
	private List<String> XHcustName1= new ArrayList<String>();


	/**
	 * Rows of the latest search, replaced as a whole on the main thread and read by
	 * SearchAdapter1.
	 */
	private List<String> XHproductName2 = new ArrayList<String>();
	private List<String> XHproductLevels2= new ArrayList<String>();
	private List<String> XHclassName2 = new ArrayList<String>();
	private List<String> XHapplicableAddr2 = new ArrayList<String>();
	private List<String> XHproductPrice2= new ArrayList<String>();
	private List<String> XHproductNum2= new ArrayList<String>();
	private List<String> XHproductDesc2= new ArrayList<String>();
	private List<String> XHcustName2= new ArrayList<String>();
	

	/**
	 * Filled and cleared together with XHproductName1; the row button reads the dialog's product
	 * name from here.
	 */
	private List<String> XHproductName3 = new ArrayList<String>();

	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟

	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	public static final String TAG = SearchActivity.class.getSimpleName();

	private String userId="";
	private String cellphone="";
	/**
	 * Last text taken by the search button; once it is non-empty, the handler sizes results from
	 * the search lists instead of the default lists.
	 */
	private String search="";
	/**
	 * Reply text from loadData or showTips, written on a worker thread and displayed by handler
	 * code 3.
	 */
	private String msgCode="";
	private String msgCode1="";
	/**
	 * Summary of the clicked row, built by a row button and placed in the showTips editor.
	 */
	private String sureDecs = "";
	private String contactName="";
	private String custName="";
	private String userName="";
	private String custId="";
	/**
	 * Text confirmed in showTips, read by its worker thread when sending.
	 */
	private String buyingDesc;

	/**
	 * Loading dialog shared by loadData and the search; the handler cancels whichever one was
	 * created last.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_activity);

		findViewById();

		getData();


		// Pull-down calls onRefresh and reaching the end calls onLoad; both go to loadData.
		search_listview1.setOnRefreshListener(SearchActivity.this);
		search_listview1.setOnLoadListener(SearchActivity.this);

		initData();   //Initialize data
	}

	private void initData(){
		// The first load uses code 0, so it clears the page lists and the handler ends it as a
		// refresh.
		loadData(0);
	}

	/**
	 * Fetches the default list on a worker thread: it waits two seconds, posts a fixed request to
	 * the index endpoint, appends the rows of pages.pageList to the lists ending in 1, and sends
	 * what to the handler. With what 0 the lists are cleared first, so the page replaces them;
	 * with 1 the page is added after them.
	 */
	private void loadData(final int what){
		//When the data is initialized, a progress bar loop will be displayed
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
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String request = "request";
				// Starts as an empty object, not null, so if SearchServer throws, no pages are
				// parsed but the message below is still sent and the handler closes the dialog or
				// ends the refresh.
				JSONObject JSONResponse = new JSONObject();
				try {
					JSONResponse = SearchServer(request);

					System.out.println(JSONResponse);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				if (JSONResponse != null){
			    	JSONObject listProduct;
			    	if(JSONResponse.has("pages")){
			    		listProduct = (JSONObject)JSONResponse.get("pages");
			    	}else{
			    		listProduct = null;
			    	}
			    	// 没有分页数据时不解析，也不翻页
			    	if(listProduct!=null){
				    	JSONArray pageArray=listProduct.getJSONArray("pageList");
				    	// Each element of pageList becomes a Map keyed by the server's field
				    	// names.
				    	List<Map<String, Object>> pageItems = (List) JSONArray.toCollection(pageArray, Map.class);
				    	// A refresh gets the same rows again, so it replaces the loaded rows.
				    	if(what==0){
				    		XHproductName1.clear();
				    		XHproductLevels1.clear();
				    		XHclassName1.clear();
				    		XHapplicableAddr1.clear();
				    		XHproductPrice1.clear();
				    		XHproductNum1.clear();
				    		XHproductDesc1.clear();
				    		XHcustName1.clear();
				    		XHproductName3.clear();
				    	}
				    	for(int i = 0;i<pageItems.size();i++ ){
			    			Map<String, Object> item = pageItems.get(i);
			    			XHproductName1.add((String) item.get("productName"));
			    			XHproductName3.add((String) item.get("productName"));
			    			XHproductLevels1.add((String) item.get("productLevels"));
			    			String strings = (String) item.get("className");
			    			// className needs at least three comma-separated parts, and only the
			    			// third is kept: "a,b,c" gives "c".
			    			String[] arrStrings=strings.split(",");
			    			XHclassName1.add(arrStrings[2]);
			    			XHapplicableAddr1.add((String) item.get("applicableAddr"));
			    			// toString takes a numeric or a text price, where a String cast would
			    			// take text only.
			    			XHproductPrice1.add(item.get("productPrice").toString());
			    			XHproductNum1.add(item.get("productPrice").toString());
			    			XHproductDesc1.add((String) item.get("productDesc"));
			    			XHcustName1.add((String) item.get("custName"));
			    			System.out.println("$$$"+ item.get("traderId"));
			    		}
			    		// A reply without a page list leaves the count unchanged.
			    		lastposition++;
			    	}
		    		// Read from "msg"; handler codes 0 and 1 do not display it.
		    		msgCode = JSONResponse.has("msg")? JSONResponse.getString("msg"):"";

					// 0 makes the handler end a refresh, and 1 a load-more; both show the loaded
					// rows.
					msg.what = what; //The what that is set here is the what in the handler
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Copies the user's fields from the userInfo preferences; an empty userId is what the click
	 * handlers treat as not logged in. It is called only from onCreate, so a login made later is
	 * not seen by this activity instance.
	 */
	private void getData() {
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName = sp.getString("custName", "");
		userName = sp.getString("userName", "");
		custId = sp.getString("custId", "");
	}

	/**
	 * Created on the main thread with no Looper argument, so handleMessage runs on the UI thread.
	 * The worker threads hand their results here because only this thread may touch the views.
	 * Codes: 0 refresh, 1 load more, 2 search results, 3 reply to a request, 4 empty or failed search.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: //Refresh data
					mDialog.cancel();
					search_listview1.onRefreshComplete();  //The onRefreshComplete() method is used to notify the listview that the data has been all loaded

					// A refresh clears the displayed lists and refills them from the loaded page
					// lists. Load-more (case 1) does the same, as the page lists hold every row.
					XHproductNameList.clear();
					XHproductLevelsList.clear();
					XHclassNameList.clear();
					XHapplicableAddList.clear();
					XHproductPriceList.clear();
					XHproductNumList.clear();

					XHproductNameList.addAll(XHproductName1);
					XHproductLevelsList.addAll(XHproductLevels1);
					XHclassNameList.addAll(XHclassName1);
					XHapplicableAddList.addAll(XHapplicableAddr1);
					XHproductPriceList.addAll(XHproductPrice1);
					XHproductNumList.addAll(XHproductNum1);

					// Sets a new SearchAdapter rather than notifying the old one.
					initView();

					break;
				case 1: //Load more data
					search_listview1.onLoadComplete(); //The onLoadComplete() method is used to notify the listview that the data has been all loaded

					XHproductNameList.clear();
					XHproductLevelsList.clear();
					XHclassNameList.clear();
					XHapplicableAddList.clear();
					XHproductPriceList.clear();
					XHproductNumList.clear();

					XHproductNameList.addAll(XHproductName1);
					XHproductLevelsList.addAll(XHproductLevels1);
					XHclassNameList.addAll(XHclassName1);
					XHapplicableAddList.addAll(XHapplicableAddr1);
					XHproductPriceList.addAll(XHproductPrice1);
					XHproductNumList.addAll(XHproductNum1);

					initView();

					break;
				case 2: //Show search results
					// The runnable posted in onClick fills the search lists before this case runs,
					// since both are queued on this handler in that order.
					mDialog.cancel();
					initView2();

					break;
				case 3:
					// Holds the server's msg, or the network failure text set in showTips.
					DisPlay(msgCode);
					break;
				case 4:
					mDialog.cancel();
					DisPlay("未找到您想要的信息");
					break;
			}
			// Runs after every code, including 3 and 4. The value is ten per counted reply minus
			// the rows held: two pages holding 15 rows in all give 2*10 - 15 = 5, and one page of
			// 10 gives 0.
			if(search.equals("")){
				search_listview1.setResultSize(lastposition*10 - XHproductName1.size());
			}else{
				search_listview1.setResultSize(lastposition*10 - XHproductName2.size());
			}
		}
	};

	//Look up the views and attach the click listeners
	@Override
	protected void findViewById() {
		ed_search = (EditText) findViewById(R.id.search_search_edit1);
		search_ImageButton = (ImageButton) findViewById(R.id.search_search_button);
		search_listview1 = (AutoListView) findViewById(R.id.search_listview1);
		personalImageButton = (ImageButton) findViewById(R.id.search_personal_button);

		personalImageButton.setOnClickListener(this);
		search_ImageButton.setOnClickListener(this);
		// sp is assigned here, not in onCreate, so getData works only after this method has run.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

	}


	@Override
	protected void initView() {
		// Each call builds a fresh SearchAdapter over the displayed lists; item clicks do nothing,
		// because row actions go through the button in each row.
		search_listview1.setAdapter(new SearchAdapter(SearchActivity.this,SearchActivity.this));
		search_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}  
		});
	}


	protected void initView2() {
			// Same as initView but over the search lists, so the list switches to the latest
			// search results.
			search_listview1.setAdapter(new SearchAdapter1(SearchActivity.this,SearchActivity.this));
			search_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				}

			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_personal_button: 
			// An empty userId from getData means no login, and the user is sent to LoginActivity
			// instead.
			if (userId==null||"".equals(userId)) {
				DisPlay("请先登录！");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{  
				
				Intent intent = new Intent(this,PersonalActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.search_search_button: 
			search = ed_search.getText().toString().trim();
			if (userId==null||"".equals(userId)) {
				DisPlay("请先登录！");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{		
			if (search!=null && !("".equals(search))) {      // Search according to the input results
				lastposition=0;  //回到首页
				// A new dialog is made for every search; lastposition was just reset, so a later
				// loadData would also show its own.
				mDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				mDialog.setTitle("查找");
				mDialog.setMessage("正在努力加载..");
				mDialog.show();

				new Thread(new Runnable() {
					@Override
					public void run() {

						// Reads the field again on the worker thread; this value is what gets
						// posted as the search term.
						search = ed_search.getText().toString().trim();

						// Empty rather than null, so a failed request leaves msgCode1 empty and
						// ends in the not-found code 4.
						JSONObject JSONResponse = new JSONObject();
						try {
							JSONResponse = SearchServer1(search);
							System.out.println(JSONResponse);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						if (JSONResponse != null) {

							JSONObject listProduct;
							if(JSONResponse.has("pages")){
								listProduct = (JSONObject)JSONResponse.get("pages");
							}else{
								listProduct = null;
							}
							// 没有分页数据时不解析
							if(listProduct!=null){
								JSONArray pageArray=listProduct.getJSONArray("pageList");
								final List<Map<String, Object>> pageItems = (List) JSONArray.toCollection(pageArray, Map.class);

								// Cleared before filling, so each search replaces the previous results
								// instead of adding to them. Both happen on the main thread, where
								// SearchAdapter1 reads these lists.
								handler.post(new Runnable() {
									public void run() {
										XHproductName2.clear();
										XHproductLevels2.clear();
										XHclassName2.clear();
										XHapplicableAddr2.clear();
										XHproductPrice2.clear();
										XHproductNum2.clear();
										XHproductDesc2.clear();
										XHcustName2.clear();
										for(int i = 0;i<pageItems.size();i++ ){
											Map<String, Object> item = pageItems.get(i);
											XHproductName2.add((String) item.get("productName"));
											XHproductLevels2.add((String) item.get("productLevels"));
											String strings = (String) item.get("className");
											String[] arrStrings=strings.split(",");
											XHclassName2.add(arrStrings[2]);
											XHapplicableAddr2.add((String) item.get("applicableAddr"));
											XHproductPrice2.add(item.get("productPrice").toString());
											XHproductNum2.add(item.get("productPrice").toString());
											XHproductDesc2.add((String) item.get("productDesc"));
											XHcustName2.add((String) item.get("custName"));

										}
										// the list shown is told at once
										ListAdapter shown = search_listview1.getAdapter();
										// If the list wraps its adapter in a
										// HeaderViewListAdapter, as ListView does once headers or
										// footers are added, the inner adapter is notified at
										// once.
										if (shown instanceof HeaderViewListAdapter) {
											((BaseAdapter) ((HeaderViewListAdapter) shown).getWrappedAdapter()).notifyDataSetChanged();
										}
									}
								});
							}
							// Counted for every search reply, with or without a page list.
							lastposition++;
							// The search reply is read from "msgCode", not from "msg" as in
							// loadData. "3" with a size other than "0" shows the results (2); any
							// other reply closes the dialog with the not-found notice (4).
							msgCode1 = JSONResponse.has("msgCode")? JSONResponse.getString("msgCode"):"";
							String size="";
							if(JSONResponse.has("size")){
								size=JSONResponse.has("size")? JSONResponse.getString("size"):"";
							}

							if(msgCode1.equals("3")&&!(size.equals("0"))){
								msg.what = 2;
								handler.sendMessage(msg);
							}
							else{
								msg.what =4;
								handler.sendMessage(msg);
							}
						}
					}
				}).start();
			}else {
				// Reached when the trimmed text is empty.
				DisPlay("请写下您的真实需求！");
			}
		}
			break;
	}
}


	/**
	 * Required by HomeSearchBarPopupWindow.onSearchBarItemClickListener; none of these three
	 * callbacks does anything here.
	 */
	@Override
	public void onBarCodeButtonClick() {   //点击扫一扫
	}


	@Override
	public void onCameraButtonClick() {   //点击拍摄
	}


	@Override
	public void onColorButtonClick() { //点击找色
	}

	/**
	 * @return a new client object
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// Each request on this client gets a 5-second connect timeout and a 10-second read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
	
	/**
	 * Posts {"request": request} to the index endpoint and returns the parsed reply. Both catch
	 * blocks print the trace and rethrow a plain Exception with the original message, which the
	 * callers catch and print.
	 */
	private JSONObject SearchServer(String request) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/spot/index";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("request", request);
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
	 * Same endpoint as SearchServer, but the body carries the search text under "search" instead
	 * of "request".
	 */
	private JSONObject SearchServer1(String search) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/spot/index";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("search", search);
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
	 * Posts the stored user fields and the confirmed buyingDesc to the inserttable endpoint; only
	 * showTips calls it.
	 */
	private JSONObject SearchServer2( String userName,String cellphone,String custName,String buyingDesc,String userId) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/spot/inserttable";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userName", userName);
		jsonObject.put("cellphone", cellphone);
		jsonObject.put("custName", custName);
		jsonObject.put("buyingDesc", buyingDesc);
		jsonObject.put("userId",userId);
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
	 * Adapter for the default product list
	 */
	private class SearchAdapter extends BaseAdapter {
		private Context context;

		@SuppressWarnings("unused")
		public SearchAdapter(Context context, AutoListView.ListItemClickHelp callback) {
			this.context = context;
			this.callback = callback;
		}
	
		/**
		 * Holds the activity, whose four-argument onClick is empty.
		 */
		private AutoListView.ListItemClickHelp callback;
		@Override
		public int getCount() {
			// Counts the displayed lists, which the handler fills before creating this adapter.
			return XHproductNameList.size();
		}
		@Override
		public Object getItem(int position) {
			// Both item and id return 0 for every position.
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A holder is allocated on every call but replaced by the one stored in the tag when a
			// recycled view comes in.
			ViewHolder3 holder = new ViewHolder3();
			layoutInflater = LayoutInflater.from(SearchActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_category_item,null);
				holder.title = (TextView) convertView.findViewById(R.id.catergoryitem_title);
				holder.content1 = (TextView) convertView.findViewById(R.id.catergoryitem_content1);
				holder.content2 = (TextView) convertView.findViewById(R.id.catergoryitem_content2);
				holder.content3 = (TextView) convertView.findViewById(R.id.catergoryitem_content3);
				holder.content4 = (TextView) convertView.findViewById(R.id.catergoryitem_content4);
				holder.content5 = (TextView) convertView.findViewById(R.id.catergoryitem_content5);
				holder.bt_find = (Button) convertView.findViewById(R.id.button_find);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			
			
			holder.title.setText(XHproductNameList.get(position));
			holder.content1.setText(XHproductLevelsList.get(position));
			holder.content2.setText(XHclassNameList.get(position));
			holder.content3.setText(XHapplicableAddList.get(position));
			holder.content4.setText(XHproductPriceList.get(position));
			holder.content5.setText(XHproductNumList.get(position));

			// The listener is set again on every bind, so a recycled row's button uses the
			// position it now shows.
			final int p = position;
			final View view = convertView;
			final int buttonId = holder.bt_find.getId();
			
			holder.bt_find.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (userId==null||"".equals(userId)) {
						DisPlay("请先登录！");
						Intent intent = new Intent(SearchActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
			    		SearchAdapter.this.callback.onClick(view, parent, p, buttonId);
			    		// The dialog text comes from XHproductName3 and the lists ending in 1,
			    		// whose indexes match the displayed rows because the handler copies those
			    		// lists in order.
			    		sureDecs = "产品名称："+XHproductName3.get(p)+"\n公司："+XHcustName1.get(p)+"\n交货地： "+XHapplicableAddr1.get(p)+"\n产品具体指标："+XHproductDesc1.get(p);
			    		showTips();
					}
				}
			});
			return convertView;
		}	
	}

	/**
	 * Adapter for the latest search results over the lists ending in 2; its button has no login
	 * check, and a search can only start once userId is set.
	 */
	private class SearchAdapter1 extends BaseAdapter{
		private Context context;
		@SuppressWarnings("unused")
		  public SearchAdapter1(Context context, AutoListView.ListItemClickHelp callback) {
		   this.context = context;
		   this.callback = callback;
		  }
		private AutoListView.ListItemClickHelp callback;
		@Override
		public int getCount() {
			return XHproductName2.size();
		}
		@Override
		public Object getItem(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(SearchActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_category_item,null);
				holder.title = (TextView) convertView.findViewById(R.id.catergoryitem_title);
				holder.content1 = (TextView) convertView.findViewById(R.id.catergoryitem_content1);
				holder.content2 = (TextView) convertView.findViewById(R.id.catergoryitem_content2);
				holder.content3 = (TextView) convertView.findViewById(R.id.catergoryitem_content3);
				holder.content4 = (TextView) convertView.findViewById(R.id.catergoryitem_content4);
				holder.content5 = (TextView) convertView.findViewById(R.id.catergoryitem_content5);
				holder.bt_find = (Button) convertView.findViewById(R.id.button_find);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(XHproductName2.get(position));
			holder.content1.setText(XHproductLevels2.get(position));
			holder.content2.setText(XHclassName2.get(position));
			holder.content3.setText(XHapplicableAddr2.get(position));
			holder.content4.setText(XHproductPrice2.get(position));
			holder.content5.setText(XHproductNum2.get(position));
			final int p = position;
			final View view = convertView;
			final int buttonId = holder.bt_find.getId();

	    	holder.bt_find.setOnClickListener(new View.OnClickListener() {
				@Override
	   			public void onClick(View arg0) {
			    	SearchAdapter1.this.callback.onClick(view, parent, p, buttonId);
			    	// Builds the dialog text from the search lists at the clicked position.
			    	sureDecs = "产品名称："+XHproductName2.get(p)+"\n公司："+XHcustName2.get(p)+"\n交货地： "+XHapplicableAddr2.get(p)+"\n产品具体指标："+XHproductDesc2.get(p);
			    	showTips();
				}
			});
			return convertView;
		}
	}
   
	@Override
	public void onLoad() {
		// End-of-list load: code 1 appends the next reply to the page lists without clearing them,
		// and the request body carries no page number.
		loadData(1);
	}


	@Override
	public void onRefresh() {

		// Pull-down refresh: code 0 replaces the page lists. Like onLoad, it reloads the default
		// list even after a search.
		loadData(0);
	}


	@Override
	public void onClick(View item, View widget, int position, int which) {
	}




	private AppManager appManager;
	/**
	 * Time of the last back press that showed the exit hint, in milliseconds; with 0 the first
	 * press always shows it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 通过按下的键值来判断点击的是不是返回键
		appManager = new AppManager();
		// The first press shows a hint and stores the time, and a second within 2000 ms calls
		// AppExit: presses 1500 ms apart exit, 2500 ms apart show the hint again. Returning true
		// keeps the back key from the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					appManager.AppExit(getApplicationContext());
				}
				return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows an editable, non-cancelable dialog filled with sureDecs. Confirming reads the edited
	 * text into buyingDesc and, after a two-second wait on a worker thread, sends it with the
	 * stored user fields through SearchServer2. The reply's msg, or a network failure text when no
	 * reply object came back, is shown through handler code 3.
	 */
	private void showTips() {

		final EditText ed = new EditText(this);
		ed.setText(sureDecs);


		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("找货详情");
		builder.setCancelable(false);
		builder.setView(ed);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buyingDesc = ed.getText().toString().trim();

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Starts as null here, unlike loadData, so a thrown exception reaches the
						// failure branch below.
						JSONObject JSONResponse = null;
						try {
							JSONResponse = SearchServer2(userName,cellphone,custName,buyingDesc,userId);
							System.out.println(JSONResponse);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Message msg = handler.obtainMessage();
						if (JSONResponse != null) {

							msgCode = JSONResponse.has("msg")? JSONResponse.getString("msg"):"";

							msg.what = 3;
							handler.sendMessage(msg);
						} else {
							msgCode = "网络连接失败！";
							msg.what = 3;
							handler.sendMessage(msg);
						}

					}
				}).start();
			}
		});


		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog without sending anything.
				dialog.cancel();

			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * Row views SearchAdapter1 caches in the row's tag.
	 */
	public static class ViewHolder {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;
		Button bt_find;
	}
	/**
	 * Same fields, cached by SearchAdapter.
	 */
	public static class ViewHolder3 {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;
		Button bt_find;
	}
}
