/*
 * Picks a drawable for an action button from its ActionID, its ActionType and substrings of its
 * name, falling back to a basic icon.
 */
package com.evnozo.client;

public class ActionICON {
    public static int GetICONRes(int ActionType,int ActionID,String ActionName){
        if(ActionID==401)
            return R.drawable.button_icon_dz;
        if(ActionType==5&&ActionID==1&&ActionName.indexOf("附件")!=-1)
            return R.drawable.button_icon_attach;
        // The first match wins. This longer phrase contains the phrase tested next, so it must be
        // checked first; the same holds for the two reply checks below.
        if(ActionID==500&&ActionName.indexOf("分享到微博")!=-1)
            return R.drawable.button_icon_twitter;
        if(ActionID==500&&ActionName.indexOf("分享")!=-1)
            return R.drawable.button_icon_fenxiang;
        if(ActionID==800)
            return R.drawable.button_icon_fav;
        if(ActionID==500&&ActionName.indexOf("回复所有人")!=-1)
            return R.drawable.button_icon_replyall;
        if(ActionID==500&&ActionName.indexOf("回复")!=-1)
            return R.drawable.button_icon_reply;
        if(ActionID==500&&ActionName.indexOf("转发")!=-1)
            return R.drawable.button_icon_fw;
        if(ActionID==500)
            return R.drawable.button_icon_write;
        
        return R.drawable.button_icon_basic;
    }
}
