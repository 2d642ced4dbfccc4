/*
 * Shows the buying requests the server returns for the user and customer ids stored in the
 * "userInfo" preferences, in a list that supports pull-to-refresh and load-more, and lets the user
 * view a row's details or delete a row. loadData fetches one page on a worker thread. It posts the
 * parsed rows to the main thread, where they are appended to seven parallel lists, and then sends
 * a handler message that ends the refresh or load. MercyAdapter renders rows directly from those
 * lists, so the lists must stay equal in length and change only on the main thread. A delete goes
 * through a confirm dialog and a worker-thread request, and the server's reply is shown through
 * handler message 4.
 */
package com.daldadex.zthaojiaowang.ui;

import android.content.Context;
import android.content.DialogInterface;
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
import com.daldadex.zthaojiaowang.utils.CustomDialog;
import com.daldadex.zthaojiaowang.utils.DeleteDialog;
import com.daldadex.zthaojiaowang.utils.HttpUtil;
import com.zt.haojiaowang.widget.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MercyActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AutoListView.ListItemClickHelp{

	public ImageView back1;
	private AutoListView listview;
	private MercyAdapter mercyadapter;
	/**
	 * Mirror copies that the handler fills from the matching lists below after each refresh or
	 * load; the adapter never reads them.
	 */
	private List<String> buyingDescList = new ArrayList<String>();//发布列表的getBuyingDesc
	private List<String> buyingNameList = new ArrayList<String>();
	private List<String> classNameList = new ArrayList<String>();
	private List<String> updataTimeList = new ArrayList<String>();
	private List<String> buyingStatusList = new ArrayList<String>();
	private List<String> validityList = new ArrayList<String>();
	private List<String> buyingIdList = new ArrayList<String>();
	/**
	 * Parallel per-row lists holding one entry per fetched row at the same index; getView and the
	 * item click read them by index, so every append must touch all seven.
	 */
	private List<String> buyingDesc1 = new ArrayList<String>();//发布列表的getBuyingDesc
	private List<String> buyingName1 = new ArrayList<String>();
	private List<String> className1 = new ArrayList<String>();
	private List<String> updataTime1 = new ArrayList<String>();
	private List<String> buyingStatus1 = new ArrayList<String>();
	private List<String> validity1 = new ArrayList<String>();
	private List<String> buyingId1 = new ArrayList<String>();
	private String status2;
	/**
	 * Id of the row whose delete text was tapped last; showTips sends this value, so it is set
	 * before the dialog opens.
	 */
	private String buyingId;
	private String com_2;
	private String operphone;
	private LayoutInflater layoutInflater;
	private Intent mIntent = null;
	private SharedPreferences sp;
	/**
	 * Count of pages loaded so far: 0 before the first fetch, set to 1 by a refresh and increased
	 * by one by each load-more. It is also sent as the paging offset.
	 */
	public int lastposition = 0;
	private String mercydetail = "";
	private String userId = "";
	private String cellphone = "";
	private String search = "";
	private String msgCode = "";
	private String buyingDesc = "";
	private int validity;
	private String msgCode1 = "";
	private String contactName = "";
	private String custName = "";
	private String userName = "";
	private String custId = "";
	private ImageView mercyback;
	private ImageView Oder_back1;
	private String isExist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_mercy);
		// findViewById must run first: it opens the preferences that getData reads and finds the
		// views that initView wires up.
		findViewById();
		initView();
		getData();
		initData();
	}

	private void initData() {
		loadData(0);
	}

	private void loadData(final int what) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Every fetch waits two seconds before contacting the server.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					JSONObject JSONResponse = new JSONObject();
					try {
						// A refresh (what 0) asks from offset 0, while a load-more passes the
						// current page count. If the request throws, JSONResponse stays an empty
						// object, so nothing is parsed, no page is counted and the message is
						// still sent.
						JSONResponse = SearchServer(userId, custId, what == 0 ? 0 : lastposition);// 刷新时从第一页重新加载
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
							JSONArray listArray3 = listBuying.getJSONArray("pageList");
							final List<Map<String, Object>> list3 = (List<Map<String, Object>>) JSONArray.toCollection(listArray3,Map.class);
							// 列表由主线程修改并通知适配器，适配器读的就是这些列表
							handler.post(new Runnable() {
								public void run() {
									if (what == 0) {// 刷新时换掉已加载的各页
										buyingDesc1.clear();
										buyingName1.clear();
										className1.clear();
										updataTime1.clear();
										buyingStatus1.clear();
										validity1.clear();
										buyingId1.clear();
									}
									for (int i = 0; i < list3.size(); i++) {
										Map<String, Object> map3 = list3.get(i);
										buyingDesc1.add((String)map3.get("buyingDesc"));
										// toString turns non-text JSON values into strings, e.g. a
										// numeric validity of 1 becomes "1", which is the form
										// getView compares against.
										buyingName1.add(map3.get("buyingName").toString());
										className1.add(map3.get("className").toString());
										updataTime1.add((String)map3.get("updateTime"));
										buyingStatus1.add((String)map3.get("buyingStatus"));
										validity1.add(map3.get("validity").toString());
										buyingId1.add((String)map3.get("buyingId"));
									}
									System.out.println("buyingStatus1="+ String.valueOf(buyingStatus1));
									System.out.println("validity1="+ String.valueOf(validity1));
									mercyadapter.notifyDataSetChanged();
								}
							});
							// This runs on the worker thread right after posting, so the counter
							// can move before the posted rows arrive; e.g. a load-more after one
							// refresh moves it from 1 to 2.
							lastposition = what == 0 ? 1 : lastposition + 1;
						}
						msgCode = JSONResponse.has("msgCode") ? JSONResponse
								.getString("msgCode") : "";
						msg.what = what;
						handler.sendMessage(msg);
					}

			}
		}).start();

	}

	
	private JSONObject SearchServer(String userId,String custId ,int lastposition) throws Exception {
		// Posts the ids and the paging offset as JSON. Any failure is rethrown as a plain
		// Exception that carries only the message, and loadData catches and logs it.
		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/AbuyingList";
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
	 * Sends the delete request for a single row; showTips calls it with validity 9.
	 */
	private JSONObject MercyServer2(String buyingId,int validity) throws Exception {
		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/delbuying";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("buyingId", buyingId);
		jsonObject.put("validity", validity);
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

	private void getData() {
		// Missing preference values become empty strings, which are then sent to the server
		// unchanged.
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
		case R.id.manage_mercy_imageView1:
			finish();
			break;
		}
	}

	
	@Override
	protected void findViewById() {
		back1 = (ImageView) this.findViewById(R.id.manage_mercy_imageView1);
		listview = (AutoListView) findViewById(R.id.manage_mercy_listview1);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	
	@Override
	protected void initView() {
		back1.setOnClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		mercyadapter = new MercyAdapter(this, this);
		listview.setAdapter(mercyadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// One is subtracted from position to index the data lists, so list position 1 shows
			// row 0.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mercydetail="求购内容:"+buyingDesc1.get(position-1)+"\n"+"求购名称:"+buyingName1.get(position-1)
						+"\n"+"求购分类:"+className1.get(position-1)+"\n"+"日期:"
						+updataTime1.get(position-1);
				System.out.println("mercydetail="+ String.valueOf(mercydetail));
				showTips1();
			}
		});

	}

	
	/**
	 * Has no body; row taps are handled by the item listener and by the delete text's own
	 * listener.
	 */
	@Override
	public void onClick(View item, View widget, int position, int which) {
	}

	
	public void onLoad() {
		loadData(1);	
	}

	
	public void onRefresh() {
		loadData(0);
	}
	
	/**
	 * Reads the activity's parallel lists directly, so notifyDataSetChanged must follow every
	 * change to them.
	 */
	private class MercyAdapter extends BaseAdapter {
		private Context context;

		private AutoListView.ListItemClickHelp callback;

		public MercyAdapter(Context cxt, AutoListView.ListItemClickHelp callback) {
			this.context = cxt;
			this.callback = callback;
		}

		@Override
		public int getCount() {
			return buyingDesc1.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is built on each call, but it is replaced by the tagged one when a view
			// is recycled.
			ViewHolder2 holder = new ViewHolder2();
			layoutInflater = LayoutInflater.from(MercyActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.manage_mercy_item,null);
				holder.content1 = (TextView) convertView.findViewById(R.id.mercy_text1);
				holder.content2 = (TextView) convertView.findViewById(R.id.mercy_text2);
				holder.content3 = (TextView) convertView.findViewById(R.id.mercy_text3);
				holder.content4 = (TextView) convertView.findViewById(R.id.mercy_text4);
				holder.content5 = (TextView) convertView.findViewById(R.id.mercy_text5);
				holder.content6 = (TextView) convertView.findViewById(R.id.mercy_text6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			holder.content1.setText(buyingDesc1.get(position));
			holder.content2.setText(buyingName1.get(position));
			holder.content3.setText(className1.get(position));
			holder.content4.setText(updataTime1.get(position));
			// Rows with status "un" map validity 0, 1, 2, 7 and 8 to review labels and get a
			// delete action. Rows with "au" map 0, 1, 2, 3 and 7 to quoting labels and clear the
			// action. Any other code leaves whatever text the recycled view already showed.
			if (buyingStatus1.get(position).equals("un")) {
				if (validity1.get(position).equals("0")) {			
					holder.content5.setText("待审核");
				} else if (validity1.get(position).equals("1")) {
					holder.content5.setText("审核通过");
				} else if (validity1.get(position).equals("2")) {
					holder.content5.setText("审核不通过");
				}else if(validity1.get(position).equals("7")){
					holder.content5.setText("卸载");
				}else if(validity1.get(position).equals("8")){
					holder.content5.setText("草稿");
				}
			holder.content6.setText("删除");
			holder.content6.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The final position captured here makes the tap act on the row this view was
					// last bound to.
					buyingId=buyingId1.get(position);
					showTips();
					}
				});
			} else if (buyingStatus1.get(position).equals("au")) {
				if (validity1.get(position).equals("0")) {			
					holder.content5.setText("开始报价");
				} else if (validity1.get(position).equals("1")) {
					holder.content5.setText("已有报价");
				} else if (validity1.get(position).equals("2")) {
					holder.content5.setText("买家比加中");
				}else if (validity1.get(position).equals("3")) {
					holder.content5.setText("已锁货");
				}else if(validity1.get(position).equals("7")){
					holder.content5.setText("交易成功");
				}
				holder.content6.setText("");
				// Clearing the listener stops a recycled view from keeping an earlier row's delete
				// action.
				holder.content6.setOnClickListener(null);
			}
			return convertView;
		}
	}
	private void showTips() {
		DeleteDialog.Builder builder = new DeleteDialog.Builder(this);
		builder.setTitle("确定删除？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every delete request carries validity 9.
				validity=9;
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
								JSONResponse = MercyServer2(buyingId, validity);
								System.out.println(JSONResponse);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = handler.obtainMessage();
							if (JSONResponse != null) {
					 			msgCode1 = JSONResponse.has("msg") ? JSONResponse
										.getString("msg") : "";
								msg.what =4;
								handler.sendMessage(msg);
							} else {
								// A null reply is shown as a connection-failure text instead of a
								// server message.
								msgCode1 = "网络连接失败！";
								msg.what = 4;
								handler.sendMessage(msg);
							}
					}
				}).start();
				// The activity closes right after starting the thread, without waiting for it; the
				// request continues, and its reply still goes to the handler as message 4.
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}
	
	private void showTips1() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("查看详情：");
		builder.setMessage(mercydetail);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	/**
	 * Runs on the main thread. Message 0 ends a refresh and rebuilds the mirror lists, 1 ends a
	 * load-more and appends to them, and 3 and 4 display msgCode or msgCode1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				listview.onRefreshComplete();
				buyingStatusList.clear();
				buyingNameList.clear();
				classNameList.clear();
				updataTimeList.clear();
				updataTimeList.clear();
				buyingStatusList.addAll(buyingStatus1);
				buyingNameList.addAll(buyingName1);
				classNameList.addAll(className1);
				updataTimeList.addAll(updataTime1);
				updataTimeList.addAll(updataTime1);
				// Runs initView again, which re-registers the listeners and installs a new adapter
				// over the same lists.
				initView();
				break;
			case 1:
				listview.onLoadComplete();
				buyingStatusList.addAll(buyingStatus1);
				buyingNameList.addAll(buyingName1);
				classNameList.addAll(className1);
				updataTimeList.addAll(updataTime1);
				updataTimeList.addAll(updataTime1);
				break;
			case 3:
				DisPlay(msgCode);
				break;
			case 4:
				DisPlay(msgCode1);
				break;
			default:
				break;
			}
			System.out.println("5 lastposition=" + String.valueOf(lastposition));
			System.out.println("6 size=" + String.valueOf(buyingStatus1.size()));
			// Passes lastposition * 10 minus the row count, e.g. 2 pages and 17 rows give 3. This
			// runs after every message, including 3 and 4.
			listview.setResultSize(lastposition * 10 - buyingStatus1.size());
			mercyadapter.notifyDataSetChanged();
		};
	};
	/**
	 * Caches a row's text views so that recycled rows skip the lookups.
	 */
	public static class ViewHolder2 {
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;
		TextView content6;
		TextView content7;
	}
}
