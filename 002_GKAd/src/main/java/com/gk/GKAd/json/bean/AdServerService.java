/*
 * Posts a GKAdBean to the ad server as JSON in a single form field named "data" and decodes the
 * reply back into a GKAdBean. It returns null whenever no usable ad comes back, and exceptions
 * from the HTTP layer are caught and printed instead of thrown.
 */
package com.gk.GKAd.json.bean;

import com.gk.GKAd.http.HttpConnection;

import java.util.HashMap;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * AdServerへの接続処理を担当
 * JSONのエンコードとHTTP接続を行う。
 */
public class AdServerService {
	
	/**
	 * AdServerとの接続処理
	 * @param adBean
	 * @param connectUrl
	 * @return
	 */
	public GKAdBean connectServer(GKAdBean adBean, String connectUrl){
		
		// JSONエンコード
		String data = JSON.encode(adBean);
		
		// HTTPリクエスト送信
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("data", data);
		HttpConnection connection = new HttpConnection();
		String result = null;
		try {
			// TODO リクエストメソッドは決め打ち
			result = connection.connectMethodPost(connectUrl, map);
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		
		// Null covers failed requests and blank bodies, and a response kind of 0 or undecodable
		// JSON also yields null, so callers only need to test for null.
		if ((result == null) || (result.trim().length() == 0)) {
			return null;
		} else {
			
			// JSONデコード
			GKAdBean rtn = null;
			try {
				rtn = JSON.decode(result, GKAdBean.class);
				if (rtn.getResponseKind() == 0) {
					// response_kindが「0」の場合、null返却（広告情報を取得できなかった場合）
					rtn = null;
				}
			} catch (JSONException e) {
				rtn = null;
			}
		
			return rtn;
		}
	}
}
