/*
 * Shows a paged list of product records fetched as JSON from the server, lets a logged-in user
 * search them, and opens a preview screen for a chosen record. Each load or search runs its HTTP
 * request on a new thread. That thread posts the filling of the row buffers to the main-thread
 * handler, then sends the same handler a message code. Because both go through one queue, the
 * buffers are filled before the message is handled. Codes 0 and 1 rebuild the browse adapter from
 * the page buffers, 2 swaps in the search adapter over the search buffers, and 3 reports no match.
 */
package com.daldadex.zthaojiaowang.ui;

import android.annotation.SuppressLint;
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

public class ResourcesActivity extends BaseActivity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AutoListView.ListItemClickHelp {
	public static final String TAG = ResourcesActivity.class.getSimpleName();
	private EditText ed_search;

	private AutoListView resource_listview1;
	private ImageButton search_ImageButton;
	private LayoutInflater layoutInflater;
	
	private TextView title_1,title_2;
	private TextView content_11,content_12,content_13;
	private TextView content_21,content_22,content_23;
	private TextView content_31;
	private ImageButton personalImageButton;
	private ProgressDialog mDialog;
	/**
	 * Connection timeout in milliseconds for getHttpClient; SO_TIMEOUT below is its socket read
	 * timeout.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;

	/**
	 * sp is read by getData, so findViewById must have set it first.
	 */
	private SharedPreferences sp1,sp;
	private String productId;

	/**
	 * Pages loaded so far in browse mode, or 1 after a search reply; 0 means nothing is loaded
	 * yet, which is also when loadData shows its progress dialog.
	 */
	public int lastposition = 0;

	private List<String> ZYDcustNameList = new ArrayList<String>();
	private List<String> ZYDcontactNameList = new ArrayList<String>();
	private List<String> ZYDclassNameList = new ArrayList<String>();
	private List<String> ZYDproductSiteList = new ArrayList<String>();
	/**
	 * These buffers are only added to until a refresh empties them, so after n loads they hold
	 * every row of pages 0 to n-1.
	 */
	List<String> ZYDcustName1 = new ArrayList<String>();
	List<String> ZYDcontactName1 = new ArrayList<String>();
	List<String> ZYDclassName1 = new ArrayList<String>();
	List<String> ZYDproductSite1 = new ArrayList<String>();
	/**
	 * Kept apart from the page buffers so a search never disturbs the browse pages; a later
	 * refresh or load-more shows the page buffers again.
	 */
	private List<String> ZYDcustName2 = new ArrayList<String>();
	private List<String> ZYDcontactName2= new ArrayList<String>();
	private List<String> ZYDclassName2= new ArrayList<String>();
	private List<String> ZYDproductSite2 = new ArrayList<String>();
	/**
	 * Product ids run parallel to the name lists: index i of every list describes the same row,
	 * and the preview button reads the id at its row's position.
	 */
	private List<String> ZYDproductId1 = new ArrayList<String>();
	private List<String> ZYDproductId2 = new ArrayList<String>();
	/**
	 * Copied from the reply's "lastposition" key, 0 when the key is absent.
	 */
	private int refresh = 0;
	private String userId="";
	private String cellphone = "";
	/**
	 * Non-empty while search results are shown; the handler picks which buffer to count by it.
	 */
	private String search = "";
	private String msgCode = "";
	private String contactName = "";
	private String custName="";
	private String userName = "";
	private String custId = "";
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * only shows the hint.
	 */
	private long exitTime = 0;

	private ResourceAdapter resourceadapter;
	

	/**
	 * Runs on the main thread; the loader and search threads post the filling of the lists and
	 * then a message here.
	 */
	private Handler handler = new Handler() {

		// Code 0 ends a refresh, 1 ends a load-more, 2 shows search results and 3 reports an empty
		// search; every code then updates the result size and redraws the current adapter.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
                mDialog.cancel();
				resource_listview1.onRefreshComplete();
				ZYDcustNameList.clear();
				ZYDcontactNameList.clear();
				ZYDclassNameList.clear();
				ZYDproductSiteList.clear();
				ZYDcustNameList.addAll(ZYDcustName1);
				ZYDcontactNameList.addAll(ZYDcontactName1);
				ZYDclassNameList.addAll(ZYDclassName1);
				ZYDproductSiteList.addAll(ZYDproductSite1);
				initView();
				break;
			case 1:
				resource_listview1.onLoadComplete();
				ZYDcustNameList.addAll(ZYDcustName1);
				ZYDcontactNameList.addAll(ZYDcontactName1);
				ZYDclassNameList.addAll(ZYDclassName1);
				ZYDproductSiteList.addAll(ZYDproductSite1);
				
				initView();
				break;
			case 2:
                mDialog.cancel();
				initView2();
				break;
			case 3:
				mDialog.cancel();
				DisPlay("未找到您想要的信息");
				break;
			}
			if(search.equals("")){
				// Passes pages times ten minus rows held: after two loads of 10 and 7 rows, 2 * 10
				// - 17 = 3, and a full last page gives 0.
				resource_listview1.setResultSize(lastposition * 10 - ZYDcustName1.size());
			}else{
				// After a search lastposition is 1, so 8 results give 10 - 8 = 2.
				resource_listview1.setResultSize(lastposition * 10 - ZYDcustName2.size());
			}
			if (resourceadapter != null) {// 搜索可能比第一次加载先返回
				resourceadapter.notifyDataSetChanged();
			}
		}

	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_activity);
		// Must come after findViewById, which sets the preferences that getData reads.
		findViewById();
		getData();
		resource_listview1.setOnRefreshListener(this);
		resource_listview1.setOnLoadListener(this);
		initData();

	}

	private void initData() {
        loadData(0);
	}



	/**
	 * what is 0 for refresh, which asks for page 0 and replaces the buffers, or 1 for load-more,
	 * which asks for page lastposition and appends. The same value is sent back as the handler's
	 * message code.
	 */
	private void loadData(final int what) {
		search = "";// 回到浏览列表，不再按搜索结果计数
		if (lastposition == 0) {
			mDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			mDialog.setMessage("正在努力加载..");
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Every load therefore takes at least two seconds before the request starts.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String request = "request";
				// Starts as an empty object, so if the request throws, the reply has no pages and
				// the message is still sent with no new rows.
				JSONObject JSONResponse = new JSONObject();
				try {
					JSONResponse =ResourceServer(request,what == 0 ? 0 : lastposition);// 刷新时从第一页重新加载
					System.out.println(JSONResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				if (JSONResponse != null) {
					JSONObject listZyd;
					if (JSONResponse.has("pages")) {
						listZyd = (JSONObject) JSONResponse.get("pages");
					} else {
						listZyd = null;
					}
					
					// 没有分页数据时不解析，也不翻页
					if (listZyd != null) {
						JSONArray listArray1 = listZyd.getJSONArray("pageList");
						final List<Map<String, Object>> list1 = (List<Map<String, Object>>) JSONArray.toCollection(listArray1, Map.class);

						// The buffers are changed on the main thread, where the adapter reads them, and
						// a new adapter is set at once.
						handler.post(new Runnable() {
							public void run() {
								if (what == 0) {// 刷新时换掉已加载的各页
									ZYDcustName1.clear();
									ZYDcontactName1.clear();
									ZYDclassName1.clear();
									ZYDproductSite1.clear();
									ZYDproductId1.clear();
								}
								for(int i = 0;i < list1.size();i++){
									Map<String,Object> map1 =  list1.get(i);
									ZYDcustName1.add((String) map1.get("custName"));
									ZYDcontactName1.add((String) map1.get("contactName"));
									ZYDclassName1.add((String) map1.get("className"));
									ZYDproductSite1.add((String) map1.get("productSite"));
									ZYDproductId1.add((String) map1.get("productId"));
								}
								initView();// ResourceAdapter takes its count when it is built
							}
						});


						System.out.println("lastposition="+lastposition);
						System.out.println("size="+ZYDcustName1.size());
						// Counted here, off the main thread, before the handler posts, so the
						// handler's result-size math already sees the new page count; a refresh
						// starts again at page 1.
						lastposition = what == 0 ? 1 : lastposition + 1;
					}
                    // Absent keys give an empty string and 0.
                    msgCode=JSONResponse.has("msgCode") ? JSONResponse
							.getString("msgCode") : "";
					refresh = JSONResponse.has("lastposition") ? JSONResponse
							.getInt("lastposition") : 0;
					// Sent after the post above, so by the time the handler reads the buffers they
					// are already filled.
					msg.what = what;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Pull-to-refresh callback from AutoListView.
	 */
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Load-more callback; it fetches the page numbered by lastposition.
	 */
	public void onLoad() {
		loadData(1);
	}
	
	/**
	 * Copies the signed-in user's fields from the userInfo preferences once; an empty userId is
	 * later taken as not logged in.
	 */
	private void getData(){
		userId =sp.getString("userId", "");
		cellphone =sp.getString("cellphone", "");
		contactName =sp.getString("contactName", "");
		custName=sp.getString("custName", "");
		userName=sp.getString("userName", "");
		custId=sp.getString("custId","");
	}
	
	


	@SuppressLint("CutPasteId")
	@Override
	protected void findViewById() {
		ed_search = (EditText) findViewById(R.id.resource_search_edit1);
		search_ImageButton = (ImageButton) findViewById(R.id.resource_search_button);
		resource_listview1 = (AutoListView) findViewById(R.id.resource_listview1);
		personalImageButton=(ImageButton) findViewById(R.id.resources_personal_button);
		search_ImageButton.setOnClickListener(this);
		personalImageButton.setOnClickListener(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void initView() {
		// A new adapter is built on each change so that its fixed count picks up the rows added
		// since the last one.
		resourceadapter = new ResourceAdapter(this,this);
		resource_listview1.setAdapter(resourceadapter);
		// Row taps do nothing; a record opens through the preview button inside each row.
		resource_listview1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int position, long id) {
						
					}

				});

	}
	protected void initView2(){
		// ResourceAdapter1 reads the search lists live, so later notifyDataSetChanged calls show
		// new results without building another adapter.
		resource_listview1.setAdapter(new ResourceAdapter1(this, this));
		resource_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				
				
			}
		

			
			

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_search_button:
			// Kept in the field so the handler counts against the search lists.
			search = ed_search.getText().toString().trim();
			// userId is read once in onCreate; an empty value sends the user to the login screen
			// instead of searching.
			if(userId == null || "".equals(userId)){
				DisPlay("请先登录！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				if(search == null || "".equals(search)){
					DisPlay("请写下您的真实需求！");
				}else{
					// Reset so that the reply's single increment leaves it at 1, which the
					// handler's result size then uses.
					lastposition = 0;
					mDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					mDialog.setTitle("查找");
					mDialog.setMessage("正在努力加载..");
					mDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Reads the box again into a local that shadows the field; the field
							// keeps the value taken on click.
							String search=ed_search.getText().toString().trim();
							JSONObject JSONResponse = new JSONObject();
							try {
								JSONResponse =SearchServer1(search);
								System.out.println(JSONResponse);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = handler.obtainMessage();
							if (JSONResponse != null) {
								JSONObject listZyd;
								if (JSONResponse.has("pages")) {
									listZyd = (JSONObject) JSONResponse.get("pages");
								} else {
									listZyd = null;
								}
								
								// 没有分页数据时不解析
								if (listZyd != null) {
									JSONArray listArray1 = listZyd.getJSONArray("pageList");
									final List<Map<String, Object>> list1 = (List<Map<String, Object>>) JSONArray.toCollection(listArray1, Map.class);
									// Search lists are cleared first, so each search replaces the
									// earlier results rather than adding to them. Both happen on the
									// main thread, where ResourceAdapter1 reads these lists.
									handler.post(new Runnable() {
										public void run() {
											ZYDcustName2.clear();
											ZYDcontactName2.clear();
											ZYDclassName2.clear();
											ZYDproductSite2.clear();
											ZYDproductId2.clear();
											for(int i = 0;i < list1.size();i++){
												Map<String,Object> map1 =  list1.get(i);
												ZYDcustName2.add((String) map1.get("custName"));
												ZYDcontactName2.add((String) map1.get("contactName"));
												ZYDclassName2.add((String) map1.get("className"));
												ZYDproductSite2.add((String) map1.get("productSite"));
												ZYDproductId2.add((String) map1.get("productId"));
											}
											// the list shown is told at once
											ListAdapter shown = resource_listview1.getAdapter();
											if (shown instanceof HeaderViewListAdapter) {
												((BaseAdapter) ((HeaderViewListAdapter) shown).getWrappedAdapter()).notifyDataSetChanged();
											}
										}
									});
								}
								// Runs for any reply, with or without pages.
								lastposition++;
								String msgCode = JSONResponse.has("msgCode") ? JSONResponse.getString("msgCode") : "";
								String size = JSONResponse.has("size") ? JSONResponse.getString("size") : "";
								// msgCode "2" with a size other than "0" shows the results (2); any
								// other reply closes the dialog with the not-found message (3).
								if(msgCode.equals("2") && !size.equals("0")){
									msg.what = 2;
									handler.sendMessage(msg);
								}else{
									msg.what = 3;
									handler.sendMessage(msg);
								}
								
							}
						
						
						}

					
					}).start();
				}
			}
			break;
		case R.id.resources_personal_button:
			if(userId == null || "".equals(userId)){
				DisPlay("请先登录！");
				Intent intent = new Intent(ResourcesActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent1 = new Intent(ResourcesActivity.this, PersonalActivity.class);
				startActivity(intent1);	
			}
			break;
		}
		
	}
	
	@Override
	public void onClick(View item, View widget, int position, int which) {
		
		
	}
	
	/**
	 * Browse adapter over the page buffers, built by initView.
	 */
	class ResourceAdapter extends BaseAdapter{
		private Context context;
		private AutoListView.ListItemClickHelp callback;
		/**
		 * Fixed when the adapter is built, so notifyDataSetChanged alone redraws the same number
		 * of rows; more rows appear only through a new adapter.
		 */
		int count = ZYDcustName1.size();
		
		public ResourceAdapter(Context context,AutoListView.ListItemClickHelp CallBack) {
			this.context=context;
			this.callback=CallBack;
		}
		@Override
		public int getCount() {
			
			return  count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from the buffers in getView, so this and getItemId return 0
			// for every position.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder_1 holder=new ViewHolder_1();
			layoutInflater = LayoutInflater.from(ResourcesActivity.this);
			// Inflates only when no recycled row is given; a recycled row brings its holder back
			// through its tag.
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.activity_category_item1,null);
			
				holder.title = (TextView)convertView.findViewById(R.id.catergoryitem_title1);
				holder.content1 = (TextView)convertView.findViewById(R.id.catergoryitem_content11);
				holder.content2 = (TextView)convertView.findViewById(R.id.catergoryitem_content12);
				holder.content3 = (TextView)convertView.findViewById(R.id.catergoryitem_content13);
				holder.bt_preview=(Button)convertView.findViewById(R.id.button_preview);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder_1) convertView.getTag();
			}
			
			
			holder.title.setText(ZYDcustName1.get(position));
			holder.content1.setText(ZYDcontactName1.get(position));
			holder.content2.setText(ZYDclassName1.get(position));
			holder.content3.setText(ZYDproductSite1.get(position));

			final View view=convertView;
			final int p=position;
			final int b=holder.bt_preview.getId();
			// Set again on every bind so that a recycled row's button uses its current position.
			holder.bt_preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					callback.onClick(view, parent, p,b);
					// Stores the row's id in the activity field and passes it to PreviewActivity
					// as the "productId" extra.
					productId = ZYDproductId1.get(position);
					Intent mIntent=new Intent();
					mIntent.setClass(ResourcesActivity.this, PreviewActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("productId",productId);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
				}
			});
			return convertView;
			
		}
		
		
		
	}
	/**
	 * Search adapter; unlike ResourceAdapter, it counts its lists on every call.
	 */
	private class ResourceAdapter1 extends BaseAdapter{
		private Context context;
		private AutoListView.ListItemClickHelp callback;
		public ResourceAdapter1(Context context,AutoListView.ListItemClickHelp CallBack) {
			this.context=context;
			this.callback=CallBack;
		}
		
		@Override
		public int getCount() {
			return ZYDcustName2.size();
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
			ViewHolder2 holder=new ViewHolder2();
			layoutInflater = LayoutInflater.from(ResourcesActivity.this);
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.activity_category_item1,null);
			
				holder.title = (TextView)convertView.findViewById(R.id.catergoryitem_title1);
				holder.content1 = (TextView)convertView.findViewById(R.id.catergoryitem_content11);
				holder.content2 = (TextView)convertView.findViewById(R.id.catergoryitem_content12);
				holder.content3 = (TextView)convertView.findViewById(R.id.catergoryitem_content13);
				holder.bt_preview=(Button)convertView.findViewById(R.id.button_preview);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder2) convertView.getTag();
			}
			
			holder.title.setText(ZYDcustName2.get(position));
			holder.content1.setText(ZYDcontactName2.get(position));
			holder.content2.setText(ZYDclassName2.get(position));
			holder.content3.setText(ZYDproductSite2.get(position));
			
			final View view=convertView;
			final int p=position;
			final int b=holder.bt_preview.getId();
			holder.bt_preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					callback.onClick(view, parent, p,b);
					productId = ZYDproductId2.get(position);
					Intent mIntent=new Intent();
					mIntent.setClass(ResourcesActivity.this, PreviewActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("productId",productId);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
				}
			});
			
			
			return convertView;
			
		}
		
		
		
	}

	/**
	 * Builds a client with the 5 second connect and 10 second read timeouts from the constants
	 * above.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
	/**
	 * Posts {request, lastposition} as JSON to the product index endpoint and returns the reply
	 * from HttpUtil. Any failure is printed and rethrown as a plain Exception that carries only
	 * the message.
	 */
	private JSONObject ResourceServer(String request,int lastposition)throws Exception { 
		String urlStr =ConmentConfig.ServerIp + "android/product/index";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("request", request);
		jsonObject.put("lastposition", lastposition);
		try {
			return HttpUtil.getResponseForPost(urlStr,jsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	} 

	/**
	 * Same endpoint as ResourceServer, but the body carries only the search text and no page
	 * index.
	 */
	private JSONObject SearchServer1(String search)throws Exception { 
		String urlStr =ConmentConfig.ServerIp + "android/product/index";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("search", search);
		try {
			return HttpUtil.getResponseForPost(urlStr,jsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Asks the buyingmgr resource endpoint about one product by its id, with the same error
	 * handling as ResourceServer.
	 */
	private JSONObject ResourceServer2(String productId)throws Exception { 
		String urlStr =ConmentConfig.ServerIp + "android/buyingmgr/resource";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("productId", productId);
		try {
			return HttpUtil.getResponseForPost(urlStr,jsonObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Row views cached in each list row's tag by ResourceAdapter.
	 */
	public static class ViewHolder_1 {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		Button bt_preview;
	}
	/**
	 * Same fields, used by ResourceAdapter1.
	 */
	public static class ViewHolder2 {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		Button bt_preview;
	}
	
	private  AppManager appManager;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        appManager = new AppManager();
		// a second back press within two seconds exits the app
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press at 10000 ms stores that time. A press at 11500 gives 1500, which is not over
			// 2000, so the app exits. A press at 12500 instead gives 2500, so the hint shows
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				appManager.AppExit(getApplicationContext());

			}
			// Consumes the back key in both cases, so the activity is not finished by the first
			// press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
