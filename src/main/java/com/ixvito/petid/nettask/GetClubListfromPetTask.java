/*
 * Fetches the clubs of one pet: doInBackground posts pettype and petid to the checkpetclub
 * endpoint and parses the reply into a JSONPetClubList. onPostExecute passes any non-null list to
 * onGetClubListfromPetSuccess and otherwise calls onGetClubListfromPetError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONPetClubList;

import java.io.IOException;
import java.io.InputStreamReader;

public class GetClubListfromPetTask extends PetIDNetTask{

	public interface GetClubListfromPetTaskListener{
		public void onGetClubListfromPetSuccess(JSONPetClubList listclub);
		public void onGetClubListfromPetError();
		
	}

	Activity mActivity;

	GetClubListfromPetTaskListener callback;


	public GetClubListfromPetTask(Activity activity, GetClubListfromPetTaskListener callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Needs two String arguments, pettype then petid.
	 */
	@Override
	protected Object doInBackground(Object... data) {
		String[] stringData = new String[data.length];

		for(int i=0;i<stringData.length;i++){
			stringData[i] = (String)data[i];
		}
		JSONPetClubList result = null;

		try {
			String params = encodeKeyValuePair("pettype", stringData[0]);
			params+="&" + encodeKeyValuePair("petid", stringData[1]);
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/checkpetclub.php", params);
			// Parse failures are caught here and leave result null; Gson also returns null for an
			// empty reply, so an empty body is an error as well.
			try{
			result = new GsonBuilder()
			.create()
			.fromJson(is,JSONPetClubList.class);
			is.close();
			}catch(Exception e){
				// an unparseable response leaves result null
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
	JSONPetClubList resultClubJSON =(JSONPetClubList) result;

	// Only the wrapper is checked, so a reply whose data is missing or empty still reaches the
	// success callback.
	if(resultClubJSON!=null){
		callback.onGetClubListfromPetSuccess(resultClubJSON);
	}
	else{
		callback.onGetClubListfromPetError();
	}
		
	}


}
