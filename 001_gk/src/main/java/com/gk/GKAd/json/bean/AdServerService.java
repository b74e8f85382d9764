/*
 * Serializes a GKAdBean request to JSON, posts it as the single form field "data", and decodes the
 * reply back into a GKAdBean, returning null whenever there is no usable reply.
 */
package com.gk.GKAd.json.bean;

import com.gk.GKAd.http.HttpConnection;

import java.util.HashMap;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * GKAdServer へ接続するクラス
 */
public class AdServerService {
	
	/**
	 * メソッド名：connectServer
	 * 　説明：　リクエスト情報をJSONで送信し、応答を GKAdBean に変換する
	 * <br><br>
	 * @param adBean: リクエスト情報
	 * @param connectUrl: 接続先サーバーのURL
	 * <br><br>
	 * @return サーバーから返すオブジェ
	 */
	public GKAdBean connectServer(GKAdBean adBean,String connectUrl){
		// JSONへ変換
		String data = JSON.encode(adBean);
		
		// サーバーへ接続
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("data", data);
		HttpConnection client = new HttpConnection();
		
		String result = null;
		try {
			result = client.connectMethodPost(connectUrl, map);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Null is returned for a failed or blank reply, for text that is not valid JSON, and for a
		// decoded response kind of 0.
		GKAdBean rtn = null;
		//戻りオブジェクトを設定
		if (result == null || result.trim().length() == 0) {
			rtn = null;
		} else {
			try {
				rtn = JSON.decode(result, GKAdBean.class);
				if(rtn.getResponseKind() == 0){
					rtn = null;
				}
			} catch (JSONException e) {
				rtn = null;
			}
		}
		
		return rtn;
	}

}
