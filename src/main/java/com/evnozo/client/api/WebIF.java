/*
 * Sends the app's HTTP requests and turns the replies into JSON objects or bitmaps.
 * GetJSONObject(String) splits an address at its first '?' and sends the query as a form-encoded
 * POST body, so API calls built as query strings arrive as POST. The two-argument form connects,
 * retries some I/O failures, unpacks gzip and parses the body. ImageShow fetches and decodes one
 * image with no retry, and PostFile sends form fields and files as one multipart POST. The static
 * timeout and proxy flag are shared by all calls, and an I/O failure in either JSON method may
 * flip the flag for later GetJSONObject requests.
 */
package com.evnozo.client.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evnozo.client.json.JSONException;
import com.evnozo.client.json.JSONObject;
import com.evnozo.client.json.JSONTokener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

public class WebIF {
	
	/**
	 * 20 000 ms, used as both connect and read timeout by GetJSONObject and ImageShow; PostFile
	 * sets its own two-minute connect timeout instead.
	 */
	private static int timeout = 1000 * 20;
	/**
	 * Static, so a switch made after one failed request applies to every later GetJSONObject call
	 * until another IOException flips it back.
	 */
	private static boolean proxy = false;
	
	/**
	 * 统一处理HTTP网络连接
	 * @param API Web API地址（可含查询参数）
	 * @return JSONObject 响应内容
	 * @throws Exception
	 */
	public static JSONObject GetJSONObject(String API) throws Exception 
	{
		// 分隔API参数
		if (API.indexOf("?")  > 0 )
			return GetJSONObject(API.substring(0, API.indexOf("?")), API.substring(API.indexOf("?") + 1));
		else
			return GetJSONObject(API, "");
	}
	
	/**
	 * 统一处理HTTP网络连接
	 * @param url Web API地址
	 * @param postdata POST请求内容
	 * @return JSONObject 响应内容
	 * @throws Exception
	 */
	public static JSONObject GetJSONObject(String url, String postdata) throws Exception
	{		
		// Counts failed I/O attempts: with the check below, the loop runs at most four times
		// (tries 0, 1, 2 retry; the fourth failure, at 3, does not).
		int trycount = 0;
		boolean retry = true;
		String errmsg = "";
		
		// 网络错误时重试
		while (retry){
			// Cleared first so that only the IOException branch can request another pass; any
			// return or other failure ends the loop.
			retry = false;
			HttpURLConnection conn = null;
			try	{
				URL connurl = new URL(url);
				
				if (proxy){
					java.net.Proxy p = new java.net.Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172", 80)); 
					conn = (HttpURLConnection)connurl.openConnection(p);  
				}else{
					conn = (HttpURLConnection)connurl.openConnection();
				}
				// Applied before connecting because HttpURLConnection reads these settings when it
				// opens the socket.
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				
				// POST数据
				if (!postdata.equals("")){
	        		// Output must be enabled before getOutputStream below, or that call throws.
	        		conn.setDoOutput(true);
	        		conn.setDoInput(true);
	        	    conn.setRequestMethod("POST");	
	        	    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");	        		
	        	}else{
	        		conn.setRequestMethod("GET");
	        	}
	        	
				// 设置页面不缓冲
				conn.setUseCaches(false);
				// 设置字符编码
				conn.setRequestProperty("Charset", "UTF-8");
				// 启用GZIP压缩
				conn.setRequestProperty("Accept-Encoding", "gzip");
								
				// POST数据
				if (!postdata.equals("")){
					// writeBytes keeps only the low byte of each char, so the body must already be
					// ASCII, as URL-encoded query text is.
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					dos.writeBytes(postdata);
					dos.flush();
					dos.close();//关闭数据流  
				}
				
				conn.connect();
				// Only 200 is parsed; any other status is recorded and ends the loop without
				// retrying, since retry is still false.
				int httpcode = conn.getResponseCode();

				if (httpcode == 200) {
					// 读取网络数据
					InputStream is = conn.getInputStream();
					String contenetEncode = conn.getContentEncoding();
					// The gzip header is set by hand above, so the body is unwrapped here when the
					// server reports gzip.
					if (contenetEncode != null && contenetEncode.equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(is);
					}
					// The tokener reads straight from the stream; a body that is not one JSON
					// object raises JSONException, which is not retried.
					JSONTokener jsonParser =  new JSONTokener(new BufferedReader(new InputStreamReader(is, "UTF-8")));

					// 构建JSONObject
					JSONObject jsonObject = new JSONObject(jsonParser);
					
					// 关闭连接
					conn.disconnect();
					is.close();
					
					return jsonObject;
				}else{
					errmsg = "服务器端返回错误状态：" + httpcode;
					conn.disconnect();
				}
			}catch (MalformedURLException ex) {
				errmsg = "网址错误：" + ex.getMessage();
			}catch (SocketTimeoutException ex) {
				// SocketTimeoutException is an IOException but is caught first, so a timeout ends
				// the loop without retrying or touching the proxy flag.
				Log.d("ZhuiNetworkError", "SocketTimeoutException:" + ex.getMessage() + ",当前proxy：" + proxy);
				errmsg = "连接服务器超时，请重试";
			}catch (IOException ex) {
				Log.d("ZhuiNetworkError", "IOException:" + ex.getMessage()); 
				// 尝试重试三次
				if (trycount < 3){
					// Plain I/O failures such as a dropped connection get another attempt.
					retry = true;
				}
				trycount++;
				
				// 切换代理（异常可能不带消息）
				if (String.valueOf(ex.getMessage()).toLowerCase().indexOf("unreachable") > -1 && !proxy) {
					// String.valueOf turns a null message into "null", so the checks never throw;
					// an "unreachable" error while direct switches to the proxy, while any I/O
					// error under the proxy switches back to direct.
					proxy = true;
				}else if (proxy) {
					proxy = false;
				}
								
				// 域名无法解析
				if (String.valueOf(ex.getMessage()).toLowerCase().indexOf("unresolved") > -1){
					errmsg = "网络连接错误，请确认您的网络是否正常。详细信息：" + ex.getMessage();
					// An unresolved host name will not resolve on a retry, so the loop stops at
					// once even if tries remain.
					retry = false;
				}else{
					errmsg = "网络连接错误：" + ex.getMessage();
				}
			}catch (JSONException ex) {
				errmsg = "数据解析错误：" + ex.getMessage();
			}catch (Exception e) {
				errmsg = "出现错误：" + e.getMessage();
			}finally {
				// 读取或解析中途出错时也释放连接
				if (conn != null)
					conn.disconnect();
			}
		}
		
		// Reached only when no attempt returned; the message is from the last failure, e.g.
		// "服务器端返回错误状态：500".
		throw(new Exception(errmsg));
	}
	
	/**
	 * 返回图片Bitmap
	 * @param url 图片地址
	 * @return Bitmap
	 * @throws Exception
	 */
	public static Bitmap ImageShow(String url) throws Exception	
	{
		URL imageurl;
 		imageurl = new URL(url);
 		
		// No retry, proxy or status check here: a failed connection or error status surfaces as
		// the IOException from getInputStream, passed to the caller unwrapped.
		HttpURLConnection con = (HttpURLConnection)imageurl.openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		try {
			con.setDoInput(true);
			InputStream is = con.getInputStream();
			
			//decode input stream    
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			
			is.close();
			// BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
			// callers may receive null.
			return bitmap;
		} finally {
			// 关闭连接
			con.disconnect();
		}
	}	
		
	/**
	 * 上传文件
	 * @param actionUrl 上传路径
	 * @param parameters 表单参数（name=value&...）
	 * @param files 上传的文件
	 * @throws Exception
	 */
	public static JSONObject PostFile(String actionUrl, String parameters, FormFile[] files) throws Exception 
	{
		String errmsg = "";
		HttpURLConnection conn = null;
		try {
			URL uri = new URL(actionUrl);
			conn = (HttpURLConnection) uri.openConnection();
			// Only the connect timeout is set; no read timeout is set here.
			conn.setConnectTimeout(1000 * 60 * 2);
			
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive"); // 保持联接
			conn.setRequestProperty("Charset", "UTF-8");
			// The same boundary string must open each part and close the body below, or the server
			// cannot split the parts.
			conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + "7d4a6d158c9sf");
			conn.connect();

			// 解析parameters,添加POST参数。
			StringBuilder sb = new StringBuilder();
			// Only pieces with exactly one '=' become fields: "a=1&b=x%20y&c&d=e=f" yields a="1"
			// and b="x y"; c and d are skipped.
			String[] paramarr = parameters.split("&");
			for (String p : paramarr) {
				String[] tmp = p.split("=");
				if (tmp.length == 2){
					sb.append("--" + "7d4a6d158c9sf" + "\r\n");
					sb.append("Content-Disposition: form-data; name=\"" + tmp[0] + "\"" + "\r\n" + "\r\n");
					// Values arrive URL-encoded and are decoded because multipart parts carry raw
					// text.
					sb.append(URLDecoder.decode(tmp[1], "UTF-8"));
					sb.append("\r\n");
				}
			}
			
			// 添加POST参数
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			ds.write(sb.toString().getBytes());
			
			// 发送文件数据
            for (FormFile file : files) {
            	// 开始写入Data
				StringBuilder tmpsb = new StringBuilder();
				tmpsb.append("--");
				tmpsb.append("7d4a6d158c9sf");
				tmpsb.append("\r\n");
            	
				// 组装文件参数
				tmpsb.append("Content-Disposition: form-data;name=\"" + file.getFormname() + "\";filename=\"" + file.getFilname() + "\"" + "\r\n");
				tmpsb.append("Content-Type: " + file.getContentType() + "\r\n" + "\r\n");
				
				ds.writeBytes(tmpsb.toString());
				// File bytes are written raw after the part headers; the CRLF after them ends the
				// part before the next boundary.
				ds.write(file.getData(), 0, file.getData().length);
				ds.writeBytes("\r\n");
            }
            
            // 添加结束标识符
			StringBuilder tmpsb = new StringBuilder();
		    // The closing delimiter is the boundary with a trailing "--"; with an empty files
		    // array the body holds only the fields and this line.
		    tmpsb.append("--");
			tmpsb.append("7d4a6d158c9sf");
		    tmpsb.append("--");
		    tmpsb.append("\r\n");
		    ds.writeBytes(tmpsb.toString());
			ds.flush();
			ds.close();
			
			// 接受返回数据
			int httpcode = conn.getResponseCode();
			
			// As in GetJSONObject, only 200 is parsed; there is no retry loop here, so any failure
			// is thrown once.
			if (httpcode == 200) {
				// 读取网络数据
				InputStream is = conn.getInputStream();
				
				// 开启GZIP解压
				String contenetEncode = conn.getContentEncoding();
				if (contenetEncode != null && contenetEncode.equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				JSONTokener jsonParser =  new JSONTokener(new BufferedReader(new InputStreamReader(is, "UTF-8")));

				// 构建JSONObject
				JSONObject jsonObject = new JSONObject(jsonParser);

				// 关闭连接
				conn.disconnect();
				is.close();

				return jsonObject;
			}else{
				errmsg = "服务器端返回错误状态：" + httpcode;
				conn.disconnect();
			}
		}catch (MalformedURLException ex) {
			errmsg = "网址错误：" + ex.getMessage(); 
		}catch (SocketTimeoutException ex) {
			errmsg = "连接服务器超时：" + ex.getMessage(); 
		}catch (IOException ex) {
			// 切换代理（异常可能不带消息）
			if (String.valueOf(ex.getMessage()).toLowerCase().indexOf("unreachable") > -1 && !proxy) {
				// Updates the shared proxy flag with the same rule as GetJSONObject, so an upload
				// failure changes how later JSON requests connect.
				proxy = true;
			}else if (proxy) {
				proxy = false;
			}
			
			// 域名无法解析
			if (String.valueOf(ex.getMessage()).toLowerCase().indexOf("unresolved") > -1){
				errmsg = "网络连接错误，请确认您的网络是否正常。详细信息：" + ex.getMessage();
			}else{
				errmsg = "网络连接错误：" + ex.getMessage();
			}
		}catch (JSONException ex) {
			errmsg = "数据解析错误：" + ex.getMessage(); 
		}catch (Exception e) {
			errmsg = "出现错误：" + e.getMessage();
		}finally {
			// 上传中途出错时也释放连接
			if (conn != null)
				conn.disconnect();
		}
		
		// 抛出错误
		throw(new Exception(errmsg));
	}
}
