/*
 * Parses JSON text into a JSONObject through a tokener; malformed text makes GetJSONText throw to
 * its caller.
 */
package com.evnozo.client;

import com.evnozo.client.json.JSONObject;
import com.evnozo.client.json.JSONTokener;

public class CacheHandle {
    public static void GetJSON(){
    }
    
    public static JSONObject GetJSONText(String JsonText)throws Exception{
        JSONTokener jVal =new JSONTokener(JsonText) ; 
        
        JSONObject jObj = new JSONObject(jVal);
        return jObj;
    }
}
