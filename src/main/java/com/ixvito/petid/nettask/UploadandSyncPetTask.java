/*
 * Sends a Facebook user's profile fields to a remote PHP endpoint on a background thread, then
 * reports the server's reply on the UI thread. doInBackground form-encodes the first FBUserData's
 * fields and posts them through authPostInputStreamReader, which builds its connection with
 * connect, then reads the whole reply into one string. onPostExecute cancels the progress dialog
 * and shows a toast with that string, or an error toast when it is null. A separate multipart
 * path, postWithImage, uploads a JPEG-compressed bitmap with text fields through Apache
 * HttpClient.
 */
package com.ixvito.petid.nettask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixvito.petid.FBUserData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The task takes FBUserData inputs, publishes no progress, and yields the response body, or null
 * when any step throws.
 */
public class UploadandSyncPetTask extends AsyncTask<FBUserData,Void,String>{
	final String mRemotedServerAddress="https://www.petapi.example";
    	public final int CONNECT_TIMEOUT = 30000;
    	final int READ_TIMEOUT = 30000;
    	/**
    	 * connect sends this as the AUTHTOKEN header only when it is non-null.
    	 */
    	private String mAuthToken;
	/**
	 * May be null; onPostExecute checks it before cancelling.
	 */
	ProgressDialog dialog;
	Activity mActivity;
	public UploadandSyncPetTask(Activity activity, ProgressDialog dialog) {
		mActivity=activity;
		this.dialog=dialog;
	}

	@Override
	protected String doInBackground(FBUserData... dataSet) {

		try {
			// The user's fields are sent under the keys that addfacebookinfo.php reads.
			FBUserData user=dataSet[0];
			// encodeKeyValuePair returns an empty string for a null value, so a missing field
			// leaves only its separator, e.g. a null email gives "fbapiid=1&&firstname=Ann".
			String postParameters=encodeKeyValuePair("fbapiid", user.id);
			postParameters+="&"+encodeKeyValuePair("email", user.email);
			postParameters+="&"+encodeKeyValuePair("firstname", user.first_name);
			postParameters+="&"+encodeKeyValuePair("lastname", user.last_name);
			postParameters+="&"+encodeKeyValuePair("gender", user.gender);
			postParameters+="&"+encodeKeyValuePair("location", user.location);
			postParameters+="&"+encodeKeyValuePair("nameofuser", user.name);

			InputStreamReader inputStreamReader=authPostInputStreamReader("app/petid/api/addfacebookinfo.php", postParameters);
			BufferedReader bufferReader=new BufferedReader(inputStreamReader);
			StringBuilder total = new StringBuilder();
			String line;

			// readLine drops line terminators, so a multi-line reply is joined with no newlines.
			while ((line=bufferReader.readLine())!=null)
			{
				total.append(line);
			}
			bufferReader.close();
			return total.toString();

		} catch (Exception e) {

			// Any exception lands here, including the IOException getInputStream raises for an
			// HTTP error status, and the method then returns null.
			e.printStackTrace();
		}
		return null;

	}
	  public static  byte[] getBytes(Bitmap bitmap) {
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        // PNG is lossless, so Android ignores the quality value of 0.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
	        return byteArrayOutputStream.toByteArray();
	    }

	@Override
	protected void onPostExecute(String result) {
		if (dialog!=null) 
			dialog.cancel();
		
		// A null result means doInBackground failed, so the error toast prints the text "null".
		if (result!=null) {
			Log.v("RETURN","RESULTIS:"+result);
			Toast.makeText(mActivity, "COMPLETED:"+result+" YEAH YEAH", Toast.LENGTH_LONG).show();
		} else { 
			Toast.makeText(mActivity, "ERROR:"+result+" Please check your internet connection", Toast.LENGTH_LONG).show();

		}
	}

	@SuppressWarnings("unused")
	private String readInputStreamReader(InputStreamReader inputStream) {
		BufferedReader reader=new BufferedReader(inputStream);
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line=reader.readLine())!=null)
			{
				total.append(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  total.toString();
	}
	private HttpURLConnection connect(String apiAddress) throws IOException {
		// A "/" is inserted here, so callers pass paths without a leading slash; postWithImage
		// joins its address directly and needs one.
		URL url = new URL(mRemotedServerAddress + "/" + apiAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		if (mAuthToken != null)
			conn.addRequestProperty("AUTHTOKEN", mAuthToken);
		return conn;
	}
	private String encodeKeyValuePair(String key, String value) throws UnsupportedEncodingException {
		if (value == null) {
			return "";
		} else {
			return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		}
	}
	@SuppressWarnings("unused")
	private InputStreamReader authGetInputStreamReader(String apiAddress, String urlParams) throws IOException { 
		// urlParams is appended as given, so it must already be encoded, e.g. built with
		// encodeKeyValuePair.
		if (urlParams!=null)
			apiAddress+= "?" + urlParams; 
		HttpURLConnection conn=connect(apiAddress);	
		return new InputStreamReader(conn.getInputStream(), "UTF-8");
	}
	private InputStreamReader authPostInputStreamReader(String apiAddress, String postParams)
	        throws IOException {
	    HttpURLConnection conn = connect(apiAddress);
	    // The method and output flag must be set before getOutputStream, because opening the
	    // output stream connects the request.
	    conn.setRequestMethod("POST");
	    conn.setDoOutput(true);

	    if (postParams != null) {
	        // No charset is given here, but the body is percent-encoded and so holds only ASCII
	        // characters.
	        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
	        out.write(postParams);
	        out.flush();
	        out.close();
	        Log.v("POST","dfs "+postParams);
	    }
	    // The request has already been sent by this point, so these calls only repeat values
	    // connect applied.
	    conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);

	    return new InputStreamReader(conn.getInputStream(), "UTF-8");
	}
	private String postWithImage(ArrayList<NameValuePair> postParams, String apiAddress,String param,Bitmap image) {
		 BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			Bitmap bitmap = image;
		       ByteArrayOutputStream stream = new ByteArrayOutputStream();    
		    // JPEG at quality 45 keeps the upload smaller than the lossless PNG from getBytes.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 45, stream);
			
		    byte[] imageData=stream.toByteArray();
		    MultipartEntity entity;
				
					entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null
							,Charset.forName("UTF-8"));
				
					// The image part is named by param and sent with the file name image.jpg.
					entity.addPart(param,new ByteArrayBody(imageData, "image.jpg"));
			
			if (imageData!=null)
			Log.v("File size", "d"+imageData.length);

				
					// Each name-value pair becomes a UTF-8 text/plain part; an encoding failure
					// skips that one field and keeps the rest.
					for(int index=0; index < postParams.size(); index++) {
			try {
				
					String value=postParams.get(index).getValue();
					if (imageData!=null)
					entity.addPart(postParams.get(index).getName(), new StringBody(value, "text/plain",Charset.forName("UTF-8")));
				
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			    }
		
		String result = null;
		try {
			// A new client is built on each call, and the body is read as a string whatever the
			// status code.
			HttpClient httpclient = new DefaultHttpClient();
			String url= mRemotedServerAddress+apiAddress;
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(entity);
		

			Log.d("nameValuePairs","nameValuePairs "+postParams);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntityGet = response.getEntity();
			result = EntityUtils.toString(resEntityGet);
			Log.e("logCatch block*@@@@@@@@@@@@@@@@@@@@**","GETTTT DATA "+result);

		} catch (Exception e) {
			// Failures are only logged, so the caller receives null.
			Log.e("logCatch block***", "Error in http connection "+e.toString());
			Log.d("log_catch block ******", "Error in http connection "+e.toString());
		}
		return result;
}


}
