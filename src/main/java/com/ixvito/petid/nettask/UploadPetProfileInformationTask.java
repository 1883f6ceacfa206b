/*
 * Registers a new pet by uploading its profile fields and photo in one multipart POST.
 * doInBackground expects thirteen strings in a fixed order and turns them into form fields,
 * converting the numeric pet type to its two-letter code. It caches the values the callback needs
 * in fields and calls postWithImage. onPostExecute accepts the reply as the new pet id only if it
 * is at least three characters long and starts with one of the seven pet codes. In that case it
 * calls onUploadSuccess with the cached fields and the photo's PNG bytes; otherwise it shows a
 * toast and calls onUploadError.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.ixvito.petid.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadPetProfileInformationTask extends PetIDNetTask {
	
	public interface UploadPetProfileInformationCallBack {
		public void onUploadSuccess(String petID,String nameThai,String nameEng,String lastNameThai,String lastNameEng,String birthdate,String address, String petType,String cardType, byte[] petImageData);
		public void onUploadError();
	}
	
	Activity mActivity;
	Bitmap mBitmap;
	private String nameThai;
	private String nameEng;
	private String lastNameThai;
	private String lastNameEng;
	private String birthdate;
	private String address;
	private String petType;
	private String cardType;
	UploadPetProfileInformationCallBack callback;
	private String color;
	private String breed;
	private String gender;
	
	/**
	 * The birthdate passed to onUploadSuccess comes from this argument, not from params[4], which
	 * is what the server receives as "birthday".
	 */
	public UploadPetProfileInformationTask(Activity activity,Bitmap bitmap,String formatBirthdate,UploadPetProfileInformationCallBack callBack) {
		this.mActivity = activity;
		this.mBitmap = bitmap;
		this.birthdate = formatBirthdate;
		this.callback = callBack;
	}

	@Override
	protected String doInBackground(Object... paramsObject) {
		String s;
		try {
			// Fewer than thirteen arguments, or a non-string argument, throws inside the try block
			// and is turned into a null result.
			String[] params = new String[paramsObject.length];
			for(int i=0;i<params.length;i++)
			{
				params[i] = (String) paramsObject[i];
			}
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name_th", params[0]));
			nameValuePairs.add(new BasicNameValuePair("name_en", params[1]));
			nameValuePairs.add(new BasicNameValuePair("lastname_th",params[2]));
			nameValuePairs.add(new BasicNameValuePair("lastname_en",params[3]));
			nameValuePairs.add(new BasicNameValuePair("birthday", params[4]));
			nameValuePairs.add(new BasicNameValuePair("address", params[5]));
			// params[6] is the numeric id, so "2" is sent as "KT", while the petType field keeps
			// "2" for the callback.
			nameValuePairs.add(new BasicNameValuePair("pettype", getPetType(params[6])));
			nameValuePairs.add(new BasicNameValuePair("cardtype", params[7]));
			nameValuePairs.add(new BasicNameValuePair("randomnumber",params[8]));
			nameValuePairs.add(new BasicNameValuePair("createdate",params[9]));
			nameValuePairs.add(new BasicNameValuePair("gender",params[10]));
			nameValuePairs.add(new BasicNameValuePair("breed",params[11]));
			nameValuePairs.add(new BasicNameValuePair("color",params[12]));
			
			this.nameThai = params[0];
			this.nameEng = params[1];
			this.lastNameThai = params[2];
			this.lastNameEng = params[3];
			this.address = params[5];
			this.petType = params[6];
			this.cardType = params[7];
			this.gender = params[10];
			this.breed = params[11];
			this.color = params[12];
			
			s = postWithImage(nameValuePairs,"/app/petid/api/register.php","image",mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
	@Override
	protected void onPostExecute(Object resultObject) {
		String result = (String)resultObject;
		if(result != null) {
			
			Log.v("RESULT",result);
			
			result = result.replace("\u00ef\u00bb\u00bf","");
			
			// A reply such as "OK" is too short and is treated as an error, while "DG123" passes
			// on to the prefix check.
			if(result != null && result.length() >= 3)
			{
				String check = result.substring(0,2);
				// The check ignores case, so "dg123" and "DG123" both match. The accepted prefixes
				// are the seven codes getPetType can produce, and the whole reply is passed on as
				// the pet id.
				if(check.equalsIgnoreCase("TH") || check.equalsIgnoreCase("dg") || check.equalsIgnoreCase("KT") || check.equalsIgnoreCase("RB") || check.equalsIgnoreCase("RO") || check.equalsIgnoreCase("SM") || check.equalsIgnoreCase("BR"))
				{
					// getBytes re-encodes the full bitmap as PNG here, on the UI thread.
					callback.onUploadSuccess(result,nameThai,nameEng,lastNameThai,lastNameEng,birthdate,address,petType,cardType,getBytes(mBitmap));
				}
				else
				{
					// The "E1" prefix marks a reply that arrived but was not a pet id. A null
					// reply shows the same message without that prefix.
					Toast.makeText(mActivity, "E1"+mActivity.getResources().getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
					callback.onUploadError();
				}
			}
			else
			{
				// A reply too short to hold a pet id, such as an empty body, is the same error.
				Toast.makeText(mActivity, "E1"+mActivity.getResources().getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
				callback.onUploadError();
			}
	    }
		else
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
			callback.onUploadError();
		}
	}
}
