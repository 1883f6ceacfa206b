/*
 * Saves edits to a pet profile: doInBackground sends eleven form fields and the bitmap as "image"
 * to the updatepetinfo endpoint through postWithImage and keeps copies of the sent names, address
 * and id in fields. On a reply of "0", onPostExecute passes those copies, the birthdate given to
 * the constructor and the bitmap's bytes to onEditSuccess, then writes the bitmap as a JPEG to
 * private storage. Any other reply shows a toast and calls onEditError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditPetProfileInformationTask extends PetIDNetTask {

	public interface EditPetProfileCallBack {
		public void onEditSuccess(String serverFullId, String nameThai,
				String nameEng, String lastNameThai, String lastNameEng,
				String birthday,String address, byte[] bitmap, String cardType);

		public void onEditError();
	}
	EditPetProfileCallBack callback;
	Activity mActivity;
	Bitmap mBitmap;

	/**
	 * Filled by doInBackground from the sent values and read back by onPostExecute for the success
	 * callback.
	 */
	private String nameThai,nameEng,lastNameThai,lastNameEng,serverFullId,cardType,address,gender
	,color,breed;
	
	/**
	 * Formatted birthday from the constructor; the callback reports this value, not the birthday
	 * argument that was sent.
	 */
	private String birthdate;

	/**
	 * The same bitmap is uploaded, handed to the callback as bytes and written to a file on
	 * success.
	 */
	public EditPetProfileInformationTask(Activity activity, Bitmap bitmap,String formatBirthdate,
			 EditPetProfileCallBack callback) {
		super();
		mActivity = activity;
		mBitmap = bitmap;
		birthdate = formatBirthdate;
		
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Object... paramsObject) {
		// Expects at least eleven String arguments in the order name_th, name_en, lastname_th,
		// lastname_en, birthday, address, id, pettype, gender, color, breed; fewer throw an
		// exception that is caught and yields null.
		try {
			String params[] = new String[paramsObject.length];
			for(int i=0;i<params.length;i++){
				params[i] = (String)paramsObject[i];
			}
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name_th", params[0]));
			nameValuePairs.add(new BasicNameValuePair("name_en", params[1]));
			nameValuePairs.add(new BasicNameValuePair("lastname_th", params[2]));
			nameValuePairs.add(new BasicNameValuePair("lastname_en", params[3]));
			nameValuePairs.add(new BasicNameValuePair("birthday", params[4]));
			nameValuePairs.add(new BasicNameValuePair("address", params[5]));
			nameValuePairs.add(new BasicNameValuePair("id", params[6]));
			nameValuePairs.add(new BasicNameValuePair("pettype", params[7]));
			nameValuePairs.add(new BasicNameValuePair("gender", params[8]));
			nameValuePairs.add(new BasicNameValuePair("color", params[9]));
			nameValuePairs.add(new BasicNameValuePair("breed", params[10]));
			
			this.nameThai = params[0];
			this.nameEng = params[1];
			this.lastNameThai = params[2];
			this.lastNameEng = params[3];
			this.address = params[5];
			this.serverFullId = params[6];
			this.gender = params[8];
			this.color = params[9];
			this.breed = params[10];
			
			// Joins every argument with trailing spaces and logs it at error level before sending.
			String debugData = "";
			
			for(int i=0;i<params.length;i++){
				debugData+=params[i]+" ";
			}
			
			Log.e("EDITING ", "PARAMS TO SEND "+debugData);
			
			// The reply text from postWithImage becomes the result checked by onPostExecute.
			return postWithImage(nameValuePairs,
					"/app/petid/api/updatepetinfo.php", "image", mBitmap);
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object resultObject) {
		String result = (String)resultObject;
		// Only the reply "0" means the server saved the edit.
		if (result != null && result.replace("ï»¿", "").trim().equals("0")) {
			Log.e("EDITRESULT", result);
			
				result = result.replace("ï»¿", "");
				// The card type passed back is an empty string, and the birthday is the
				// constructor's value.
				callback.onEditSuccess(serverFullId, nameThai, nameEng,
						lastNameThai, lastNameEng,birthdate, address, getBytes(mBitmap),
						"");

			// The file is written after the callback returns, and each successful edit replaces
			// the same file, "myImage".
			createImageFromBitmap(mBitmap);

		} else {
			// result may be null here, so the toast can read "ERROR:null" followed by the
			// connection hint.
			Toast.makeText(
					mActivity,
					"ERROR:" + result
							+ " Please check your internet connection",
					Toast.LENGTH_LONG).show();
			callback.onEditError();
		}
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 and writes it to the app-private file
	 * "myImage", replacing its earlier contents; returns that name, or null if any step throws,
	 * including on a null bitmap.
	 */
	public String createImageFromBitmap(Bitmap bitmap) {
		String fileName = "myImage";
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = mActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
			// The finally closes the stream even when the write fails, and the exception then
			// reaches the outer catch.
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			fileName = null;
			e.printStackTrace();
		}
		return fileName;
	}
}
