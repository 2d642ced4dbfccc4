/*
 * Shows a paged list of quotations fetched from a server for the user and customer stored in the
 * "userInfo" preferences. onCreate binds the views, reads the identity values, wires the list and
 * loads the first page. Pull-to-refresh calls loadData(0) and load-more calls loadData(1). Each
 * load runs on a new thread that posts the parsed rows into the parallel *1 lists on the main
 * thread, then sends a message whose handler copies them into the display lists and ends the
 * AutoListView's refresh or load state. The adapter reads only the *1 lists, and tapping a row
 * opens DetailActivity with that row's purchase and customer ids.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;
import com.zt.haojiaowang.widget.AutoListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 报价列表 
 *
 */
public class QuotationActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AutoListView.ListItemClickHelp{

	private ImageView quotation_back1,Oder_back1;
	private AutoListView listview;
	private QuotationAdapter quotationadapter;
	private LayoutInflater layoutInflater;
	private SharedPreferences sp;
	/**
	 * Copies filled by the handler from the *1 lists; the adapter never reads these.
	 */
	private List<String> stockNameList = new ArrayList<String>();
	private List<String> stockPriceList = new ArrayList<String>();
	private List<String> stockNumList = new ArrayList<String>();
	private List<String> custNameList = new ArrayList<String>();
	private List<String> telphoneList = new ArrayList<String>();
	private List<String> addDateList = new ArrayList<String>();
	private List<String> statusList = new ArrayList<String>();

	/**
	 * Parallel lists with one entry per row at the same index; they are the adapter's data and are
	 * modified only inside runnables posted to handler.
	 */
	private List<String> stockName1 = new ArrayList<String>();
	private List<String> stockPrice1 = new ArrayList<String>();
	private List<String> stockNum1 = new ArrayList<String>();
	private List<String> custName1 = new ArrayList<String>();
	private List<String> telphone1 = new ArrayList<String>();
	private List<String> addDate1 = new ArrayList<String>();
	private List<String> status1 = new ArrayList<String>();
	private List<String> buyingId1 = new ArrayList<String>();
	private List<String> custId1 = new ArrayList<String>();

	SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Intent mIntent = null;
	/**
	 * Number of pages loaded so far: set to 1 after a refresh and incremented after each load-more
	 * that returns a "pages" object; it is sent as the paging offset and used to compute the
	 * result size.
	 */
	public int lastposition = 0;
	private String userId = "";
	private String cellphone = "";
	private String search = "";
	private String msgCode = "";
	private String buyingDesc = "";
	private String contactName = "";
	private String custName = "";
	private String userName = "";
	private String custId = "";
	private String status2;
	private String com_2;
	private String operphone;
	private String isExist = "";
	private String buyingId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_quotation);
		// findViewById must run before getData because getData reads sp, which is assigned there;
		// initView must run before initData so the adapter exists when handler calls
		// notifyDataSetChanged.
		findViewById();
		initView();
		getData();
		initData();

	}

	private void initData() {
		loadData(0);
	}

	/**
	 * what is 0 after a refresh, 1 after a load-more and 3 to show msgCode; every case then
	 * updates the result size and redraws the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh replaces the display lists with the current *1 contents and builds a
				// fresh adapter through initView.
				listview.onRefreshComplete();
				stockNameList.clear();
				stockPriceList.clear();
				stockNumList.clear();
				custNameList.clear();
				telphoneList.clear();
				addDateList.clear();
				statusList.clear();

				stockNameList.addAll(stockName1);
				stockPriceList.addAll(stockPrice1);
				stockNumList.addAll(stockNum1);
				custNameList.addAll(custName1);
				telphoneList.addAll(telphone1);
				addDateList.addAll(addDate1);
				statusList.addAll(status1);
				initView();
				break;
			case 1:
				listview.onLoadComplete();
				stockNameList.addAll(stockName1);
				stockPriceList.addAll(stockPrice1);
				stockNumList.addAll(stockNum1);
				custNameList.addAll(custName1);
				telphoneList.addAll(telphone1);
				addDateList.addAll(addDate1);
				statusList.addAll(status1);
				break;
			case 3:
				DisPlay(msgCode);
				break;
			}
			// For example, one page of 10 rows gives 1*10-10=0, and two pages holding 15 rows give
			// 2*10-15=5.
			listview.setResultSize(lastposition * 10 - stockName1.size());
			quotationadapter.notifyDataSetChanged();
		};
	};

	private void loadData(final int what) {
		// this is the worker thread which loads the data from the Internet
		new Thread() {
			public void run() {
				try {
					// Waits two seconds before every request.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JSONObject JSONResponse = new JSONObject();
				try {
					// A refresh asks for offset 0; a load-more passes the current page count.
					JSONResponse = SearchServer(userId, custId, what == 0 ? 0 : lastposition);// 刷新时从第一页重新加载
					System.out.println(JSONResponse);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				// If SearchServer throws, JSONResponse keeps the empty object created above, so
				// this branch still runs: nothing is parsed and the message is still sent, which
				// ends the list's refresh or load state.
				if (JSONResponse != null) {
					JSONObject listBuying = null;
					if (JSONResponse.has("pages")) {
						listBuying = (JSONObject) JSONResponse.get("pages");
					}
					// 没有分页数据时不解析，也不翻页
					if (listBuying != null) {
						// json-lib converts each element of pageList to a Map keyed by the
						// server's field names.
						JSONArray listArray3 = listBuying.getJSONArray("pageList");
						final List<Map<String, Object>> list3 = (List<Map<String, Object>>) JSONArray
								.toCollection(listArray3, Map.class);
						// 列表由主线程修改并通知适配器，适配器读的就是这些列表
						handler.post(new Runnable() {
							public void run() {
								// A refresh drops every loaded page before adding the new rows; a
								// load-more appends.
								if (what == 0) {// 刷新时换掉已加载的各页
									stockName1.clear();
									stockPrice1.clear();
									stockNum1.clear();
									custName1.clear();
									telphone1.clear();
									buyingId1.clear();
									custId1.clear();
									status1.clear();
								}
								for (int i = 0; i < list3.size(); i++) {
									Map<String, Object> map3 = list3.get(i);
									stockName1.add((String) map3.get("stockName"));
									// Converted with toString so numeric JSON values are shown as
									// text.
									stockPrice1.add(map3.get("stockPrice").toString());
									stockNum1.add(map3.get("stockNum").toString());
									custName1.add((String) map3.get("custName"));
									telphone1.add((String) map3.get("telphone"));
									buyingId1.add((String) map3.get("purchaseId"));
									custId1.add((String) map3.get("custId"));
									// Maps status codes "0", "1" and "2" to labels; any other code
									// reuses whatever label status2 last held.
									if(map3.get("status").equals("0")){
										status2 = "待审核!";
									}else if(map3.get("status").equals("1")){
										status2 = "通过审核!";
									}else if(map3.get("status").equals("2")){
										status2 = "比价中";
									}
									status1.add(status2);
								}
								System.out.println("buyingId1=" + buyingId1);
								quotationadapter.notifyDataSetChanged();
							}
						});
						// Runs on the worker thread right after the post, before the message is
						// sent.
						lastposition = what == 0 ? 1 : lastposition + 1;
					}
					// msgCode is kept for case 3, and the message's what equals the load kind
					// passed in.
					msgCode = JSONResponse.has("msgCode") ? JSONResponse.getString("msgCode"): "";
					msg.what = what;
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	/**
	 * Posts userId, custId and the page offset as JSON to the quotation list endpoint; any failure
	 * is rethrown as a plain Exception carrying the same message.
	 */
	private JSONObject SearchServer(String userId, String custId, int lastposition)
			throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/quotationlist";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("custId", custId);
		jsonObject.put("lastposition", lastposition);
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
	 * Reads the stored identity values; a missing key yields an empty string.
	 */
	private void getData() {
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName = sp.getString("custName", "");
		userName = sp.getString("userName", "");
		custId = sp.getString("custId", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The logo acts as the back button and closes the screen.
		case R.id.manage_quotation_logo:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {

		quotation_back1 = (ImageView) findViewById(R.id.manage_quotation_logo);
		listview = (AutoListView) findViewById(R.id.manage_quotation_listview1);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Wires listeners and installs a new adapter on each call; the handler's refresh case calls it
	 * again, so the new adapter reads the same *1 lists.
	 */
	@Override
	protected void initView() {
		quotation_back1.setOnClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		quotationadapter = new QuotationAdapter(this, this);
		listview.setAdapter(quotationadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				// getItemId always returns 0, so this prints the first row's custId.
				System.out.println(custId1.get((int)id));
				Intent mIntent = new Intent(QuotationActivity.this,
						DetailActivity.class);
				Bundle bundle = new Bundle();
				// position is reduced by one before indexing, so list position 1 maps to row 0 of
				// the parallel lists.
				bundle.putString("purchaseId", buyingId1.get(position - 1));
				bundle.putString("custId", custId1.get(position - 1));
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				// The detail screen replaces this one instead of stacking on top of it.
				finish();
			}

		});
	}

	/**
	 * Row count comes from stockName1; getItem and getItemId always return 0.
	 */
	private class QuotationAdapter extends BaseAdapter {
		private Context context;
		private AutoListView.ListItemClickHelp callback;

		public QuotationAdapter(Context context, AutoListView.ListItemClickHelp callback) {
			super();
			this.context = context;
			this.callback = callback;
		}

		@Override
		public int getCount() {
			return stockName1.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is built on every call, but it is replaced by the tagged one whenever a
			// recycled view is passed in.
			ViewHolder2 holder = new ViewHolder2();
			layoutInflater = LayoutInflater.from(QuotationActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.manage_quotation_item, null);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.quotation_text1);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.quotation_text2);
				holder.content3 = (TextView) convertView
						.findViewById(R.id.quotation_text3);
				holder.content4 = (TextView) convertView
						.findViewById(R.id.quotation_text4);
				holder.content5 = (TextView) convertView
						.findViewById(R.id.quotation_text5);
				holder.content7 = (TextView) convertView
						.findViewById(R.id.quotation_text7);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			// Every text view reads the same index across the parallel lists, so they must stay
			// the same length as stockName1.
			holder.content1.setText(stockName1.get(position));
			holder.content2.setText(stockPrice1.get(position));
			holder.content3.setText(stockNum1.get(position));
			holder.content4.setText(custName1.get(position));
			holder.content5.setText(telphone1.get(position));
			holder.content7.setText(status1.get(position));

			return convertView;
		}
	}

	public static class ViewHolder2 {

		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;
		TextView content6;
		TextView content7;

	}

	@Override
	public void onLoad() {
		// Appends the next page using lastposition as the offset.
		loadData(1);
	}

	@Override
	public void onRefresh() {
		// Reloads from the first page.
		loadData(0);
	}

	/**
	 * Item-widget callbacks need no action here.
	 */
	@Override
	public void onClick(View item, View widget, int position, int which) {
	}
}
