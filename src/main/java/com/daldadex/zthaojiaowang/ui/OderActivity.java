/*
 * Shows the signed-in company's orders in a paged pull-to-refresh list and lets the user change
 * the amount of orders whose com value is "customer". loadData sends the order-list request on a
 * worker thread and posts the page parsing back to the main thread. There the parallel *1 lists
 * are cleared on refresh or extended on load-more, and the adapter reads those lists directly. A
 * message with what 0 or 1 then reaches handler, which ends the list's refresh or load state and
 * sets its result size. getData must fill userId and custId from the "userInfo" preferences before
 * the first loadData.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.CustomDialog;
import com.daldadex.zthaojiaowang.utils.HttpUtil;
import com.zt.haojiaowang.widget.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OderActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,View.OnClickListener,AutoListView.ListItemClickHelp{
	
	private ImageView Oder_back1;
	private String userId;//用户ID
	private String cellphone;//手机
	private String contactName;//联系人
	private String custName;//企业名称
	private String userName;
	private String custId;//企业ID
	private String search="";//搜索内容
	private AutoListView listview;
	private OderAdapter oderadapter;
	/**
	 * orderIdList through statusList are copies that handler makes from the *1 lists. The adapter
	 * and the item click read only the *1 lists.
	 */
	private List<String>orderIdList=new ArrayList<String>();
	private List<String>paymentAmountList=new ArrayList<String>();
	private List<String>salecustNameList=new ArrayList<String>();
	private List<String>addTimeList=new ArrayList<String>();
	private List<String>paymentList=new ArrayList<String>();
	private List<String>statusList=new ArrayList<String>();
	private List<String>comList=new ArrayList<String>();
	private SharedPreferences sp;// 个人信息的文件
	/**
	 * Parallel lists holding one entry per order at the same index. Each list gains one item per
	 * order together, so a row position is valid in all of them.
	 */
	private List<String>orderId1=new ArrayList<String>();
	private List<String>paymentAmount1=new ArrayList<String>();
	private List<String>salecustName1=new ArrayList<String>();
	private List<String>addTime1=new ArrayList<String>();
	private List<String>payment1=new ArrayList<String>();
	private List<String>status1=new ArrayList<String>();
	private List<String>com1=new ArrayList<String>();
	private List<String>orderStatus1=new ArrayList<String>();
	private List<String>operUser1=new ArrayList<String>();
	/**
	 * Page index sent on load-more. A refresh always sends 0 and then sets this to 1. Each
	 * load-more that returns pages sends the current value and then adds one.
	 */
	public int lastposition = 0;
	private Intent mIntent = null;	
	/**
	 * Text that handler cases 3 and 4 pass to DisPlay. Worker threads write it before sending the
	 * message.
	 */
	private String msgCode = "";
	private String orderId = "";
	private String orderStatus = "";
	private String operUser = "";
	private String paymentSum;
	private String orderDetail;
	/**
	 * Amount of the order being edited. It becomes the starting text of the edit dialog.
	 */
	private String sum;
	private LayoutInflater layoutInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.manage_order);
	    // Order matters: findViewById binds the views and opens sp, getData reads sp, and initData
	    // needs the userId and custId that getData sets.
	    findViewById();
	    initView();
	    getData(); 
	    initData(); 
	   
	}
private void initData() {
	loadData(0);
}
	/**
	 * what is 0 for refresh and 1 for load-more. It is also the message code handled by handler,
	 * so only those two values are expected here.
	 */
	private void loadData(final int what) {
	      new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Starts as an empty object, so a failed request leaves it non-null. It then
					// has no "pages", nothing is parsed, msgCode becomes "", and handler still
					// gets the message that ends the spinner.
					JSONObject JSONResponse = new JSONObject();
					try {
						JSONResponse =SearchServer(userId,custId,what == 0 ? 0 : lastposition);// 刷新时从第一页重新加载
						System.out.println(JSONResponse);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();// 为了msg的复用性
					if (JSONResponse != null) {
						JSONObject listBuying;
						if(JSONResponse.has("pages")){
							listBuying=(JSONObject) JSONResponse.get("pages");
						}else{
							listBuying=null;
						}
						// 没有分页数据时不解析，也不翻页
						if(listBuying!=null){
							JSONArray listArray3=listBuying.getJSONArray("pageList");
							// Each element of pageList becomes a Map keyed by the order fields
							// read below.
							final List<Map<String,Object>> list3=(List) JSONArray.toCollection(listArray3,Map.class);
							// 列表由主线程修改并通知适配器，适配器读的就是这些列表
							handler.post(new Runnable() {
								public void run() {
									if(what==0){// 刷新时换掉已加载的各页
										orderId1.clear();
										paymentAmount1.clear();
										salecustName1.clear();
										addTime1.clear();
										payment1.clear();
										status1.clear();
										com1.clear();
										orderStatus1.clear();
										operUser1.clear();
									}
									for(int i=0;i<list3.size();i++){
										Map<String, Object> map3=list3.get(i);
										orderId1.add((String) map3.get("orderId"));
										// paymentAmount goes through toString rather than a cast,
										// so a numeric value from the server becomes text. The
										// other fields are cast to String, and absent keys add
										// null.
										paymentAmount1.add(map3.get("paymentAmount").toString());
										salecustName1.add((String) map3.get("saleCustName"));
										addTime1.add((String)map3.get("addTime"));
										payment1.add((String) map3.get("payment"));
										status1.add((String) map3.get("status"));
										com1.add((String) map3.get("com"));
										orderStatus1.add((String) map3.get("orderStatus"));
										operUser1.add((String) map3.get("operUser"));
										
									}
									System.out.println("orderId1="+String.valueOf(orderId1));
									System.out.println("salecustName1="+String.valueOf(salecustName1));
									System.out.println("addTime1="+String.valueOf(addTime1));
									oderadapter.notifyDataSetChanged();
								}
							});
							// Updated on the worker thread right after posting. For example, a
							// refresh sets 1, then two load-mores make it 2 and then 3.
							lastposition = what == 0 ? 1 : lastposition + 1;
						}
						msgCode = JSONResponse.has("msgCode") ? JSONResponse
								.getString("msgCode") : "";
						// Sent after the post to the same main-thread queue, so the lists are
						// already updated when handleMessage runs.
						msg.what = what;
						handler.sendMessage(msg);
					}
				}
			}).start();

	}
//订单服务器
		private JSONObject SearchServer(String userId,String custId,int lastposition)throws Exception {
			// Posts userId, custId and lastposition as JSON to the order-list endpoint. Any
			// failure is rethrown as a plain Exception that carries only the message.
			String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/allorderlist";// 网址
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);// 第一个参数是自己设的，第二个参数是要向服务器请求的值
			jsonObject.put("custId", custId);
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
		
		private JSONObject OderServer2(String paymentAmount,String orderId,String orderStatus,String operUser)throws Exception {
			// Posts the new amount with the order's id, status and operUser to the update
			// endpoint. The caller treats a null result as a failed connection.
			String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/updatemoney";// 网址
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("paymentAmount", paymentAmount);// 第一个参数是自己设的，第二个参数是要向服务器请求的值
			jsonObject.put("orderId", orderId);
			jsonObject.put("orderStatus", orderStatus);
			jsonObject.put("operUser", operUser);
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
			// Each value defaults to an empty string when absent, so these fields are never null
			// after this call.
			userId = sp.getString("userId","");// 用户ID
			cellphone = sp.getString("cellphone","");// 手机号
			contactName = sp.getString("contactName","");// 联系人
			custName =  sp.getString("custName","");// 企业名称
			userName = sp.getString("userName","");// 姓名
			custId = sp.getString("custId","");// 企业ID
		}
//----------------------------这里是刷新和加载用到的---------------------------------------------------------
		private Handler handler = new Handler() {
			// Runs on the main thread. Case 0 replaces the copy lists with the *1 lists, and case
			// 1 appends the current *1 lists to them. Cases 3 and 4 show msgCode.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:// 刷新
					listview.onRefreshComplete();
					orderIdList.clear();
					paymentAmountList.clear();
					salecustNameList.clear();
					paymentList.clear();
					addTimeList.clear();
					statusList.clear();
				    orderIdList.addAll(orderId1);
					paymentAmountList.addAll(paymentAmount1);
					salecustNameList.addAll(salecustName1);
					paymentList.addAll(payment1);
					addTimeList.addAll(addTime1);
					statusList.addAll(status1);
					// Calling initView again creates a new OderAdapter and registers the listeners
					// again after every refresh.
					initView();
					break;
				case 1:// 加载以前的
					listview.onLoadComplete();
					orderIdList.addAll(orderId1);
					paymentAmountList.addAll(paymentAmount1);
					salecustNameList.addAll(salecustName1);
					paymentList.addAll(payment1);
					addTimeList.addAll(addTime1);
					statusList.addAll(status1);
					break;
				case 3:
					DisPlay(msgCode);
					break;
				case 4:
					DisPlay(msgCode);
					break;

				default:
					break;
				}
				System.out.println("1 lastposition=" + lastposition);
				System.out.println("2 size=" + orderId1.size());
				// Passes pages loaded times ten minus orders held. For example, 2 pages holding 17
				// orders gives 3, counting ten orders per page.
				listview.setResultSize(lastposition * 10 - paymentAmount1.size());
				oderadapter.notifyDataSetChanged();
			}
		};
	@Override
	protected void findViewById() {
		  Oder_back1=(ImageView)findViewById(R.id.manage_order_logo);
		  listview = (AutoListView) findViewById(R.id.manage_order_listview1);
		  // Opening the preferences here is why findViewById must run before getData.
		  sp = getSharedPreferences("userInfo", MODE_PRIVATE);//用户信息
	}

	@Override
	protected void initView() {
		Oder_back1.setOnClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		oderadapter=new OderAdapter(this, this);
		listview.setAdapter(oderadapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//listview的点击事件
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				// The tapped position is reduced by one before indexing the *1 lists, so position
				// 1 shows the first order.
				orderDetail ="订单名称："+ orderId1.get(position-1)+"\n"+"总金额："+paymentAmount1.get(position-1)+"\n"+"卖家："+ salecustName1.get(position-1)+"\n"+"订单时间："+ addTime1.get(position-1)+"";
		        showTips1();
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_order_logo:
			finish();
			break;
		}
	}

	@Override
	public void onLoad() {
		loadData(1);
	}
	@Override
	public void onRefresh() {
		loadData(0);
	}
    private class OderAdapter extends BaseAdapter {

		private Context context;
		private AutoListView.ListItemClickHelp callback;
		public OderAdapter(Context context, AutoListView.ListItemClickHelp callback) {
			this.context = context;
			this.callback = callback;
		}
		@Override
		public int getCount() {
			// The row count comes from paymentAmount1. The other *1 lists must have at least as
			// many entries for getView to index them.
			return paymentAmount1.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads the lists by position and does not go through getItem or getItemId.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on each call but is replaced by the tagged holder when a row
			// view is reused.
			ViewHolder2 holder=new ViewHolder2();
			layoutInflater=LayoutInflater.from(OderActivity.this);
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.manage_order_item, null);
				holder.content1=(TextView)convertView.findViewById(R.id.order_text1);
				holder.content2=(TextView)convertView.findViewById(R.id.order_text2);
				holder.content3=(TextView)convertView.findViewById(R.id.order_text3);
				holder.content4=(TextView)convertView.findViewById(R.id.order_text4);
				holder.content5=(TextView)convertView.findViewById(R.id.order_text5);
				holder.content6=(TextView)convertView.findViewById(R.id.order_text6);
				holder.content7=(TextView)convertView.findViewById(R.id.order_text7);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder2)convertView.getTag();
			}
			holder.content1.setText(orderId1.get(position));
			holder.content2.setText(paymentAmount1.get(position));
			holder.content3.setText(salecustName1.get(position));
			holder.content4.setText(addTime1.get(position));
			holder.content5.setText(payment1.get(position));
			holder.content6.setText(status1.get(position));
			// Only rows whose com is "customer" get the clickable edit label. Other rows clear
			// both the text and the listener, because a reused view may still carry them.
			if(com1.get(position).equals("customer")){
				holder.content7.setText("修改金额");
				holder.content7.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Stores the chosen order in fields that showTips and its worker thread
						// read later.
						orderId=orderId1.get(position);
						orderStatus=orderStatus1.get(position);						
						operUser=operUser1.get(position);
						sum=paymentAmount1.get(position);
						showTips();
					}
				});
			}else{
				holder.content7.setText("");
				holder.content7.setOnClickListener(null);
			}
			return convertView;
		}}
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
	public void onClick(View item, View widget, int position, int which) {
			
	}
	 /**
	  * Shows a dialog with an input prefilled with sum. On confirm, the trimmed text is sent with
	  * the stored orderId, orderStatus and operUser on a worker thread. The server's text, or a
	  * connection-failure text, then goes to handler as what 4.
	  */
	 private void showTips(){
	    	final EditText ed = new EditText(this);
	    	ed.setText(sum);//当前订单金额
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle("修改金额：");	
			builder.setView(ed);//文本输入
			 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paymentSum=ed.getText().toString().trim();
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
									JSONResponse =OderServer2(paymentSum, orderId, orderStatus, operUser);
									System.out.println(JSONResponse);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Message msg = handler.obtainMessage();// 为了msg的复用性
								if (JSONResponse != null) {
									// The reply text is read from "msg" here, while loadData reads
									// "msgCode".
									msgCode = JSONResponse.has("msg") ? JSONResponse
											.getString("msg") : "";
									msg.what = 4;
									handler.sendMessage(msg);
								} else {
									msgCode = "网络连接失败！";
									msg.what = 4;
									handler.sendMessage(msg);
								}
							}
						}).start();
						// The activity finishes right after starting the request, without waiting
						// for its reply.
						OderActivity.this.finish();
					}
				});
			 builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					}
				});
			 builder.create().show();
		}
	 
	 /**
	  * Shows orderDetail, which the item click sets just before calling this.
	  */
	 private void showTips1(){
			CustomDialog.Builder builder=new CustomDialog.Builder(this);
			builder.setTitle("查看详情：");
			builder.setMessage(orderDetail);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		
		    builder.create().show();
	    }
}
