/*
 * Sends a single HTTP request and returns the response body as text, or null when the request
 * fails. The request is either a POST with a UTF-8 form body or a GET with a query string built
 * from the map. The public methods turn a key/value map into request parameters and hand them to a
 * private method, which builds a fresh client, executes the request and tears the client down
 * again. Nothing is kept between calls, so the instance holds no state and each request opens its
 * own connection.
 */
package com.gk.GKAd.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP接続処理
 */
public class HttpConnection {
	
	/**
	 * POSTメソッドで接続処理を実行
	 * @param url
	 * @param parameter
	 * @return
	 */
	public String connectMethodPost(String url, HashMap<String, String> parameter) {
		
		// Stays null unless a body is read. The catches below turn protocol and I/O failures into
		// null, while other runtime exceptions, such as one raised for an invalid URL, still reach
		// the caller.
		String strResult = null;
		
		// パラメータ設定
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// HashMap gives no ordering guarantee, so the fields may go out in any order. A null map
		// throws NullPointerException before any connection is made.
		for (String key : parameter.keySet()) {
			param.add(new BasicNameValuePair(key, parameter.get(key)));
		}
		
		// 接続
		try {
			strResult = this.connectPost(url,param);
		} catch (ClientProtocolException e) {
			strResult = null;
		} catch (IOException e) {
			strResult = null;
		}
		
		return strResult;
	}
	
	/**
	 * GETメソッドで接続処理を実行
	 * @param url
	 * @param parameter
	 * @return
	 */
	public String connectMethodGet(String url, HashMap<String, String> parameter) {
		
		String strResult = null;
		
		// パラメータ編集
		StringBuffer param = new StringBuffer();
		// The first pair is prefixed with '?' and the rest with '&'. For example, {a: "x y", b:
		// "1"} may become "?a=x%20y&b=1", and an empty map yields an empty string, which leaves
		// the URL unchanged.
		boolean firstFlag = true;
		for (String key : parameter.keySet()) {
			if (firstFlag) {
				param.append("?");
				param.append(Uri.encode(key) + "=" + Uri.encode(parameter.get(key)));
				firstFlag = false;
			} else {
				param.append("&");
				param.append(Uri.encode(key) + "=" + Uri.encode(parameter.get(key)));
			}
			
		}
		
		// 接続
		try {
			// The query string is appended to url as it is, so url is expected to carry no query
			// part of its own.
			strResult = this.connectGet(url,param.toString());
		} catch (ClientProtocolException e) {
			strResult = null;
		} catch (IOException e) {
			strResult = null;
		}
		
		return strResult;
	}
	
	/**
	 * POSTメソッドで接続処理を実行
	 * @param connectUrl
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private String connectPost(String connectUrl, List<NameValuePair> params) throws ClientProtocolException, IOException {
		
		// ConnectionManager設定
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		// The connect timeout is 10 s, and each blocking read waits at most 30 s for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 接続のタイムアウト
		HttpConnectionParams.setSoTimeout(httpParams, 30000); // データ取得のタイムアウト
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// HttpClient生インスタンス
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry),httpParams);
		
		// HttpPostインスタンス
		HttpPost post = new HttpPost(connectUrl);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		
		// リクエスト実行＆レスポンス取得
		try {
			HttpResponse response = httpClient.execute(post);
			// The body is read in full and returned whatever the HTTP status code is, so an error
			// page comes back as an ordinary result.
			String rstStr = EntityUtils.toString(response.getEntity());
			
			// 解放
			post.abort();
			
			return rstStr;
		} finally {
			// Runs on both success and exception, releasing the connection manager created for
			// this call.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * GETメソッドで接続処理を実行
	 * @param connectUrl
	 * @param parameter
	 * @return
	 * @throws IOException
	 */
	private String connectGet(String connectUrl, String parameter) throws IOException {
		
		// パラメータ編集
		String url = connectUrl + parameter;
		
		// ConnectionManager設定
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 接続のタイムアウト
		HttpConnectionParams.setSoTimeout(httpParams, 30000); // データ取得のタイムアウト
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// HttpClient生インスタンス
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry),httpParams);
		
		// HttpGetインスタンス
		HttpGet get = new HttpGet(url);
		
		// リクエスト実行＆レスポンス取得
		try {
			// Follows the same flow as connectPost, and any exception raised here reaches
			// connectMethodGet only after the manager has been shut down.
			HttpResponse response = httpClient.execute(get);
			String rstStr = EntityUtils.toString(response.getEntity());
			
			// 解放
			get.abort();
			
			return rstStr;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
