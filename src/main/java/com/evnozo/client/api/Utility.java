package com.evnozo.client.api;

import android.content.Context;
import android.graphics.Bitmap;

public class Utility {
	
	/**
	 * 返回HTML页面信息
	 * @param Context context 上下文对象
	 * @param String U 节点用户名
	 * @param int CurrentPage 当前页码
	 * @param int CompatMode NoOptimize参数
	 * @param String Nav Nav参数
	 * @param String Refresh Refresh参数
	 * @throws Exception
	 */
	public static Model.HtmlPageInfo HtmlShow(Context context, String U, int CurrentPage, int CompatMode, String Nav, String Refresh) throws Exception {
		String url = URLParam.APIURL(context) + "/utility/HtmlShow." + URLParam.APIExt + "?PageSize=9999999"
				   + "&U=" + U
				   + "&HtmlEncode=1"
                   + "&CurrentPage=" + CurrentPage
				   + URLParam.Param(context)
				   + "&NoOptimize=" + CompatMode
				   + "&Nav=" + Nav
				   + "&Refresh=" + Refresh;

		return new Model.HtmlPageInfo(WebIF.GetJSONObject(url));
	}
	
	/**
	 * 返回限制宽度的图片
	 * @param Context context 上下文对象
	 * @param String U 节点用户名
	 * @param int LimitWidth 限制最大宽度
	 * @throws Exception
	 */
	public static Bitmap ImageShow(Context context, String U, int LimitWidth) throws Exception {
		String url = URLParam.APIURL(context) + "/utility/ImageShow.ashx"
				   + "?LimitWidth=" + LimitWidth
				   + "&U=" + U
				   + URLParam.Param(context);

		return WebIF.ImageShow(url);
	}
	
	/**
	 * 返回图片ImageShow 获取原图
	 * @param Context context 上下文对象
	 * @param String U 节点用户名
	 * @throws Exception
	 */
	public static Bitmap ImageShow(Context context, String U) throws Exception {
		String url = URLParam.APIURL(context) + "/utility/ImageShow.ashx"
				   + "?ShowOrg=1"
				   + "&U=" + U
				   + URLParam.Param(context);

		return WebIF.ImageShow(url);
	}
	
	/**
	 * 通知内容
	 * @param Context context 上下文对象
	 * @param String LastID 最新ID标记
	 * @throws Exception
	 */
	public static Model.NotifyInfo Notify(Context context, String LastID) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/utility/Notify." + URLParam.APIExt 
				   + "?LastID=" + LastID
				   + "&PageSize=1"
				   + URLParam.Param(context);

		return new Model.NotifyInfo(WebIF.GetJSONObject(url));
	}
}
