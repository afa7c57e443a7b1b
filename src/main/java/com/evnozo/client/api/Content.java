/*
 * Wraps the server's content endpoints for listing the category tree, adding and deleting
 * categories, showing a page, listing items and polling for new content. Each call builds a GET
 * URL from URLParam.APIURL and URLParam.Param, fetches JSON through WebIF and hands it to a Model
 * constructor. Network or parse failures surface to the caller as exceptions.
 */
package com.evnozo.client.api;

import android.content.Context;
import android.util.Log;

/**
 * 查看内容以及分类
 */
public class Content {
	
	/**
	 * 获取分类结构
	 */
	public static Model.ZIDList ZIDList(Context context,int ZID) throws Exception {
		String url=URLParam.APIURL(context)+"/content/ZIDList."+URLParam.APIExt+"?ZID="+ZID+URLParam.Param(context);
		return new Model.ZIDList(WebIF.GetJSONObject(url));
	}
	public static Model.ZIDList ZIDAllList(Context context,int ZID) throws Exception {
		// Sends GetAll=1 in place of a ZID, so the ZID argument is not part of this request.
		String url=URLParam.APIURL(context)+"/content/ZIDList."+URLParam.APIExt+"?GetAll=1"+URLParam.Param(context);
		return new Model.ZIDList(WebIF.GetJSONObject(url));
	}
	public static Model.APIStatus ZIDAdd(Context context,int ParentZID,int BeforeZID,int AfterZID) throws Exception {
		String url=URLParam.APIURL(context) + "/content/ZIDAdd." + URLParam.APIExt+"?ZID="+ParentZID
						+"&BeforeZID="+BeforeZID+"&AfterZID="+AfterZID+URLParam.Param(context);
		return new Model.APIStatus(WebIF.GetJSONObject(url));
	}
	
	public static Model.APIStatus ZIDDel(Context context,int ZID) throws Exception {
		String url=URLParam.APIURL(context)+"/content/ZIDDEL."+URLParam.APIExt+"?ZID="+ZID+URLParam.Param(context);
		return new Model.APIStatus(WebIF.GetJSONObject(url));
	}
	
		/**
		 * SourceID, Nav and Refresh must be non-null because equals is called on each of them;
		 * passing an empty string leaves that parameter out. Param is inserted verbatim, so it
		 * should be empty or start with "&".
		 */
		public static Model.HtmlPageInfo Show(Context context,int ZID,int ActionID,String SourceID,String Param,int CurrentPage,int NoOptimize,String Nav,String Refresh) throws Exception {
		String url=URLParam.APIURL(context) + "/content/Show." + URLParam.APIExt + "?ZID=" + ZID + "&ActionID=" + ActionID +"&PageSize="+9999999;
		url = url + "&HtmlEncode=1&CurrentPage="+CurrentPage+URLParam.Param(context)+Param+"&NoOptimize="+NoOptimize;
		if(!SourceID.equals(""))url=url+"&SourceID="+SourceID;
		if(!Nav.equals(""))url=url+"&Nav="+Nav;
		if(!Refresh.equals(""))url=url+"&Refresh="+Refresh;
		return new Model.HtmlPageInfo(WebIF.GetJSONObject(url));
	}

	public static Model.ListInfo List(Context context,int ZID,int ActionID, String SourceID,String Param,int currentPage) throws Exception {
		// SourceID is always sent here, and Param sits directly after ZID, so a non-empty Param
		// needs a leading "&".
		String url=URLParam.APIURL(context) + "/content/List." + URLParam.APIExt + "?ActionID="
				+ActionID+"&SourceID="+SourceID+"&ZID="+ ZID+Param+"&CurrentPage="+currentPage+URLParam.Param(context);
		return new Model.ListInfo(WebIF.GetJSONObject(url));
	}

	public static Model.NewCheck NewCheck(Context context,String LastID) throws Exception{
		// ZID is fixed at 0. The full request URL is written to the debug log under the
		// CheckNewService tag.
		String url=URLParam.APIURL(context) + "/content/NewCheck." + URLParam.APIExt+"?ZID=0&LastID="+LastID+URLParam.Param(context);
		Log.d("CheckNewService", "NewCheck:"+url);
		return new Model.NewCheck(WebIF.GetJSONObject(url));
	}
}
