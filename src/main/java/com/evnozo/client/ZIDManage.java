package com.evnozo.client;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evnozo.client.api.Content;
import com.evnozo.client.api.Model;
import com.evnozo.client.api.URLParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Channel management. Every channel is listed, and those in the user's list carry icon_selected.
 * A tap adds the channel after the user's last one, or removes it. After a change the screen
 * returns RESULT_OK, so main reloads its grid.
 */
public class ZIDManage extends ListActivity {
	ArrayList<Model.ZIDInfo> allZIDInfos = new ArrayList<Model.ZIDInfo>();
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("更多频道");
		new Thread(loadContent).start();
	}

	/**
	 * Index of the channel in the user's list, or -1.
	 */
	int IndexOf(int ZID) {
		for (int i = 0; i < URLParam.ZIDInfos.size(); i++)
			if (URLParam.ZIDInfos.get(i).ZID == ZID)
				return i;
		return -1;
	}

	void ShowMessage(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(ZIDManage.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Runs on a worker thread: fetches all channels and the user's list, then shows the rows.
	 */
	Runnable loadContent = new Runnable() {
		public void run() {
			try {
				final ArrayList<Model.ZIDInfo> all = Content.ZIDAllList(ZIDManage.this, 0).ZIDInfos;
				URLParam.ZIDInfos = Content.ZIDList(ZIDManage.this, 0).ZIDInfos;
				final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				for (Model.ZIDInfo info : all) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", IndexOf(info.ZID) >= 0 ? R.drawable.icon_selected : R.drawable.transparent);
					map.put("ItemText", info.ZName);
					rows.add(map);
				}
				mHandler.post(new Runnable() {
					public void run() {
						allZIDInfos = all;
						setListAdapter(new SimpleAdapter(ZIDManage.this, rows, R.layout.listitem,
								new String[] {"ItemImage", "ItemText"}, new int[] {R.id.listicon, R.id.title}));
					}
				});
			} catch (Exception e) {
				ShowMessage(e.getMessage());
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final Model.ZIDInfo info = allZIDInfos.get(position);
		new Thread() {
			public void run() {
				try {
					int count = URLParam.ZIDInfos.size();
					Model.APIStatus result = IndexOf(info.ZID) >= 0 ? Content.ZIDDel(ZIDManage.this, info.ZID)
							: Content.ZIDAdd(ZIDManage.this, info.ZID, 0, count > 0 ? URLParam.ZIDInfos.get(count - 1).ZID : 0);
					ShowMessage(result.Status.ReturnCode);
					if (result.Status.Status) {
						setResult(RESULT_OK);
						loadContent.run();
					}
				} catch (Exception e) {
					ShowMessage(e.getMessage());
				}
			}
		}.start();
	}
}
