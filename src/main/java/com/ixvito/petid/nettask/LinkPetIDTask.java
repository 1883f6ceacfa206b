/*
 * Sends a user id, pet id and pet type to the link endpoint on a background thread and reports the
 * result through a callback. The caller must pass three strings in that order. doInBackground
 * form-encodes them, POSTs them and collects the whole reply as text. onPostExecute then parses
 * that text as an integer and picks success or error.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LinkPetIDTask extends PetIDNetTask {
	
	public interface LinkPetIDCallBack {
		public void onLinkSuccess();
		public void onLinkError();
	}
	
	Activity mActivity;
	LinkPetIDCallBack callback;
	
	public LinkPetIDTask(Activity activity,LinkPetIDCallBack callBack) {
		this.mActivity = activity;
		this.callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// Each argument is cast to String, so a non-string argument throws ClassCastException,
		// which is not caught. Fewer than three arguments makes the mData index lookups below
		// throw.
		String[] mData = new String[arg0.length];
		for(int i=0;i<mData.length;i++)
		{
			mData[i] =  (String) arg0[i];
		}
		StringBuilder returnResult = null;
		try {
			String data = "";
			data = encodeKeyValuePair("userid", mData[0]);
			data += "&" + encodeKeyValuePair("petid", mData[1]);
			data += "&" + encodeKeyValuePair("pettype", mData[2]);
			
			InputStreamReader mReader = authPostInputStreamReader("/app/petid/api/connectid.php", data);
			BufferedReader reader = new BufferedReader(mReader);
            StringBuilder sb = new StringBuilder();
            String line = null;
            returnResult = sb;
            while ((line = reader.readLine()) != null) {
            	
                sb.append(line);
            }
            reader.close();
              
		} catch (IOException e) {
			e.printStackTrace();
			// Any text read before the failure is discarded, so onPostExecute sees null and
			// reports an error.
			returnResult = null;
		}
		return returnResult;
	}
	@Override
	protected void onPostExecute(Object result) {
		if(result == null) {
			callback.onLinkError();
			return;
		}
		String resultString = result.toString();
		resultString  = resultString.replaceAll("[\\uFEFF-\\uFFFF]", "");
		int resultInt;
		try {
			resultInt = Integer.parseInt(resultString);
		} catch (NumberFormatException e) {
			// A reply that is not a number, such as an error page, is a link error.
			callback.onLinkError();
			return;
		}
		// A reply of zero or below counts as success: "0" gives onLinkSuccess and "1" gives
		// onLinkError.
		if(resultInt <= 0) {
			callback.onLinkSuccess();
		}
		else
		{
			callback.onLinkError();
		}
	}
}
