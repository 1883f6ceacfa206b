/*
 * Lists one pet's notes from the server and reports to its caller whether any note changed. The
 * pet id, pet type and mode come from the launching intent or, after recreation, from saved state;
 * onCreate loads the list with LoadNoteListTask, and onLoadNoteListSuccess filters the notes by
 * mode and binds them to the ListView through NoteListAdapter. A delete reported by the adapter or
 * a dirty result from a child screen sets mIsDirty and reloads, and onBackPressed turns that flag
 * into the result code.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixvito.petid.json.JSONViewNoteResult;
import com.ixvito.petid.nettask.LoadNoteListTask;

import java.util.Vector;

public class PetNoteListNoFragmentOnline extends Activity implements
	NoteListAdapter.AdapterNoteListDeleteCallBack, LoadNoteListTask.LoadNoteListCallBack {
    public static final int EDITPAGE = 78;
    private LoadNoteListTask mLoadNoteListTask;
    String mPetId;
    String mPetType;
    /**
     * An empty mode selects notes with an empty type and "health" selects health notes; any other
     * mode lists nothing.
     */
    String mMode;
    AdRequest adRequest;
    PetNoteListNoFragmentOnline mA;
    private ProgressDialog mProgressDialog;
    /**
     * Set once a note has changed here or in a child screen and never cleared, so one change is
     * enough for the caller to reload.
     */
    boolean mIsDirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_notelist);

	mA = this;

	// Each extra falls back to an empty string when absent.
	mPetId = this.getIntent().getExtras().getString("id", "");
	mPetType = this.getIntent().getExtras().getString("pettype", "");
	mMode = this.getIntent().getExtras().getString("mode", "");

	// Saved state wins over the intent, so the values saved below come back after recreation.
	if (savedInstanceState != null) {
	    mPetId = savedInstanceState.getString("petid");
	    mPetType = savedInstanceState.getString("pettype");
	    mMode = savedInstanceState.getString("mode");
	}

	// The list is fetched on every create, including after recreation.
	mLoadNoteListTask = new LoadNoteListTask(this, this);
	mLoadNoteListTask.execute(MyApplication.getUserId(this), mPetId,
		mPetType);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	outState.putString("petid", mPetId);
	outState.putString("pettype", mPetType);
	outState.putString("mode", mMode);

    }

    @Override
    public void onRestoreInstanceState(Bundle saved) {
	super.onRestoreInstanceState(saved);
	mPetId = saved.getString("petid");
	mPetType = saved.getString("pettype");
	mMode = saved.getString("mode");
    }

    @Override
    protected void onStart() {
	super.onStart();
	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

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

    @Override
    public void onBackPressed() {
	// RESULT_IS_DIRTY is set only after a delete or a changed child. Otherwise the caller gets
	// the default result.
	if (mIsDirty) {
	    Intent returnIntent = new Intent();
	    setResult(PetDetailNoFragmentActivityOnline.RESULT_IS_DIRTY, returnIntent);
	}
	finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	// RESULT_IS_DIRTY is also the code this activity returns on back, so a change made further
	// down marks this list dirty and passes upward.
	if (requestCode == PetDetailNoFragmentActivityOnline.IS_NOTE_DIRTY
		&& resultCode == PetDetailNoFragmentActivityOnline.RESULT_IS_DIRTY) {

	    mIsDirty = true;
	    // Reload so the list reflects what the child screen changed.
	    mLoadNoteListTask = new LoadNoteListTask(this, this);
	    mLoadNoteListTask.execute(MyApplication.getUserId(this), mPetId,
		    mPetType);

	}

    }

    @Override
    public void startDelete() {

    }

    @Override
    public void deleteSuccess() {
	mIsDirty = true;
	// Reload after a delete so the removed note disappears, and remember the change for the
	// caller.
	mLoadNoteListTask = new LoadNoteListTask(this, this);
	mLoadNoteListTask.execute(MyApplication.getUserId(this), mPetId,
		mPetType);

    }

    @Override
    public void deleteFailed() {

    }

    @Override
    public void onLoadNoteListSuccess(JSONViewNoteResult result) {
	Vector<NoteData> vectorNote = new Vector<NoteData>();
	// With no notes the list is emptied; a result without data leaves it untouched.
	if (result.data != null) {
	    for (int i = 0; i < result.data.length; i++) {
		// Weight notes are never listed, whatever the mode.
		if (!result.data[i].getType().equals("weight")) {
		    // For example, in "health" mode, notes of type "", "health" and "weight" give a list
		    // with only the "health" note.
		    if ((mMode.equals("") && result.data[i].getType().equals(""))
			    || (mMode.equals("health") && result.data[i]
				    .getType().equals("health"))) {
			NoteData noteData = new NoteData();
			noteData.id = result.data[i].getNoteid();
			noteData.petID = mPetId;
			noteData.petType = mPetType;
			noteData.subject = result.data[i].getTitle();
			noteData.message = result.data[i].getNote();
			noteData.createdDate = result.data[i].getCreatedate();

			// Only the text before the first space is kept, so a date followed by a time shows
			// just the date; with no space the whole value is kept.
			String[] splitedDateandTime = result.data[i]
				.getLastupdate().split(" ");
			noteData.lastUpdate = splitedDateandTime[0];

			vectorNote.add(noteData);
		    }
		}

	    }

	    // A new adapter replaces the old one on every load.
	    NoteListAdapter note = new NoteListAdapter(mA, vectorNote, mPetId, 0,
		    true, mMode, this);
	    ListView listView = (ListView) findViewById(R.id.listView1);
	    listView.setAdapter(note);
	}
    }

    @Override
    public void onLoadNoteListError() {

    }

}
