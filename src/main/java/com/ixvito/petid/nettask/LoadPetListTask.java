/*
 * Fetches the list of pets a user owns with a GET request. The single user-id argument is sent as
 * "userid", and the reply is parsed with Gson. On success the parsed list goes to
 * onLoadPetListSuccess. On failure the task first shows the shared server-unavailable alert on
 * mActivity and then calls onLoadPetListError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONPetListResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoadPetListTask extends PetIDNetTask {
	
	public interface LoadPetListCallBack {
		public void onLoadPetListSuccess(JSONPetListResult petList);
		public void onLoadPetListError();
	}
	
	Activity mActivity;
	LoadPetListCallBack callback;
	
	public LoadPetListTask(Activity activity,LoadPetListCallBack callBack) {
		this.mActivity = activity;
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		String mData = (String) arg0[0];
		JSONPetListResult result = null;
		try {
			String data = "";
			data = encodeKeyValuePair("userid", mData);
			Log.v("DATEEE", mData);
			InputStreamReader mReader = authGetInputStreamReader("/app/petid/api/viewuserhaspets.php", data);
			result = new GsonBuilder().create().fromJson(mReader, JSONPetListResult.class);
			mReader.close();
            Log.e("LOG", "Load pet list task");
            // If Gson returned null, this call throws NullPointerException, and the catch below
            // leaves result null.
            Log.v("DATA",result.toString());
		} catch (Exception e) {
			// An empty or malformed reply is reported like a failed request.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Joins every line of the reader into one string. readLine drops the line breaks, so "a\nb"
	 * becomes "ab". The reader is closed afterwards, and an IOException propagates to the caller.
	 */
	public String getJSONDataString(InputStreamReader is) throws IOException {
		BufferedReader br = new BufferedReader(is);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		String jsonDataString = sb.toString();
		return jsonDataString;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		JSONPetListResult resultList = (JSONPetListResult)result;
		if(result != null){
			callback.onLoadPetListSuccess(resultList);
		}
		else
		{
			// This is the only task that also alerts the user. mActivity must still be a live
			// Activity for the dialog to show.
			alertServerNotRespones(mActivity);
			callback.onLoadPetListError();
		}
	}
}
