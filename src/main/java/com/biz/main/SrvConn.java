package com.biz.main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

//服务器连接 类 GET 请求并解析列表 {"state":0,"count":n,"allcount":n,"data":[...]}
public class SrvConn {
	private int state = -1;
	private int count = 0;
	private int allcount = 0;

	public String getJson(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(20 * 1000);
			if (con.getResponseCode() / 100 != 2) {
				return "";
			}
			return read(con.getInputStream());
		} catch (Exception e) {
			return "";
		}
	}

	static String read(InputStream is) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			b.write(buf, 0, n);
		}
		is.close();
		return b.toString("UTF-8");
	}

	public ArrayList<HashMap<String, Object>> getData(String url) {
		state = -1;
		count = 0;
		allcount = 0;
		try {
			JSONObject json = new JSONObject(getJson(url));
			state = json.optInt("state", -1);
			ArrayList<HashMap<String, Object>> list = parse(json);
			count = json.optInt("count", list.size());
			allcount = json.optInt("allcount", count);
			if (state != 0 || list.size() == 0) {
				return null;
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public int getState() {
		return state;
	}

	public int getCount() {
		return count;
	}

	public int getallCount() {
		return allcount;
	}

	public static int GetJsonState(String json) {
		try {
			return new JSONObject(json).getInt("state");
		} catch (Exception e) {
			return -1;
		}
	}

	public static ArrayList<HashMap<String, Object>> getLocalData(String json) {
		try {
			return parse(new JSONObject(json));
		} catch (Exception e) {
			return new ArrayList<HashMap<String, Object>>();
		}
	}

	public static HashMap<String, Object> getMap(String json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				Object value = obj.get(key);
				map.put(key, value == JSONObject.NULL ? "null" : value);
			}
		} catch (Exception e) {
		}
		return map;
	}

	private static ArrayList<HashMap<String, Object>> parse(JSONObject json) throws Exception {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray data = json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			list.add(getMap(data.getJSONObject(i).toString()));
		}
		return list;
	}
}
