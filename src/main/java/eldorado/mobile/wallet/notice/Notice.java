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
		
		if(id.contains("update")){
			String[] s = id.split("_");			
			long serverVersion = Long.valueOf(s[1].replace(".", ""));
			long myVersion = Long.valueOf(Define.versionName.replace(".", ""));
			if(myVersion < serverVersion){
				return true;
			}			
		}
		return false;
	}
}
