/*
 * Handles the profile step after a Facebook login. The profile JSON comes from the intent, or from
 * the saved state after recreation, and is looked up on the server; the edit form is built only
 * when that lookup answers. Pressing Next copies the name and hometown into the same JSON and
 * registers it. The registration callback then walks every locally saved pet profile with one
 * cursor, linking one pet per task and advancing from each task's callback. When the cursor runs
 * out, the server pet list is loaded and MainActivity opens in list mode if pets came back,
 * otherwise in card-creation mode, with one progress dialog relabelled through the whole chain.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvito.petid.json.JSONPetListResult;
import com.ixvito.petid.json.JSONUserData;
import com.ixvito.petid.nettask.FacebookRegistrationTask;
import com.ixvito.petid.nettask.GetUserDataTask;
import com.ixvito.petid.nettask.LinkPetIDTask;
import com.ixvito.petid.nettask.LoadPetListTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PetOwnerProfileActivityOnline extends Activity implements FacebookRegistrationTask.FacebookRegistrationCallBack,LinkPetIDTask.LinkPetIDCallBack,LoadPetListTask.LoadPetListCallBack,GetUserDataTask.CheckUserDataTaskListener{
	/**
	 * Profile JSON from the intent extra or saved state. It supplies the id and the form defaults,
	 * and it receives the edited name and hometown before it is sent for registration.
	 */
	JSONObject mBufferedFacebookData;
	/**
	 * Id copied from the JSON in onCreate and used for the picture URL when the server already
	 * knows the user.
	 */
	String mFBAPIID;
	Activity mA;
	private EditText mEditTextName;
	private EditText mEditTextHomeTown;
	/**
	 * Set from the server pet list result; it decides which MainActivity mode opens.
	 */
	private boolean mFlagAlreadyHasPets;
	int mPetIndex;
	JSONPetListResult mPetListResult;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mA = this;
		// A saved bundle is preferred over the intent extra, so changes put into the JSON before
		// the screen was recreated are kept.
		if (savedInstanceState != null)
		{
			try {
				mBufferedFacebookData = new JSONObject(savedInstanceState.getString("FBData"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				mBufferedFacebookData = new JSONObject(getIntent().getStringExtra("FBData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The lookup answers through onCheckUserDataTaskSuccess or onCheckUserDataTaskError, and
		// until then no layout is set.
		GetUserDataTask getUserDataTask = new GetUserDataTask(PetOwnerProfileActivityOnline.this,PetOwnerProfileActivityOnline.this);
		
		try
		{
		    // If the JSON has no id, getString throws and the catch below leaves the lookup
		    // unstarted.
		    mFBAPIID = mBufferedFacebookData.getString("id");
			getUserDataTask.execute(mBufferedFacebookData.getString("id"));
				
		}
		catch(Exception e)
		{
		}
	
	}		
		/**
		 * Created in sendDatatoServer and relabelled by each later step, so every callback that
		 * touches it depends on Next having been pressed first.
		 */
		ProgressDialog mProgressDialog;
		/**
		 * Needs onCheckUserDataTaskSuccess to have run, because the two edit fields are looked up
		 * there. Registration answers through onRegisterSuccess or onRegisterError.
		 */
		private void sendDatatoServer()
		{
			try {
				mBufferedFacebookData.put("name", mEditTextName.getText());
				mBufferedFacebookData.put("hometown", mEditTextHomeTown.getText()); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mProgressDialog = ProgressDialog.show(PetOwnerProfileActivityOnline.this, "Syncing", "Syncing user profile data..");
		    FacebookRegistrationTask fbRegist = new FacebookRegistrationTask(mA,this);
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
		    if (mProgressDialog != null) mProgressDialog.dismiss();
		    super.onDestroy();
		  }
	  
		 @Override
		    public void onSaveInstanceState(Bundle outState) {
	         // Stored as a string, the same form the intent extra uses, so onCreate parses either
	         // source the same way.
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
			// Handle action bar item clicks here.
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		String mUserId;
		Cursor mSyncCursor;
		private int mSyncCount,mSyncCountMax;
		DBPetProfileHelper dbProfile;
		@Override
		public void onRegisterSuccess(String id) {
			MyApplication.saveUserId(mA,id);
			mUserId=id;
			dbProfile = new DBPetProfileHelper(mA);
			mSyncCursor = dbProfile.loadAllSavedFile();
			mSyncCursor.moveToFirst();
			mSyncCount = 0;
			mSyncCountMax = mSyncCursor.getCount();
			mProgressDialog.setMessage("Syncing pet data...");		
		    // An empty table skips linking entirely, so gotoNext never runs with mSyncCountMax at
		    // zero.
		    if(!mSyncCursor.isAfterLast())
		    {
		    	
		    	doSyncTask();
		    }
		    else
		    {
		    	endSyncTask();
		    }
		}
		/**
		 * Links the pet in the cursor's current row. The stored id, with spaces removed, splits
		 * into a two-character type code and a numeric rest. For example, 'AB 0042' gives code
		 * 'AB' and petId 42, because parseLong drops the leading zeros. Rows whose code is not in
		 * PETTYPE go straight to gotoNext, and the rest of the id must be digits for parseLong.
		 */
		private void doSyncTask()
		{
			String serverId,serverCode;
			Log.e("LOGGGGGGGGGGG","do sync task");
    		serverId = mSyncCursor.getString(mSyncCursor.getColumnIndex("server_id")).replace(" ", "");
    		serverCode = serverId.substring(0, 2);	
    		if(isValidPetId(serverCode))
    		{
    			Log.e("LOGGGGGGGGGGG","do sync taskddd");
    			long petId = Long.parseLong(serverId.substring(2,serverId.length()));		 			 	        			
    			LinkPetIDTask lt = new LinkPetIDTask(mA,this);
    			
    			//execute(userId,petId,pettype)
    			lt.execute(mUserId,String.valueOf(petId),serverCode);
    	    	
    		}
    		else
    		{
    			Log.e("LOGGGGGGGGGGG","do sync tasknnnnnnn");    			
    			gotoNext();
    		}
		}
		/**
		 * Called by both link callbacks and for skipped rows, so a failed link never stops the
		 * sync. The percentage is computed before the count increments and uses integer division:
		 * with 3 rows it shows 0%, 33%, then 66%, and the last call moves past the end into
		 * endSyncTask.
		 */
		private void gotoNext()
		{
    		
	    	mProgressDialog.setMessage("Syncing pet data..."+mSyncCount*100/mSyncCountMax+"%");
    		mSyncCount++;
    		mSyncCursor.moveToNext();
    		if(!mSyncCursor.isAfterLast())
    		{
    			
    			doSyncTask();
    		}
    		else
    		{
    			
    			endSyncTask();
    		}
		}
		/**
		 * Releases the cursor and the database before starting the server pet list load, which
		 * answers in onLoadPetListSuccess or onLoadPetListError.
		 */
		private void endSyncTask()
		{
        	Log.e("LOG","end sync task");
			mSyncCursor.close();
			dbProfile.close();
			mProgressDialog.setMessage("Loading pet list from server");
			Toast.makeText(PetOwnerProfileActivityOnline.this, getResources().getString(R.string.completed), Toast.LENGTH_LONG).show();	
			LoadPetListTask ld = new LoadPetListTask(this,this);
			ld.execute(mUserId);	
		}
		/**
		 * Case-insensitive linear match of the two-character code against MyApplication.PETTYPE;
		 * returns false for any code not listed.
		 */
		private boolean isValidPetId(String id)
		{
			boolean found = false;
			for(int i=0;i<MyApplication.PETTYPE.length;i++)
			{
				if(id.equalsIgnoreCase(MyApplication.PETTYPE[i]))
				{
					found =true;
					break;
				}
			}
			return found;
		}
		@Override
		public void onRegisterError() {
			mProgressDialog.cancel();
			Toast.makeText(PetOwnerProfileActivityOnline.this, getResources().getString(R.string.try_again_later), Toast.LENGTH_LONG).show();	
			finish();
		}
		@Override
		public void onLinkSuccess() {
			gotoNext();
			
		}
		@Override
		public void onLinkError() {
			gotoNext();
		}
		
		
		//Load Pet List complete
		@Override
		public void onLoadPetListSuccess(JSONPetListResult result) {
			// Any non-empty data array counts as an existing pet collection.
			if(result.data.length>0)
			{
				mFlagAlreadyHasPets=true;
				endLoadPetDataTask();
			}
			else
			{
				mFlagAlreadyHasPets=false;
				endLoadPetDataTask();
			}
		}
		@Override
		public void onLoadPetListError() {
			mProgressDialog.cancel();
			Toast.makeText(this, "Load pet list error", Toast.LENGTH_LONG).show();
			mFlagAlreadyHasPets=false;
			endLoadPetDataTask();			
		}
		/**
		 * Picks the MainActivity mode from mFlagAlreadyHasPets. finish is not called here, so this
		 * activity stays on the back stack.
		 */
		private void endLoadPetDataTask()
		{
			mProgressDialog.cancel();
			Toast.makeText(this, "Load pet completed!!", Toast.LENGTH_LONG).show();
			if(mFlagAlreadyHasPets)
			{
				Intent intent = new Intent(mA,MainActivity.class);
				intent.putExtra("mode", "list");
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(mA,MainActivity.class);
				intent.putExtra("mode", "createcard");
				startActivity(intent);
			}
		}
		@Override
		public void onCheckUserDataTaskSuccess(Object result) {
			
			// The layout is set here rather than in onCreate, so the form appears only after the
			// server lookup succeeds.
			setContentView(R.layout.profile_edit); 
			JSONUserData resultJSON = (JSONUserData)result; 
			ImageView userProfileImage = (ImageView) findViewById(R.id.imageView);
			mEditTextName = (EditText) findViewById(R.id.editName);
			TextView textUserName = (TextView) findViewById(R.id.Username);
			 TextView textEmail = (TextView) findViewById(R.id.Email); 
			  
			ImageLoader imageLoader = ImageLoader.getInstance();
			// A 'new user' action fills the form from the Facebook JSON, each field only if it is
			// present. Otherwise the server's stored record supplies the name, email, hometown and
			// location.
			if (resultJSON.action.equals("new user"))
			{
				 mEditTextHomeTown = (EditText) findViewById(R.id.editHometown);

				try {
					if (mBufferedFacebookData.has("name"))
				       mEditTextName.setText(mBufferedFacebookData.getString("name"));

				    if (mBufferedFacebookData.has("first_name"))
				       textUserName.setText(mBufferedFacebookData.getString("first_name"));	

				    if (mBufferedFacebookData.has("email"))
					   textEmail.setText(mBufferedFacebookData.getString("email"));

                    if (mBufferedFacebookData.has("hometown"))
						mEditTextHomeTown.setText(mBufferedFacebookData.getString("hometown"));
				
				    // The profile picture is fetched by id and displayed asynchronously by the
				    // shared ImageLoader.
				    String userProfileFileName = "http://graph.facebook.com/" + mBufferedFacebookData.getString("id") + "/picture?type=large";
				        imageLoader.displayImage(userProfileFileName, userProfileImage);			
				} catch (JSONException e) {
			        e.printStackTrace();
	            }
			}
			else
			{
				
				 mEditTextName.setText(resultJSON.getName());
				 textEmail.setText(resultJSON.getEmail());  

				 mEditTextHomeTown = (EditText) findViewById(R.id.editHometown);
				 mEditTextHomeTown.setText(resultJSON.getHomeTown());
				 ((TextView) findViewById(R.id.editLocation)).setText(resultJSON.getLocation());

				  String userProfileFileName = "http://graph.facebook.com/" + mFBAPIID + "/picture?type=large";
				   imageLoader.displayImage(userProfileFileName, userProfileImage);

			}
			 		 
			  Button nextButton = (Button) findViewById(R.id.nextButton);
			  // Next starts the register-then-sync chain.
			  nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendDatatoServer();
				}					
				});							
		}
		
		@Override
		public void onCheckUserDataTaskError() {
			// Without the lookup result there is no form to show, so the screen closes.
			finish();
			
		}


}
