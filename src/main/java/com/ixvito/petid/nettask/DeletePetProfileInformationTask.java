/*
 * Removes a pet profile: doInBackground sends id and pettype as an authenticated GET to the remove
 * endpoint and returns the reply text. onPostExecute calls onDeleteSuccess or onDeleteError on the
 * DeletePetListener given to the constructor.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.InputStreamReader;

public class DeletePetProfileInformationTask  extends PetIDNetTask{

	Bitmap mBitmap;
	DeletePetListener mCallBack;
	ProgressDialog dialog;
	
	public interface DeletePetListener{
		public void onDeleteSuccess();
		public void onDeleteError();
	}

	public DeletePetProfileInformationTask(Activity activity, DeletePetListener del) {
		super();
		mCallBack = del;
		dialog = dialog;
	}



	/**
	 * Needs two String arguments, id then pettype; the encoded params are logged at verbose level
	 * before sending.
	 */
	@Override
	protected String doInBackground(Object... dataObject) {
		
			try {
				String data[] = new String[]{(String)dataObject[0],(String)dataObject[1]};

				String params = encodeKeyValuePair("id", data[0]);
				params+="&" + encodeKeyValuePair("pettype", data[1]);
				Log.v("SEND", "params:"+params);
				
				
				InputStreamReader is = authGetInputStreamReader("/app/petid/api/remove.php", params);
				return getStringFromInputStream(is);
			
					
			}catch (Exception e) {
				e.printStackTrace();
			}

			return null;
	
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Only the reply "0" counts as deleted; null comes only after an exception.
		if(result!=null && result.toString().replace("\uFEFF", "").trim().equals("0")){
			
			Log.v("COMPLETED:", ""+result.toString());
			mCallBack.onDeleteSuccess();
			

		}else{
			// result may be null here and is then logged as "null".
			Log.v("ERROR:", ""+result);
			mCallBack.onDeleteError();
		}
	}


}
