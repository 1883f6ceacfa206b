/*
 * Registers or updates a Facebook-signed-in user, uploads the locally saved pet IDs and downloads
 * the user's pets before handing over to MainActivity. onCreate restores the Facebook JSON and
 * asks GetUserDataTask whether that Facebook id is known; the callback fills the form and wires
 * the Next button to sendDatatoServer. From there the steps run strictly one after another through
 * callbacks: FacebookRegistrationTask, one LinkPetIDTask per saved cursor row, LoadPetListTask,
 * one LoadPetDataTask per pet, and finally MainActivity in "list" or "createcard" mode. One
 * progress dialog spans the whole chain, and each step's position lives in the cursor and index
 * fields.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvito.petid.json.JSONPetData;
import com.ixvito.petid.json.JSONPetDataResult;
import com.ixvito.petid.json.JSONPetListData;
import com.ixvito.petid.json.JSONPetListResult;
import com.ixvito.petid.json.JSONUserData;
import com.ixvito.petid.nettask.FacebookRegistrationTask;
import com.ixvito.petid.nettask.GetUserDataTask;
import com.ixvito.petid.nettask.LinkPetIDTask;
import com.ixvito.petid.nettask.LoadPetDataTask;
import com.ixvito.petid.nettask.LoadPetListTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PetOwnerProfileActivity extends Activity implements
		GetUserDataTask.CheckUserDataTaskListener, FacebookRegistrationTask.FacebookRegistrationCallBack,
		LinkPetIDTask.LinkPetIDCallBack, LoadPetListTask.LoadPetListCallBack, LoadPetDataTask.LoadPetDataCallBack {

	Activity mA;
	/**
	 * Facebook profile JSON; it also carries the form edits that are uploaded, and it is kept
	 * across recreation under "FBData".
	 */
	JSONObject mBufferedFacebookData;
	String mFBAPIID;
	DBPetProfileHelper dbProfile;
	Cursor mSyncCursor;
	/**
	 * Rows already handled; with mSyncCountMax, the cursor's row count, it gives the progress
	 * percentage.
	 */
	private int mSyncCount;
	private int mSyncCountMax;
	String mUserId;
	ProgressDialog mProgressDialog;
	/**
	 * Chooses the mode MainActivity opens in once loading ends.
	 */
	private boolean mFlagAlreadyHasPets;
	JSONPetListResult mPetListResult;
	/**
	 * Index of the next pet to request; it is bumped right after a request starts.
	 */
	int mPetIndex;
	private EditText mEditTextName;
	private EditText mEditTextHomeTown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mA = this;

		setContentView(R.layout.profile_edit);
		// The saved copy is preferred, so values put into the JSON before recreation are kept.
		if (savedInstanceState != null) {
			try {
				mBufferedFacebookData =
						new JSONObject(savedInstanceState.getString("FBData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mBufferedFacebookData =
						new JSONObject(getIntent().getStringExtra("FBData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		GetUserDataTask getUserDataTask = new GetUserDataTask(this, this);
		// If the JSON failed to parse or has no "id", the exception is caught, no lookup runs and
		// the screen stays on the bare layout.
		try {
			mFBAPIID = mBufferedFacebookData.getString("id");
			getUserDataTask.execute(mBufferedFacebookData.getString("id"));
		} catch (Exception e) {

		}
	}

	private void sendDatatoServer() {
		try {
			// Form values replace the Facebook fields of the same name, and the edited location is
			// added under "editedlocation".
			mBufferedFacebookData.put("name", mEditTextName.getText());
			mBufferedFacebookData.put("hometown", mEditTextHomeTown.getText());

			mBufferedFacebookData.put("editedlocation",
					((TextView) findViewById(R.id.editLocation)).getText());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This dialog stays open through every later step until endLoadPetDataTask or an error
		// callback cancels it.
		mProgressDialog =
				ProgressDialog.show(this, "Syncing",
						"Syncing user profile data..");
		final FacebookRegistrationTask fbRegist =
				new FacebookRegistrationTask(mA, this);
		fbRegist.execute(mBufferedFacebookData);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// The sync dialog goes with the screen, so its window does not leak.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("FBData", mBufferedFacebookData.toString());
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRegisterSuccess(String id) {

		// The id is stored before syncing so later tasks and screens can read it through
		// MyApplication.
		MyApplication.saveUserId(mA, id);
		mUserId = id;
		/* Save profile database to server */

		dbProfile =
				new DBPetProfileHelper(mA);
		mSyncCursor = dbProfile.loadAllSavedFile();
		mSyncCursor.moveToFirst();

		mSyncCount = 0;
		mSyncCountMax = mSyncCursor.getCount();
		mProgressDialog.setMessage("Syncing pet data...");
		// With no saved rows the cursor is already past the end, so linking is skipped and the pet
		// list is loaded at once.
		if (!mSyncCursor.isAfterLast()) {

			doSyncTask();
		} else {
			endSyncTask();
		}
	}

	private void doSyncTask() {
		// Spaces are removed, the first two characters are the type code and the rest the number;
		// for example "xx 0042" becomes code "xx" and id 42, so leading zeros are dropped.
		String serverId =
				mSyncCursor.getString(mSyncCursor
						.getColumnIndex("server_id"))
						.replace(" ", "");

		// Needs at least two characters; a shorter id throws StringIndexOutOfBoundsException.
		String serverCode = serverId.substring(0, 2);

		/* validate server id */
		if (isValidPetId(serverCode)) {

			// A remainder that is not a whole number throws NumberFormatException.
			long petId = Long.parseLong(serverId.substring(2));

			LinkPetIDTask lt = new LinkPetIDTask(mA, this);
			lt.execute(mUserId, String.valueOf(petId), serverCode);
		} else {
			gotoNext();
		}

	}

	private void gotoNext() {

		// The percentage is taken before the count rises, so 4 rows show 0, 25, 50 and 75 percent;
		// an empty cursor never gets here, so the division is never by zero.
		mProgressDialog.setMessage("Syncing pet data..." + (mSyncCount * 100)
				/ mSyncCountMax + "%");

		mSyncCount++;
		mSyncCursor.moveToNext();

		if (!mSyncCursor.isAfterLast()) {

			doSyncTask();
		} else {
			endSyncTask();
		}
	}

	private void endSyncTask() {
		mSyncCursor.close();
		dbProfile.close();
		mProgressDialog.setMessage("Loading pet list from server");
		Toast.makeText(this, this.getResources().getString(R.string.completed),
				Toast.LENGTH_LONG).show();

		LoadPetListTask ld = new LoadPetListTask(this, this);
		ld.execute(mUserId);
	}

	/**
	 * Case-insensitive match against the known pet type codes.
	 */
	private boolean isValidPetId(String id) {
		for (int i = 0; i < MyApplication.PETTYPE.length; i++) {
			if (id.equalsIgnoreCase(MyApplication.PETTYPE[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRegisterError() {
		mProgressDialog.cancel();
		Toast.makeText(this, this.getResources().getString(R.string.try_again_later),
				Toast.LENGTH_LONG).show();
		finish();

	}

	@Override
	public void onLinkSuccess() {
		// A link that fails does not stop the sync; the next row runs either way.
		gotoNext();

	}

	@Override
	public void onLinkError() {
		gotoNext();

	}

	@Override
	public void onLoadPetListSuccess(JSONPetListResult result) {
		// An empty list sends the user to card creation instead of fetching pet data.
		if (result.data.length > 0) {

			mFlagAlreadyHasPets = true;
			mPetIndex = 0;
			mPetListResult = result;
			mProgressDialog.setMessage("Load pet data from server ");
			doLoadPetDataTask();

		} else {
			mFlagAlreadyHasPets = false;
			endLoadPetDataTask();
		}
	}

	@Override
	public void onLoadPetListError() {
		mProgressDialog.cancel();
		Toast.makeText(this, "Load pet list error", Toast.LENGTH_LONG).show();

	}

	private void doLoadPetDataTask() {
		// For example, with 3 pets the dialog shows 0, 33 and 66 percent, then the chain ends.
		if (mPetIndex < mPetListResult.data.length) {
			mProgressDialog.setMessage(this.getResources().getString(R.string.load_pet_data)
					+ (mPetIndex * 100) / mPetListResult.data.length + "%");
			JSONPetListData jData = mPetListResult.data[mPetIndex];
			LoadPetDataTask ld = new LoadPetDataTask(this, this);
			ld.execute(jData.getPetid(), jData.getPettype());
			mPetIndex++;
		} else {
			endLoadPetDataTask();
		}

	}

	private void endLoadPetDataTask() {
		// MainActivity is started, but this activity is not finished here.
		mProgressDialog.cancel();
		Toast.makeText(this, "Load pet completed!!", Toast.LENGTH_LONG).show();
		if (mFlagAlreadyHasPets) {
			Intent k =
					new Intent(mA,
							MainActivity.class);
			k.putExtra("mode", "list");
			startActivity(k);
		} else {
			Intent k =
					new Intent(mA,
							MainActivity.class);
			k.putExtra("mode", "createcard");
			startActivity(k);
		}

	}

	@Override
	public void onLoadSuccess(JSONPetDataResult result, String petType) {
		JSONPetData data = result.data[0];
		// Each successful load only moves the chain on to the next pet.
		doLoadPetDataTask();

	}

	@Override
	public void onLoadError() {
		// A failed pet load stops the chain, so MainActivity is not opened.
		mProgressDialog.cancel();
		Toast.makeText(this, "Load pet data error!!", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onCheckUserDataTaskSuccess(Object result) {
		// The layout is set again, so the view lookups below find the fresh form.
		setContentView(R.layout.profile_edit);

		JSONUserData resultJSON = (JSONUserData) result;
		ImageView userProfileImage =
				(ImageView) findViewById(R.id.imageView);

		mEditTextName = (EditText) findViewById(R.id.editName);
		TextView textUserName = (TextView) findViewById(R.id.Username);
		TextView textEmail = (TextView) findViewById(R.id.Email);
		mEditTextHomeTown = (EditText) findViewById(R.id.editHometown);
		ImageLoader imageLoader = ImageLoader.getInstance();

		// A new user's form is filled from the Facebook data. A known user's form is filled from
		// the server record, where a null field is left empty.
		if (resultJSON.action.equals("new user")) {
			try {
				if (mBufferedFacebookData.has("name"))
					mEditTextName.setText(mBufferedFacebookData
							.getString("name"));

				if (mBufferedFacebookData.has("first_name"))
					textUserName.setText(mBufferedFacebookData
							.getString("first_name"));

				if (mBufferedFacebookData.has("email"))
					textEmail.setText(mBufferedFacebookData.getString("email"));

				if (mBufferedFacebookData.has("hometown"))
					mEditTextHomeTown.setText(mBufferedFacebookData
							.getString("hometown"));

				// display image using universal image loader
				String userProfileFileName =
						"http://graph.facebook.com/"
								+ mBufferedFacebookData.getString("id")
								+ "/picture?type=large";
				imageLoader.displayImage(userProfileFileName, userProfileImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mEditTextName.setText(resultJSON.getName());
			textEmail.setText(resultJSON.getEmail());
			mEditTextHomeTown.setText(resultJSON.getHomeTown());
			((TextView) findViewById(R.id.editLocation)).setText(resultJSON.getLocation());

			String userProfileFileName =
					"http://graph.facebook.com/" + mFBAPIID
							+ "/picture?type=large";
			imageLoader.displayImage(userProfileFileName, userProfileImage);
		}

		// Next is wired only after user data arrives, so sendDatatoServer always finds the form
		// fields set.
		final Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDatatoServer();
			}
		});

	}

	@Override
	public void onCheckUserDataTaskError() {
		// Without user data there is no form to fill, so the screen closes.
		finish();
	}

}
