/*
 * Builds a form screen from a server description and submits what the user enters. onCreate starts
 * the loadContent Runnable on a worker thread, which calls Action.Show; on success it posts to
 * updateHandler, and the UI thread renders each field through createView, links dependent spinners
 * and adds one button per server action. Every rendered field is recorded in the shared items
 * list. Clear, submit, linked-list refresh and onSaveInstanceState all walk that list. Photo and
 * file pickers report back through onActivityResult, which sets mImageCaptureUri or mFileUri. A
 * submit reads those values, builds a query string plus optional FormFile attachments and passes
 * them to ActionHandle.GetOpenIntent.
 */
package com.evnozo.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnozo.client.api.Action;
import com.evnozo.client.api.Content;
import com.evnozo.client.api.FormFile;
import com.evnozo.client.api.Model;
import com.evnozo.client.api.Model.ApiFormShow;
import com.evnozo.client.api.Model.ApiSelectItem;
import com.evnozo.client.api.Model.ApiSelectLists;
import com.evnozo.client.api.Model.StatusInfo;
import com.evnozo.client.api.URLParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionActivity extends Activity {

	/**
	 * Read once from the intent extras in onCreate. zid, ActionID, SourceID and ActionParam are
	 * passed unchanged to every Action.Show and Action.Catalog call.
	 */
	int zid;
	String SourceID;
	int ActionID;
	String ActionParam;
	/**
	 * Shown in onCreate and dismissed by loadContent on both its success and its failure path.
	 */
	ProgressDialog progressDialog;
	/**
	 * The server's form description. It is assigned on the worker thread before the UI-thread post
	 * reads it, so the post always sees the finished response.
	 */
	Model.ApiFormShowList lists;
	LinearLayout layout;
	/**
	 * Kept so that createView, which runs later from a posted Runnable, can restore field values
	 * keyed by field ID.
	 */
	Bundle savedInstanceState;
	/**
	 * One ParamItem per rendered field, in render order. Clear, submit validation, linked lists,
	 * findItem and state saving all depend on this order and content.
	 */
	ArrayList<ParamItem> items = new ArrayList<ParamItem>();
	/**
	 * File Uri of the JPEG copy in app-private storage. onActivityResult sets it after a photo is
	 * taken or picked, and the cancel button resets it to null. A non-null value makes submit
	 * attach an image.
	 */
	Uri mImageCaptureUri = null;
	/**
	 * These buttons are created only by a FILE field with InputType 1. A later field of that kind
	 * replaces the references, so the handlers and onActivityResult act on the last one created.
	 */
	Button camerabtn = null;
	Button picselbtn = null;
	Button cameracancelbtn = null;
	
	Button fileselbtn = null; //文件路径
	Button filecancelbtn = null;
	/**
	 * Set by the PICK_FROM_FILE result and cleared by the cancel-file button. A non-null value
	 * makes submit read that file and attach it.
	 */
	Uri mFileUri = null;
	
	Button otherSelBtn = null;
	/**
	 * A 50x50 preview of the chosen photo, hidden until a photo is set.
	 */
	ImageView imgpre = null;
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them to know
	 * which picker answered.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_IMGFILE = 2;
	private static final int PICK_FROM_FILE = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			// The static login data is filled once per process, only while ZIDInfos is null. Any
			// exception is swallowed, so the form still loads without it.
			if (URLParam.ZIDInfos==null)
			{
				URLParam.ZIDInfos = Content.ZIDList(this, 0).ZIDInfos;
				URLParam.LoginStr = this.getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
			}
		}catch(Exception ex)
		{}
		// Stored before loadContent can run, because createView reads it for restores.
		this.savedInstanceState = savedInstanceState;
		this.setContentView(R.layout.action);
		
		// getExtras() must be non-null, so the launching intent has to carry extras. A missing int
		// extra reads as 0 and a missing string extra as null.
		zid = getIntent().getExtras().getInt("ZID");
		SourceID = getIntent().getExtras().getString("SourceID");
		ActionID = getIntent().getExtras().getInt("ActionID");
		ActionParam = getIntent().getExtras().getString("ActionParam");
		layout = (LinearLayout)this.findViewById(R.id.actionll);
		
		((ImgTxtButton)findViewById(R.id.backhome)).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing main activity and drops the
				// activities stacked above it.
				Intent intent = new Intent(ActionActivity.this,main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
			}});
		
		ImgTxtButton clearbtn = (ImgTxtButton)this.findViewById(R.id.refreshbtn);
		clearbtn.setImgByResource(R.drawable.button_icon_clear);
		clearbtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActionActivity.this);

		        alertDialogBuilder.setIcon(R.drawable.icon32x32)
		        .setTitle("确认")
		        .setMessage("您确认要清空数据吗")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		            	// Only text inputs are emptied. Spinner choices and a chosen photo or file
		            	// are kept.
		            	for(ParamItem item : items)
						{
							if (item.view instanceof EditText)
							{								
								((EditText)item.view).setText("");
							}
						}
		            	
		            }
		        })
		        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		            }
		        });
		        
		        // 创建并显示对话框
		        alertDialogBuilder.show();
				
			}});
		
		// An indeterminate dialog that blocks the screen while the network call runs.
		progressDialog = ProgressDialog.show(this, "",
                "正在请求服务器，请稍后……", true);
		
		// The blocking server call runs off the UI thread. Its results come back through
		// updateHandler.
		new Thread(loadContent).start();
	}
	
	private Runnable loadContent = new Runnable() {
        public void run() {
        	// Each run must be on a fresh Thread, because Looper.prepare throws if the thread
        	// already has a looper. Both retry paths start a new Thread for this reason.
        	// The looper is quit at the end, so this worker thread ends.
        	Looper.prepare();
			try
			{
				
				// A blocking request. A thrown exception goes to the catch below, which offers
				// Retry or Close.
				lists = Action.Show(ActionActivity.this, zid, ActionID, SourceID, ActionParam); 
				progressDialog.dismiss();
				
				// A false Status means the server answered with an error. The error dialog lists
				// the server's own actions plus Retry and Close, and the form is not built.
				if (!lists.Status.Status) //出错
				{
					final Model.StatusInfo status = lists.Status;
	            	updateHandler.post( new Runnable() {
			            public void run() {
			            	GetActionDialog(ActionActivity.this,status);
			            }
			        });	            	
					return;
				}				
			}catch(final Exception ex)
			{
				// The progress dialog is dismissed before the error dialog is posted. Otherwise it
				// would cover the error dialog.
				progressDialog.dismiss();
            	updateHandler.post( new Runnable() {
		            public void run() {
		            	
		        		new AlertDialog.Builder(ActionActivity.this)
		        		.setIcon(R.drawable.icon32x32)
		        		.setTitle("提示")
		        		.setMessage(ex.getMessage())
		        		.setPositiveButton("重试", 
		        				new DialogInterface.OnClickListener() {   
		        					@Override   
		        					public void onClick(DialogInterface dialog, int which) {   		        

		        						// Retry starts loadContent on a new Thread, as the note
		        						// above requires. The progress dialog is not shown again.
		        						new Thread(loadContent).start();		                      
		        					}   
		        				})
		                .setNegativeButton("关闭", 
		                		new DialogInterface.OnClickListener() {   
		                			@Override   
		                			public void onClick(DialogInterface dialog, int which) {   
		                				// Close ends this activity and returns to the previous
		                				// screen.
		                				ActionActivity.this.finish();		               
		                			}   
		                		}).show();	
												            	
		            }
		        });
            	return;				
			}
        	// View creation has to run on the UI thread, so the whole form build is posted to
        	// updateHandler.
        	updateHandler.post( new Runnable() {
	            public void run() {
	            	int count = lists.ApiFormShows.size();
	        		for(int index=0;index<count;index++)
	        		{
	        			try
	        			{
	        				// A field that createView rejects or fails on is skipped without a
	        				// view. The loop index still advances, so each ParamItem.ItemIndex
	        				// stays equal to the field's position in ApiFormShows.
	        				createView(layout,lists.ApiFormShows.get(index),index);
	        			}catch(Exception ex)
	        			{
	        				continue;
	        			}
	        		}
	        		
	        		// This must come after every createView call, because findItem only searches
	        		// fields already added to items.
	        		createAttachAction();
	        		
	        		
	        		String title = lists.Title;
	        		ActionActivity.this.setTitle(title);
	        		
	        		TextView txt = (TextView)ActionActivity.this.findViewById(R.id.catatitle);
	        		txt.setText(title);
	        		
	        		// Title and Comment must be non-null. An empty title hides the header row, and
	        		// an empty comment hides the comment view.
	        		if (lists.Title.equals(""))
	        		{
	        			findViewById(R.id.listHeader).setVisibility(View.GONE);
	        		}
	        		if (lists.Comment.equals(""))
	        		{
	        			findViewById(R.id.catacomment).setVisibility(View.GONE);	        			
	        		}
	        		else
	        		{
	        			findViewById(R.id.catacomment).setVisibility(View.VISIBLE);	        			
	        			txt = (TextView)ActionActivity.this.findViewById(R.id.catacomment);
	        			txt.setText(lists.Comment);
	        		}	        		
	        		// One submit button per server action, added below the fields. Each button
	        		// captures its own ActionItem.
	        		for(int i=0;i<lists.ActionItems.size();i++)
					{
	        			Button btn = new Button(ActionActivity.this);
	        			btn.setText(lists.ActionItems.get(i).ActionName);
	        			final Model.ActionItem action = lists.ActionItems.get(i);
	        			// The same list that ItemIndex was taken from.
	        			// itemlists.get(item.ItemIndex) is therefore the ApiFormShow behind each
	        			// view.
	        			final ArrayList<ApiFormShow> itemlists = lists.ApiFormShows;
	        			btn.setOnClickListener(new Button.OnClickListener() {  

	        				public void onClick(View v) { 
	        					// Accumulates "&ID=value" pairs with a leading "&". For example, a
	        					// text field "a" holding "x y" and a spinner "b" whose SelectValue
	        					// is 3 give "&a=x+y&b=3". Text values are URL-encoded as UTF-8;
	        					// spinner values are appended as they are.
	        					String str = "";
	        					// The multipart field name for an attachment. It stays "FileParam"
	        					// unless the form has a FILE field, and if there are several, the
	        					// last one's ID wins.
	        					String fileParamName = "FileParam";
	        					for(ParamItem item : items)
	        					{	      
	        						if (item.view instanceof EditText)
	        						{
	        							// Checks run in this order: empty, maximum length, regex.
	        							// The first failure shows a toast and aborts the whole
	        							// submit, so no request is made.
	        							if (!itemlists.get(item.ItemIndex).TextAllowEmpty && ((EditText)item.view).getText().toString().equals(""))
	        							{
	        								Toast.makeText(v.getContext(), itemlists.get(item.ItemIndex).Description + "不能为空", Toast.LENGTH_LONG).show();
	        								return;
	        							}
	        							// A TextMaxLength of 0 or less means no limit. With a
	        							// limit of 10, an 11-character entry is rejected.
	        							if (itemlists.get(item.ItemIndex).TextMaxLength>0 && ((EditText)item.view).getText().length()>itemlists.get(item.ItemIndex).TextMaxLength)
	        							{
	        								Toast.makeText(v.getContext(), itemlists.get(item.ItemIndex).Description + "超过了"+ itemlists.get(item.ItemIndex).TextMaxLength +"限制字数", Toast.LENGTH_LONG).show();
	        								return;
	        							}
	        							// An empty TextReg skips the check. matches() requires the
	        							// whole text to match, so a pattern "\d+" rejects "12a".
	        							// An empty field that is allowed to be empty is still
	        							// tested against the pattern.
	        							if (!itemlists.get(item.ItemIndex).TextReg.equals(""))
	        							{
		        							Pattern pt = Pattern.compile(itemlists.get(item.ItemIndex).TextReg);
		                					Matcher m = pt.matcher(((EditText)item.view).getText());
		                					if (!m.matches())
		                					{
		                						Toast.makeText(v.getContext(), itemlists.get(item.ItemIndex).TextRegHint, Toast.LENGTH_LONG).show();
		                						return;
		                					}
	        							}

	        							if (!itemlists.get(item.ItemIndex).TextAllowEmpty && ((EditText)item.view).getText().toString().equals(""))
	        							{
	        								Toast.makeText(v.getContext(), itemlists.get(item.ItemIndex).Description + "不能为空", Toast.LENGTH_LONG).show();
	        								return;
	        							}
	        							try {
	        								str += "&" + itemlists.get(item.ItemIndex).ID + "=";
	        								str += URLEncoder.encode(((EditText)item.view).getText().toString(), "UTF-8");
	        							} catch (UnsupportedEncodingException e) {
	        								e.printStackTrace();
	        							}
	        						}
	        						else if (item.view instanceof Spinner)
	        						{
	        							str += "&" + itemlists.get(item.ItemIndex).ID + "=";
	        							// The selected position indexes item.list. That list is
	        							// kept in the same order as the spinner's adapter,
	        							// including after a linked-list refresh.
	        							str += item.list.get(((Spinner)item.view).getSelectedItemPosition()).SelectValue;
	        						}
	        						else if (item.view == null) //文件类型
	        						{
	        							// FILE fields have a null view and add no pair to str.
	        							// They only supply the attachment's field name.
	        							fileParamName = itemlists.get(item.ItemIndex).ID;
	        						}
	        					}

	        					FormFile file = null;
	        					FormFile[] files = null;
	        					// The private JPEG is decoded again and re-encoded at quality 70
	        					// for upload. If decoding yields null or throws, file stays null
	        					// and the submit goes ahead without an image.
	        					if (mImageCaptureUri!=null)
	        					{
	        						Bitmap bmp = null;
        							try {
										bmp = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
										
									} catch (Exception e) {	
										e.printStackTrace();
									}
	        						
	        						if(bmp!=null)
	        						{
			        					ByteArrayOutputStream baos = new ByteArrayOutputStream();   		
			        					bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos); 
			        					
			        					try {
											baos.flush();
											byte[] result = baos.toByteArray();
											baos.close();
											
											// The photo is always uploaded under this fixed file
											// name with type image/jpeg.
											file = new FormFile("zhuiclientimage.jpg", result, fileParamName, "image/jpeg");
											
										} catch (Exception e) {											
											e.printStackTrace();
										}
	        						}			        					
	        					}
	        						        					
	        					// This runs after the photo branch. If both a photo and a file are
	        					// chosen, the file replaces the photo, because only one FormFile
	        					// is sent.
	        					if (mFileUri!=null)
	        					{
	        						try {
	        		            		File myFile = new File(mFileUri.getPath());   	    
	        		            		
										FileInputStream f = new FileInputStream(myFile);   

										 byte[] buffer      = new byte[1024];   
										 int    len;   
										 ByteArrayOutputStream bos = new ByteArrayOutputStream();   
										 // Copies the file in 1024-byte chunks until read returns
										 // 0 or less, so the whole file is held in memory.
										 while ((len = f.read(buffer)) > 0)   
										 {   
										   bos.write(buffer, 0, len);   
										 }   

										 f.close();   
										 file = new FormFile(myFile.getName(), bos.toByteArray(), fileParamName, "application/octet-stream");  	        		    			
	        						} catch (Exception e) {
										// The chosen file is not sent without it: the submit stops.
										Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
										return;
									} 
	        						
	        					}

	        					
	        					try {
									// files stays null when there is no attachment, so the handler
									// receives either null or a one-element array.
									files = file == null ? null : new FormFile[] { file };
								} catch (Exception e) {									
									e.printStackTrace();
								}
	        					
	        					// Hands the chosen action, the query string and the optional
	        					// attachments to ActionHandle, which decides what to open or send.
	        					ActionHandle.GetOpenIntent(ActionActivity.this, action, str, files);
	        				}

	        				});
	        			layout.addView(btn,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					}
	        		
		        }
		    });
        	Looper.myLooper().quit();
        }
    };
    
    /**
     * Builds a list dialog laid out as the server's actions, then Retry unless NoRetry is set,
     * then Close. For example, 2 actions with NoRetry false give 4 entries: 0 and 1 are actions, 2
     * is Retry and 3 is Close. With NoRetry true there are 3 entries and index 2 is Close. The
     * local items array shadows the field of the same name.
     */
    public void GetActionDialog(Context context,StatusInfo status)
	{		
		int iCount = status.ActionItems.size() + 1;
		if (!status.NoRetry)
			iCount = iCount + 1;
		final CharSequence[] items = new CharSequence[iCount];
		for(int i=0;i< status.ActionItems.size();i++)
		{
			items[i] = status.ActionItems.get(i).ActionName;
		}
		if (!status.NoRetry)
			items[items.length-2] = "重试";
		items[items.length -1] = "关闭";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title shows the server's ReturnCode after a fixed prefix.
		builder.setTitle("提示:" + status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// An index below the action count maps straight to the server action at that
		    	// position.
		    	if (item<status.ActionItems.size())
		    		ActionHandle.GetOpenIntent(context, status.ActionItems.get(item));		    	
		    	else if (item==status.ActionItems.size() && !status.NoRetry)
		    	{
		    		// Retry reruns the load on a new thread. The index test needs !NoRetry,
		    		// because without Retry that same index is Close.
		    		new Thread(ActionActivity.this.loadContent).start();
		    	}
		    	else if (item==(items.length-1))
		    	{
		    		
		    	}
		    	// Close only lets the list dialog dismiss itself. The activity stays open with no
		    	// form.
		    	return; 
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Adds a label and an input to layout for one field and registers a ParamItem in render order.
     * Any Type outside the handled set throws, and loadContent's loop skips that field. For text
     * fields, a value restored from savedInstanceState replaces DefaultValue.
     */
    private void createView(LinearLayout layout,ApiFormShow show,int index) throws Exception
    {
    	if (show.Type.equals("TEXTBOX"))
    	{
    		TextView txt = new TextView(this);
    		txt.setTextSize(18);
    		txt.setText(show.Description);
    		    		
    		layout.addView(txt,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		EditText edit = new EditText(this);   
    		items.add(new ParamItem(show, edit, index));
    		edit.setHint(show.Hint);
    		edit.setMaxLines(1);
    		
    		if (show.InputType==1)
    		{
    			otherSelBtn = new Button(this);
    			otherSelBtn.setText("选择联系人");
    			otherSelBtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {  
    	            	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);		    	
		            	intent.setType("image/*");
		            	
		            	Intent wrapperIntent = Intent.createChooser(intent, null);

		                startActivityForResult(wrapperIntent, PICK_FROM_IMGFILE);
    	            }});
    		}
    		else if (show.InputType==2)
    		{
    			
    		}
    		else if (show.InputType==3)
    		{
    			
    		}
    		
    		layout.addView(edit,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		// DefaultValue must be non-null. An empty string leaves only the hint visible.
    		if (!show.DefaultValue.equals(""))
    		{
    			edit.setText(show.DefaultValue);
    		}
    		// After recreation, the text saved under this field's ID in onSaveInstanceState is put
    		// back and overrides the default.
    		if (savedInstanceState!=null)
    		{
    			edit.setText(savedInstanceState.getString(show.ID));
    		}
    	}
    	else if (show.Type.equals("PASSWORD"))
    	{
    		TextView txt = new TextView(this);
    		txt.setText(show.Description);
    		txt.setTextSize(18);
    		layout.addView(txt,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		EditText edit = new EditText(this);        		
    		items.add(new ParamItem(show, edit, index));
    		edit.setHint(show.Hint);
    		edit.setMaxLines(1);
    		// Masks the typed characters. The value is still read and submitted as plain text.
    		edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    		layout.addView(edit,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		if (!show.DefaultValue.equals(""))
    		{
    			edit.setText(show.DefaultValue);
    		}
    		if (savedInstanceState!=null)
    		{
    			edit.setText(savedInstanceState.getString(show.ID));
    		}
    	}
    	else if (show.Type.equals("TEXTAREA"))
    	{
    		TextView txt = new TextView(this);
    		txt.setText(show.Description);
    		txt.setTextSize(18);
    		layout.addView(txt,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		EditText edit = new EditText(this);        		
    		edit.setHint(show.Hint);
    		// Text starts at the top of the box. With at least 3 lines and a layout weight of 1,
    		// the box can take the spare vertical space.
    		edit.setGravity(Gravity.TOP);
    		edit.setMinLines(3);
    		items.add(new ParamItem(show, edit, index));
    		layout.addView(edit,new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f));
    		if (!show.DefaultValue.equals(""))
    		{
    			edit.setText(show.DefaultValue);
    		}
    		if (savedInstanceState!=null)
    		{
    			edit.setText(savedInstanceState.getString(show.ID));
    		}
    	}
    	else if (show.Type.equals("FILE"))
    	{
    		TextView txt = new TextView(this);
    		txt.setText(show.Description);
    		txt.setTextSize(18);
    		layout.addView(txt,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		
    		// Registered with a null view. Submit, clearing and state saving rely on that null to
    		// recognise a FILE field.
    		items.add(new ParamItem(show, null, index));
    		LinearLayout currentLayout = new LinearLayout(this);
    		// InputType 0 gives a file picker, and 1 gives camera or gallery buttons. Any other
    		// value adds an empty row.
    		if (show.InputType==0) //文件
    		{
    			fileselbtn = new Button(this);
    			filecancelbtn = new Button(this);
    			
    			fileselbtn.setText("选择文件");
    			filecancelbtn.setText("取消文件选择");
    			// The cancel button stays hidden until onActivityResult records a chosen file.
    			filecancelbtn.setVisibility(View.GONE);
    			filecancelbtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {
    	            	mFileUri = null;
    	            	
    	            	fileselbtn.setVisibility(View.VISIBLE);
    					filecancelbtn.setVisibility(View.GONE);
    	            }});
    			
    			fileselbtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {      	            	
    	            	// FileListActivity is expected to return the chosen path in the result
    	            	// intent's action string, which is how onActivityResult reads it.
    	            	Intent intent = new Intent(v.getContext(), FileListActivity.class);
    	            	startActivityForResult(intent	, PICK_FROM_FILE);
    	            }});
    			currentLayout.addView(fileselbtn,new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT,
			               ViewGroup.LayoutParams.WRAP_CONTENT,
			               1.0f));  
    			currentLayout.addView(filecancelbtn,new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT,
			               ViewGroup.LayoutParams.WRAP_CONTENT,
			               1.0f));
    		}
    		else if (show.InputType==1) //图片
    		{
    			camerabtn = new Button(this);
    			picselbtn = new Button(this);
    			cameracancelbtn = new Button(this);
    			imgpre = new ImageView(this);
    			
    			camerabtn.setText("拍照上传");
    			picselbtn.setText("选择照片");
    			cameracancelbtn.setText("取消照片");    			
    			cameracancelbtn.setVisibility(View.GONE);
    			imgpre.setVisibility(View.GONE);
    			
    			cameracancelbtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {
    	            	mImageCaptureUri = null;
    	            	camerabtn.setVisibility(View.VISIBLE);
    	            	picselbtn.setVisibility(View.VISIBLE);
    	            	imgpre.setVisibility(View.GONE);
    	            	cameracancelbtn.setVisibility(View.GONE);
    	            }});
    			
    			camerabtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {
    	            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		                // The camera writes to a fixed camera.jpg in external storage. The
		                // PICK_FROM_CAMERA branch rebuilds the same path to read it back.
		                File file = new File(Environment.getExternalStorageDirectory(),"camera.jpg");        
		                Uri    imageUri = Uri.fromFile(file);//获取图片路径
		                
		                // Devices on the hasImageCaptureBug list get the output Uri under the
		                // literal key "output" instead of the MediaStore constant.
		                if (hasImageCaptureBug()) {
		        	        intent.putExtra( "output", imageUri );
		        	    } else {
		        	        intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
		        	    }
		        	    
		                startActivityForResult(intent, PICK_FROM_CAMERA); //采用ForResult打开
    	            }});
    			picselbtn.setOnClickListener(new View.OnClickListener() {    
    	            public void onClick(View v) {    
    	            	
		            	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);		    	
		            	intent.setType("image/*");
		            	
		            	Intent wrapperIntent = Intent.createChooser(intent, null);

		                startActivityForResult(wrapperIntent, PICK_FROM_IMGFILE);
    	            }});
    			// The preview is fixed at 50 by 50 pixels and shares the row's width with the
    			// buttons by weight.
    			currentLayout.addView(imgpre,new LinearLayout.LayoutParams(
                		        50,	
                                50,
                                1.0f));
    			currentLayout.addView(camerabtn,new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT,
			               ViewGroup.LayoutParams.WRAP_CONTENT,
			               1.0f));
    			currentLayout.addView(picselbtn,new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT,
			               ViewGroup.LayoutParams.WRAP_CONTENT,
			               1.0f));
    			currentLayout.addView(cameracancelbtn,new LinearLayout.LayoutParams(
						   ViewGroup.LayoutParams.FILL_PARENT,
			               ViewGroup.LayoutParams.WRAP_CONTENT,
			               1.0f));

    		}
    		
    		
    		layout.addView(currentLayout,new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f)); 
    	}
    	else if (show.Type.equals("SELECT") || show.Type.equals("RADIO") )
    	{
    		TextView txt = new TextView(this);
    		txt.setText(show.Description);
    		txt.setTextSize(18);
    		layout.addView(txt,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		// SELECT and RADIO are both rendered as a spinner, so they are submitted the same way.
    		Spinner spinner = new Spinner(this);   
    		ParamItem item = new ParamItem(show, spinner, index);
    		item.list = new ArrayList<ApiSelectItem>();
    		items.add(item);
    		layout.addView(spinner,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    		
    		int count = show.SItems.size();    		
        	
    		// The preselected entry is the last one whose SelectValue equals DefaultValue,
    		// otherwise position 0. With values "a", "b", "b" and default "b", the position is 2.
    		String selectedValue = show.DefaultValue;
    		int selectedPos = 0;
        	ArrayList<String> sitems = new ArrayList<String>();
        	for(int j=0;j<count;j++)
            {
            	ApiSelectItem sitem = show.SItems.get(j);
            	if (sitem.SelectValue.equals(selectedValue))
            		selectedPos = j;
            	// item.list and sitems grow in the same order, so a spinner position maps straight
            	// to its ApiSelectItem.
            	item.list.add(sitem);
            	sitems.add(sitem.SelectText);
            }
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simplespinner,sitems.toArray(new String[0]));
    		adapter.setDropDownViewResource(R.layout.simplespinner);
    		spinner.setAdapter(adapter);
    		
    		spinner.setSelection(selectedPos);
    		if (savedInstanceState!=null)
    		{
    			// The saved position replaces the default. A field missing from the bundle reads
    			// as 0.
    			spinner.setSelection(savedInstanceState.getInt(show.ID));
    		}
    	}
    	else
    	{
    		throw new RuntimeException("Not supported yet");
    	}
    }
    
    
    /**
     * For each field with an AttachCataID, picking an entry in its spinner fetches a new list for
     * the field with that ID and replaces that field's spinner entries. If AttachCataID names no
     * field, attachItem is null; the listener's try catches the resulting NullPointerException and
     * shows it as a toast.
     */
    private void createAttachAction()
    {
    	for(final ParamItem item : items)
    	{
    		// Only fields that name a linked field get a listener.
    		if (item.show.AttachCataID.equals(""))
    			continue;
    		
    		final ParamItem attachItem = findItem(item.show.AttachCataID);
    		// Only spinner fields react to a choice. A text field that names a linked field is
    		// left without a listener.
    		if (item.view instanceof Spinner)
    		{   			
    			((Spinner)item.view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							final int arg2, long arg3) {
						// The list is fetched on a worker thread; the spinner is refilled on the UI thread.
						new Thread() { public void run() {
						try {
							// A blocking request for the linked field's CatalogID, keyed by the
							// SelectValue just picked in this spinner.
							final ApiSelectLists lists = Action.Catalog(ActionActivity.this, zid, ActionID, attachItem.show.CatalogID, item.list.get(arg2).SelectValue, SourceID, ActionParam);
							
							if (!lists.Status.Status)
							{
								// A failed status shows the server's ReturnCode as a toast and
								// leaves the linked spinner unchanged.
								final String s = lists.Status.ReturnCode;
								updateHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ActionActivity.this, s, Toast.LENGTH_LONG).show();										
									}
								});
							}
							else
							{
								updateHandler.post(new Runnable() { public void run() {
								// A list that arrives after another entry was picked is dropped.
								if (attachItem.view instanceof Spinner && ((Spinner)item.view).getSelectedItemPosition()==arg2) //修改SPINNER列表项目
		    					{
		    						Spinner sp = (Spinner)attachItem.view;
		    						int count= lists.ApiSelectItems.size();
		    						
		    						// attachItem.list is cleared and refilled in the same order as the
		    						// new adapter, so submit-time indexing stays aligned.
		    						attachItem.list.clear();
		    						ArrayList<String> lstitems = new ArrayList<String>();
		    	        			for(int i=0;i<count;i++)
		    	        			{
		    	        				attachItem.list.add(lists.ApiSelectItems.get(i));
		    	        				lstitems.add(lists.ApiSelectItems.get(i).SelectText);
		    	        			}
		    	        			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActionActivity.this, R.layout.simplespinner,lstitems.toArray(new String[0]));
		    	            		adapter.setDropDownViewResource(R.layout.simplespinner);
		    	            		sp.setAdapter(adapter);
		    					}								
								}});
							}
						} catch (final Exception e) {
							updateHandler.post(new Runnable() {
								@Override
								public void run() {
									// Any exception, including a missing linked field, is reported
									// as a toast on the UI thread.
									Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();										
								}
							});							
						}						
						}}.start();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						
					}});
    		}
    	}
    }
    /**
     * A linear search that returns the first field with this ID, or null when none matches.
     */
    private ParamItem findItem(String id)
    {
    	for(ParamItem item : items)
		{
    		if (item.show.ID.equals(id))		    		
    			return item;
		}
    	return null;
    }
    
	/**
	 * Ties a field's description to its input view, which is null for FILE fields. It also holds
	 * the field's index in ApiFormShows and, for spinners, the entry list kept aligned with the
	 * adapter.
	 */
	static class ParamItem
	{
		ApiFormShow show;
		View view;
		int ItemIndex;
		ArrayList<ApiSelectItem> list;
		ParamItem(ApiFormShow show,View view,int ItemIndex)
		{
			this.show = show;
			this.view = view;
			this.ItemIndex = ItemIndex;
		}
	}
	
	/**
	 * Created during construction on the UI thread, so Runnables posted from worker threads run on
	 * the main looper.
	 */
	Handler updateHandler = new Handler();
    
    


	/**
	 * Saves each text field's content and each spinner's position under the field ID. FILE fields,
	 * the chosen photo and the chosen file are not saved. Two fields sharing an ID overwrite each
	 * other's entry.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		for(ParamItem item : items)
		{
			if (item.view instanceof EditText)
			{								
				outState.putString(item.show.ID, ((EditText)item.view).getText().toString());
			}
			else if (item.view instanceof Spinner)
			{
				outState.putInt(item.show.ID, ((Spinner)item.view).getSelectedItemPosition());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {    
            
        }         
        else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {  
            
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers change nothing. The URIs and button states stay as they
        // were.
        if (resultCode == Activity.RESULT_OK)
        {
        	Uri    ImageUri;
        	// Each result gets a new timestamped name in app-private storage, so a new pick does
        	// not overwrite the previous copy.
        	String tempfilename = "ZHUI_T_IMAGE_" + String.valueOf(System.currentTimeMillis()) + ".png";//照片命名
            switch (requestCode) {

                case PICK_FROM_CAMERA:
        	        // The same path the camera button asked the camera to write to.
        	        File file = new File(Environment.getExternalStorageDirectory(),"camera.jpg");        
        		    ImageUri = Uri.fromFile(file);//获取图片路径
        		    try {
        				// Copies the photo into MediaStore and uses the returned content URI. On
        				// FileNotFoundException, or when the insert answers null, the plain file Uri
        				// from the line above is kept.
        				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);
        				if (inserted != null)
        					ImageUri = Uri.parse(inserted);
        			} catch (FileNotFoundException e1) {
        				Toast.makeText(ActionActivity.this, e1.getMessage(), Toast.LENGTH_LONG).show();
        				e1.printStackTrace();
        			} //获取图片路径
        	        if (ImageUri!=null)
        	        {
        	        	// The pick buttons are hidden before decoding. If decoding fails, the
        	        	// cancel button shown below is the way back.
        	        	picselbtn.setVisibility(View.GONE);
            			camerabtn.setVisibility(View.GONE);
		        		try {
		        			// Reads the whole photo, into a buffer of 3500000 bytes that grows when
		        			// needed. Files from 4194304 bytes decode at half size or less: a
		        			// 3000x2000 photo of 5 MB decodes to 1500x1000.
		        			InputStream photo = getContentResolver().openInputStream(Uri.parse(ImageUri.toString()));
		        			byte[] filedata = getBytesFromInputStream(photo,3500000);		        			
		        			photo.close();

		        			BitmapFactory.Options opts = new BitmapFactory.Options();
		        			// Files over 8388608 bytes decode at a third of each side, from
		        			// 4194304 bytes at half, and anything smaller at full size. A
		        			// 9000000-byte photo therefore decodes at one third.
		        			if (filedata.length > 8388608)
		        				opts.inSampleSize = 3;
		        			else if (filedata.length >= 4194304)
		        				opts.inSampleSize=2;
		        			else if (filedata.length < 4194304)
		        				opts.inSampleSize=1;		        			
		        			 
		        			Bitmap uploadbitmap = BitmapFactory.decodeByteArray(filedata, 0, filedata.length, opts);
		        			imgpre.setImageBitmap(uploadbitmap); 
		        			
		        			FileOutputStream fos = openFileOutput(tempfilename,MODE_PRIVATE);
		        			// The decoded bitmap is re-encoded as JPEG at quality 90 into the
		        			// private file, and submit later reads that file.
		        			uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
		        			fos.close();
		        			mImageCaptureUri = Uri.fromFile(getFileStreamPath(tempfilename));
						} catch (Exception e) {
							Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();	
						} 
		        		// The cancel button and preview are shown even when the copy failed, so
		        		// the user can reset the photo state.
		        		cameracancelbtn.setVisibility(View.VISIBLE);
        				imgpre.setVisibility(View.VISIBLE);
        	        }        			
        			break;        		
        		case PICK_FROM_IMGFILE:
        			try {
        		    	ContentResolver resolver = getContentResolver();        			
        		    	// data.getData() must be non-null. The same buffer and inSampleSize
        		    	// rules apply as in the camera branch.
        		    	InputStream picture = resolver.openInputStream(Uri.parse(data.getData().toString()));
        		    	byte[] filedata = getBytesFromInputStream(picture,3500000);		        			
        		    	picture.close();

	        			BitmapFactory.Options opts = new BitmapFactory.Options();
	        			// The same thresholds as the camera branch. A 3000000-byte image decodes
	        			// at full size.
	        			if (filedata.length > 8388608)
	        				opts.inSampleSize = 3;
	        			else if (filedata.length >= 4194304)
	        				opts.inSampleSize=2;
	        			else if (filedata.length < 4194304)
	        				opts.inSampleSize=1;		        			
	        			 
	        			Bitmap uploadbitmap = BitmapFactory.decodeByteArray(filedata, 0, filedata.length, opts);
	        			
	        			// In this branch the buttons switch only after decoding succeeds. The
	        			// outer catch leaves them unchanged on failure.
	        			picselbtn.setVisibility(View.GONE);
            			camerabtn.setVisibility(View.GONE);
            			
	        			imgpre.setImageBitmap(uploadbitmap);
        				imgpre.setVisibility(View.VISIBLE);
        				cameracancelbtn.setVisibility(View.VISIBLE);			       
		        		try {	        			

		        			
		        			FileOutputStream fos = openFileOutput(tempfilename,MODE_PRIVATE);
		        			uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
		        			fos.close();
		        			mImageCaptureUri = Uri.fromFile(getFileStreamPath(tempfilename));
						} catch (Exception e) {
							Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						} 
        		    	
        			} catch (Exception e) {
						Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}


        			break;
        		case PICK_FROM_FILE:
        			try {
        		    	// The path comes back in the result intent's action string. A null action
        		    	// makes new File throw, which the catch reports as a toast.
        		    	String fname = data.getAction();		    		
        	    		File myFile = new File(fname);   
        	    		mFileUri = Uri.fromFile(myFile);
        	    		fileselbtn.setVisibility(View.GONE);
		        	    filecancelbtn.setVisibility(View.VISIBLE);
		        	    // The cancel button shows the chosen file's name and clears the choice
		        	    // when tapped.
		        	    filecancelbtn.setText("已选:"+ myFile.getName() + ",点此取消");
        			} catch (Exception e) {
						Toast.makeText(ActionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
        			break;        			
            }                
        }
	}
	
	/**
	 * Copies the whole stream into a buffer of bufsiz bytes and returns exactly the bytes read.
	 * For example, a 10000-byte stream with bufsiz 3500000 returns 10000 bytes. A stream longer
	 * than bufsiz doubles the buffer as often as needed. The stream is not closed here.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz) 
    	      throws IOException {
    	byte[] bytes = null;
    	byte[] buffer = new byte[4096];
    	// In-memory byte buffer, replaced by one twice as large when it is full
    	ByteBuffer byteBuffer = ByteBuffer.allocate(bufsiz); 
    	int read = 0;
    	int offset = 0;
    	// Reads chunks of up to 4096 bytes until end of stream. offset counts the total bytes
    	// stored.
    	while ((read = is.read(buffer)) != -1) { 
    	   if (byteBuffer.remaining() < read) {
    		   byteBuffer.flip();
    		   // When the next chunk does not fit, flip exposes the bytes written so far, and they
    		   // are copied into a buffer of twice the old capacity plus the chunk. For example, a
    		   // full 3500000-byte buffer and a 4096-byte chunk give 7004096.
    		   byteBuffer = ByteBuffer.allocate(byteBuffer.capacity() * 2 + read).put(byteBuffer);
    	   }
    	   byteBuffer.put(buffer,0,read); 
    	   offset = offset + read; 
    	} 
    	bytes = new byte[offset]; 
    	byteBuffer.flip();
    	// Flipping again exposes exactly offset bytes, which are copied into the result array.
    	byteBuffer.get(bytes,0,offset);
    	return bytes;
	}
	
	/**
	 * 摄像头有关bug
	 */
	public boolean hasImageCaptureBug() {

	    // list of known devices that have the bug
	    ArrayList<String> devices = new ArrayList<String>();
	    devices.add("android-devphone1/dream_devphone/dream");
	    devices.add("generic/sdk/generic");
	    devices.add("vodafone/vfpioneer/sapphire");
	    devices.add("tmobile/kila/dream");
	    devices.add("verizon/voles/sholes");
	    devices.add("google_ion/google_ion/sapphire");

	    // Builds the key as BRAND/PRODUCT/DEVICE and needs an exact match with one of the fixed
	    // entries above, so any other device gets false.
	    return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/"
	            + android.os.Build.DEVICE);
	}

}
