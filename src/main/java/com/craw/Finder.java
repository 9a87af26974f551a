package com.craw;

import com.appdiy.system.pojo.AdApp;
import com.game.store.DataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The HTTP calls to the ad service.
 */
public class Finder {

	/**
	 * Fetches the ad-app list (a JSON array of apps with name, packageName and downloadUrl) and
	 * puts it into DataStore. Returns the list, or null when there is no answer.
	 */
	public static List<AdApp> findAdAppList(String jspPath, String referer, String charset,
			String adAppListJSON, String cookie, String end, String logFileName){
		String json = get(jspPath, referer, charset, cookie);
		if(json == null)
			return null;
		try{
			JSONArray array = new JSONArray(json);
			List<AdApp> adAppList = new ArrayList<AdApp>();
			for(int i = 0; i < array.length(); i++){
				JSONObject app = array.getJSONObject(i);
				adAppList.add(new AdApp(app.getString("name"), app.getString("packageName"), app.getString("downloadUrl")));
			}
			DataStore.getInstance().setAdAppList(adAppList);
			return adAppList;
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Asks whether ads are open; the answer's fields as strings, or null when there is none.
	 */
	public static Map findShowad(String jspPath, String referer, String charset, String appId, String appMarketId, String tm){
		return getMap(jspPath, referer, charset, appId, appMarketId, tm);
	}

	/**
	 * Reports an install of the app; the answer's fields as strings, or null when there is none.
	 */
	public static Map saveAppInstallNum(String jspPath, String referer, String charset, String appId, String appMarketId, String tm){
		return getMap(jspPath, referer, charset, appId, appMarketId, tm);
	}

	private static Map<String, String> getMap(String jspPath, String referer, String charset, String appId, String appMarketId, String tm){
		try{
			String url = jspPath + "?appId=" + URLEncoder.encode(appId, charset)
					+ "&appMarketId=" + URLEncoder.encode(appMarketId, charset) + "&tm=" + URLEncoder.encode(tm, charset);
			String json = get(url, referer, charset, null);
			if(json == null)
				return null;
			JSONObject answer = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			for(Iterator<String> keys = answer.keys(); keys.hasNext();){
				String key = keys.next();
				map.put(key, answer.getString(key));
			}
			return map;
		}catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// The answer's body, or null when the service can't be reached or answers with an error.
	private static String get(String url, String referer, String charset, String cookie){
		try{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Referer", referer);
			if(cookie != null)
				conn.setRequestProperty("Cookie", cookie);
			try(InputStream in = conn.getInputStream()){
				return new String(in.readAllBytes(), charset);
			}
		}catch (IOException e) {
			return null;
		}
	}
}
