/*
 * Lets the user browse directories and returns one chosen file path to the caller. fill() rebuilds
 * the item list for a directory and sets a new ItemAdapter; each row's click handler calls fill()
 * again to move into a child directory or up to the parent, or asks to confirm a file and then
 * finishes with RESULT_OK. Browsing starts at the file system root, and the button jumps to
 * "/sdcard". The item list is shared state: fill() replaces it and the adapter's click handlers
 * read it by position.
 */
package com.evnozo.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileListActivity extends Activity implements AdapterView.OnItemClickListener { 
	ListView listView;
	TextView commentText;
	TextView titleText;
	ImgTxtButton backButton;
	/**
	 * Position 0 holds the listed directory itself and later positions hold its children; the
	 * adapter reads this field as well as its own copy of the reference, which are the same list
	 * after fill().
	 */
	private ArrayList<String> items = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog);
        
        listView=(ListView)findViewById(R.id.catalist);
        titleText=(TextView)findViewById(R.id.catatitle);
        commentText=(TextView)findViewById(R.id.catacomment);
        commentText.setVisibility(TextView.VISIBLE);
        backButton=(ImgTxtButton)findViewById(R.id.backcata);
        backButton.setText("显示SD卡内容");
        backButton.setVisibility(TextView.VISIBLE);
        titleText.setText("当前目录：");
        
        // Jumps straight to "/sdcard" from anywhere in the tree.
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File[] files = new File("/sdcard").listFiles();
				fill("/sdcard",files);
			}
        });
        // 取得根目录下所有内容
        File[] files = new File("/").listFiles();
        
        fill("/",files);
    } 
    
    /**
     * Replaces the list and the adapter on each call, so the view never shows a mix of two
     * directories; fill("/sdcard", [a, b]) gives ["/sdcard", "/sdcard/a", "/sdcard/b"].
     */
    private void fill(String rootPath,File[] files) {
    	commentText.setText(rootPath);
    	items = new ArrayList<String>();
    	// The directory itself goes first so that row 0 can act as the link to its parent.
    	items.add(rootPath);
    	// listFiles() returns null for unreadable directories
    	if (files != null) {
	        // Children keep the order listFiles returns, which File does not guarantee to be
	        // sorted.
	        for(int i = 0 ; i < files.length ;++i) {
	        	items.add(files[i].getPath());
	        } 
    	}
        listView.setAdapter(new ItemAdapter(this, items));
    }
    
    
    
    //单击
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    } 
    
    
    
    /**
     * Renders each path as a row and attaches the click handling that drives navigation and file
     * selection.
     */
    class ItemAdapter extends BaseAdapter { 
		private ArrayList<String> mData; 
		private int mResource;
		private Context context;
		int zid=0;

		private LayoutInflater mInflater; 
		ItemAdapter(Context context, ArrayList<String> data) { 
			mData = data; 
			mResource = R.layout.listitem; 
			this.context=context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		} 
		public int  getCount()  {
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
		 * A recycled row is rebound in full, since it still carries the colours, texts and
		 * listeners of its previous position.
		 */
		private View createViewFromResource(int position, View convertView, ViewGroup parent,int resource) { 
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
			String item = mData.get(position); 
			if (item == null) { return; } 
			
			// Stripes the rows: odd positions use listcolor1 and even ones listcolor2.
			if (position%2==1) {
				view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
			} else {
				view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
			}
			// Down paints the press colour; any action other than move, such as up or cancel,
			// restores the stripe colour. Returning false lets the click listener still receive
			// the tap.
			view.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_DOWN) {
						view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
					} else if (event.getAction()!=MotionEvent.ACTION_MOVE) {
						if (position%2==1) {
							view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
						} else {
							view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
						}
					}
					return false;
				}
			});
			
			TextView fileName = (TextView) view.findViewById(R.id.title); 
			fileName.setVisibility(TextView.VISIBLE);
			// Row 0 is shown as the go-up entry rather than by its own name.
			if (position>0) {
				// isDirectory is false for a path that no longer exists, so such an entry gets the
				// file icon.
				File file = new File(items.get(position));
				if (file.isDirectory()) {
					((ImageView) view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.icon_dir));
				} else {
					((ImageView) view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.icon_file));
				} 
				fileName.setText(file.getName());
			} else {
				((ImageView) view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.icon_dirback));
				fileName.setText("返回上级");
			}
			fileName.setMinLines(2);
			View summary= view.findViewById(R.id.summary);
			summary.setVisibility(TextView.GONE);
			View actionitems= view.findViewById(R.id.actionitems);
			actionitems.setVisibility(TextView.GONE);
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					File[] files = null;
					// The go-up row lists the parent of the shown directory; for "/sdcard" that is
					// "/". At "/" getParent is null and the click does nothing.
					if(position==0) {
						File file = new File(items.get(position));
						if(file.getParent() != null) {
							files = file.getParentFile().listFiles();  
							fill(file.getParent(),files);
						} 
					} else {
						File file = new File(items.get(position));
						if (file.isDirectory()) {
							files = file.listFiles();
							// The absolute path becomes both the label and row 0 of the new
							// listing.
							fill(file.getAbsolutePath(),files);
						} else {
							final String filepath=items.get(position);
							new AlertDialog.Builder(v.getContext())
							.setIcon(R.drawable.icon32x32)
							.setTitle("提示")
							.setMessage("您确认要选择这个文件？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
									// The chosen path is returned as the result intent's action
									// string, so the caller reads it with getAction().
									FileListActivity.this.setResult(RESULT_OK, new Intent().setAction(filepath));
									FileListActivity.this.finish();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener(){
								// Cancel only closes the dialog and leaves the listing as it is.
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					} 
				}
			});
			
		} 
	}

}
