package com.evnozo.client;

import com.evnozo.client.api.Model.HtmlPageInfo;
import com.evnozo.client.api.Utility;

/**
 * Web page of action type 10: ContentShowActivity fetching an arbitrary address (SourceID, with
 * "{0}" already replaced by the user name) through Utility.HtmlShow.
 */
public class WebActivity extends ContentShowActivity {
	@Override
	HtmlPageInfo Fetch(int NoOpt) throws Exception {
		return Utility.HtmlShow(this, url, CurrentPage, NoOpt, NavID, Refresh);
	}
}
