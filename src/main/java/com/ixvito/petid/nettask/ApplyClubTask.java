/*
 * Applies a pet to a club: doInBackground posts clubid, petid and pettype to the applyclubid
 * endpoint and returns the whole reply body as text, or null if reading fails. onPostExecute
 * parses that text as an integer and chooses the success or error callback.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ApplyClubTask extends PetIDNetTask{

	public interface ApplyClubListener{
		public void onApplyClubSuccess();
		public void onApplyClubError();
	}

	Activity mActivity;

	ApplyClubListener callback;


	public ApplyClubTask(Activity activity, ApplyClubListener callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Every argument is cast to String, so a non-String argument throws ClassCastException; the
	 * first three are sent as clubid, petid and pettype.
	 */
	@Override
	protected Object doInBackground(Object... data) {
		String[] stringData = new String[data.length];

		for(int i=0;i<stringData.length;i++){
			stringData[i] = (String)data[i];
		}
		BufferedReader r = null;
		StringBuilder total = null;
		try {
			String params = encodeKeyValuePair("clubid", stringData[0]);
			params+="&" + encodeKeyValuePair("petid", stringData[1]);
			params+="&" + encodeKeyValuePair("pettype", stringData[2]);
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/applyclubid.php", params);

			r = new BufferedReader(is);
			total = new StringBuilder();
			String line;
			// Lines are joined without separators, so a body of "0" followed by a newline becomes
			// "0" and parses.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			// Discarding any partial text makes every read failure reach onApplyClubError.
			total = null;
		}
		return total;
	}

	@Override
	protected void onPostExecute(Object result) {
		if(result==null){
			callback.onApplyClubError();
			return;
		}
		String resultString = result.toString();
		// The body must be a bare integer; zero or negative means success, so "0" succeeds and "1"
		// fails. Any other text, such as an empty body, is an error.
		int resultInt;
		try {
			resultInt = Integer.parseInt(resultString);
		} catch (NumberFormatException e) {
			callback.onApplyClubError();
			return;
		}

		if(resultInt<=0){
			callback.onApplyClubSuccess();
		}
		else{
			callback.onApplyClubError();
		}
		
	}


}
