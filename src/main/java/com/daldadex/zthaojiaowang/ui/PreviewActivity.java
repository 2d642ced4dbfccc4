/*
 * Fetches the resource list for one product from the server and shows it as a company name, a
 * contact name and a list of product rows. onCreate reads user info from shared preferences, binds
 * the views, takes the product id from the launching intent and then starts mThread. The worker
 * thread posts that id to the server, parses the reply into eight parallel string lists and the
 * row count, and reports through a Handler message. The Handler runs on the main thread; it closes
 * the progress dialog and then binds the adapter, shows a notice and closes the screen, or shows a
 * toast.
 */
package com.daldadex.zthaojiaowang.ui;

import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.zthaojiaowang.R;
import com.daldadex.zthaojiaowang.checkcode.ConmentConfig;
import com.daldadex.zthaojiaowang.ui.base.BaseActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class PreviewActivity extends BaseActivity implements View.OnClickListener
{
	// 点击取消的返回监听
	private ImageView previewback;

	// 显示公司名称
	private TextView pre_text1;
	// 显示联系人
	private TextView pre_text2;

	/**
	 * These eight lists are parallel: the worker appends exactly one entry to each per product
	 * row, so index i in every list describes the same row that the adapter shows at position i.
	 */
	private List<String> productNameList = new ArrayList<>();
	private List<String> productLevelsList = new ArrayList<>();
	private List<String> classNameList = new ArrayList<>();
	private List<String> applicableAddList = new ArrayList<>();
	private List<String> productPriceList = new ArrayList<>();
	private List<String> productNumList = new ArrayList<>();
	private List<String> productDecsList = new ArrayList<>();
	private List<String> productMarkList = new ArrayList<>();

	private LayoutInflater layoutInflater;
	private Intent mIntent = null;
	private ListView pre_listview;
	private PreviewAdapter previewadapter;

	private String userId = "";
	private String userName = "";
	private String cellphone = "";
	private String custName = "";
	private String contactName = "";
	private String mobileNum = "";
	private String msgCode = "";
	private String custId = "";
	private String companyStr;
	private String contactStr;
	private String productId;
	private String realname;
	private String mobile;
	private String company;
	/**
	 * Number of product rows, set by the worker before it sends message 0 and returned by the
	 * adapter as its size.
	 */
	private int count;
	private ProgressDialog mDialog;
	private SharedPreferences sp;


	// 网络连接时的超时时间
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views that the worker thread must not touch.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Success: companyStr, contactStr and the lists were filled by the worker before
				// this message was sent, so they are ready to show.
				case 0:
				{
					mDialog.cancel();
					// 设置公司名与联系人的值
					pre_text1.setText(companyStr);
					pre_text2.setText(contactStr);
					// 添加适配器
					showData();
				}
				break;
				// The server answered with an empty list, so a notice is shown and the screen
				// closes.
				case 1:
				{
					mDialog.cancel();
					DisPlay("\u8d44\u6e90\u5355\u4e3a\u7a7a");
					finish();
				}
				break;
				// The request threw, so only a toast is shown and the screen stays open with empty
				// views.
				case 2:
				{
					mDialog.cancel();
					Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_activity);
		// The order matters: findViewById() must run before initView() sets the back listener, and
		// initView() must set productId before mThread() sends it.
		getData();
		findViewById();
		initView();
		mThread();
	}

	/**
	 * The back image is the only view registered with this listener, so only its id is handled.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 点击取消返回
			case R.id.preview_imageview:

				finish();

				break;

		}

	}

	// findView
	@Override
	protected void findViewById()
	{
		pre_text1 = (TextView) findViewById(R.id.preview_text1);
		pre_text2 = (TextView) findViewById(R.id.preview_text2);

		pre_listview = (ListView) findViewById(R.id.preview_listview);

		previewback = (ImageView) findViewById(R.id.preview_imageview);

	}

	// 添加监听
	@Override
	protected void initView()
	{

		// Throws if the intent carries no extras, because getExtras() then returns null.
		Intent intent = getIntent();
		productId = intent.getExtras().getString("productId");
		// 点击取消的返回监听
		previewback.setOnClickListener(this);

	}

	/**
	 * Called from the Handler only after the lists and count are filled; the adapter reads them
	 * directly rather than copying them.
	 */
	private void showData()
	{
		previewadapter = new PreviewAdapter();
		pre_listview.setAdapter(previewadapter);
		// listview 添加点击监听
		pre_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});
	}

	/**
	 * Empty strings are the defaults when a key is missing from the userInfo preferences.
	 */
	private void getData()
	{
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		cellphone = sp.getString("cellphone", "");
		contactName = sp.getString("contactName", "");
		custName = sp.getString("custName", "");
		userName = sp.getString("userName", "");
		custId = sp.getString("custId", "");
	}

	/**
	 * Connection timeout is REQUEST_TIMEOUT (5000 ms) and read timeout is SO_TIMEOUT (10000 ms).
	 */
	public HttpClient getHttpClient()
	{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT); // 设置请求超时5秒
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); // 设置等待数据超时10秒
		HttpClient client = new DefaultHttpClient(httpParams);
		return client;

	}

	private void mThread()
	{
		// The dialog can't be dismissed by touching outside it; each Handler branch cancels it.
		mDialog = new ProgressDialog(PreviewActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mDialog.setTitle("\u9884\u89c8");
		mDialog.setMessage("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d..");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Waits two seconds before the request; an interrupt only prints the trace and
					// the request still goes ahead.
					Thread.sleep(2000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				JSONObject JSONResponse = new JSONObject();
				try
				{
					JSONResponse = PreviewServer(productId);
					System.out.println("%" + JSONResponse);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// 请求失败时不再解析空结果
					JSONResponse = null;
				}

				// Exactly one of what 0, 1 or 2 is sent per run, so the dialog is always closed
				// once.
				Message msg = handler.obtainMessage();

				if (JSONResponse != null)
				{
					// The reply must hold a "list" key whose value is a JSON array of arrays; each
					// inner array holds strings.
					JSONArray js = (JSONArray) JSONResponse.get("list");
					if (js.size() != 0)
					{
						// 前四项为公司、联系人等信息，其余为产品行
						count = js.size() - 4;
						// Only element 0 of entries 0 and 1 is read; entries 2 and 3 are skipped
						// by starting the row loop at 4.
						JSONArray company = (JSONArray) js.get(0);
						JSONArray contact = (JSONArray) js.get(1);

						// An empty company or contact array gets a fixed fallback message instead
						// of a name.
						if (company.size() == 0)
						{
							companyStr = "\u516c\u53f8\u4fe1\u606f\u672a\u5f55\u5165";
						}
						else
						{
							companyStr = (String) company.get(0);
						}
						if (contact.size() == 0)
						{
							contactStr = "\u8054\u7cfb\u4eba\u4fe1\u606f\u672a\u5f55\u5165";
						}
						else
						{
							contactStr = (String) contact.get(0);
						}

						// For example, a list of 6 entries gives count 2, and the rows at indexes
						// 4 and 5 become adapter positions 0 and 1.
						for (int i = 4; i < js.size(); i++)
						{
							JSONArray j = (JSONArray) js.get(i);
							int t = j.size();
							// The number of strings in a row decides how many columns are filled;
							// missing trailing columns become "", so a 5-element row fills name
							// through price and leaves quantity, description and remark blank.
							if (t == 0)
							{
								productNameList.add("");
								productLevelsList.add("");
								classNameList.add("");
								applicableAddList.add("");
								productPriceList.add("");
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 1)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add("");
								classNameList.add("");
								applicableAddList.add("");
								productPriceList.add("");
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 2)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add("");
								applicableAddList.add("");
								productPriceList.add("");
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 3)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add("");
								productPriceList.add("");
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 4)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add((String) j.get(3));
								productPriceList.add("");
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 5)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add((String) j.get(3));
								productPriceList.add((String) j.get(4));
								productNumList.add("");
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 6)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add((String) j.get(3));
								productPriceList.add((String) j.get(4));
								productNumList.add((String) j.get(5));
								productDecsList.add("");
								productMarkList.add("");
							}
							else if (t == 7)
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add((String) j.get(3));
								productPriceList.add((String) j.get(4));
								productNumList.add((String) j.get(5));
								productDecsList.add((String) j.get(6));
								productMarkList.add("");
							}
							else
							{
								productNameList.add((String) j.get(0));
								productLevelsList.add((String) j.get(1));
								classNameList.add((String) j.get(2));
								applicableAddList.add((String) j.get(3));
								productPriceList.add((String) j.get(4));
								productNumList.add((String) j.get(5));
								productDecsList.add((String) j.get(6));
								productMarkList.add((String) j.get(7));
							}

						}

						msg.what = 0;
						handler.sendMessage(msg);
					}
					else
					{
						msg.what = 1;
						handler.sendMessage(msg);
					}

				}
				else
				{
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Posts {"productId": productId} to the resource path under ConmentConfig.ServerIp and returns
	 * the parsed reply; any failure is rethrown as a plain Exception carrying only the message,
	 * which mThread turns into message 2.
	 */
	private JSONObject PreviewServer(String productId) throws Exception
	{
		// 请求的URL
		String urlStr = ConmentConfig.ServerIp + "android/buyingmgr/resource";

		JSONObject obj = new JSONObject();
		obj.put("productId", productId);
		try
		{
			return HttpUtil.getResponseForPost(urlStr, obj);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			throw new Exception(e1.getMessage());
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			throw new Exception(e2.getMessage());
		}

	}

	// 自定义适配器
	private class PreviewAdapter extends BaseAdapter
	{
		/**
		 * Returns the count set by the worker, which matches the size of every list after a
		 * successful load.
		 */
		public int getCount()
		{
			return count;
		}

		/**
		 * Item and id are fixed at 0 because rows are drawn from the lists by position alone.
		 */
		public Object getItem(int position)
		{
			return 0;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holding = new ViewHolder();
			// A new inflater is fetched on every call; it is only needed when convertView is null.
			layoutInflater = LayoutInflater.from(PreviewActivity.this);

			// A fresh row view is inflated and its eight text views are cached in a holder stored
			// as the view's tag.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.activity_preview_item, null);
				holding.content1 = (TextView) convertView.findViewById(R.id.preview_item_text1);
				holding.content2 = (TextView) convertView.findViewById(R.id.preview_item_text2);
				holding.content3 = (TextView) convertView.findViewById(R.id.preview_item_text3);
				holding.content4 = (TextView) convertView.findViewById(R.id.preview_item_text4);
				holding.content5 = (TextView) convertView.findViewById(R.id.preview_item_text5);
				holding.content6 = (TextView) convertView.findViewById(R.id.preview_item_text6);
				holding.content7 = (TextView) convertView.findViewById(R.id.preview_item_text7);
				holding.content8 = (TextView) convertView.findViewById(R.id.preview_item_text8);
				convertView.setTag(holding);
			}
			else
			{
				// A recycled row already carries its holder in the tag, so the text views are not
				// looked up again.
				holding = (ViewHolder) convertView.getTag();
			}

			// Text views 1 to 8 show name, level, class, applicable area, price, quantity,
			// description and remark, in that order.
			holding.content1.setText(productNameList.get(position));
			holding.content2.setText(productLevelsList.get(position));
			holding.content3.setText(classNameList.get(position));
			holding.content4.setText(applicableAddList.get(position));
			holding.content5.setText(productPriceList.get(position));
			holding.content6.setText(productNumList.get(position));
			holding.content7.setText(productDecsList.get(position));
			holding.content8.setText(productMarkList.get(position));
			return convertView;
		}
	}

	/**
	 * Holds the eight text views of one row so a recycled row can be refilled without searching
	 * the view tree.
	 */
	public static class ViewHolder
	{
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;
		TextView content6;
		TextView content7;
		TextView content8;
	}
}
