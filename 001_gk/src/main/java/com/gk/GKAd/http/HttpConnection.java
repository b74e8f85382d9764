/*
 * Sends form parameters to a URL by POST or GET with the Apache HttpClient on Android, and returns
 * the response body as a string. Each public method turns a HashMap into either name-value pairs
 * or a percent-encoded query string. It then hands that to a private method, which builds a new
 * client, runs one request and shuts the client down. Every call has its own client with a 10 s
 * connect and 30 s read timeout, so no connection or state is shared between calls. The public
 * methods swallow protocol and I/O failures and then return null.
 */
package com.gk.GKAd.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 接続用クラス
 */
public class HttpConnection {

	/**
	 * メソッド名：connectMethodPost
	 * 　説明：　ポスト方式でHttp接続を行う。
	 * 　　　　　バリューはUTF-8方式で設定
	 * <br><br>
	 * @param url：リクエストするURL
	 * @param parameter：リクエストするパラメータ
	 * <br><br>
	 * @return サーバーから返すストリング
	 */
	public String connectMethodPost(String url,HashMap<String,String> parameter){

		// Each map entry becomes one form pair; an empty map sends an empty form body.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		String key = "";
		for(Iterator<String> keys = parameter.keySet().iterator();keys.hasNext();){
			key = keys.next();
			param.add(new BasicNameValuePair(key,parameter.get(key)));
		}
		// Stays null if the request throws, so callers get null for both a network failure and a
		// protocol error.
		String strResult = null;
		try {
			strResult = this.connectPost(url, param);
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		}
		
		return strResult;
	}
	
	/**
	 * メソッド名：connectMethodGet
	 * 　説明：　Get方式でHttp接続を行う。
	 * <br><br>
	 * @param url：リクエストするURL
	 * @param parameter：リクエストするパラメータ
	 * <br><br>
	 * @return サーバーから返すストリング
	 */
	public String connectMethodGet(String url,HashMap<String,String> parameter){

		// The query is built in HashMap iteration order, so parameter order in the URL is not
		// fixed; for {a=1, b=x y} it may read "?a=1&b=x%20y".
		StringBuffer param = new StringBuffer();
		boolean firstFlag = true;
		// Get方式のURLパラメータの生成
		String key ="";
		for(Iterator<String> keys = parameter.keySet().iterator();keys.hasNext();){
			key = keys.next();
			// Only the first pair gets '?' and the rest get '&'; with an empty map the string
			// stays empty and the URL is requested as given.
			if(firstFlag){
				param.append("?");
				param.append(Uri.encode(key)+"="+Uri.encode(parameter.get(key)));
				firstFlag = false;
			}else{
				param.append("&");
				param.append(Uri.encode(key)+"="+Uri.encode(parameter.get(key)));
			}
		}
		
		
		String strResult = null;
		try {
			strResult = this.connectGet(url, param.toString());
		} catch (ClientProtocolException e) {
	
		} catch (IOException e) {
			
		}
		
		return strResult;
	}
	
	/** 
	 * メソッド名：connectPost
	 * 　説明：　ポスト方式でHttp接続を行う
	 * 　　　　　バリューはUTF-8方式で設定
	 * <br><br>
	 * @param connectUrl：リクエストするURL
	 * @param params：リクエストするパラメータ
	 * <br><br>
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @return サーバーから返すストリング
	 */
	private String connectPost(String connectUrl, List<NameValuePair> params) throws ClientProtocolException, IOException {
		// HTTPパラメータの設定
		// ※タイムアウトの設定を行う
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);      // プロトコル・バージョン
		HttpProtocolParams.setContentCharset(httpParams,HTTP.UTF_8);   // キャラクタ文字列セット
		// Connect timeout is 10000 ms and socket read timeout is 30000 ms; exceeding either throws
		// an IOException, which connectMethodPost turns into null.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);         // タイムアウト：接続時
		HttpConnectionParams.setSoTimeout(httpParams,30000);                  // タイムアウト：データ取得時
	
		// プロトコルの登録
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Registers plain sockets on port 80 and SSL on 443, so both http and https URLs can be
		// executed.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// オブジェクト生成
		//　※スレッドセーフな接続マネージャとパラメータを指定して生成
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		HttpPost post = new HttpPost(connectUrl);
		// POSTデータのセット
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// HTTP接続、情報取得
		try {
			HttpResponse response = httpClient.execute(post);
			// Reads the whole body into memory as one string before the request is released.
			String rstStr = EntityUtils.toString(response.getEntity());
			// 解放処理
			post.abort();
			return rstStr;
		} finally {
			// Runs on both success and failure to close the client's connections; because the
			// client is rebuilt on every call, nothing is pooled across requests.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * メソッド名：connectGet
	 * 　説明：　Get方式でHttp接続を行う
	 * <br><br>
	 * @param connectUrl 接続するURL
	 * @param parameter URLパラメーター
	 * <br><br>
	 * @return サーバーから返すストリング
	 * @throws IOException
	 */
	private String connectGet(String connectUrl, String parameter)
			throws IOException {
		
		// The parameter string already begins with '?' when non-empty, so connectUrl is expected
		// to carry no query of its own.
		String url = connectUrl + parameter;
		
		// HTTPパラメータの設定
		// ※タイムアウトの設定を行う
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);      // プロトコル・バージョン
		HttpProtocolParams.setContentCharset(httpParams,HTTP.UTF_8);   // キャラクタ文字列セット
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);         // タイムアウト：接続時
		HttpConnectionParams.setSoTimeout(httpParams,30000);                  // タイムアウト：データ取得時
	
		// プロトコルの登録
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		// オブジェクト生成
		//　※スレッドセーフな接続マネージャとパラメータを指定して生成
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		// Keys and values were encoded by Uri.encode, so reserved characters in them do not break
		// the URI parsed here.
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(get);
			
			//response
			String rstStr = EntityUtils.toString(response.getEntity());
			// 解放処理
			get.abort();
			return rstStr;
		} finally {
			// Same cleanup as connectPost: the connection manager is shut down whether the read
			// succeeds or throws.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
	
	
}
