/*
 * Holds the login string and channel list shared by all screens, and builds the API address and
 * the query parameters added to each call.
 */
package com.evnozo.client.api;

import android.content.Context;

import com.evnozo.client.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 接口地址与公共参数
 */
public class URLParam {
	/** 当前登录串，未登录时为"" */
	public static String LoginStr = "";
	/** 当前用户的频道列表，载入前为null */
	public static ArrayList<Model.ZIDInfo> ZIDInfos;
	public static final String APIExt = "ashx";

	public static String APIURL(Context context) {
		return context.getString(R.string.ApiURL);
	}

	/**
	 * 每个请求附带的标识串与登录串，形如"&SoftID=1&...&LoginStr=..."
	 */
	public static String Param(Context context) {
		String[] names = {"SoftID", "CorpID", "BZID", "MID", "UID", "SCID"};
		// ids must keep the same length and order as names, because entry i supplies the value for
		// names[i].
		int[] ids = {R.string.SoftID, R.string.CorpID, R.string.BZID, R.string.MID, R.string.UID, R.string.SCID};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			sb.append("&" + names[i] + "=" + URLEncoder.encode(context.getString(ids[i])));
		// LoginStr is appended last and encoded; while logged out it is "", which gives a trailing
		// "&LoginStr=". For example, a SoftID string "1" produces "&SoftID=1" first.
		return sb.append("&LoginStr=" + URLEncoder.encode(LoginStr)).toString();
	}
}
