/*
 * Fetches the notes for one pet on a background thread and hands them to a callback.
 * doInBackground POSTs the user id, pet id and pet type taken from its first three arguments. Gson
 * parses the reply directly from the stream. onPostExecute then calls the success or error method
 * depending on whether a parsed object came back.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONViewNoteResult;

import java.io.InputStreamReader;

public class LoadNoteListTask extends PetIDNetTask {
	
	public interface LoadNoteListCallBack {
		public void onLoadNoteListSuccess(JSONViewNoteResult petList);
		public void onLoadNoteListError();
	}
	
	Activity mActivity;
	LoadNoteListCallBack callback;
	
	public LoadNoteListTask(Activity activity,LoadNoteListCallBack callBack) {
		this.mActivity = activity;
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		String mData = (String) arg0[0];
		JSONViewNoteResult result = null;
		try {
			String data = "";
			data = encodeKeyValuePair("userid", mData);
			data += "&" + encodeKeyValuePair("petid", (String) arg0[1]);
			// The pet type is sent in lower case, so "DG" is sent as "dg".
			data += "&" + encodeKeyValuePair("pettype", ((String) arg0[2]).toLowerCase());
			
			InputStreamReader mReader = authPostInputStreamReader("/app/petid/api/viewnote.php", data);
			// Gson reads straight from the connection stream, so the body is never held as a
			// string.
			result = new GsonBuilder().create().fromJson(mReader, JSONViewNoteResult.class);
			mReader.close();
            
		} catch (Exception e) {
			// On an I/O failure or a reply that is not the expected JSON, the result stays null,
			// which onPostExecute reports as an error.
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(Object result) {
		JSONViewNoteResult resultList = (JSONViewNoteResult)result;
		if(result != null){
			callback.onLoadNoteListSuccess(resultList);
		}
		else
		{
			callback.onLoadNoteListError();
		}
	}
}
