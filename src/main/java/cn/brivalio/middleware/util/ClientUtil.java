/*
 * Holds process-wide static state, the configuration XML and the login ticket, and reaches the
 * server with plain GET requests to SERVER_URL plus a path and an optional ticket query.
 * getElementValue reads fields out of the XML by text search. getSDKLibrarys parses the server's
 * list into SDKResourceTO objects. heartbeat and logout send the stored ticket, so setTicket must
 * run before they send anything, and logout clears the ticket again.
 */
package cn.brivalio.middleware.util;

import android.content.Context;
import android.content.Intent;

import cn.brivalio.middleware.activity.MiddleWareFunc;

import com.downjoy.smartng.common.to.SDKResourceTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置XML、登录票据与服务器通讯
 */
public class ClientUtil {
	private static String configXML;
	private static String ticket;

	public static String getCongifXML() {
		return configXML;
	}

	public static void setCongifXML(String xml) {
		configXML = xml;
	}

	// 取配置XML中<name>的值，没有时返回null
	public static String getElementValue(String name) {
		if (configXML == null) {
			return null;
		}
		int start = configXML.indexOf("<" + name + ">");
		int end = configXML.indexOf("</" + name + ">");
		if (start < 0 || end < start) {
			return null;
		}
		// Only the first opening and first closing tag count. For
		// <appInfo><spid>1</spid></appInfo> and spid, start is 9 and end is 16, so the substring
		// runs from 9+4+2=15 to 16 and gives "1". An empty element gives "".
		return configXML.substring(start + name.length() + 2, end);
	}

	public static void setTicket(String t) {
		ticket = t;
	}

	public static List<SDKResourceTO> getSDKLibrarys() throws IOException, JSONException {
		// A null ticket sends no query. The body must be a JSON array whose entries all hold id,
		// name, version and filePath, or JSONException is thrown.
		JSONArray array = new JSONArray(request("list", null));
		List<SDKResourceTO> list = new ArrayList<SDKResourceTO>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			list.add(new SDKResourceTO(o.getLong("id"), o.getString("name"),
					o.getLong("version"), o.getString("filePath")));
		}
		return list;
	}

	// 心跳：把当前票据发给服务器
	public static void heartbeat() throws IOException {
		// Reads the field once, so the null check and the request use the same value even if
		// logout clears it meanwhile on another thread.
		String t = ticket;
		if (t != null) {
			request("heartbeat", t);
		}
	}

	// 注销：停止心跳，通知服务器，清除票据
	public static void logout(Context ctx, String t) throws IOException {
		// A null argument falls back to the stored ticket; with neither, no service is stopped and
		// no request is sent.
		if (t == null) {
			t = ticket;
		}
		if (t == null) {
			return;
		}
		Intent service = MiddleWareFunc.getServiceIntent();
		if (service != null) {
			ctx.stopService(service);
		}
		// If this throws, the heartbeat service is already stopped but the ticket stays set,
		// because the clearing step below is skipped.
		request("logout", t);
		ticket = null;
	}

	private static String request(String path, String t) throws IOException {
		String url = PropUtil.getStringValue("SERVER_URL") + "/" + path;
		if (t != null) {
			// Encoding keeps characters such as & or spaces from breaking the query.
			url += "?ticket=" + URLEncoder.encode(t, "UTF-8");
		}
		InputStream in = new URL(url).openStream();
		try {
			// Reads the whole body into memory and decodes it as UTF-8; finally closes the stream
			// even when reading fails.
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
