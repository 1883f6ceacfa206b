/*
 * Checks a club password: doInBackground posts clubid and password to the checkclubpassword
 * endpoint and returns the reply body as joined text, or null if reading fails. onPostExecute
 * parses the text as an integer and calls one of three listener methods: success, wrong password
 * or error.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckPasswordTask extends PetIDNetTask{

	public interface CheckPasswordTaskListener{
		public void onCheckPasswordTaskSuccess();
		public void onCheckPasswordTaskError();
		public void onCheckPasswordTaskWrongPassword();
	}

	Activity mActivity;

	CheckPasswordTaskListener callback;


	public CheckPasswordTask(Activity activity, CheckPasswordTaskListener callback) {
		super();
		mActivity = activity;
		this.callback = callback;
	}

	/**
	 * Needs at least two String arguments, clubid then password.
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
			params+="&" + encodeKeyValuePair("password", stringData[1]);
			
			InputStreamReader is = authPostInputStreamReader("/app/petid/api/checkclubpassword.php", params);

			r = new BufferedReader(is);
			total = new StringBuilder();
			String line;
			// Line breaks are dropped, so a reply of "0" with a trailing newline still reads as
			// "0".
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null, so the listener gets onCheckPasswordTaskError rather
			// than a partial body.
			total = null;
		}
		return total;
	}

	@Override
	protected void onPostExecute(Object result) {
		if(result==null){
			callback.onCheckPasswordTaskError();
		}else{
		String resultString = result.toString();
		int resultInt;
		try {
			// parseInt accepts a sign but no spaces, so "-1" is reported as a wrong password while
			// " 0" is an error.
			resultInt = Integer.parseInt(resultString);
		} catch (NumberFormatException e) {
			callback.onCheckPasswordTaskError();
			return;
		}

		// Only exactly 0 is success; any other integer is reported as a wrong password, and null
		// or text that is not a number as an error.
		if(resultInt==0){
			callback.onCheckPasswordTaskSuccess();
		}
		else{
			callback.onCheckPasswordTaskWrongPassword();
		}
		}
		
	}


}
