/*
 * Builds GET or multipart-post requests to the server's action endpoints and wraps the JSON reply
 * in Model types. Each method starts from URLParam.APIURL plus the shared URLParam.Param query
 * suffix, adds SourceID only when it is non-null, then appends Param verbatim, so a caller's Param
 * must begin with "&" to form its own parameter. WebIF performs the request, and any failure
 * propagates to the caller as an exception.
 */
package com.evnozo.client.api;

import android.content.Context;

/**
 * 可扩展操作
 */
public class Action {

	public static Model.ApiFormShowList Show(Context context,int ZID, int ActionID, String SourceID, String Param) throws Exception {
		String url = URLParam.APIURL(context)+ "/action/Show." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID+ URLParam.Param(context);
		if(SourceID!=null) url=url+"&SourceID="+SourceID;
		if(Param!=null) url=url+Param;
		return new Model.ApiFormShowList(WebIF.GetJSONObject(url));
	}
	
	public static Model.ActionResult Result(Context context,int ZID, int ActionID, String SourceID, String Param) throws Exception {
		String url = URLParam.APIURL(context)+ "/action/Result." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID+ URLParam.Param(context);
		if(SourceID!=null) url=url+"&SourceID="+SourceID;
		if(Param!=null) url=url+Param;
		return new Model.ActionResult(WebIF.GetJSONObject(url));
	}
	
	/**
	 * Builds the same fields as the GET Result, but sends them as a form body alongside the
	 * uploaded Files instead of in the URL.
	 */
	public static Model.ActionResult Result(Context context,int ZID, int ActionID, String SourceID, String Param,FormFile[] Files) throws Exception {
		String url = URLParam.APIURL(context)+ "/action/Result." + URLParam.APIExt;
		String values="ActionID=" + ActionID + "&ZID=" + ZID+ URLParam.Param(context);
		if(SourceID!=null) values=values+"&SourceID="+SourceID;
		if(Param!=null) values=values+Param;
		return new Model.ActionResult(WebIF.PostFile(url,values, Files));
	}
	
	public static Model.ApiSelectLists Catalog(Context context,int ZID, int ActionID, String CataLogID, String CataValue,String SourceID, String Param) throws Exception {
		// CataLogID is sent unconditionally, while CataValue is added only when it is non-null.
		String url = URLParam.APIURL(context)+ "/action/Catalog." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID+"&CataLogID="+CataLogID+ URLParam.Param(context);
		if(SourceID!=null) url=url+"&SourceID="+SourceID;
		if(CataValue!=null) url=url+"&CataValue="+CataValue;
		if(Param!=null) url=url+Param;
		return new Model.ApiSelectLists(WebIF.GetJSONObject(url));
	}
	
}
