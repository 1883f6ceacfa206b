/*
 * Updates a pet's card in two requests: petid and pettype go first to cardinfotype, and the joined
 * reply text, with ",1" appended, is then sent as cardtype to updatecardpetinfo together with the
 * same petid and pettype. The second reply's text is the task result, and onPostExecute maps it to
 * ApplyPetCRCSuccess or ApplyPetCRCError after cancelling the progress dialog if one is set.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ApplyPetCRCTask extends PetIDNetTask {

	Activity mActivity;
	ProgressDialog dialog;
	public interface ApplyPetCRCListener {
		public void ApplyPetCRCSuccess();
		public void ApplyPetCRCError();
	}

	ApplyPetCRCListener mCallback;

	/**
	 * Package-private, so only code in this package can create the task.
	 */
	ApplyPetCRCTask(Activity activity, ApplyPetCRCListener callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/**
	 * Expects petid then pettype as String arguments; an exception in either request returns null.
	 */
	@Override
	protected String doInBackground(Object... data) {
		try {
			String params = encodeKeyValuePair("petid", (String) data[0]);
			params += "&" + encodeKeyValuePair("pettype", (String) data[1]);
		
			InputStreamReader is = authPostInputStreamReader(
					"app/petid/api/cardinfotype.php", params);
			BufferedReader r = new BufferedReader(is);
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();

			if (total != null) {
				
				// The first reply is extended rather than parsed: a reply of "3" is sent as
				// cardtype "3,1".
				String cardtype = total + ",1";
				
				// params still holds petid and pettype, so the second request carries all three
				// fields.
				params += "&" + encodeKeyValuePair("cardtype", cardtype);
				InputStreamReader isUpdate = authPostInputStreamReader(
						"app/petid/api/updatecardpetinfo.php", params);
				
				BufferedReader reader = new BufferedReader(isUpdate);
				StringBuilder totalResult = new StringBuilder();
				String lineresult;
				while ((lineresult = reader.readLine()) != null) {
					totalResult.append(lineresult);
				}
				reader.close();
				return totalResult.toString();
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only the exact reply "1" or a null result is an error; any other text, even an empty body,
	 * calls ApplyPetCRCSuccess.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if(dialog!=null) dialog.cancel();
		if(result!=null){
			if (result.equals("1")) {
				mCallback.ApplyPetCRCError();
			} else {
				mCallback.ApplyPetCRCSuccess();
			}
		}else{
			mCallback.ApplyPetCRCError();
		}
	}
}
