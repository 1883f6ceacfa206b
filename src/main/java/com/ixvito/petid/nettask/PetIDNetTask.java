/*
 * Serves as the base class for the app's network tasks. These are AsyncTasks with untyped
 * parameters and results, and subclasses override doInBackground and onPostExecute. The base class
 * builds HTTP connections to one server with 30-second timeouts and an optional AUTHTOKEN header.
 * It offers form encoding, GET and POST readers, and a multipart image upload through the Apache
 * client. It also converts between numeric pet ids and two-letter pet codes and shows a shared
 * server-unavailable alert.
 */
package com.ixvito.petid.nettask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvito.petid.R;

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

public class PetIDNetTask extends AsyncTask<Object, Void, Object> {

	private String mAuthToken;
	/**
	 * The address is read from the "petid.server" system property when the object is created, and
	 * the literal default is used when that property is unset.
	 */
	final String mRemotedServerAddress = System.getProperty("petid.server",
			"https://www.petid-server.example");
	public final int CONNECT_TIMEOUT = 30000;// milliseconds
	final int READ_TIMEOUT = 30000;// milliseconds

	/**
	 * Maps a numeric id string to a two-letter code, for example "1" to "DG". Id "3" and any
	 * unrecognised id both give "TH". A null id throws NullPointerException.
	 */
	protected String getPetType(String id)
	{
		return id.equals("0") ? "RB" 
				:(id.equals("1") ? "DG"
				:(id.equals("2") ? "KT"
				:(id.equals("4") ? "RO"
				:(id.equals("5") ? "BR" 
				: (id.equals("6") ? "SM" 
				: "TH")))));
	}
	
	
	/**
	 * Reverses getPetType: "TH" and any unknown code give "3", so every code round-trips. The
	 * match is case-sensitive, so "dg" also yields "3".
	 */
	protected String getPetTypeNumber(String type)
	{
		return type.equals("RB") ? "0" 
				: (type.equals("DG") ? "1"
				: (type.equals("KT") ? "2"
				: (type.equals("RO") ? "4"
				: (type.equals("BR") ? "5" 
				: (type.equals("SM") ? "6" 
				: "3")))));
	}
	
	/**
	 * Encodes the bitmap as full-size PNG. PNG is lossless, and Android ignores the quality
	 * argument for it.
	 */
	public static byte[] getBytes(Bitmap bitmap) 
	{
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
	return stream.toByteArray();
	}

	/**
	 * Concatenates lines without separators. On an IOException it returns whatever was read up to
	 * that point. The reader is not closed here.
	 */
	final protected String readInputStreamReader(InputStreamReader inputStream) {
		BufferedReader r = new BufferedReader(inputStream);

		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total.toString();
	}

	/**
	 * The connection is configured but not opened; the request is sent only when a caller asks for
	 * its input or output stream.
	 */
	final protected HttpURLConnection connect(String path) throws IOException {
		URL u = new URL(mRemotedServerAddress + "/" + path);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		if (mAuthToken != null)
			conn.addRequestProperty("AUTHTOKEN", mAuthToken);

		return conn;
	}

	/**
	 * Encodes both parts as UTF-8 form data, so ("pet id", "a&b") gives "pet+id=a%26b". A null
	 * value returns an empty string, which leaves a bare "&" when a caller appends it after an
	 * "&".
	 */
	final protected String encodeKeyValuePair(String key, String value)
			throws UnsupportedEncodingException {
		if (value == null)
			return "";
		return (URLEncoder.encode(key, "UTF-8") + "="
				+ URLEncoder.encode(value, "UTF-8"));
	}

	final protected InputStreamReader authGetInputStreamReader(String path,
			String data) throws IOException {

		// For example, "/app/petid/api/userpetdata.php" with data "user_id=7" becomes
		// ".../userpetdata.php?user_id=7". A null data argument sends the path alone.
		String p = ((data == null) ? path : (path + "?" + data));
		HttpURLConnection conn = connect(p);
		return new InputStreamReader(conn.getInputStream(), "UTF-8");
	}

	final protected InputStreamReader authPostInputStreamReader(String path,
			String data) throws IOException {
		HttpURLConnection conn = connect(path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);

		// When data is null no body is written, and getInputStream below still sends the POST.
		if (data != null) {

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());

			wr.write(data);
			wr.flush();
			wr.close();
		}

		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		return new InputStreamReader(conn.getInputStream(), "UTF-8");
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}
	
	/**
	 * Uploads a bitmap plus text fields as one multipart POST and returns the reply body as a
	 * string. The bitmap is sent as a JPEG at quality 45 under the part name imageString, with the
	 * file name "image.jpg". Each name-value pair becomes a UTF-8 text/plain part. The request
	 * goes to the server address with url appended directly, so url must begin with "/".
	 */
	protected String postWithImage(ArrayList<NameValuePair> nameValuePairs,String url,String imageString,Bitmap bm)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 4;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 45, bos);
		byte[] data = bos.toByteArray();

		MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE, null,
	            Charset.forName( "UTF-8" ));

		reqEntity.addPart(imageString, new ByteArrayBody(data, "image.jpg"));
		if(data != null) Log.v("File size","d" + data.length);

		String dataValuePair;
	    for (int i = 0; i < nameValuePairs.size(); i++) {
	    	try
	    	{
				dataValuePair = nameValuePairs.get(i).getValue();
				if(data != null)reqEntity.addPart(nameValuePairs.get(i).getName(), new StringBody(dataValuePair,"text/plain",  Charset.forName("UTF-8")));
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	}
		}  

		 HttpClient httpclient;
		 String s = null;
		// Any exception during the request leaves s null, and callers treat null as a failed
		// upload.
		try {
			httpclient = new DefaultHttpClient();
			String address = mRemotedServerAddress + url;
			HttpPost httppost = new HttpPost(address);
			httppost.setEntity(reqEntity);
			Log.d("nameValuePairs","nameValuePairs " + nameValuePairs);
			HttpResponse response = httpclient.execute(httppost);
			s= EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
		}

		return s;
	}


	/**
	 * Works like readInputStreamReader, but always closes the reader in finally, even after a read
	 * error.
	 */
	public static String getStringFromInputStream(InputStreamReader is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(is);
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Shows a dialog with the server-unavailable title and description strings. Its single button
	 * only dismisses it. It must be called on the UI thread with a context that can host a dialog,
	 * such as an Activity.
	 */
	public static void alertServerNotRespones(Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.server_unavailable))	
		.setMessage(context.getString(R.string.server_unavailable_description))
		.setPositiveButton(android.R.string.yes,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
