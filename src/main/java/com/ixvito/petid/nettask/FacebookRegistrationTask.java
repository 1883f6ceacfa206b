/*
 * Registers a Facebook user: doInBackground maps keys of the given JSONObject to form fields,
 * posts them to the addfacebookinfo endpoint and parses the reply into a JSONRegisterResult.
 * onPostExecute cancels the dialog if one is set, and on an error value of "0" stores the returned
 * user id through MyApplication.saveUserId before calling onRegisterSuccess with it. A null result
 * or any other error value calls onRegisterError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.MyApplication;
import com.ixvito.petid.json.JSONRegisterResult;

import java.io.InputStreamReader;

import org.json.JSONObject;

public class FacebookRegistrationTask extends PetIDNetTask {

	public interface FacebookRegistrationCallBack {
		public void onRegisterSuccess(String userId);
		public void onRegisterError();
	}
	private String nameThai,nameEng,lastNameThai,lastNameEng;
	private String birthdate,cardType,address,petType;
	Activity mActivity;
	Bitmap mBitmap;
	ProgressDialog dialog;
	FacebookRegistrationCallBack callback;
	
	public FacebookRegistrationTask(Activity context,FacebookRegistrationCallBack callback){
		mActivity = context;
		this.callback = callback;
	}
	
	/**
	 * Expects a JSONObject as the only argument; its "id" is required, since getString throws when
	 * the key is missing, which is caught and leaves result null.
	 */
	@Override
	protected Object doInBackground(Object... data) {
		JSONRegisterResult result= null;
		try {
			JSONObject userData = (JSONObject)data[0];
			
			String params = encodeKeyValuePair("fbapiid", userData.getString("id"));
			
			// Each optional key is sent only when present, renamed for the server: first_name
			// becomes firstname, last_name lastname, editedlocation location and name nameofuser.
			if(userData.has("email")){
				params+="&" + encodeKeyValuePair("email", userData.getString("email"));
			}
			if(userData.has("first_name")){
				params+="&" + encodeKeyValuePair("firstname", userData.getString("first_name"));
			}
			if(userData.has("last_name")){
				params+="&" + encodeKeyValuePair("lastname", userData.getString("last_name"));
			}
			if(userData.has("gender")){
				params+="&" + encodeKeyValuePair("gender", userData.getString("gender"));
			}
			if(userData.has("editedlocation")){
				params+="&" + encodeKeyValuePair("location", userData.getString("editedlocation"));
			}
			if(userData.has("hometown")){
				params+="&" + encodeKeyValuePair("hometown", userData.getString("hometown"));
			}
			if(userData.has("name")){
				params+="&" + encodeKeyValuePair("nameofuser", userData.getString("name"));
			}
			
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/addfacebookinfo.php", params);
			result = new GsonBuilder()
			.create()
			.fromJson(is,JSONRegisterResult.class);
			is.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		JSONRegisterResult jsonResult = (JSONRegisterResult)result;


		

		if(dialog!=null){
		dialog.cancel();
		}
		
			// The user id is stored before onRegisterSuccess runs, and the same id is passed to
			// the callback.
			if (jsonResult != null) {
				if (jsonResult.getError().equals("0")) {
					MyApplication.saveUserId(mActivity, jsonResult.getUser_id());
				
					callback.onRegisterSuccess(jsonResult.getUser_id());
				}
				else {
					
						callback.onRegisterError();
					}
			
			}else{
				
			
				callback.onRegisterError();
				
			
			}
		
	}
}
