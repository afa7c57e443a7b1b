/*
 * Shows a paged list that Content.List returns for the ZID, ActionID, SourceID and ActionParam
 * passed in the launching intent. The loadContent runnable fetches a page on a worker thread and
 * posts every view change through updateHandler, either replacing or extending citems or litems
 * depending on _ClearLB. While pages remain, a placeholder "more" row is kept last. Two adapters
 * draw those lists: tapping an LItem reloads the screen with that item's ActionParam, and the back
 * button or Back key reloads with the response's BackParam. Row icons come from a private file
 * cache keyed by the MD5 of their URL, or else from an AsyncTask download that fills the cache.
 */
package com.evnozo.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Func;
import com.evnozo.client.api.Model;
import com.evnozo.client.api.Model.ActionItem;
import com.evnozo.client.api.Model.CItem;
import com.evnozo.client.api.Model.LItem;
import com.evnozo.client.api.Model.ListInfo;
import com.evnozo.client.api.Model.StatusInfo;
import com.evnozo.client.api.URLParam;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CListActivity extends Activity  {
	ListView listView;
	ImgTxtButton backButton;
	Context context; 
	
	/**
	 * Latest page response, replaced by each successful load; the back handlers read BackParam
	 * from it and the posted UI block reads Title, Comment and the item lists.
	 */
	Model.ListInfo listInfo=new ListInfo();
	/**
	 * True while loadContent runs; refresh, scroll paging and the "more" row binding all check it
	 * before starting another load.
	 */
	boolean loading=false;
	int zid=0;
	/**
	 * 1-based page index. Paging increments it before a load, and the response then overwrites it
	 * with the page the server reports.
	 */
	int CurrentPage=1;
	int TotalPage=1;
	int ActionID=0;
	String SourceID="";
	String ActionParam="";
	
	/**
	 * Rows gathered across pages; the adapters' mData point at these same lists, so changes show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<CItem> citems = new ArrayList<CItem>(); 
	private ArrayList<LItem> litems = new ArrayList<LItem>(); 
	/**
	 * Set once a nested list was opened from an LItem; decides whether the back button shows and
	 * whether the Back key reloads or leaves.
	 */
	private boolean _HasBack=false;
	/**
	 * True makes the next load replace all rows; false appends to the existing rows after dropping
	 * the trailing "more" row.
	 */
	private boolean _ClearLB=false;
	TextView titleText;
	LinearLayout actionitemslayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ZID list is fetched and the saved login string restored only when URLParam.ZIDInfos
		// is still null; any exception is swallowed so the screen still opens.
		try {
			if(URLParam.ZIDInfos==null){
				URLParam.ZIDInfos=Content.ZIDList(this,0).ZIDInfos;
				SharedPreferences sp=getSharedPreferences("login",MODE_PRIVATE);
    			URLParam.LoginStr=sp.getString("loginstr", "");
			}
		} catch (Exception e1) {
		}
       
		setContentView(R.layout.catalog);
		CheckAlarmReceiver.ShowCount=0;
		
		listView=(ListView) this.findViewById(R.id.catalist);
		backButton=(ImgTxtButton) this.findViewById(R.id.backcata);
		
		ImgTxtButton homeButton=(ImgTxtButton) this.findViewById(R.id.backhome);
		homeButton.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing main instance in the task is brought
				// forward and the activities above it, this one included, are finished.
				Intent en = new Intent(CListActivity.this,main.class);
				en.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(en);				
			}});
		
		ImgTxtButton refreshButton=(ImgTxtButton) this.findViewById(R.id.refreshbtn); 
		refreshButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				ReloadAll();
			}});
		
		actionitemslayout=(LinearLayout) this.findViewById(R.id.actionitemsout);
		
		titleText=(TextView) this.findViewById(R.id.catatitle);
		
		// Starts the next page when the last row comes into view on a list longer than the screen.
		// Example: 20 rows with 8 visible fires once first reaches 12.
		listView.setOnScrollListener(new OnScrollListener(){

			// First visible index of the last trigger, so repeated onScroll calls at the same
			// position start only one load.
			private int priorFirst=-1;
			public void onScroll(AbsListView lv, int first, int perpage,
					int itemCount) {
			       if(perpage<itemCount && (first+perpage)==itemCount)//如果滑到最后一行
			        {
			    	   if(first!=priorFirst)
			    	   {
			    		   priorFirst=first;
			    		   if ((CurrentPage<TotalPage) && !loading)
			    		   {
			    			   // Child indices count from the first visible row, so perpage-1 is
			    			   // the last visible row, which is the "more" row while pages remain.
			    			   View v=lv.getChildAt(perpage-1);
			    			   _ClearLB=false;
			    			   v.findViewById(R.id.title).setVisibility(View.GONE);
			    			   v.findViewById(R.id.summary).setVisibility(View.GONE);
			    			   v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			    			   CurrentPage++;
			    			   new Thread(loadContent).start();
			    		   }
			    	   }
			        }
			}

			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
        	
        });
		
		// Bundle.getInt yields 0 for a missing key and getString yields null; these values feed
		// every Content.List call.
		zid=this.getIntent().getExtras().getInt("ZID");
		ActionID=this.getIntent().getExtras().getInt("ActionID");
		SourceID=this.getIntent().getExtras().getString("SourceID");
		ActionParam=this.getIntent().getExtras().getString("ActionParam");
		
		// Highlights the row chosen by keyboard or trackball selection and gives the previous row
		// back its stripe colour, using the same parity rule as the adapters (odd is listcolor1,
		// even is listcolor2).
		listView.setOnItemSelectedListener(new OnItemSelectedListener() { 
			int OrgColor=0;
			View OrgView=null;
	        @Override 
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        { 
	        	if(OrgView!=null)
	        		OrgView.setBackgroundColor(OrgColor);
	        	if (position%2==1)
	        		OrgColor=getResources().getColor(R.color.listcolor1);
				else
					OrgColor=getResources().getColor(R.color.listcolor2);
	        	OrgView=view;
	        	view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
	        } 
	        @Override 
	        public void onNothingSelected(AdapterView<?> parent) 
	        { 
	        	if(OrgView!=null)
	        		OrgView.setBackgroundColor(OrgColor);
	        } 
	    }); 		

		// The placeholder row shows until the first page arrives from the worker thread.
		setLoadingHint();
		new Thread(loadContent).start();
	}
	
	/**
	 * Replaces the list's adapter with a single-row SimpleAdapter that maps the "text" key to
	 * loadingtext. The next page-1 load installs a fresh item adapter in its place.
	 */
	private void setLoadingHint(){
		ArrayList<HashMap<String, String>> mylist =new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", "正在加载..."); 
		mylist.add(map);
		SimpleAdapter adapterloading= new SimpleAdapter(this,  
			      mylist,                                              
			      R.layout.listloadingitem,  
			      new String[] {"text"},   
			      new int[] {R.id.loadingtext}); 
		listView.setAdapter(adapterloading);		
	}
	
	/**
	 * Runs on a new Thread each time it is started, and the same instance serves every trigger. It
	 * reads the shared paging fields, calls Content.List off the UI thread and posts all view work
	 * to updateHandler.
	 */
	private Runnable loadContent = new Runnable(){ 
		@Override 
		public void run() { 
			loading=true;
			try
			{
				listInfo=Content.List(CListActivity.this, zid, ActionID, SourceID, ActionParam, CurrentPage);
				// On a failed status, the action dialog is shown and the list is replaced by one
				// row showing ReturnCode. The load is over, so refresh and paging work again.
				if(listInfo.Status.Status==false){
					loading=false;
					final StatusInfo status=listInfo.Status;
					final String returnCode=listInfo.Status.ReturnCode;
					updateHandler.post(new Runnable(){
						public void run() {
							GetActionDialog(CListActivity.this,status);
							ArrayList<HashMap<String, String>> mylist =new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("text", returnCode); 
							mylist.add(map);
							SimpleAdapter adapterloading= new SimpleAdapter(CListActivity.this,  
								      mylist,                                              
								      R.layout.listresultitem,  
								      new String[] {"text"},   
								      new int[] {R.id.loadingtext}); 
							listView.setAdapter(adapterloading);
						}});
					return;
				}
				updateHandler.post(new Runnable(){
					public void run() {
						setTitle(listInfo.Title);
					}});
				
				// Set on the worker thread before the UI block runs, so that block sees the
				// server's page numbers. Example: the client asks for page 3 and TotalPages is 3,
				// so no "more" row is added.
				TotalPage=listInfo.CurrentPageInfo.TotalPages;
				CurrentPage=listInfo.CurrentPageInfo.CurrentPage;
				updateHandler.post(new Runnable(){
					public void run() {
						// On append, the old trailing "more" row is removed first so the new rows
						// follow the real items, and a new "more" row is added after them if
						// needed.
						if(_ClearLB==true){
							citems.clear();
							litems.clear();
						}else{
							//删除最后一条
							
							if(citems.size()>0 && (citems.get(citems.size()-1) instanceof MoreCItem))
								citems.remove(citems.size()-1);
							if(litems.size()>0 && (litems.get(litems.size()-1) instanceof MoreLItem))
								litems.remove(litems.size()-1);	
						}
						// Only one kind is shown per page: when CItems is non-empty, LItems is
						// ignored. When both are empty, no adapter is set and the list keeps what
						// it showed.
						if(listInfo.CItems.size()>0){
							for(CItem c:listInfo.CItems){
					        	 citems.add(c);   
					        }
							// Example: TotalPages 5 on CurrentPage 2 adds the "more" row, while
							// page 5 of 5 adds none.
							if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
								citems.add(new MoreCItem("查看更多"));
							}
							// Later pages reuse the installed adapter by pointing it at the same
							// list and refreshing it, and a failed cast is swallowed. Page 1
							// creates a new adapter over citems.
							if(CurrentPage>1){
								//已经初始化过了
								try {
									CItemAdapter adp=(CItemAdapter)listView.getAdapter();
									adp.mData=citems;
									adp.notifyDataSetChanged();
								} catch (Exception ex) {
								}
							}else{
								listView.setAdapter(new CItemAdapter(CListActivity.this));
							}
						}else if(listInfo.LItems.size()>0){
							for(LItem l:listInfo.LItems){
								litems.add(l);
					        }
							if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
								litems.add(new MoreLItem("查看更多"));
							}
							if(CurrentPage>1){
								//已经初始化过了
								try {
									LItemAdapter adp=(LItemAdapter)listView.getAdapter();
									adp.mData=litems;
									adp.notifyDataSetChanged();
								} catch (Exception ex) {
								}
							}else{
								listView.setAdapter(new LItemAdapter(CListActivity.this));
							}
						}
					    
					    // The back button shows only inside a nested list; the title text is set
					    // in both cases.
					    if(_HasBack==false){
					    	backButton.setVisibility(View.GONE);
					    	titleText.setText(listInfo.Title);
					    }else{
					    	backButton.setVisibility(View.VISIBLE);
					    	titleText.setText(listInfo.Title);
					    }
					    // An empty title hides the whole header bar, and a later title shows it again.
					    if(listInfo.Title.equals(""))//标题为空则隐藏标题栏
					    	CListActivity.this.findViewById(R.id.listHeader).setVisibility(View.GONE);
					    else
					    	CListActivity.this.findViewById(R.id.listHeader).setVisibility(View.VISIBLE);
					    
					    if(listInfo.Comment.equals(""))
					    	findViewById(R.id.catacomment).setVisibility(View.GONE);
					    else{
					    	findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
					    	((TextView)findViewById(R.id.catacomment)).setText(listInfo.Comment);
					    }
					    // Reloads the parent list from page 1 with BackParam. An empty BackParam
					    // means the top level, so the nested flag is cleared and the button
					    // hidden; loading is reset so the reload is not blocked.
					    backButton.setOnClickListener(new OnClickListener(){

							public void onClick(View v) {
								_ClearLB=true;
								CurrentPage=1;
								ActionParam=listInfo.BackParam;
								if(listInfo.BackParam.equals("")){
									_HasBack=false;
									backButton.setVisibility(View.GONE);
								}
								loading=false;
								setLoadingHint();
								new Thread(loadContent).start();
							}});
					    
					    //对actionitems进行处理
					    actionitemslayout.removeAllViews();
					    if(listInfo.ActionItems!=null && listInfo.ActionItems.size()>0){
					    	findViewById(R.id.footerList).setVisibility(View.VISIBLE);
					    	for(int i=0;i<listInfo.ActionItems.size();i++){
					    		ImgTxtButton b= new ImgTxtButton(CListActivity.this);
					    		b.setMinimumHeight(32);
					    		// The icon resource is picked from the action's ZID, ActionID and
					    		// name.
					    		b.setImgByResource(ActionICON.GetICONRes(listInfo.ActionItems.get(i).ZID,listInfo.ActionItems.get(i).ActionID, listInfo.ActionItems.get(i).ActionName));
					    		b.setText(listInfo.ActionItems.get(i).ActionName);
					    		// A final copy per iteration lets each button's listener open its
					    		// own action.
					    		final ActionItem action=listInfo.ActionItems.get(i);
					    		b.setOnClickListener(new OnClickListener(){
					    			public void onClick(View v) {
					    				ActionHandle.GetOpenIntent(CListActivity.this, action); 
					    		}});
					    		actionitemslayout.addView(b);
					    	}
					    }
					}
				});
				// Cleared once the UI work is posted; the posted block may still be waiting to
				// run.
				loading=false;
			}catch(Exception e){				
				loading=false;
				updateHandler.post(new Runnable(){
					public void run() { 
				    try{
						final AlertDialog.Builder builder = new AlertDialog.Builder(CListActivity.this); 
						builder.setIcon(R.drawable.icon32x32)
							 .setTitle("提示") 
							 .setMessage(e.getMessage()) 
							 .setPositiveButton("重试", new DialogInterface.OnClickListener() {    
								  public void onClick(DialogInterface dialog, int which) { 
									new Thread(loadContent).start();
								}})
			             .setNegativeButton("关闭", new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int which) { 
				            	CListActivity.this.finish();
				            }}) 
				            .show();  	
				    }catch(Exception ec){
				    
				    }
				}
				});
	 		}
		} 							
	}; 
	
	/**
	 * Built during activity construction on the main thread, so runnables posted from the worker
	 * run on the UI thread; only post is used on it.
	 */
	Handler updateHandler = new Handler() {
        public void handleMessage (Message msg) {//此方法在ui线程运行   
               super.handleMessage(msg);
        }
	};  
	
	/**
	 * The menu has the status's actions, then Retry unless NoRetry is set, then Close. Example:
	 * two actions with NoRetry false give [a0, a1, Retry, Close].
	 */
	public void GetActionDialog(final Context c,final StatusInfo status){
		 final CharSequence[] items=new CharSequence[status.ActionItems.size()+(status.NoRetry?1:2)];
		 for(int i=0;i<status.ActionItems.size();i++){
			 items[i]=status.ActionItems.get(i).ActionName;
		 }
		 if(status.NoRetry==false)
			 items[items.length-2]="重试";
		 items[items.length-1]="关闭";
		 
		 AlertDialog.Builder builder=new AlertDialog.Builder(c);
	     builder.setTitle("提示:"+status.ReturnCode);
	     builder.setIcon(R.drawable.icon32x32);
	     builder.setItems(items, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which){
        	 // Indices below the action count open that action, the next index retries when Retry
        	 // is present, and the last index only dismisses.
        	 if(which<status.ActionItems.size())
        		 ActionHandle.GetOpenIntent(c, status.ActionItems.get(which));
        	 else if(which==status.ActionItems.size() && status.NoRetry==false){
        		 //重试
        		 new Thread(loadContent).start();
        	 }
        	 else if(which==items.length-1){
        		 //关闭
        	 }
         }
	     });
	     AlertDialog dialog=builder.create();
	     dialog.show();
    }
	
	//供刷新按钮使用
     private boolean ReloadAll(){
	     // Ignored while a load is running. When it proceeds, clear mode is set and the first page
	     // is requested, so the reloaded page replaces the list instead of being appended to it.
	     if(!loading){
		     // Clear mode is needed here because the paging path may have left _ClearLB false.
		     _ClearLB=true;
		     CurrentPage=1;
		     setLoadingHint();
		     new Thread(loadContent).start();
	     }
	     // Always false; the refresh click ignores the result.
	     return false;
     }
	
	 /**
	  * Draws citems. Because mData starts as the citems object itself, additions made by
	  * loadContent show after notifyDataSetChanged.
	  */
	 class CItemAdapter extends BaseAdapter { 
		 int zid=0;
		 private Context context; 
		 private ArrayList<CItem> mData = citems; 
	     private LayoutInflater   mInflater; 
	     private int mResource=R.layout.listitem;
	     
	     CItemAdapter(Context context) { 
		     this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		     this.context=context;
		 } 
		
		 public int getCount() { 
			 return mData.size(); 
		 } 
		
		 public Object getItem(int position) { 
			 return mData.get(position); 
		 } 
		
		 public long getItemId(int position) { 
			 return position; 
		 } 
		
		 public View getView(int position, View convertView, ViewGroup parent) { 
			 return createViewFromResource(position, convertView, parent, mResource); 
		 } 
		
		 /**
		  * Rows are recycled, so bindView has to reset every property it changes on a row, or a
		  * row may keep another item's state.
		  */
		 private View createViewFromResource(int position, View convertView, ViewGroup parent,  int resource) { 
			 View view; 
		     if (convertView == null) { 
		       view = mInflater.inflate(resource, parent, false); 
		     } else { 
		       view = convertView; 
		     } 
		
		     bindView(position, view); 
		
		     return view; 
		 } 
		
		 private void bindView(final int position, final View view) { 
			 final CItem item = mData.get(position); 
		     if (item == null) { 
		       return; 
		     } 
		     // Zebra striping: odd positions use listcolor1 and even positions listcolor2; the
		     // touch listener restores the same colours.
		     if(position%2==1)
			    	view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
		     else
		    	view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
		     
		     // The "more" row is set up only when no load is running; during a load it keeps its
		     // current look, such as the spinner. Its click requests the next page in append mode,
		     // just as the scroll trigger does.
		     if(item instanceof MoreCItem){
		    	 if (loading==false){
			    	 ImageView imgView=(ImageView) view.findViewById(R.id.listicon);
			    	 imgView.setImageResource(R.drawable.transparent);
			    	 
			    	 TextView titleTextView= (TextView) view.findViewById(R.id.title); 
			    	 titleTextView.setVisibility(View.VISIBLE);
			    	 titleTextView.setText(item.Title);
			    	 titleTextView.setMinLines(2);
			    	 
			    	 view.findViewById(R.id.summary).setVisibility(View.GONE);
			    	 // A recycled row may still show another item's button or loading spinner.
			    	 view.findViewById(R.id.actionbtn).setVisibility(View.GONE);
			    	 view.findViewById(R.id.loading).setVisibility(View.GONE);
			    	 
			    	 view.setOnClickListener(new OnClickListener(){
			    		 public void onClick(View v) {
			    			 _ClearLB=false;
			    			 v.findViewById(R.id.title).setVisibility(View.GONE);
			    			 v.findViewById(R.id.summary).setVisibility(View.GONE);
			    			 v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			    			 CurrentPage++;
			    			 new Thread(loadContent).start();
			    		 }});
		    	 }
		     }
		     else{
		    	 view.setClickable(true);
		    	 // Paints the pressed colour on ACTION_DOWN and restores the stripe colour on any
		    	 // later event except ACTION_MOVE. Returning false lets the click still fire.
		    	 view.setOnTouchListener(new OnTouchListener(){
		    		 public boolean onTouch(View v, MotionEvent event) {
		    			 if(event.getAction()==MotionEvent.ACTION_DOWN)
		    				 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
		    			 else if(event.getAction()!=MotionEvent.ACTION_MOVE){
		    				 if(position%2==1)
		    					 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
		    				 else
		    		    		 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
		    			 }
		    			 return false;
		    		 }});
		    	 
		    	 view.setOnClickListener(new OnClickListener(){
		    		 public void onClick(View v){//点击普通项时打开第一个默认Action
		    			 // Opens the first action flagged DefaultAction; a row with no default
		    			 // action does nothing when tapped.
		    			 if(item.ActionItems==null || item.ActionItems.size()<=0)return;
		    			 ActionItem sai=null;
		    			 for(int i=0;i<item.ActionItems.size();i++){
		    				 if(item.ActionItems.get(i).DefaultAction==true){
		    					 sai=item.ActionItems.get(i);
				    			 break;
		    				 }
		    			 }
		    			 if(sai!=null)
		    				 ActionHandle.GetOpenIntent(context, sai);
		    		 }});
		    	 
			     view.findViewById(R.id.loading).setVisibility(View.GONE); 
			     view.findViewById(R.id.listicon).setVisibility(View.VISIBLE); 
			     // An empty IMG shows the bundled icon; otherwise the cached file is used or a
			     // download starts.
			     if(item.IMG.equals(""))
			    	 ((ImageView)view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.listicon));
			     else{
			    	 ImageView imgView=(ImageView) view.findViewById(R.id.listicon);
			    	 setViewImage(context, imgView, item.IMG);
			     }
			     
			     TextView titleTextView= (TextView) view.findViewById(R.id.title); 
		         titleTextView.setVisibility(View.VISIBLE); 
		         titleTextView.setText(item.Title);
		         
		         if(item.Summary==null || item.Summary.equals("")){
		        	 titleTextView.setMinLines(2);
		        	 view.findViewById(R.id.summary).setVisibility(View.GONE); 
		         }else{
			         TextView summaryTextView = (TextView) view.findViewById(R.id.summary);
			         summaryTextView.setText(item.Summary);
			         summaryTextView.setVisibility(View.VISIBLE);
		         }
		         
		         //统计非默认Action的数目，以决定按钮的显示方式
		         int nORACount=0;
				 for(int i=0;i<item.ActionItems.size();i++){
					if(item.ActionItems.get(i).DefaultAction==false)
						nORACount=nORACount+1;
				 }				 
				 Button btnView= (Button) view.findViewById(R.id.actionbtn); 
				 if(nORACount>1 ){
					 btnView.setVisibility(View.VISIBLE);
					 btnView.setOnClickListener(new OnClickListener(){
						 public void onClick(View v){
							ActionHandle.GetActionDialog(context,item.ActionItems);
						 }});
				 }else if((nORACount==1)){
					 for(int i=0;i<item.ActionItems.size();i++){
				    	 if(item.ActionItems.get(i).DefaultAction==false){
							 btnView.setVisibility(View.VISIBLE);
							 btnView.setText(item.ActionItems.get(i).ActionName);
							 final ActionItem a=item.ActionItems.get(i);
							 btnView.setOnClickListener(new OnClickListener(){
								 public void onClick(View v){
									ActionHandle.GetOpenIntent(context,a);	
									// For ActionID 402 the row is also removed from citems and a
									// new adapter redraws the list.
									if(a.ActionID==402){
										citems.remove(item);
										listView.setAdapter(new CItemAdapter(context));	
									}
								 }});			 
							 break;
						 }
				     } 
				 }
				 else
					 btnView.setVisibility(View.GONE);
			     //////End OF BTN
		     } 
		 } 
	} 
	 
	 /**
	  * Placeholder for the "more" row, recognised by instanceof and carrying only its Title.
	  */
	 static class MoreCItem extends CItem{
		 MoreCItem(String text)
		 {
			 Title=text;
		 }
	 }
	
	/**
	 * Draws litems. A tap on an ordinary row opens a nested list from page 1 instead of starting
	 * an action.
	 */
	class LItemAdapter extends BaseAdapter { 
		 private ArrayList<LItem> mData = litems; 
	     private LayoutInflater   mInflater; 
	     private Context context;
	     private int mResource=R.layout.listitem;
	     
	     LItemAdapter(Context context) { 
		     this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		     this.context=context;
		 } 
		
		 public int getCount() { 
			 return mData.size(); 
		 } 
		
		 public Object getItem(int position) { 
			 return mData.get(position); 
		 } 
		
		 public long getItemId(int position) { 
			 return position; 
		 } 
		
		 public View getView(int position, View convertView, ViewGroup parent) { 
			 return createViewFromResource(position, convertView, parent, mResource); 
		 } 
		
		 private View createViewFromResource(int position, View convertView, ViewGroup parent,  int resource) { 
			 View view; 
		     if (convertView == null) { 
		       view = mInflater.inflate(resource, parent, false); 
		     } else { 
		       view = convertView; 
		     } 
		
		     bindView(position, view); 
		
		     return view; 
		 } 
		
		 private void bindView(final int position, final View view) { 
			 final LItem item = mData.get(position); 
		     if (item == null) { 
		       return; 
		     } 
		     if(position%2==1)
			    	view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
		     else
		    	view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
		     
		     // Set before the branch, so the "more" row gets the press highlight as well.
		     view.setOnTouchListener(new OnTouchListener(){
	    		 public boolean onTouch(View v, MotionEvent event) {
	    			 if(event.getAction()==MotionEvent.ACTION_DOWN)
	    				 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
	    			 else if(event.getAction()!=MotionEvent.ACTION_MOVE){
	    				 if(position%2==1)
	    					 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
	    				 else
	    		    		 v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
	    			 }
	    			 return false;
	    		 }});
		    		 
		     // The "more" row shows its text through CataName, the field MoreLItem fills.
		     if(item instanceof MoreLItem){
		    	 if (loading==false){
			    	 TextView titleTextView= (TextView) view.findViewById(R.id.title); 
			    	 titleTextView.setVisibility(View.VISIBLE);
			    	 titleTextView.setText(item.CataName);
			    	 titleTextView.setMinLines(2);
			    	 view.findViewById(R.id.summary).setVisibility(View.GONE);
			    	 view.findViewById(R.id.actionitems).setVisibility(View.GONE);
			    	 
			    	 view.setOnClickListener(new OnClickListener(){
			    		 public void onClick(View v) {
			    			 _ClearLB=false;
			    			 v.findViewById(R.id.title).setVisibility(View.GONE);
			    			 v.findViewById(R.id.summary).setVisibility(View.GONE);
			    			 v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			    			 CurrentPage++;
			    			 new Thread(loadContent).start();
			    		 }});
		    	 }
		     }
		     else{
		    	 view.setClickable(true);
		    	 view.setOnClickListener(new OnClickListener(){
		    		 public void onClick(View v) {
		    			 // Drilling down resets to page 1 in replace mode and marks the list as
		    			 // nested, so back handling becomes active.
		    			 CurrentPage=1;
						 ActionParam=item.ActionParam;
						 _HasBack=true;
						 _ClearLB=true;
						 setLoadingHint();
		    			 new Thread(loadContent).start();
		    		 }});
		    	 
			     view.findViewById(R.id.loading).setVisibility(View.GONE); 
			     if(item.IMG.equals(""))
			    	 ((ImageView)view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.listicon));
			     else{
			    	 ImageView imgView=(ImageView) view.findViewById(R.id.listicon);
			    	 setViewImage(context, imgView, item.IMG);
			     }
			     
			     TextView titleTextView= (TextView) view.findViewById(R.id.title); 
		         titleTextView.setVisibility(View.VISIBLE); 
		         titleTextView.setText(item.CataName);
		         titleTextView.setMinLines(2);
		         //对SummaryText进行处理
		         view.findViewById(R.id.summary).setVisibility(View.GONE); 
		         
			     Button btnView= (Button) view.findViewById(R.id.actionbtn); 
			     // A "more" row hides the button's container, and a recycled view may come from one.
			     view.findViewById(R.id.actionitems).setVisibility(View.VISIBLE);
				 // Unlike CItem rows, DefaultAction is not considered here: more than one action
				 // gives a ">>" chooser, one action gives a button with its name, none hides the
				 // button.
				 if(item.ActionItems.size()>1){
					 btnView.setVisibility(View.VISIBLE);
					 btnView.setText(">>");
					 btnView.setOnClickListener(new OnClickListener(){
						 public void onClick(View v){
							ActionHandle.GetActionDialog(context,item.ActionItems);
						 }});
				 }else if((item.ActionItems.size()==1)){
					 btnView.setVisibility(View.VISIBLE);
					 btnView.setText(item.ActionItems.get(0).ActionName);
					 btnView.setOnClickListener(new OnClickListener(){
						 public void onClick(View v){
							ActionHandle.GetOpenIntent(context,item.ActionItems.get(0));	
							if(item.ActionItems.get(0).ActionID==402){
								litems.remove(item);
								listView.setAdapter(new LItemAdapter(context));	
							}
						 }});
				 }
				 else
					 btnView.setVisibility(View.GONE);
		     } 
		 } 
	}
	
	/**
	 * Placeholder for the "more" row in category lists, carrying only its CataName.
	 */
	static class MoreLItem extends LItem{
		 MoreLItem(String text)
		 {
			 CataName=text;
		 }
	}
	
	/**
	 * Inside a nested list, Back does what the back button does and consumes the key by returning
	 * true. At the top level the default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && _HasBack) {  
        	_ClearLB=true;
        	CurrentPage=1;
        	ActionParam=listInfo.BackParam;
        	if(listInfo.BackParam.equals("")){
				_HasBack=false;
				backButton.setVisibility(View.GONE);
			}
        	loading=false;
        	setLoadingHint();
			new Thread(loadContent).start();
        	return true;
        } else{
        	return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * The cache file name is a fixed prefix plus the MD5 hex of the URL plus ".png", in the app's
	 * private files directory. A cache hit is decoded on the calling thread; a miss starts an
	 * ImageDownloadTask. Exceptions are swallowed and leave the view unchanged.
	 */
	public static void setViewImage(Context c,ImageView v, String url) {
	    try {
	    	String filename="ZHUI_ICONCACHE_"+Func.EncodeMD5Hex(url)+".png";
	    	if(c.getFileStreamPath(filename).exists())    {    		
	    		FileInputStream fis=c.openFileInput(filename);
	    		Bitmap bm=BitmapFactory.decodeFile(c.getFileStreamPath(filename).getAbsolutePath());
	    		fis.close();
	    		v.setImageBitmap(bm);	    		
	    	}else
	    		new ImageDownloadTask().execute(url, v, c);
	    } catch (Exception e) {
	    }
	}

	//多线程下载图片：
	private static class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
	    /**
	     * Stored in doInBackground so onPostExecute knows which view to fill.
	     */
	    private ImageView imageView = null;
	
	    @Override
	    protected Bitmap doInBackground(Object... params) {      //params: url, imageView, context
	        Bitmap bm = null;
	        imageView = (ImageView) params[1];
	        Context c=(Context) params[2];
	        
	        try {
	        	String filename="ZHUI_ICONCACHE_"+Func.EncodeMD5Hex((String)params[0])+".png";
	        	if(c.getFileStreamPath(filename).exists())    {    		
		    		FileInputStream fis=c.openFileInput(filename);
		    		bm=BitmapFactory.decodeFile(c.getFileStreamPath(filename).getAbsolutePath());
		    		fis.close();
		    	}else{
		    		URL aURL = new URL((String)params[0]); 
		    		InputStream is = aURL.openStream();
		    		bm = BitmapFactory.decodeStream(is);
		    		is.close();
		    		// Data that is no picture is not cached, so a later bind downloads it again.
		    		if(bm!=null){
			    		// MODE_PRIVATE overwrites any existing file of that name; PNG is lossless,
			    		// so the quality value of 90 has no effect.
			    		FileOutputStream fos=c.openFileOutput(filename,Context.MODE_PRIVATE);
			    		bm.compress(Bitmap.CompressFormat.PNG, 90, fos);//把位图文件按PNG格式保存到手机中
			    		fos.close();
		    		}
		    	}
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception ex){
	        	ex.printStackTrace();
	        }
	        // Any failure is only printed and returns null, and onPostExecute passes null on as it
	        // is.
	        return bm;
	    }
	
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {//bitmap can be null
	        imageView.setImageBitmap(bitmap);
	    }
	}
}
