/*
 * Deletes one note: doInBackground posts the note id to the deletenote endpoint and parses the
 * JSON reply into a JSONResult. onPostExecute calls onDeleteNoteListError or
 * onDeleteNoteListSuccess, with no server alert.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONResult;

import java.io.IOException;
import java.io.InputStreamReader;

public class DeleteNoteListTask extends PetIDNetTask{

	public interface DeleteNoteListCallBack{
		public void onDeleteNoteListError();
		public void onDeleteNoteListSuccess();
	}

	Activity mActivity;

	DeleteNoteListCallBack callback;


	public DeleteNoteListTask(Activity activity, DeleteNoteListCallBack callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... data) {
		String stringData = (String)data[0];
		JSONResult result=null;

		try {
			String params = encodeKeyValuePair("noteid", stringData);
			// Logs at error level on every call, not only on failure.
			Log.e("START  DA","DALETEING");
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/deletenote.php", params);
			result = new GsonBuilder()
			.create()
			.fromJson(is,JSONResult.class);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A reply without error_code counts as success; a null result or an error_code other than "0"
	 * calls onDeleteNoteListError.
	 */
	@Override
	protected void onPostExecute(Object result) {
		JSONResult jResult =(JSONResult) result;
		if(jResult==null||(jResult.error_code!=null&&!jResult.error_code.equals("0"))){
			
			callback.onDeleteNoteListError();
		}else{
			callback.onDeleteNoteListSuccess();
		}
		
	}


}
