/*
 * Loads one pet's details with a GET request and parses the reply with Gson. The first argument is
 * the pet id and the second is the pet type. The pet type is kept in a field during the background
 * work so that onPostExecute can hand it to onLoadSuccess along with the parsed data. Any failure
 * yields null, which becomes onLoadError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONPetDataResult;

import java.io.InputStreamReader;

public class LoadPetDataTask extends PetIDNetTask {
	
	public interface LoadPetDataCallBack {
		public void onLoadSuccess(JSONPetDataResult result,String petType);
		public void onLoadError();
	}
	
	Activity mActivity;
	LoadPetDataCallBack callback;
	ProgressDialog dialog;
	private String petType;
	
	public LoadPetDataTask(Activity activity,LoadPetDataCallBack callBack) {
		this.mActivity = activity;
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		JSONPetDataResult result;
		try {
			Log.v("LOAD PET", "TYPE:" + ((String)arg0[1] + " ID" + (String)arg0[0]));
			// Stored for onPostExecute. AsyncTask makes values written in doInBackground visible
			// on the UI thread afterwards.
			petType = (String) arg0[1];
			String data = "";
			data = encodeKeyValuePair("id", (String) arg0[0]);
			data += "&" + encodeKeyValuePair("pettype", (String) arg0[1]);

			InputStreamReader mReader = authGetInputStreamReader("/app/petid/api/petdata.php", data);
			result = new GsonBuilder().create().fromJson(mReader, JSONPetDataResult.class);
			mReader.close();
            
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	@Override
	protected void onPostExecute(Object result) {
		JSONPetDataResult jsonResult = (JSONPetDataResult)result;
		if(dialog != null) dialog.cancel();
		if(jsonResult != null){
			callback.onLoadSuccess(jsonResult,petType);
		}
		else
		{
			callback.onLoadError();
		}
	}
}
