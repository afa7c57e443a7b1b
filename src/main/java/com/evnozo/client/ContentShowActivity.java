/*
 * Shows one piece of server-supplied content in a WebView, fetched through Content.Show on a
 * background thread and turned into HTML. The loadContent runnable reads display preferences and
 * fetches a page for the current url, NavID and Refresh values. It then either shows server-given
 * HTML directly or builds markup from HtmlContentInfo items into the shared webcontent buffer,
 * which getHtml wraps in a styled page. Every view change goes through mHandler to the UI thread.
 * Clicks inside the page arrive as prefixed addresses in shouldOverrideUrlLoading, which starts
 * new loads or opens other activities; a history stack drives the in-page back button, and the
 * options menu toggles stored preferences and reloads.
 */
package com.evnozo.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Model.ActionItem;
import com.evnozo.client.api.Model.HtmlContentInfo;
import com.evnozo.client.api.Model.HtmlPageInfo;
import com.evnozo.client.api.Model.StatusInfo;
import com.evnozo.client.api.URLParam;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Most fields below are written by click handlers on the UI thread and read by loadContent on a
 * worker thread, so each load uses whatever values they hold when it starts.
 */
public class ContentShowActivity extends  Activity {

	WebView webView;
	LinearLayout actionitemslayout;
	/**
	 * NavID, Refresh, ZID, ActionID, ActionParam, url and CurrentPage together form the request
	 * that Fetch passes to Content.Show; NavID is set by nav: links and cleared by link: links.
	 */
	String NavID="";
	String Refresh="";
	String SourceID = "";
	int ZID = 0;
	int ActionID = 0;
	String ActionParam="";
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread; loadContent uses it for each view change.
	 */
	Handler mHandler=new Handler();
	int CurrentPage=1;
	/**
	 * True while loadContent is fetching; a load started while it is true returns without doing
	 * anything, and each path that ends a load sets it back to false.
	 */
	boolean loading = false;
	boolean NightMode=false;
	/**
	 * Becomes true once a page arrives as ready-made HTML; reloadMenu then leaves out the text
	 * size, optimization, image and night mode items, which only affect built markup.
	 */
	boolean IsOrgHtml=false;
	boolean CanRefresh=false;
	AlertDialog dialog;
	private Menu mMenu;
	/**
	 * OrgURL decides whether the original web page menu item appears, and webUrl is the address
	 * that item opens; both are taken from HtmlPageInfo.URL.
	 */
	String OrgURL="";
	String webUrl;
	/**
	 * Address of the page being shown or loaded; it starts as SourceID and is changed by link:
	 * clicks and the back button.
	 */
	String url;
	/**
	 * Addresses of visited pages, most recent on top; an address already in the stack is not
	 * pushed again, so revisiting a page adds no duplicate.
	 */
	Stack<String> history=new Stack<String>();
	/**
	 * Posted to the UI thread to show a title: it hides the list header and shows the text as a
	 * marquee, and the focus calls are there because a marquee TextView only scrolls while it is
	 * focused or selected.
	 */
	class SetTitle implements Runnable{
		String t;
		SetTitle(String t){
			this.t=t;
		}
		@Override
		public void run() {
			findViewById(R.id.listHeader).setVisibility(View.GONE);
			TextView tv = (TextView)findViewById(android.R.id.title);
			tv.setText(this.t);
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setMarqueeRepeatLimit(1);//（-1表示一直滚动；如果要滚动3次，只要在这个地方修改成3即可）  
			tv.setFocusable(true);
			tv.setFocusableInTouchMode(true);  
			tv.requestFocus();
		}
		
	}
	/**
	 * Runs on a new Thread each time a load is requested: fetches the current page, builds or
	 * receives its HTML and posts the results to the UI thread; any exception lands in the catch
	 * at the end.
	 */
	Runnable loadContent=new Runnable()  
    {  
		public void run()  
        {  
        	try
        	{
        	if(!loading){
        		//判断目标宽度
        		DisplayMetrics dm=new DisplayMetrics();
        		// The screen width in pixels is sent to the image service as LimitWidth so
        		// pictures are scaled to fit; a reported width of 0 falls back to 320.
        		getWindowManager().getDefaultDisplay().getMetrics(dm);
        		int w=dm.widthPixels;
        		if(w==0)
        			w=320;
        		// Set before any other work so a second thread started by another click sees it
        		// and returns at once.
        		loading=true;
        		// Only the first page starts a new buffer; for any other CurrentPage the fetched
        		// items are appended after the content already built.
        		if(CurrentPage==1)
        			webcontent=new StringBuilder();
	            // Preferences are read on every load, so a menu toggle that commits a new value
	            // and then starts a load is seen by that load.
	            SharedPreferences sp = getSharedPreferences("htmlshow", Activity.MODE_PRIVATE);
				int NoOpt=sp.getInt("NoOptimize",0);
				// This is the only place the NightMode field is updated, so getHtml follows the
				// stored preference only after a load has run.
				NightMode=sp.getBoolean("NightMode", false);
				mHandler.post(new SetTitle("准备载入"));	        			
				// Example: stack [A], a link to B pushes B giving [A,B], and the size above 1
				// makes the back button visible; loading A again pushes nothing since A is already
				// in the stack.
				if(!history.contains(url))
					history.push(url);//上一页堆栈
				if(history.size()>1)
				{
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							findViewById(R.id.browserback).setVisibility(View.VISIBLE);
						}
						
					});
					
				}
				// Network call on this worker thread; if it throws, control goes to the catch that
				// offers a retry.
				HtmlPageInfo hpi=Fetch(NoOpt);
                // Status.Status false means the request did not succeed; the else branch below
                // shows the status actions instead of content.
                if (hpi.Status.Status) {
                	CanRefresh=hpi.CanRefresh;
                	OrgURL=hpi.URL;
                	// The refresh button is hidden when the page cannot be refreshed; nothing in
                	// this runnable shows it again.
                	if(!CanRefresh){
                		mHandler.post(new Runnable(){
							@Override
							public void run() {
								findViewById(R.id.refreshbtn).setVisibility(View.GONE);
							}});                		
                	}
                	// Records whether any header line was written, so the rule is added only under
                	// a non-empty header.
                	boolean flag=false;
        			// A non-empty CorpTitle also replaces Title, so the window title matches the
        			// header; each header value is HTML-encoded before it enters the markup.
        			if(!hpi.CorpTitle.equals("")){
        				hpi.Title=hpi.CorpTitle;
        				webcontent.append("<div style=\"text-align:center;font-size:larger;color:#2222ff\">"+TextUtils.htmlEncode(hpi.CorpTitle)+"</div>");    			
        				flag=true;
        			}
        			if(!hpi.CorpAddDate.equals("")){
        				webcontent.append("<div style=\"text-align:center;font-size:small;\">"+TextUtils.htmlEncode(hpi.CorpAddDate)+"</div>");
        				flag=true;
        			}
        			if(!hpi.CorpSource.equals("")){
        				webcontent.append("<div style=\"text-align:center;font-size:small;\">来源:"+TextUtils.htmlEncode(hpi.CorpSource)+"</div>");
        				flag=true;
        			}
        			if(flag){
        				webcontent.append("<hr style=\"border:1px solid black;\" />");
        			}                		
                	//加载Action到ToolBar 如果有
                	mHandler.post(new Runnable() {
                    	public void run()
                    	{
                    		// The toolbar is cleared before every rebuild so buttons from the
                    		// previous page do not pile up; one ImgTxtButton is added per
                    		// ActionItem, its icon chosen by ActionICON from the item's ZID,
                    		// ActionID and name.
                    		actionitemslayout.removeAllViews();
                    		if(hpi.ActionItems!=null&&hpi.ActionItems.size()>0){
                    			findViewById(R.id.footerList).setVisibility(View.VISIBLE);
                    			for(int i=0;i<hpi.ActionItems.size();i++)	
            					{
                        			ImgTxtButton btn = new ImgTxtButton(ContentShowActivity.this);
                        			btn.setImgByResource(ActionICON.GetICONRes(hpi.ActionItems.get(i).ZID,hpi.ActionItems.get(i).ActionID, hpi.ActionItems.get(i).ActionName));
                        			btn.setText(hpi.ActionItems.get(i).ActionName);
                        			// Copied into a final local so each click listener keeps its
                        			// own item instead of depending on the loop index.
                        			final ActionItem ai=hpi.ActionItems.get(i) ;
                    				btn.setOnClickListener(new OnClickListener(){
            		
                    					@Override
                    					public void onClick(View arg0) {
                    						ActionHandle.GetOpenIntent(ContentShowActivity.this, ai);
                    					}
                    						
                    				});                         
                        			actionitemslayout.addView(btn);
            					}
                    		}
                    	}});
                	
        			// Non-empty OrgHTML means the server sent a whole page: it is shown as is,
        			// with hpi.URL as base URL so its relative addresses resolve against the
        			// source page, and webcontent is not used.
        			if(!hpi.OrgHTML.equals("")){
        				Refresh="";
        				webUrl=hpi.URL;
        				// The WebView is used on the UI thread only.
        				mHandler.post(new Runnable() {
        					public void run()
        					{
        						// Network images are blocked while the page loads and
        						// onPageFinished unblocks them, so text appears before pictures
        						// are fetched.
        						webView.getSettings().setBlockNetworkImage(true);
        						webView.loadDataWithBaseURL(hpi.URL, hpi.OrgHTML, "text/html", "utf-8","");
        					}});
        				// Menus rebuilt after this point drop the items that only affect built
        				// markup.
        				IsOrgHtml=true;
        				mHandler.post(new SetTitle(hpi.Title));
        				loading=false;
        			}
        			else{
        				// Refresh is set to "1" only by the refresh button. It is cleared once
        				// content arrives (in either branch), so later loads are not sent as refreshes.
        				Refresh="";
        				webUrl=hpi.URL;
                    	// Each HtmlContentInfo becomes one div or span; its style gets color and
                    	// background-color only when those fields are non-empty, and STRONG wraps
                    	// the body in strong tags.
                    	ArrayList<HtmlContentInfo> sub = hpi.HtmlContentInfos;
                    	int cycs = sub.size();
                    	for (int j = 0; j < cycs; j++) {
                    		HtmlContentInfo dis = sub.get(j);
                    		if(dis.ISDIV)
                        		webcontent.append("<div style=\"");
                    		else
                    			webcontent.append("<span style=\"");
                    		if(!dis.FORECOLOR.equals(""))
                    			webcontent.append("color:"+TextUtils.htmlEncode(dis.FORECOLOR)+";");
                    		if(!dis.BGCOLOR.equals(""))
                    			webcontent.append("background-color:"+TextUtils.htmlEncode(dis.BGCOLOR)+";");
                    		webcontent.append("\">");
                    		if(dis.STRONG)
                    			webcontent.append("<strong>");
                    		// TYPE picks the body: -1 nav link, 0 plain text, 1 link, 2 image that
                    		// opens the image viewer, 3 image inside a link, 4 link to an embedded
                    		// page, 5 and 7 downloads, 6 video. Any other value leaves the element
                    		// empty but still closes its tags.
                    		switch (dis.TYPE) {
                			// nav: links are caught by shouldOverrideUrlLoading, which keeps url
                			// and sends NAVID as the NavID of the next load.
                			case -1:
                				
                				webcontent.append("<a href=\"nav:" + TextUtils.htmlEncode(dis.NAVID) + "\">"
                						+ TextUtils.htmlEncode(dis.TXT).replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;") + "</a>");
                				break;
                			case 0:
                				// The text is encoded first, and only then are line breaks and
                				// spaces replaced. This order keeps the inserted <br/> and &nbsp;
                				// from being escaped themselves.
                				webcontent.append(TextUtils.htmlEncode(dis.TXT).replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;"));
                				break;
                			case 1:
                				// link: links make the target the new url of this activity rather
                				// than opening another app.
                				webcontent.append("<a href=\"link:" + TextUtils.htmlEncode(dis.URL) + "\">"
                						+ TextUtils.htmlEncode(dis.TXT).replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+ "</a>");
                				break;
                			case 2:
                    			// ShowImg defaults to 1, which shows the picture: the source
                    			// address is URL-encoded for the image service query and then
                    			// HTML-encoded for the attribute. With ShowImg 0 a text
                    			// placeholder is linked instead; either way the img: link opens
                    			// the full image.
                    			if(sp.getInt("ShowImg", 1)==1){
                    				webcontent.append("<a href=\""+"img:"+TextUtils.htmlEncode(dis.IMGURL)+"\"><img src=\"http://api.images.example/utility/ImageShow.ashx?LimitWidth="+w+"&U="+TextUtils.htmlEncode(URLEncoder.encode(dis.IMGURL))+URLParam.Param(ContentShowActivity.this)+"\"/></a>");
                    			}
                    			else
                    				webcontent.append("<a href=\"img:"+TextUtils.htmlEncode(dis.IMGURL)+"\">【图片】</a>");
                				break;           
                				
                			// Same image choice as case 2, but the link points at dis.URL, so a
                			// tap loads that page instead of the image.
                			case 3:
                    			webcontent.append("<a href=\"link:" + TextUtils.htmlEncode(dis.URL) + "\">");
                    			if(sp.getInt("ShowImg", 1)==1){
                    				webcontent.append("<img src=\"http://api.images.example/utility/ImageShow.ashx?LimitWidth="+w+"&U="+TextUtils.htmlEncode(URLEncoder.encode(dis.IMGURL))+URLParam.Param(ContentShowActivity.this)+"\"/> ");
                    			}
                    			else
                    				webcontent.append("【图片】");
                    			webcontent.append("</a>");
                				break;
                			case 4:
                				webcontent.append("<a href=\"link:" + TextUtils.htmlEncode(dis.URL) + "\">【内嵌页】</a>");
                				break;
                			// down: links ask for confirmation in shouldOverrideUrlLoading and
                			// then hand the address to an ACTION_VIEW intent.
                			case 5:
                				webcontent.append("<a href=\"down:" + TextUtils.htmlEncode(dis.URL) + "\">下载音乐文件</a><br />");
                				break;
                			case 6:
                				webcontent.append("<a href=\"video:" + TextUtils.htmlEncode(dis.URL) + "\">播放视频</a>");
                				break;
                			case 7:
                				webcontent.append("<a href=\"down:" + TextUtils.htmlEncode(dis.URL) + "\">下载文件</a>");
                				break;
                			default:
                				break;
                    		}
                    		if(dis.STRONG)
                    			webcontent.append("</strong>");
                    		if(dis.ISDIV)
                        		webcontent.append("</div>");
                    		else
                    			webcontent.append("</span>");
                    	}
                    	mHandler.post(new SetTitle(hpi.Title));
                        	mHandler.post(new Runnable() {
                            	public void run()
                            	{                        		
                            		try{          
                            			webView.getSettings().setBlockNetworkImage(true);
                                		// Base URL is empty because the built markup holds
                                		// absolute image addresses and prefixed links that
                                		// shouldOverrideUrlLoading handles; getHtml runs here on
                                		// the UI thread after the whole buffer is built.
                                		webView.loadDataWithBaseURL("",getHtml(), "text/html", "utf-8","");
                            		}catch(Exception ex){};
                            	}});                      	
                    	// Cleared as soon as the page is posted, not when the WebView finishes
                    	// rendering, so a new load can start while this page is still drawing.
                    	loading=false;
                	}
                }
                else
                {
                	// On a failed status the dialog offers the status's actions plus retry and
                	// close, and the title shows ReturnCode.
                	final StatusInfo status=hpi.Status;
            		mHandler.post(new Runnable() {
                    	public void run()
                    	{
                    		GetActionDialog(ContentShowActivity.this, status);
                    	}});
            		mHandler.post(new SetTitle(hpi.Status.ReturnCode));
            		loading=false;
                }
        	}
        	}
			catch (Exception e) {
				// Cleared first so the retry button, which starts a new thread, is not turned away
				// by the loading check.
				loading=false;
	    		mHandler.post(new Runnable() {
	            	public void run()
	            	{                        		
	                    try {
	                        // Retry starts the same runnable again with unchanged url and NavID,
	                        // and close finishes the activity; if building or showing the dialog
	                        // throws, the message appears as a toast instead.
	                        new AlertDialog.Builder(ContentShowActivity.this)
	                                .setIcon(R.drawable.icon32x32)
	                                .setTitle("提示")
	                                .setMessage(e.getMessage())
	                                .setPositiveButton("重试",
	                                        new DialogInterface.OnClickListener() {
	                                            @Override
	                                            public void onClick(DialogInterface arg0, int arg1) 
	                                            {                        	    			
	                                            	new Thread(loadContent).start();                          
	                                            }
	                                        })
	                                .setNegativeButton("关闭",
	                                        new DialogInterface.OnClickListener() {
	                                            @Override
	                                            public void onClick(DialogInterface arg0, int arg1) {
	                                                ContentShowActivity.this.finish();
	                                            }
	                                        }).show();
	                    } 
	                    catch (Exception ex) {
	                        Toast.makeText(ContentShowActivity.this, e.getMessage(),
	                                       Toast.LENGTH_LONG).show();
	                    }
	            	}});
			}
        }  
    }; 
	/**
	 * The one fetch that loadContent makes; WebActivity fetches through Utility.HtmlShow instead.
	 */
	HtmlPageInfo Fetch(int NoOpt) throws Exception {
		// ZID, ActionID and ActionParam come from the launching intent; url, CurrentPage, NavID
		// and Refresh reflect the latest navigation.
		return Content.Show(ContentShowActivity.this,ZID, ActionID, url, ActionParam, CurrentPage, NoOpt, NavID,Refresh);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        NavID="";
        // requestFeature must come before setContentView; the progress bar it enables is fed by
        // onProgressChanged below.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.htmlshow);           
        setTitle("内容");
        // The intent must carry extras, since getExtras() returns null otherwise and onCreate
        // throws; SourceID also becomes the first url.
        ZID = this.getIntent().getExtras().getInt("ZID");
        ActionID= this.getIntent().getExtras().getInt("ActionID");
        SourceID = this.getIntent().getExtras().getString("SourceID");
        ActionParam = this.getIntent().getExtras().getString("ActionParam");
        url = SourceID;
        actionitemslayout = (LinearLayout)findViewById(R.id.actionitemsout);
        webView= (WebView)findViewById(R.id.contentwebview);	
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        ImgTxtButton homeBtn=(ImgTxtButton)findViewById(R.id.backhome);
        homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContentShowActivity.this,main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除入口Activity以上的所有Activity
				startActivity(intent);		
			}        
        });        
        // Starts from page 1 so the buffer is rebuilt rather than appended to.
        ImgTxtButton refreshbtn=(ImgTxtButton)findViewById(R.id.refreshbtn);
        refreshbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
		    	CurrentPage=1;
			    Refresh="1";
			    new Thread(loadContent).start();  				
			}        
        });   
        ImgTxtButton backvcataBtn=(ImgTxtButton)findViewById(R.id.backcata);
        backvcataBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ContentShowActivity.this.finish();				
			}        
        });         
        
        ImgTxtButton optionbtn=(ImgTxtButton)findViewById(R.id.optionbtn);
        optionbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openOptionsMenu();
			}
        });    
        // Hidden until loadContent finds more than one address in history.
        findViewById(R.id.browserback).setVisibility(View.GONE);
        ImgTxtButton browserback=(ImgTxtButton)findViewById(R.id.browserback);
        browserback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: history [A,B] while B shows. The first pop drops B and the second sets
				// url to A and empties the stack, so the button hides; the load then pushes A
				// back, giving [A].
				history.pop();//弹出第一个
				// A load that was skipped while another ran pushed nothing, and the stack may
				// then hold no page below: url stays the page that the last back aimed at.
				if(!history.isEmpty())
					url = history.pop();
				CurrentPage=1;
				if(history.size()==0)
					findViewById(R.id.browserback).setVisibility(View.GONE);					
				else
					findViewById(R.id.browserback).setVisibility(View.VISIBLE);					
			    new Thread(loadContent).start();  					
			}
        });           
        final Activity activity=this;         
        webView.setWebChromeClient(new WebChromeClient() {  
            // WebView reports progress from 0 to 100 while the window progress bar runs from 0 to
            // 10000, hence the factor of 100.
            public void onProgressChanged(WebView view, int progress) {  
                activity.setProgress(progress*100);
            }  
        });
        webView.setWebViewClient(new WebViewClient(){	
    		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
    			mHandler.post(new Runnable() {
					public void run()
					{                        		
						Toast.makeText(ContentShowActivity.this,"出错了: " + description, Toast.LENGTH_LONG).show();	
					}});                		
                	} 
    		public void onPageFinished(WebView view, String url)
    		{  
    		    // Unblocks the network images that each load blocks before calling
    		    // loadDataWithBaseURL.
    		    view.getSettings().setBlockNetworkImage(false);  
    		    super.onPageFinished(view, url);   
    		}
    		public boolean shouldOverrideUrlLoading(WebView view, String u){
    			 boolean b = false;	
	    		 String[] uArr=u.split(":");//明确前缀  
	    		 String type="";
	    		 if (uArr.length>=2){  
	    			type=uArr[0];
	    			final String argu = u.substring(type.length() +1);
	    			if (type.equals("link")){
	    				// A link replaces url and clears NavID, so the next fetch is a plain page
	    				// request; the scroll to top and the toast are posted to the UI thread.
	    				url = argu;
			    	 	NavID="";
			    	 	new Thread(loadContent).start();	
    					//清除掉视图开始位置的偏差
    					mHandler.post(new Runnable() {
        					public void run()
        					{                        		
                        		webView.scrollTo(0, 0);
                       			Toast.makeText(ContentShowActivity.this,"准备载入网页", Toast.LENGTH_LONG).show();	
        					}});         					
		    	 	}
			    	 else if (type.equals("down")){
			    		 // On confirm the address is opened with an ACTION_VIEW intent and
			    		 // RESULT_OK is set as this activity's result; cancel does nothing.
			    		 new AlertDialog.Builder(ContentShowActivity.this)
		                 .setIcon(R.drawable.icon32x32)
		                 .setTitle("提示")
		                 .setMessage("即将打开手机浏览器下载目标文件？")
		                 .setPositiveButton("确认",
		                         new DialogInterface.OnClickListener() {
		                             @Override
		                             public void onClick(DialogInterface arg0, int arg1) 
		                             {          		    
		                            	// The file address is not the page shown: url (the page) stays.
		                            	String url = argu;
		                            	//手机浏览器下载	    		                 		 
		                            	Intent intent = new Intent("android.intent.action.VIEW"); 
		            					Uri uri = Uri.parse(url); 
		            					intent.setData(uri); 
		            					startActivity(intent); 
		            					setResult(RESULT_OK);
		                             }
		                         })
		                 .setNegativeButton("取消",
		                         new DialogInterface.OnClickListener() {
		                             @Override
		                             public void onClick(DialogInterface arg0, int arg1) {
		                                         
		                             }
		                         }).show(); 			    		
			    		 
			    	 }
			    	 else if (type.equals("img")){
			    		// On confirm the image address goes to ImageViewerActivity as its SourceID
			    		// extra.
			    		new AlertDialog.Builder(ContentShowActivity.this)
		                 .setIcon(R.drawable.icon32x32)
		                 .setTitle("提示")
		                 .setMessage("即将打开原始图片，可能较大，请确认")
		                 .setPositiveButton("确认",
		                         new DialogInterface.OnClickListener() {
		                             @Override
		                             public void onClick(DialogInterface arg0, int arg1) 
		                             {          		    
		                            	// The image address is not the page shown: url (the page) stays.
		                            	String url = argu;	                 		 
		                            	//图片查看
		                            	Intent intent = new Intent(ContentShowActivity.this, ImageViewerActivity.class); 
					 					intent.putExtra("SourceID", url); 
		            					startActivity(intent); 
		            					setResult(RESULT_OK);		            					
		                             }
		                         })
		                 .setNegativeButton("取消",
		                         new DialogInterface.OnClickListener() {
		                             @Override
		                             public void onClick(DialogInterface arg0, int arg1) {
		                                         
		                             }
		                         }).show(); 		    		
			    	 }
			    	 else if (type.equals("playaudio")){		
			    		 // playaudio and video addresses open straight away with ACTION_VIEW,
			    		 // without a confirmation dialog.
			    		 Uri uri = Uri.parse(argu); 
		                 Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		                 startActivity(intent); 		    		
			    	 }
			    	 else if (type.equals("video")){		
			    		 Uri uri = Uri.parse(argu); 
		                 Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		                 startActivity(intent); 		    		
			    	 }
			    	 else if (type.equals("nav")){
			    		//增加 Nav	
			    		NavID=argu;
			    	    // A nav link keeps url and sets only NavID, so the same url is fetched
			    	    // again with this NavID.
			    	    new Thread(loadContent).start();		
    					mHandler.post(new Runnable() {
        					public void run()
        					{                        		
                       			Toast.makeText(ContentShowActivity.this,"准备载入网页", Toast.LENGTH_LONG).show();	
        					}});   		    		
			    	 }		    	 
	    			 // Set for every address that split into a type and an argument, so the
	    			 // WebView never tries to load these addresses itself.
	    			 b = true;
	    		 }					
    			return b;
    		}
    	});        

        // First load, for the SourceID from the intent.
        new Thread(loadContent).start();
	}  
	/**
	 * Builds a list dialog from a failed StatusInfo: its action names, then retry unless NoRetry,
	 * then close. Example with two actions and NoRetry false: items are action0, action1, retry,
	 * close, so which 0 or 1 runs ActionHandle, 2 starts loadContent and 3 only dismisses. With
	 * NoRetry true there are three items and which 2 equals the action count, so it reaches the
	 * retry branch, which then does nothing.
	 */
	public void GetActionDialog(final Context parent, final StatusInfo status) {	
		//构造可以驱动的动作数组
		int n=status.ActionItems.size()+1;
		if(!status.NoRetry)
			n++;
		CharSequence items[] = new CharSequence[n];  
		for(int i=0;i<status.ActionItems.size();i++)
		{
			items[i] = status.ActionItems.get(i).ActionName;
		}  
		// Retry sits just before close, at the index equal to the action count, which the click
		// handler relies on.
		if(!status.NoRetry)
			items[items.length-2] = "重试";
		items[items.length-1] = "关闭";
		Builder builder = new Builder(parent);  
		builder.setTitle("提示:"+status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) { 
				if(which<status.ActionItems.size())
				{
					ActionHandle.GetOpenIntent(parent, status.ActionItems.get(which));
				}
				else if(which==status.ActionItems.size())
				{
					if(!status.NoRetry)
						new Thread(loadContent).start();	
				}
				else if(which==items.length-1)
				{
					
				}
			}
		});
		builder.create().show();  
	} 	
	/**
	 * Filled by loadContent on its worker thread and read by getHtml on the UI thread; a load of
	 * page 1 replaces it with a new builder.
	 */
	StringBuilder webcontent=new StringBuilder();
	/**
	 * Wraps webcontent in a page whose font size and colors come from preferences: Small maps to
	 * medium, Medium to large, Large to x-large and any other stored value to medium. Night mode
	 * uses light gray text on black, taken from the NightMode field as set by the last load, not
	 * from the stored preference.
	 */
	private String getHtml()
	{
		SharedPreferences sp = getSharedPreferences("htmlshow", Activity.MODE_PRIVATE);
		int txtSize=sp.getInt("txtSize", android.R.style.TextAppearance_Small);
		String size="medium";
		if(txtSize==android.R.style.TextAppearance_Small)
			size="medium";
		else if(txtSize==android.R.style.TextAppearance_Medium)
			size="large";
		else if(txtSize==android.R.style.TextAppearance_Large)
			size="x-large";
		String color="#000000";
		String bgcolor="#ffffff";
		if(NightMode){
			color="#dddddd";
			bgcolor="#000000";
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body style=\";background-color:"+bgcolor+";color:"+color+";font-size:"+size+"\">"+webcontent.toString()+"</body></html>";
	}
    @Override    
    public boolean onCreateOptionsMenu(Menu menu) {  
        super.onCreateOptionsMenu(menu);  
        // Kept so reloadMenu can rebuild the items; the original web page item appears only when
        // OrgURL is non-empty.
        this.mMenu = menu;  
        this.reloadMenu(!OrgURL.equals(""),CanRefresh);  
        return true;  
    } 

    public void reloadMenu(boolean isShowWebPage, boolean r)  
    {  
        if (mMenu != null)  
        {   
                   // Every item here is added with group Menu.NONE, which is 0, so removing group
                   // 0 clears them all and repeated calls add no duplicates. Item ids: 0 original
                   // page, 1 text size, 2 optimization, 3 images, 5 night mode, 4 close.
                   mMenu.removeGroup(0);   
                   if(isShowWebPage)
                   mMenu  
        			.add(Menu.NONE,0,0,"原始网页")  
        			.setIcon(android.R.drawable.ic_menu_search)  
        			.setOnMenuItemClickListener(new OnMenuItemClickListener(){
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							// webUrl stays null until a load succeeds, and the item then does
							// nothing.
							if(webUrl!=null)
							{
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW);    
		                        intent.setData(Uri.parse(webUrl));    
		                        startActivity(intent);  
							}
							return false;
						}
                   });      
                   // Text size only matters for built markup, so the item is left out when the
                   // page is ready-made HTML.
                   if(!IsOrgHtml)
	               mMenu 
	               .add(Menu.NONE,1,0,"文字大小")  
	               .setIcon(android.R.drawable.ic_menu_edit)
	               .setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem arg0) 
					{
						SharedPreferences sp = getSharedPreferences("htmlshow", Activity.MODE_PRIVATE);
						int txtSizeId=sp.getInt("txtSize", android.R.style.TextAppearance_Small);
						// The index matches the dialog order small, medium, large; any stored
						// value other than Small or Medium selects large.
						int selectedIds=0;
						if(txtSizeId==android.R.style.TextAppearance_Small)
							selectedIds=0;
						else if(txtSizeId==android.R.style.TextAppearance_Medium)
							selectedIds=1;	
						else
							selectedIds=2;
    					dialog = new AlertDialog.Builder(ContentShowActivity.this)  
                            .setIcon(R.drawable.icon32x32)
                            .setTitle("选择文字大小")
                            .setSingleChoiceItems(new CharSequence[]{"小", "中", "大"},selectedIds,  
                            		new DialogInterface.OnClickListener() {      
        						@Override  
        						public void onClick(DialogInterface dialog,  
        								int whichButton) {
        								int txtSize=android.R.style.TextAppearance_Small;
        								switch(whichButton){
        								case 0:
        									txtSize=android.R.style.TextAppearance_Small;
        									break;
        								case 1:
        									txtSize=android.R.style.TextAppearance_Medium;
        									break;
        								default:
        									txtSize=android.R.style.TextAppearance_Large;
        									break;        										
        								}
        									    								
        									// The new size is stored and the page is rebuilt from
        									// webcontent through getHtml, without fetching again.
        									SharedPreferences mySharedPreferences = getSharedPreferences("htmlshow", MODE_PRIVATE);
        									Editor editor = mySharedPreferences.edit();
        									editor.putInt("txtSize", txtSize);
        									editor.commit();	
        			                        webView.getSettings().setBlockNetworkImage(true);
        			                        webView.loadDataWithBaseURL("",getHtml(), "text/html", "utf-8","");
        									
        									dismissDialog();    									   								            									
        							}
                                    })  
 
                                    .show(); 
						return false;
					}
                   });      
                   if(!IsOrgHtml){
	               SharedPreferences sp = getSharedPreferences("htmlshow", Activity.MODE_PRIVATE);	
	               // The toggle titles name the mode a tap switches to, not the one in use.
	               String menuTxt = "";
	               if(sp.getInt("NoOptimize", 0)==0)	
	            	   menuTxt="网页非优化模式";   	
	               else
	            	   menuTxt="网页优化模式";   	            	   
	               mMenu 	
	               .add(Menu.NONE,2,0,menuTxt)  	
	               .setIcon(android.R.drawable.ic_menu_view)  	
	               .setOnMenuItemClickListener(new OnMenuItemClickListener(){	
					@Override	
					public boolean onMenuItemClick(MenuItem arg0) {	
						SharedPreferences mySharedPreferences = getSharedPreferences("htmlshow", MODE_PRIVATE);	
						Editor editor = mySharedPreferences.edit();	
						// (x+1)%2 flips 0 to 1 and 1 to 0; the new value takes effect in the load
						// started below, which begins again at page 1.
						int no=(mySharedPreferences.getInt("NoOptimize", 0)+1)%2;
						editor.putInt("NoOptimize",no);	
						editor.commit();	
						if(no==0)	
							arg0.setTitle("网页非优化模式");	
						else	
							arg0.setTitle("网页优化模式");	
				    	CurrentPage=1;
				    	new Thread(loadContent).start();      	
						return false;	
					}	
                   }); 
	               // ShowImg defaults to 1 here as in loadContent, so images are shown until the
	               // user turns them off.
	               int shownum=sp.getInt("ShowImg", 1);
		           
	               String ShowImg="";
	               if(shownum==0)
	            	   ShowImg="显示图片";
	               else
	            	   ShowImg="不显示图片";
	               mMenu  
	               .add(Menu.NONE,3,0,ShowImg)
	               .setIcon(android.R.drawable.ic_menu_mapmode)
	               .setOnMenuItemClickListener(new OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						SharedPreferences mySharedPreferences = getSharedPreferences("htmlshow", MODE_PRIVATE);
						int no=(mySharedPreferences.getInt("ShowImg", 1)+1)%2;
						Editor editor = mySharedPreferences.edit();
						editor.putInt("ShowImg",no);
						editor.commit();
						String strTitle="";
						if(no==0)
							strTitle="显示图片";
						else
							strTitle="不显示图片";
						arg0.setTitle(strTitle);
				    	CurrentPage=1;
					    	new Thread(loadContent).start();           	
						return false;
					}
                   });       
	               
	               //菜单切换
	               String NightModeTxt="";
		               // The item shows the day mode title while night mode is stored, and the
		               // night mode title otherwise.
		               if(sp.getBoolean("NightMode", false))	
		            	   NightModeTxt="白天模式";   	
		               else
		            	   NightModeTxt="夜间模式";                   
		               mMenu  
		               .add(Menu.NONE,5,0,NightModeTxt)
		               .setIcon(R.drawable.toolbar_sun)
		               .setOnMenuItemClickListener(new OnMenuItemClickListener(){
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							SharedPreferences mySharedPreferences =getSharedPreferences("htmlshow", MODE_PRIVATE);
							Editor editor = mySharedPreferences.edit();
							boolean nightmode=mySharedPreferences.getBoolean("NightMode", false);
							// The stored flag is flipped here, and the load started below copies
							// it into NightMode before getHtml colors the page.
							editor.putBoolean("NightMode",!nightmode);		
							editor.commit();        		
							String strTitle="";
							if(!nightmode){
								strTitle="白天模式";
							}
							else{
								strTitle="夜间模式";
							}
							arg0.setTitle(strTitle);
							CurrentPage=1;
							new Thread(loadContent).start();     					 	
								return false;
						}
	                   });     
	               }
	               mMenu 
        			.add(Menu.NONE,4,0,"关闭")  
        			.setIcon(android.R.drawable.ic_menu_close_clear_cancel)  
        			.setOnMenuItemClickListener(new OnMenuItemClickListener(){
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							// Close only closes the menu, not the activity.
							ContentShowActivity.this.closeOptionsMenu();
							return false;
						}
            });                                    
        }  
    }	
    void dismissDialog(){
        // Dismisses the text size dialog after a size is chosen; the field is set each time that
        // dialog is opened.
        dialog.dismiss ();
    }    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }  	    
}
