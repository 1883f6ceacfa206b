/*
 * Shows one pet's online profile and lets the user open the notes, health-check, edit and ID-card
 * screens from it. onCreate shows a progress dialog and starts LoadPetDataTask. Its onLoadSuccess
 * callback fills the views, caches the profile fields, and starts the club-list and note-list
 * tasks. The club-list callback turns on the card chooser, and the note-list callback fills the
 * note list and the weight row. Adding or editing a weight reloads the pet data, which starts the
 * whole chain again. onActivityResult reloads the pet data or the notes, depending on what a child
 * screen reports.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvito.petid.json.JSONPetClubList;
import com.ixvito.petid.json.JSONPetDataResult;
import com.ixvito.petid.json.JSONViewNoteResult;
import com.ixvito.petid.nettask.AddorEditNoteListTask;
import com.ixvito.petid.nettask.GetClubListfromPetTask;
import com.ixvito.petid.nettask.LoadNoteListTask;
import com.ixvito.petid.nettask.LoadPetDataTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class PetDetailNoFragmentActivityOnline extends Activity implements AddorEditNoteListTask.AddNoteListCallBack, LoadPetDataTask.LoadPetDataCallBack, GetClubListfromPetTask.GetClubListfromPetTaskListener, LoadNoteListTask.LoadNoteListCallBack {
	

	/**
	 * Request code for the edit-profile screen; onActivityResult then checks the two result codes
	 * below.
	 */
	public static final int REQUEST_EDITPETINFOPAGE = 78;
	/**
	 * Result from the edit-profile screen that makes onActivityResult finish this screen.
	 */
	public static final int REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_FINISH = 17;
	/**
	 * Result from the edit-profile screen that makes onActivityResult run LoadPetDataTask again.
	 */
	public static final int REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_RELOAD = 16;
	/**
	 * Request code shared by all four note and health-check buttons; their results are handled by
	 * one branch in onActivityResult.
	 */
	public static final int IS_NOTE_DIRTY = 79;
	/**
	 * Result a note screen returns when notes changed; only this value triggers a new
	 * LoadNoteListTask.
	 */
	public static final int RESULT_IS_DIRTY = 15;
	PetDetailNoFragmentActivityOnline activity;
	AdRequest adRequest;
    private boolean adsShowed;
    private ProgressDialog mProgressDialog;
    LoadPetDataTask mLoadPetDataTask;
    GetClubListfromPetTask mGetPetClubTask;
    /**
     * Club ids appended by onGetClubListfromPetSuccess and read by isInClub to decide which card
     * options the chooser lists.
     */
    Vector<String> mClubList;
    /**
     * Profile values copied from the last successful pet load; gotoCardView forwards them to the
     * card screen, and the note buttons send serverId as the pet id.
     */
    private String nameTh, nameEn, lastNameTh, lastNameEn, address, birthday, mGender, mBreed, serverId; 
    String mPetId;
    String mPetType;
    /**
     * Photo from the last pet load; gotoCardView writes it to a private file before opening a card
     * screen.
     */
    private Bitmap mBitmap;
    private ImageView mImagePet;
    private LoadNoteListTask mLoadNoteListTask;
    AddorEditNoteListTask mUpdateWeight;
    private String petType;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.petinfonofragment);
		activity = this;
		
		adRequest = new AdRequest.Builder().build();
	
		
		adsShowed = false;
		
		// Intent extras give the first values; a saved state bundle, when present, overrides them
		// just below.
		mPetId = getIntent().getExtras().getString("id", "");
		mPetType = getIntent().getExtras().getString("pettype", "");
		mImagePet = (ImageView)findViewById(R.id.imageViewPetPhoto); 
		if (savedInstanceState != null)
		{
			mPetId = savedInstanceState.getString("petid");
			mPetType = savedInstanceState.getString("pettype");
		}
		mClubList = new  Vector<String>();
                //Start Analytics
        	    Tracker t = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        	    t.send(new HitBuilders.AppViewBuilder().build());
        	    
		// Look up and New AdView as defined in the xml file
	    	AdView mAdView = (AdView) findViewById(R.id.adView);

	    	// Start Download Banner Ad.
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);

    		// Stays visible until onLoadSuccess or onLoadError cancels it.
    		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading),"");

    		mLoadPetDataTask = new LoadPetDataTask(this, this);
    		// Arguments are pet id then pet type; the result comes back through onLoadSuccess or
    		// onLoadError.
    		mLoadPetDataTask.execute(mPetId, mPetType);
    		
		Button buttonAddNote = (Button) findViewById(R.id.button7);
		if (buttonAddNote != null)
		{
			buttonAddNote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddNoteActivityOnline.class);
					intent.putExtra("id", serverId);
					intent.putExtra("pettype", mPetType);				
					activity.startActivityForResult(intent, IS_NOTE_DIRTY);

				}
			});
		}
		
		Button buttonAddHeathCheck = (Button) findViewById(R.id.button5);
		if (buttonAddHeathCheck != null)
		{
			buttonAddHeathCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, AddNoteActivityOnline.class);
					intent.putExtra("id", serverId);
					intent.putExtra("pettype", mPetType);		
					// The mode extra "health" makes this button differ from the add-note button
					// above, which sends no mode.
					intent.putExtra("mode", "health");
					activity.startActivityForResult(intent, IS_NOTE_DIRTY);

				}
			});
		}

		Button buttonListHeathCheck = (Button) findViewById(R.id.button6);
		if (buttonListHeathCheck != null)
		{
			buttonListHeathCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PetNoteListNoFragmentOnline.class);
					intent.putExtra("id", serverId);
					intent.putExtra("pettype", mPetType);		
					intent.putExtra("mode", "health");
					activity.startActivityForResult(intent, IS_NOTE_DIRTY);

				}
			});
		}
		
		Button buttonListAllNote = (Button) findViewById(R.id.button8);
		if (buttonListAllNote != null)
		{
			buttonListAllNote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PetNoteListNoFragmentOnline.class);
					intent.putExtra("id", serverId);
					intent.putExtra("pettype", mPetType);		
					// An empty mode here, against "health" on the health-check list button,
					// selects the full note list on the same screen.
					intent.putExtra("mode", "");
					activity.startActivityForResult(intent, IS_NOTE_DIRTY);

				}
			});
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Saved under the same keys that onCreate and onRestoreInstanceState read back.
	    outState.putString("petid", mPetId);
	    outState.putString("pettype", mPetType);
	}

	@Override
	public void onRestoreInstanceState(Bundle saved)
	{
		super.onRestoreInstanceState(saved);
		// Runs after onCreate, which has already read the same bundle and started the load with
		// these values.
		mPetId = saved.getString("petid");
		mPetType = saved.getString("pettype");
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	   // Paired with reportActivityStop in onStop so analytics sees the visible span of this
	   // screen.
	   GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	}
	

	/**
	 * Maps a chooser label back to a card activity by comparing it with the same string resources
	 * popupCardList added; a label that matches none falls back to the ID card.
	 */
	private void gotoCardView(String whichCard) {

	    Class cardtoshow = PetID_IDCardActivity.class;
	    if (whichCard.equals(getString(R.string.petid_card))) {
	    	cardtoshow = PetID_IDCardActivity.class;
	    	
	    } else if (whichCard.equals(getString(R.string.crc_card))) {
	    	cardtoshow = PetID_CrCCardActivity.class;    	
	    
	    } else if (whichCard.equals(getString(R.string.default_card))) {
	    	cardtoshow = PetID_DefaultCardActivity.class;    	
	    	
	    } else if (whichCard.equals(getString(R.string.bunnyarmy_card))) {
	    	cardtoshow = PetID_BunnyArmyCardActivity.class;
	    
	    }
	    Intent i = new Intent(activity, cardtoshow);
	    i.putExtra("nameThai", nameTh);
	    i.putExtra("nameEng", nameEn);
	    i.putExtra("lastNameThai", lastNameTh);
	    i.putExtra("lastNameEng", lastNameEn);
	    i.putExtra("address", address);
	    i.putExtra("pet", mPetType);
	    i.putExtra("birthdate", birthday);
	    i.putExtra("gender", Utils.getDisplayGender(mGender, this));
	    i.putExtra("breed", mBreed);
	    i.putExtra("id", serverId);
	    // The card screen reads the photo from this private file
	    createImageFromBitmap(mBitmap);
	    // Request code 77 has no branch in onActivityResult, so returning from a card screen
	    // triggers no reload.
	    activity.startActivityForResult(i, 77);
	}

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes it to the app-private
     * file "myImage", replacing any earlier contents. The finally block closes the stream even
     * when the write throws. Any exception, including a null bitmap, is caught, and the method
     * returns null instead of the name.
     */
    private String createImageFromBitmap(Bitmap bitmap) {
        String fileName = "myImage";//no .png or .jpg needed
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // remember close file output
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }
	
	/**
	 * Lists the ID card and default card always, and adds the crc card when club id "2" is in
	 * mClubList and the bunnyarmy card when club id "3" is. The tapped label text goes straight to
	 * gotoCardView, so any label added here needs a matching branch there.
	 */
	private void popupCardList() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(getResources().getString(R.string.select_card));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		
		arrayAdapter.add(getString(R.string.petid_card));
		
		if (this.isInClub("2")) {
			arrayAdapter.add((getString(R.string.crc_card)));
		}
		

		
		arrayAdapter.add((getString(R.string.default_card)));
		if (this.isInClub("3")) {
			arrayAdapter.add((getString(R.string.bunnyarmy_card)));
		}
		
		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoCardView(arrayAdapter.getItem(which));
						dialog.dismiss();
					}
				});
		builderSingle.show();
	}
	
	/**
	 * Linear search by string equality, so a duplicate id in mClubList does not change the answer;
	 * an empty list gives false.
	 */
	private boolean isInClub(String clubId) {
		for (int i = 0; i < mClubList.size(); i++) {
			if (mClubList.get(i).equals(clubId)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	@Override
	public void onGetClubListfromPetSuccess(JSONPetClubList result) {
		if (result.data != null) {
			if (result.data.length > 0 ) {
				for (int i = 0; i < result.data.length; i++) {
					mClubList.add(result.data[i].clubid);
				}
			}
			Button buttonViewCard = (Button) findViewById(R.id.ViewCard);
			buttonViewCard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupCardList();
				}
			});

		}
	}

	@Override
	public void onGetClubListfromPetError() {
		if (mProgressDialog!=null) mProgressDialog.cancel();
		
	}

	@Override
	public void onLoadSuccess(JSONPetDataResult result, String petType) {
		// Clear Progress
		if (mProgressDialog!=null) mProgressDialog.cancel();
		if (result!=null) {
			nameTh = result.data[0].getName_th();
			nameEn = result.data[0].getName_en();
			lastNameTh = result.data[0].getLastname_th();
			lastNameEn = result.data[0].getLastname_en();
			address = result.data[0].getAddress();
			petType = mPetType;
			birthday = result.data[0].getBirthday();
			mGender = result.data[0].getGender();
			mBreed=  result.data[0].getBreed();
			// The pet id from the intent or saved state becomes serverId, which the note buttons
			// later send as "id".
			serverId = mPetId;
			mBitmap = result.data[0].getBitmapImage();
			((TextView) findViewById(R.id.textView)).setText(nameTh + " " + lastNameTh);
			((TextView) findViewById(R.id.textView3)).setText(nameEn + " " + lastNameEn);
			// Picks the date order from the separator. For "dd/mm/yyyy", parts [2], [1] and [0] go
			// to getAge as year, month and day. For "yyyy-mm-dd", parts [0], [1] and [2] go in
			// that order. A birthday with neither separator leaves the age view unchanged.
			if (birthday.indexOf("/") > 0) {
		
				String[] getBirthDate = birthday.split("/"); //dd/mm/yyyy
				((TextView) findViewById(R.id.textView7)).setText(Utils.getAge(this, Integer.parseInt(getBirthDate[2]), Integer.parseInt(getBirthDate[1]), Integer.parseInt(getBirthDate[0])));
 
			} else if (birthday.indexOf("-") > 0) {
		
				String[] getBirthDate = birthday.split("-"); //yyyy-mm-dd
				((TextView) findViewById(R.id.textView7)).setText(Utils.getAge(this, Integer.parseInt(getBirthDate[0]), Integer.parseInt(getBirthDate[1]), Integer.parseInt(getBirthDate[2])));
	
 
			}
	
			
			((TextView) findViewById(R.id.textView8)).setText(Utils.getDisplayDateString(birthday));
			((TextView) findViewById(R.id.textView9)).setText(address);
			ImageView imgView = (ImageView) findViewById(R.id.imageViewPetPhoto);
			imgView.setImageBitmap(result.data[0].getBitmapImage());
			((TextView) findViewById(R.id.textPettype)).setText(Utils.getFullStringTypefromTypeCode(petType, this));
			Button buttonViewCard = (Button) findViewById(R.id.ViewCard);
			// Placeholder until the club list arrives; onGetClubListfromPetSuccess swaps in the
			// real chooser.
			buttonViewCard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(activity, getResources().getString(R.string.Loading_not_completed_try_again_later).toString(), Toast.LENGTH_LONG).show();
				}
			});
			
			// Both tasks start only after the pet data has loaded, so each successful reload
			// starts them again.
			mGetPetClubTask = new GetClubListfromPetTask(this, this);
			mGetPetClubTask.execute(mPetType, mPetId); 
			
			mLoadNoteListTask = new LoadNoteListTask(this, this);
			mLoadNoteListTask.execute(MyApplication.getUserId(this), mPetId, mPetType);
			Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
			buttonEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EditPetProfileActivityOnline.class);
					intent.putExtra("id", mPetId);
					intent.putExtra("pettype", mPetType);				
					startActivityForResult(intent, REQUEST_EDITPETINFOPAGE);

				}
			});
			
			
		}
		
	}

	@Override
	public void onLoadError() {
		if (mProgressDialog!=null) mProgressDialog.cancel();
		
		
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	     super.onActivityResult(requestCode, resultCode, intent);
	        	
	            // Results for any other request code, such as the card screens' 77, fall through
	            // every branch.
	            if (requestCode == REQUEST_EDITPETINFOPAGE)
	            {
	            	if (resultCode == REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_FINISH)
	            	{
	            		finish();
	            		
	            	}
	            	else if (resultCode == REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_RELOAD)
	            	{
	            		mLoadPetDataTask = new LoadPetDataTask(this, this);
	            		mLoadPetDataTask.execute(mPetId, mPetType);
	            		
	            	}
	            	
	            } else if (requestCode == IS_NOTE_DIRTY) {
	            	// Reloads only the note list, not the pet data, because a note screen changes
	            	// nothing else shown here.
	            	if (resultCode == RESULT_IS_DIRTY) {
	            		mLoadNoteListTask = new LoadNoteListTask(this, this);
	        			mLoadNoteListTask.execute(MyApplication.getUserId(this), mPetId, mPetType);
	            		
	            	}
	            }
	}
	 
	@Override
	public void onLoadNoteListSuccess(JSONViewNoteResult result) {
		Vector<NoteData> vectorNote = new Vector<NoteData>();
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		if (result.data != null)
		{
			if (result.data.length > 0) {
				boolean updatedWeight = false;
				for (int i =0; i < result.data.length; i++)
				{
					if (result.data[i].getType().equals("weight"))
					{
						((TextView)findViewById(R.id.textView11)).setText(result.data[i].getNote());
						OnUpdateWeightClickListener(1, result.data[i].getNoteid());
						updatedWeight = true;
					} else if (result.data[i].getType().equals(""))
					{
						NoteData noteData = new NoteData();
						noteData.id = result.data[i].getNoteid();
						noteData.petID = mPetId;
						noteData.petType = mPetType;
						noteData.subject = result.data[i].getTitle();
						noteData.message = result.data[i].getNote();
						noteData.createdDate = result.data[i].getCreatedate();
						// Keeps only the part before the first space, so "date time" becomes
						// "date".
						String[] splitedDateandTime = result.data[i].getLastupdate().split(" ");
						noteData.lastUpdate = splitedDateandTime[0];
						vectorNote.add(noteData);
					}
				}
				NoteListAdapter note = new NoteListAdapter(activity, vectorNote, mPetId, 3, false, "", null);
				ListView listView = (ListView)findViewById(R.id.listView);
				listView.setAdapter(note);
				if (!updatedWeight)
				{
					setNoWeightRecord();
				}
			} else
			{
				// With zero notes the list adapter is cleared, whereas a null data array leaves
				// the previous adapter in place.
				setNoWeightRecord();
				((ListView)findViewById(R.id.listView)).setAdapter(null);
			}
		} else
		{
			setNoWeightRecord();
		}
	}
	private void setNoWeightRecord()
	{
		((TextView)findViewById(R.id.textView11)).setText(getString(R.string.no_record));
		OnUpdateWeightClickListener(0, "");
	}
	@Override
	public void onLoadNoteListError() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
	/**
	 * Binds the same handler to both the row layout and its button, capturing mode and noteid at
	 * bind time; every note-list load rebinds both with fresh values.
	 */
	private void OnUpdateWeightClickListener(final int mode, final String noteid)
	{
		View buttonUpdateWeight = (View)findViewById(R.id.linearLayout);
		Button realButtonUpdateWeight = (Button)findViewById(R.id.button4);
		buttonUpdateWeight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickUpdateWeight(mode, noteid);

			}
		});
		realButtonUpdateWeight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickUpdateWeight(mode, noteid);

			}
		});
	}
	/**
	 * Mode 0 creates a new weight note. Any other mode prefills the field with the shown weight
	 * and edits the note with this noteid.
	 */
	void onClickUpdateWeight(final int mode, final String noteid)
	{   
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(getString(R.string.input_weight));

		// Set up the input
		final EditText input = new EditText(activity);
		// Accept decimal numbers only
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		if (mode != 0)
		{
			input.setText(((TextView)findViewById(R.id.textView11)).getText());
		}
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        mUpdateWeight = new AddorEditNoteListTask(activity, activity);
		        if (mode == 0)
		        {
		        	// Six arguments with no note id start a new "weight" note; the edit call below
		        	// adds noteid as a seventh argument.
		        	mUpdateWeight.execute(MyApplication.getUserId(activity), mPetId, mPetType, "", input.getText().toString(), "weight");
		        } else
		        {
		        	mUpdateWeight.execute(MyApplication.getUserId(activity), mPetId, mPetType, "", input.getText().toString(), "weight", noteid);
		        
		        }
		    }
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});

		builder.show();
	}
	/**
	 * Runs LoadPetDataTask again rather than only the note task, so the profile, the club list and
	 * the notes all refresh. The progress dialog is not shown again for this reload.
	 */
	@Override
	public void onAddorEditNoteListSuccess() {
		mLoadPetDataTask = new LoadPetDataTask(this, this);
		mLoadPetDataTask.execute(mPetId, mPetType);
	}
	@Override
	public void onAddorEditListError() {
		
	}

}
