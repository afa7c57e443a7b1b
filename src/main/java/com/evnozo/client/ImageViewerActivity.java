/*
 * Shows one image in a WebView. The "SourceID" extra is HTML-escaped into an img URL inside
 * generated HTML, with URLParam.Param(this) appended. The body font size comes from the "txtSize"
 * setting in the "htmlshow" preferences. Zooming uses the WebView's built-in controls, load
 * progress goes to the activity's progress bar, and load errors appear as a toast.
 */
package com.evnozo.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnozo.client.api.URLParam;

public class ImageViewerActivity extends Activity {
	
	/** 
	 * 声明WebView变量 
	 */  
	private WebView webimgcontent;
	private String imgUrl;
	private LinearLayout layout1;
	private int displayWidth;
	private int displayHeight;
	
	private int id =0;
	private float scaleWidth =1;
	private float scaleHeight =1;
	
	private Bitmap bitmapOrg;
	
	Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);
        setTitle("图片显示");
        // Read without a null check on the extras, so the caller must always pass "SourceID".
        imgUrl = this.getIntent().getExtras().getString("SourceID");
        webimgcontent=(WebView) findViewById(R.id.webimagecontent);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth =dm.widthPixels;
        // Keeps 100 pixels off the screen height; an 800-pixel display gives 700.
        displayHeight =dm.heightPixels-100;
        
        
        final Activity activity = this;
        webimgcontent.setWebChromeClient(new WebChromeClient() {
          // WebView reports progress from 0 to 100 and the activity expects 0 to 10000, so 50
          // becomes 5000.
          public void onProgressChanged(WebView view, int progress) {
            	// Activities and WebViews measure progress with different scales.
              activity.setProgress(progress * 100);
          }
        });
        webimgcontent.setWebViewClient(new WebViewClient() {
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	Toast.makeText(ImageViewerActivity.this, "出错了: " + description, Toast.LENGTH_LONG).show();
          }
        });
        webimgcontent.getSettings().setLoadsImagesAutomatically(true);
        webimgcontent.getSettings().setJavaScriptEnabled(true);
        webimgcontent.getSettings().setBuiltInZoomControls(true);
        // The page is built locally and loaded as a string with an empty base URL; only the img
        // element fetches over the network.
        webimgcontent.loadDataWithBaseURL("", getHtml(imgUrl), "text/html", "utf-8", "");
        
    }
	
	
	/**
	 * Maps the stored text style to a CSS size: Large gives x-large, Medium gives large, and
	 * Small, an unknown value or an unset key (default Small) give medium. String.valueOf turns a
	 * null url into "null", and htmlEncode escapes it for the attribute, while the Param string is
	 * appended unescaped.
	 */
	private String getHtml(String url) {
		SharedPreferences shareconfig=getSharedPreferences("htmlshow", MODE_PRIVATE);
		String txtSize="";
		switch(shareconfig.getInt("txtSize", android.R.style.TextAppearance_Small)){
		case android.R.style.TextAppearance_Large:
			txtSize="x-large";
			break;
		case android.R.style.TextAppearance_Medium:
			txtSize="large";
			break;
		case android.R.style.TextAppearance_Small:
			txtSize="medium";
			break;
		default:
			txtSize="medium";
			break;
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>" +
				"<body style=\"font-size:"+ txtSize+"\"><img src=\"http://api.service.example/utility/ImageShow.ashx?ShowOrg=1&U=" +
				TextUtils.htmlEncode(String.valueOf(url))+URLParam.Param(this)+"\" /></body></html>";
	}
	
	
	/**
	 * Each call zooms out by one step of the WebView's own zoom.
	 */
	private void small(){       //缩小事件处理方法
		webimgcontent.zoomOut();
	}

	/**
	 * Each call zooms in by one step of the WebView's own zoom.
	 */
	private void big(){        //放大事件处理方法
		webimgcontent.zoomIn();
	}
}
