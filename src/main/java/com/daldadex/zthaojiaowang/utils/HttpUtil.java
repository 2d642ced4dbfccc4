/*
 * Posts a JSON object to a URL and parses the JSON reply. The login and registration screens call
 * it from worker threads and treat a null result and a thrown exception alike as a network
 * failure.
 */
package com.daldadex.zthaojiaowang.utils;

import java.io.IOException;

import net.sf.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交互的工具类
 */
public class HttpUtil {

	/**
	 * Connect timeout. SO_TIMEOUT below limits each wait for reply data, so a stalled server fails
	 * within seconds instead of holding the worker thread.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟

	/**
	 * 以UTF-8的JSON提交数据，返回服务器响应的JSON；响应码不是200时返回null
	 */
	public static JSONObject getResponseForPost(String urlStr, JSONObject jsonObject) throws IOException {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(urlStr);
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		post.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		return JSONObject.fromObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
