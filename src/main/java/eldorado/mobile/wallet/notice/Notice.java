/*
 * Holds one notice parsed from JSON, which can link to another through nextNotice. It also decides
 * whether an update notice announces a version newer than the installed one.
 */
package eldorado.mobile.wallet.notice;

import eldorado.mobile.wallet.Define;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	public String id;
	public String title;
	public String body;
	public String country;	
	public Notice nextNotice;
	
	
	/**
	 * A missing key stops parsing at that key, so that field and the ones after it stay null.
	 */
	public Notice(JSONObject json){
		try{
		id = json.getString("id");
		title = json.getString("title");
		body = json.getString("body");
		country = json.getString("country");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public	boolean isUpdate(){
		
		// An update id carries its version after the first underscore. For example,
		// "update_1.10.0" against an installed 1.9.5 compares 1 with 1, then 9 with 10, and
		// returns true.
		if(id.contains("update")){
			String[] s = id.split("_");			
			// Part by part, so 1.10.0 is older than 2.0.0; a missing part counts as 0.
			String[] serverParts = s[1].split("\\.");
			String[] myParts = Define.versionName.split("\\.");
			for(int i = 0; i < Math.max(serverParts.length, myParts.length); i++){
				long serverVersion = i < serverParts.length ? Long.valueOf(serverParts[i]) : 0;
				long myVersion = i < myParts.length ? Long.valueOf(myParts[i]) : 0;
				if(myVersion != serverVersion){
					return myVersion < serverVersion;
				}
			}
		}
		return false;
	}
}
