package com.evnozo.client.api;

import android.content.Context;

import com.evnozo.client.R;

import java.net.URLEncoder;

public class User {

	/**
	 * 会员登录
	 * @param Context context 上下文对象
	 * @param String u 用户名
	 * @param String p 密码
	 * @throws Exception 
	 */
	public static Model.LoginStatusInfo login(Context context, String u, String p) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/passport/UserLogin." + URLParam.APIExt 
				   + "?u=" + URLEncoder.encode(u) 
                   + "&p=" + URLEncoder.encode(p) 
                   + URLParam.Param(context);

		return new Model.LoginStatusInfo(WebIF.GetJSONObject(url));
	}
	
	/**
	 * 注册用户
	 * @param Context context 上下文对象
	 * @param String u 用户名
	 * @param String p 密码
	 * @param String phone 手机号（可为空）
	 * @param String email 电子邮件（可为空）
	 * @throws Exception
	 */
	public static Model.LoginStatusInfo register(Context context, String u, String p, String phone, String email) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/passport/UserReg." + URLParam.APIExt 
				   + "?UserName=" + URLEncoder.encode(u) 
                   + "&PassWord=" + URLEncoder.encode(p) 
                   + URLParam.Param(context);
		
		if (phone != null && !phone.equals(""))
			url += "&UserPhone=" + URLEncoder.encode(phone);
		
		if (email != null && !email.equals(""))
			url += "&UserEmail=" + URLEncoder.encode(email);

		return new Model.LoginStatusInfo(WebIF.GetJSONObject(url));
	}	
	
	/**
	 * 自动注册一个用户
	 * @param Context context 上下文对象
	 * @throws Exception
	 */
	public static Model.AutoRegStatusInfo UserAutoReg(Context context) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/passport/UserRegAuto." + URLParam.APIExt 
				   + "?DevName=" + context.getString(R.string.DevName)
				   + URLParam.Param(context);

		return new Model.AutoRegStatusInfo(WebIF.GetJSONObject(url));
	}
	
	/**
	 * 修改用户登录密码
	 * @param Context context 上下文对象
	 * @param String OldPassWord 原密码
	 * @param String NewPassWord 新密码
	 * @throws Exception 
	 */
	public static Model.APIStatus UserPswEdit(Context context, String OldPassWord, String NewPassWord) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/passport/UserPswEdit." + URLParam.APIExt 
				   + "?OldPassWord=" + URLEncoder.encode(OldPassWord) 
				   + "&NewPassWord=" + URLEncoder.encode(NewPassWord) 
				   + URLParam.Param(context);

		return new Model.APIStatus(WebIF.GetJSONObject(url));
	}
	
	/**
	 * 修改用户登录用户名
	 * @param Context context 上下文对象
	 * @param String PassWord 用户密码
	 * @param String NewUserName 修改的用户名
	 * @throws Exception
	 */
	public static Model.LoginStatusInfo UserNameEdit(Context context, String PassWord, String NewUserName) throws Exception 
	{
		String url = URLParam.APIURL(context) + "/passport/UserNameEdit." + URLParam.APIExt 
				   + "?PassWord=" + URLEncoder.encode(PassWord) 
				   + "&NewUserName=" + URLEncoder.encode(NewUserName) 
				   + URLParam.Param(context);

		return new Model.LoginStatusInfo(WebIF.GetJSONObject(url));
	}
}
