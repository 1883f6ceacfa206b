/*
 * Saves a pet note: doInBackground sends the note's fields as an authenticated form post to the
 * savenote endpoint and parses the JSON reply into a JSONResult. onPostExecute then alerts the
 * user and calls onAddorEditListError on failure, or calls onAddorEditNoteListSuccess. The same
 * task serves both uses, and a note id is sent only when the caller supplies one.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.ixvito.petid.json.JSONResult;

import java.io.IOException;
import java.io.InputStreamReader;

public class AddorEditNoteListTask extends PetIDNetTask{

	public interface AddNoteListCallBack{
		public void onAddorEditListError();
		public void onAddorEditNoteListSuccess();
	}

	Activity mActivity;

	AddNoteListCallBack callback;


	public AddorEditNoteListTask(Activity activity, AddNoteListCallBack callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Expects at least six String arguments in the order userid, petid, pettype, title, note,
	 * notetype; pettype must be non-null because it is lowercased before encoding.
	 */
	@Override
	protected Object doInBackground(Object... data) {
		String stringData = (String)data[0];
		JSONResult result=null;

		try {
			String params = encodeKeyValuePair("userid", stringData);
			params+="&" + encodeKeyValuePair("petid", (String)data[1]);
			params+="&" + encodeKeyValuePair("pettype", ((String)data[2]).toLowerCase());
			params+="&" + encodeKeyValuePair("title", (String)data[3]);
			params+="&" + encodeKeyValuePair("note", (String)data[4]);
			params+="&" + encodeKeyValuePair("notetype", (String)data[5]);
			
			// A seventh non-null argument appends noteid; with six arguments, or a null seventh,
			// the request carries no noteid.
			if(data.length > 6 && data[6] != null){
				params+="&" + encodeKeyValuePair("noteid", (String)data[6]);
			}
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/savenote.php", params);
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
	 * A reply without error_code counts as success; only a null result or an error_code other than
	 * "0" shows the server alert and calls onAddorEditListError.
	 */
	@Override
	protected void onPostExecute(Object result) {
		JSONResult jResult =(JSONResult) result;
		if(jResult==null||(jResult.error_code!=null&&!jResult.error_code.equals("0"))){
			alertServerNotRespones(mActivity);
			callback.onAddorEditListError();
		}else{
			callback.onAddorEditNoteListSuccess();
		}
		
	}


}
