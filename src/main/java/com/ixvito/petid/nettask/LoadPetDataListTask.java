/*
 * Loads every pet record for one user with a GET request and delivers the Gson-parsed list to a
 * callback. The user id is the only argument the task uses. Any exception in the background thread
 * becomes a null result, and onPostExecute reports that as onLoadListError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONPetDataListResult;

import java.io.InputStreamReader;

public class LoadPetDataListTask extends PetIDNetTask {
	
	public interface LoadPetDataListCallBack {
		public void onLoadListSuccess(JSONPetDataListResult petList);
		public void onLoadListError();
	}
	
	ProgressDialog dialog;
	private String petType;
	Activity mActivity;
	LoadPetDataListCallBack callback;
	
	public LoadPetDataListTask(Activity activity,LoadPetDataListCallBack callBack) {
		this.mActivity = activity;
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		JSONPetDataListResult result;
		try {
			String data = "";
			// This endpoint takes the key "user_id", unlike the "userid" used by the other tasks.
			data = encodeKeyValuePair("user_id", (String) arg0[0]);
			InputStreamReader mReader = authGetInputStreamReader("/app/petid/api/userpetdata.php", data);
			result = new GsonBuilder().create().fromJson(mReader, JSONPetDataListResult.class);
			mReader.close();
            
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	@Override
	protected void onPostExecute(Object result) {
		JSONPetDataListResult jsonResult = (JSONPetDataListResult)result;
		// The dialog is dismissed before either callback runs, but only when one has been set.
		if(dialog != null) dialog.cancel();
		if(jsonResult != null){
			callback.onLoadListSuccess(jsonResult);
		}
		else
		{
			callback.onLoadListError();
		}
	}
}
