/*
 * Supplies rows for a list view: each row is inflated from activity_category_item, its six text
 * views are cached in a ViewHolder kept as the view's tag, and they are filled from six parallel
 * fixed string arrays at the row's position. The row count comes from the data list, but the text
 * shown comes only from the arrays.
 */
package com.daldadex.zthaojiaowang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CatergoryAdapter extends BaseAdapter {

	private Context context; 				//运行上下文
	/**
	 * Backing list: getCount returns its size and getItem returns its entry at a position.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater layoutInflater;

	
	public CatergoryAdapter(Context context) {
		this.context = context;
		//创建视图容器并设置上下文
		layoutInflater = LayoutInflater.from(context);
	
	}

	public CatergoryAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {

		//创建视图容器并设置上下文
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		
	}

	/**
	 * 功能：获取数据源的长度
	 * 
	 */

	public int getCount() {
		return data.size();
	}

	/**
	 * 功能：获取指定位置的数据项
	 * 
	 */
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * 功能：获取指定列的ID 
	 * 
	 */

	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	/**
	 * Parallel arrays of three entries each: index i of each array gives row i's title and its
	 * five content fields.
	 */
	private String[] mTitleValues = { "铸造焦", "冶金焦", "石油焦" };
	private String[] mContentValues1 = { "一级", "一级", "一级 " };
	private String[] mContentValues2 = { "90-130", "90-130", "90-130" };
	private String[] mContentValues3 = { "山东滨州", "山东滨州", "山东滨州 " };
	private String[] mContentValues4 = { "1480.0","1480.0","1480.0" };
	private String[] mContentValues5 = { "100.0", "180.0", "140.0" };

	/**
	 * 功能：绘制指定列的视图对象 
	 * 
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is built on every call but is replaced by the tagged one when a view is
		// recycled.
		ViewHolder holder = new ViewHolder();
			
		// Inflation and the six lookups happen once per new row view; a recycled view reuses the
		// holder stored in its tag.
		if(convertView==null)
		{convertView=layoutInflater.inflate(R.layout.activity_category_item, null);
		holder.title = (TextView) convertView
				.findViewById(R.id.catergoryitem_title);
		holder.content1 = (TextView) convertView
				.findViewById(R.id.catergoryitem_content1);
		holder.content2 = (TextView) convertView
				.findViewById(R.id.catergoryitem_content2);
		holder.content3 = (TextView) convertView
				.findViewById(R.id.catergoryitem_content3);
		holder.content4 = (TextView) convertView
				.findViewById(R.id.catergoryitem_content4);
		holder.content5 = (TextView) convertView
				.findViewById(R.id.catergoryitem_content5);
		convertView.setTag(holder);
		
			
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
		
		
		holder.title.setText(mTitleValues[position]);
		holder.content1.setText(mContentValues1[position]);
		holder.content2.setText(mContentValues2[position]);
		holder.content3.setText(mContentValues3[position]);
		holder.content4.setText(mContentValues4[position]);
		holder.content5.setText(mContentValues5[position]);
		return convertView;
	}

	/**
	 * Caches a row's six text views so rebinding skips findViewById.
	 */
	public static class ViewHolder {

		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
		TextView content5;

	}

}
