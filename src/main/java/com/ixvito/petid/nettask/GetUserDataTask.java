/*
 * Loads a user's stored data: doInBackground posts the fbapiid to the getuserdata endpoint and
 * parses the reply into a JSONUserData, returning null on any failure. onPostExecute alerts the
 * user and calls the error callback unless error_code is "0", in which case the parsed object is
 * handed to the success callback.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONUserData;

import java.io.InputStreamReader;

public class GetUserDataTask extends PetIDNetTask{

	public interface CheckUserDataTaskListener{
		public void onCheckUserDataTaskSuccess(Object ojb);
		public void onCheckUserDataTaskError();
		
	}

	Activity mActivity;

	CheckUserDataTaskListener callback;


	public GetUserDataTask(Activity activity, CheckUserDataTaskListener callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Needs one String argument, the fbapiid.
	 */
	@Override
	protected Object doInBackground(Object... data) {
		String[] stringData = new String[data.length];

		for(int i=0;i<stringData.length;i++){
			stringData[i] = (String)data[i];
		}
		JSONUserData result = null;

		try {
			String params = encodeKeyValuePair("fbapiid", stringData[0]);
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/getuserdata.php", params);
			result = new GsonBuilder()
			.create()
			.fromJson(is,JSONUserData.class);
			is.close();
		} catch (Exception e) {
			// any failure is reported as a null result
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null result covers request failures, parse failures and an empty body, for which Gson
		// returns null.
		if(result==null){
			alertServerNotRespones(mActivity);
			callback.onCheckUserDataTaskError();
		}else{
			JSONUserData resultJSON = (JSONUserData)result;
			// error_code must be present in the reply, because equals is called on it directly; on
			// success the listener receives the JSONUserData as an Object, whose getters read its
			// first data entry.
			if (resultJSON.error_code.equals("0")) {
				callback.onCheckUserDataTaskSuccess(result);
			} else {
				alertServerNotRespones(mActivity);
				callback.onCheckUserDataTaskError();
			}
		}
	}


}
