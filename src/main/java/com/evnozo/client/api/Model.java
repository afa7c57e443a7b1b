/*
 * Turns API reply JSON into plain objects, one nested class per reply or item type, each filling
 * its public fields from keys of the same name. Every field is read with opt*, so a missing or
 * mistyped key gives false, 0 or "" instead of throwing. Obj and List supply empty objects and
 * lists in place of absent ones. Reply classes extend APIStatus and call super(o) first, so Status
 * is parsed before their own fields.
 */
package com.evnozo.client.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * 接口返回的数据。字段名即JSON的键名；缺少的字符串读作""，缺少的列表读作空列表，
 * 每个返回都带有Status（StatusInfo）。
 */
public class Model {

	/**
	 * Returns the nested object, or a fresh empty one when the key is missing or is not an object,
	 * so constructors such as StatusInfo never receive null.
	 */
	static JSONObject Obj(JSONObject o, String key) {
		JSONObject v = o.optJSONObject(key);
		return v == null ? new JSONObject() : v;
	}

	/**
	 * Applies reader to each element of the array under key and keeps one entry per array slot. A
	 * missing or non-array key gives an empty list. A slot that is not an object is read from an
	 * empty JSONObject: [{"ZID":3}, 7] yields two ZIDInfos, the second with ZID 0.
	 */
	static <T> ArrayList<T> List(JSONObject o, String key, Function<JSONObject, T> reader) {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray a = o.optJSONArray(key);
		// The null check sits in the loop condition, so an absent array simply runs zero
		// iterations.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject item = a.optJSONObject(i);
			list.add(reader.apply(item == null ? new JSONObject() : item));
		}
		return list;
	}

	public static class StatusInfo {
		public boolean Status;
		public String ReturnCode;
		public boolean NoRetry;
		public ArrayList<ActionItem> ActionItems;

		/**
		 * A missing "Status" key reads as false, which callers such as LoginActivity treat as a
		 * refusal; ReturnCode then reads as "".
		 */
		public StatusInfo(JSONObject o) {
			Status = o.optBoolean("Status");
			ReturnCode = o.optString("ReturnCode");
			NoRetry = o.optBoolean("NoRetry");
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	/**
	 * Base of every reply class. The status always sits under the reply's "Status" key, not at the
	 * top level.
	 */
	public static class APIStatus {
		public StatusInfo Status;

		public APIStatus(JSONObject o) {
			Status = new StatusInfo(Obj(o, "Status"));
		}
	}

	/**
	 * LoginStr is read from the top level of the reply, beside Status; LoginActivity copies it
	 * into URLParam.LoginStr on success.
	 */
	public static class LoginStatusInfo extends APIStatus {
		public String LoginStr;

		public LoginStatusInfo(JSONObject o) {
			super(o);
			LoginStr = o.optString("LoginStr");
		}
	}

	/**
	 * Adds the generated credentials to a login reply; the tests read UserName and PassWord from
	 * it to log in again.
	 */
	public static class AutoRegStatusInfo extends LoginStatusInfo {
		public String UserName;
		public String PassWord;

		public AutoRegStatusInfo(JSONObject o) {
			super(o);
			UserName = o.optString("UserName");
			PassWord = o.optString("PassWord");
		}
	}

	/**
	 * ActionType selects what ActionHandle opens. ActionHandleTest exercises types 100, 102, 14
	 * and 11, and WebActivity serves type 10.
	 */
	public static class ActionItem {
		public int ZID;
		public int ActionID;
		public int ActionType;
		public String ActionName;
		public String SourceID;
		public String ActionParam;
		public boolean DefaultAction;

		public ActionItem(JSONObject o) {
			ZID = o.optInt("ZID");
			ActionID = o.optInt("ActionID");
			ActionType = o.optInt("ActionType");
			ActionName = o.optString("ActionName");
			SourceID = o.optString("SourceID");
			ActionParam = o.optString("ActionParam");
			DefaultAction = o.optBoolean("DefaultAction");
		}
	}

	/**
	 * Channel list reply; ZIDManage stores its ZIDInfos in URLParam.ZIDInfos.
	 */
	public static class ZIDList extends APIStatus {
		public ArrayList<ZIDInfo> ZIDInfos;

		public ZIDList(JSONObject o) {
			super(o);
			ZIDInfos = List(o, "ZIDInfos", ZIDInfo::new);
		}
	}

	/**
	 * ZID is the key that ZIDManage.IndexOf matches against the user's list.
	 */
	public static class ZIDInfo {
		public int ZID;
		public String ZName;
		public String ZIMG;
		public int ImgVer;
		public ArrayList<ActionItem> ActionItems;

		/**
		 * Yields ZID 0, "" for every string and an empty ActionItems list, the same values an
		 * empty JSON object gives.
		 */
		public ZIDInfo() {
			this(new JSONObject());
		}

		public ZIDInfo(JSONObject o) {
			ZID = o.optInt("ZID");
			ZName = o.optString("ZName");
			ZIMG = o.optString("ZIMG");
			ImgVer = o.optInt("ImgVer");
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	public static class PageInfo {
		public int CurrentPage;
		public int TotalPages;

		/**
		 * A reply without "CurrentPageInfo" gives both counts as 0, because ListInfo passes Obj's
		 * empty object here.
		 */
		public PageInfo(JSONObject o) {
			CurrentPage = o.optInt("CurrentPage");
			TotalPages = o.optInt("TotalPages");
		}
	}

	public static class ListInfo extends APIStatus {
		public String Title;
		public String Comment;
		public String BackParam;
		public PageInfo CurrentPageInfo;
		public ArrayList<CItem> CItems;
		public ArrayList<LItem> LItems;
		public ArrayList<ActionItem> ActionItems;

		/**
		 * An empty list built this way has non-null CItems, LItems and ActionItems and a zero
		 * PageInfo.
		 */
		public ListInfo() {
			this(new JSONObject());
		}

		public ListInfo(JSONObject o) {
			super(o);
			Title = o.optString("Title");
			Comment = o.optString("Comment");
			BackParam = o.optString("BackParam");
			CurrentPageInfo = new PageInfo(Obj(o, "CurrentPageInfo"));
			CItems = List(o, "CItems", CItem::new);
			LItems = List(o, "LItems", LItem::new);
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	public static class CItem {
		public String Title;
		public String Summary;
		public String IMG;
		public String AddDate;
		public ArrayList<ActionItem> ActionItems;

		public CItem() {
			this(new JSONObject());
		}

		public CItem(JSONObject o) {
			Title = o.optString("Title");
			Summary = o.optString("Summary");
			IMG = o.optString("IMG");
			AddDate = o.optString("AddDate");
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	public static class LItem {
		public String CataName;
		public String IMG;
		public String ActionParam;
		public ArrayList<ActionItem> ActionItems;

		public LItem() {
			this(new JSONObject());
		}

		public LItem(JSONObject o) {
			CataName = o.optString("CataName");
			IMG = o.optString("IMG");
			ActionParam = o.optString("ActionParam");
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	/**
	 * Page reply that WebActivity.Fetch obtains through Utility.HtmlShow; the page body arrives as
	 * HtmlContentInfos.
	 */
	public static class HtmlPageInfo extends APIStatus {
		public boolean CanRefresh;
		public String URL;
		public String Title;
		public String CorpTitle;
		public String CorpAddDate;
		public String CorpSource;
		public String OrgHTML;
		public ArrayList<HtmlContentInfo> HtmlContentInfos;
		public ArrayList<ActionItem> ActionItems;

		public HtmlPageInfo(JSONObject o) {
			super(o);
			CanRefresh = o.optBoolean("CanRefresh");
			URL = o.optString("URL");
			Title = o.optString("Title");
			CorpTitle = o.optString("CorpTitle");
			CorpAddDate = o.optString("CorpAddDate");
			CorpSource = o.optString("CorpSource");
			OrgHTML = o.optString("OrgHTML");
			HtmlContentInfos = List(o, "HtmlContentInfos", HtmlContentInfo::new);
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	public static class HtmlContentInfo {
		public int TYPE;
		public boolean ISDIV;
		public boolean STRONG;
		public String FORECOLOR;
		public String BGCOLOR;
		public String TXT;
		public String NAVID;
		public String URL;
		public String IMGURL;

		public HtmlContentInfo(JSONObject o) {
			TYPE = o.optInt("TYPE");
			ISDIV = o.optBoolean("ISDIV");
			STRONG = o.optBoolean("STRONG");
			FORECOLOR = o.optString("FORECOLOR");
			BGCOLOR = o.optString("BGCOLOR");
			TXT = o.optString("TXT");
			NAVID = o.optString("NAVID");
			URL = o.optString("URL");
			IMGURL = o.optString("IMGURL");
		}
	}

	public static class ActionResult extends APIStatus {
		public ArrayList<ActionItem> ActionItems;

		public ActionResult(JSONObject o) {
			super(o);
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	public static class ApiFormShowList extends APIStatus {
		public String Title;
		public String Comment;
		public ArrayList<ApiFormShow> ApiFormShows;
		public ArrayList<ActionItem> ActionItems;

		public ApiFormShowList(JSONObject o) {
			super(o);
			Title = o.optString("Title");
			Comment = o.optString("Comment");
			ApiFormShows = List(o, "ApiFormShows", ApiFormShow::new);
			ActionItems = List(o, "ActionItems", ActionItem::new);
		}
	}

	/**
	 * One form field description. An absent TextMaxLength reads as 0 and an absent TextAllowEmpty
	 * as false; SItems is empty when the key is missing.
	 */
	public static class ApiFormShow {
		public String ID;
		public String Type;
		public String Description;
		public String Hint;
		public int InputType;
		public String DefaultValue;
		public boolean TextAllowEmpty;
		public int TextMaxLength;
		public String TextReg;
		public String TextRegHint;
		public String AttachCataID;
		public String CatalogID;
		public ArrayList<ApiSelectItem> SItems;

		public ApiFormShow(JSONObject o) {
			ID = o.optString("ID");
			Type = o.optString("Type");
			Description = o.optString("Description");
			Hint = o.optString("Hint");
			InputType = o.optInt("InputType");
			DefaultValue = o.optString("DefaultValue");
			TextAllowEmpty = o.optBoolean("TextAllowEmpty");
			TextMaxLength = o.optInt("TextMaxLength");
			TextReg = o.optString("TextReg");
			TextRegHint = o.optString("TextRegHint");
			AttachCataID = o.optString("AttachCataID");
			CatalogID = o.optString("CatalogID");
			SItems = List(o, "SItems", ApiSelectItem::new);
		}
	}

	public static class ApiSelectLists extends APIStatus {
		public ArrayList<ApiSelectItem> ApiSelectItems;

		public ApiSelectLists(JSONObject o) {
			super(o);
			ApiSelectItems = List(o, "ApiSelectItems", ApiSelectItem::new);
		}
	}

	public static class ApiSelectItem {
		public String SelectValue;
		public String SelectText;

		public ApiSelectItem(JSONObject o) {
			SelectValue = o.optString("SelectValue");
			SelectText = o.optString("SelectText");
		}
	}

	public static class NotifyInfo extends APIStatus {
		public ArrayList<NotifyItem> NotifyItems;

		public NotifyInfo(JSONObject o) {
			super(o);
			NotifyItems = List(o, "NotifyItems", NotifyItem::new);
		}
	}

	public static class NotifyItem {
		public int NotifyID;
		public String NotifyTxt;
		public String DownURL;

		public NotifyItem(JSONObject o) {
			NotifyID = o.optInt("NotifyID");
			NotifyTxt = o.optString("NotifyTxt");
			DownURL = o.optString("DownURL");
		}
	}

	/**
	 * NewLastID is kept as a string while NewCount is an int; a reply without "NewCount" reads as
	 * 0.
	 */
	public static class NewCheck extends APIStatus {
		public String NewLastID;
		public int NewCount;

		public NewCheck(JSONObject o) {
			super(o);
			NewLastID = o.optString("NewLastID");
			NewCount = o.optInt("NewCount");
		}
	}
}
