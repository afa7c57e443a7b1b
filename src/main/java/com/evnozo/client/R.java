package com.evnozo.client;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int TabFontColor=0x7f05000b;
        public static final int TabFontColor_Current=0x7f05000c;
        public static final int TopLoadingTextColor=0x7f050005;
        public static final int btncolor=0x7f05000f;
        public static final int btncolor_press=0x7f050010;
        public static final int contentbg=0x7f050002;
        public static final int contentbg2=0x7f05000d;
        public static final int contentcolor=0x7f050003;
        public static final int contentcolor2=0x7f05000e;
        public static final int listcolor1=0x7f050006;
        public static final int listcolor2=0x7f050007;
        public static final int listcolor_press=0x7f050008;
        public static final int menuBgColorBottom=0x7f05000a;
        public static final int menuBgColorTop=0x7f050009;
        public static final int menufontcolor=0x7f050004;
        public static final int transparent=0x7f050001;
        public static final int transparent_background=0x7f050000;
    }
    public static final class dimen {
        public static final int GridViewWidth=0x7f070000;
        public static final int TopLoadingPaddingTop=0x7f070001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button_background_focus=0x7f020001;
        public static final int button_background_transition=0x7f020002;
        public static final int button_icon_attach=0x7f020003;
        public static final int button_icon_backdir=0x7f020004;
        public static final int button_icon_basic=0x7f020005;
        public static final int button_icon_bind=0x7f020006;
        public static final int button_icon_browserback=0x7f020007;
        public static final int button_icon_clear=0x7f020008;
        public static final int button_icon_dz=0x7f020009;
        public static final int button_icon_fav=0x7f02000a;
        public static final int button_icon_fenxiang=0x7f02000b;
        public static final int button_icon_fw=0x7f02000c;
        public static final int button_icon_home=0x7f02000d;
        public static final int button_icon_option=0x7f02000e;
        public static final int button_icon_refresh=0x7f02000f;
        public static final int button_icon_reply=0x7f020010;
        public static final int button_icon_replyall=0x7f020011;
        public static final int button_icon_twitter=0x7f020012;
        public static final int button_icon_write=0x7f020013;
        public static final int footerbg=0x7f020014;
        public static final int ic_menu_refresh=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int icon32x32=0x7f020017;
        public static final int icon_dir=0x7f020018;
        public static final int icon_dirback=0x7f020019;
        public static final int icon_file=0x7f02001a;
        public static final int icon_selected=0x7f02001b;
        public static final int list_selector_background=0x7f02001c;
        public static final int list_selector_background_disabled=0x7f02001d;
        public static final int list_selector_background_focus=0x7f02001e;
        public static final int list_selector_background_longpress=0x7f02001f;
        public static final int list_selector_background_pressed=0x7f020020;
        public static final int list_selector_background_transition=0x7f020021;
        public static final int listicon=0x7f020022;
        public static final int logo=0x7f020023;
        public static final int mainbg=0x7f020024;
        public static final int mybutton=0x7f020025;
        public static final int splash=0x7f020026;
        public static final int tabhost_current=0x7f020027;
        public static final int tabhost_init=0x7f020028;
        public static final int toolbar_0=0x7f020029;
        public static final int toolbar_100=0x7f02002a;
        public static final int toolbar_200=0x7f02002b;
        public static final int toolbar_300=0x7f02002c;
        public static final int toolbar_400=0x7f02002d;
        public static final int toolbar_500=0x7f02002e;
        public static final int toolbar_600=0x7f02002f;
        public static final int toolbar_700=0x7f020030;
        public static final int toolbar_sun=0x7f020031;
        public static final int toptitlebg=0x7f020032;
        public static final int transparent=0x7f020033;
        public static final int widgetbg=0x7f020034;
    }
    public static final class id {
        public static final int ImageView01=0x7f090028;
        public static final int ItemImage=0x7f090015;
        public static final int ItemText=0x7f090016;
        public static final int ProgressBar01=0x7f090018;
        public static final int actionbtn=0x7f090021;
        public static final int actionitems=0x7f090020;
        public static final int actionitemsout=0x7f090005;
        public static final int actionll=0x7f090008;
        public static final int backcata=0x7f09000a;
        public static final int backhome=0x7f090006;
        public static final int browserback=0x7f09001a;
        public static final int catacomment=0x7f090003;
        public static final int catalist=0x7f09000b;
        public static final int catalogtitlelayer=0x7f090001;
        public static final int catatitle=0x7f090002;
        public static final int contentwebview=0x7f09001c;
        public static final int cpswtxt=0x7f090013;
        public static final int cpwd=0x7f09000c;
        public static final int cusertxt=0x7f090012;
        public static final int footerList=0x7f090004;
        public static final int gridview=0x7f090029;
        public static final int launchtxt=0x7f090027;
        public static final int listHeader=0x7f090000;
        public static final int listicon=0x7f09001e;
        public static final int loading=0x7f090017;
        public static final int loadingtext=0x7f090019;
        public static final int login=0x7f090025;
        public static final int mnameconfirm=0x7f09000e;
        public static final int mpwdconfirm=0x7f090011;
        public static final int newname=0x7f09000d;
        public static final int newpwd=0x7f090010;
        public static final int oldpwd=0x7f09000f;
        public static final int optionbtn=0x7f09001b;
        public static final int password=0x7f090024;
        public static final int refreshbtn=0x7f090007;
        public static final int reg=0x7f09002e;
        public static final int regmail=0x7f09002d;
        public static final int regname=0x7f09002a;
        public static final int regpassword=0x7f09002b;
        public static final int regphone=0x7f09002c;
        public static final int splash=0x7f090026;
        public static final int summary=0x7f090022;
        public static final int tabhost=0x7f090009;
        public static final int title=0x7f09001f;
        public static final int userlogout=0x7f090014;
        public static final int username=0x7f090023;
        public static final int video_view=0x7f09002f;
        public static final int webimagecontent=0x7f09001d;
        public static final int widgetimg=0x7f090030;
        public static final int widgetright=0x7f090031;
        public static final int widgettext=0x7f090032;
    }
    public static final class layout {
        public static final int action=0x7f030000;
        public static final int bottomtab=0x7f030001;
        public static final int catalog=0x7f030002;
        public static final int cname=0x7f030003;
        public static final int cpwd=0x7f030004;
        public static final int cuser=0x7f030005;
        public static final int griditem=0x7f030006;
        public static final int htmlshow=0x7f030007;
        public static final int imageview=0x7f030008;
        public static final int listitem=0x7f030009;
        public static final int listloadingitem=0x7f03000a;
        public static final int listresultitem=0x7f03000b;
        public static final int login=0x7f03000c;
        public static final int main=0x7f03000d;
        public static final int simplespinner=0x7f03000e;
        public static final int userreg=0x7f03000f;
        public static final int video=0x7f030010;
        public static final int widgetlayout=0x7f030011;
    }
    public static final class string {
        public static final int ApiURL=0x7f060006;
        public static final int AutoReg=0x7f06000e;
        public static final int BZID=0x7f060009;
        public static final int BackgroundNotification=0x7f06000f;
        public static final int CopyRight=0x7f060012;
        public static final int CorpID=0x7f060008;
        public static final int DevName=0x7f06000b;
        public static final int DevelopName=0x7f060011;
        public static final int FirstStr=0x7f060010;
        public static final int MID=0x7f06000a;
        public static final int SCID=0x7f06000d;
        public static final int SoftID=0x7f060007;
        public static final int UID=0x7f06000c;
        public static final int WebSite=0x7f060013;
        public static final int app_name=0x7f060003;
        public static final int contentbg=0x7f060014;
        public static final int contentcolor=0x7f060015;
        public static final int dzmanagename=0x7f060004;
        public static final int dznewlistname=0x7f060005;
        public static final int softupdatetime=0x7f060002;
        public static final int softversion=0x7f060001;
        public static final int softversionshow=0x7f060000;
    }
    public static final class style {
        public static final int CustomTheme=0x7f080003;
        public static final int CustomWindowTitle=0x7f080002;
        public static final int CustomWindowTitleBackground=0x7f080001;
        public static final int CustomWindowTitleText=0x7f080000;
    }
    public static final class xml {
        public static final int widgetprovider=0x7f040000;
    }
}
