/*
 * Edits or deletes one note, chosen by the petid and noteid extras of the starting intent.
 * onCreate reads those ids and wires up the save and delete buttons. onResume loads the stored
 * subject, message and update date into the views each time the screen comes to the front. Save
 * and delete match the note by both ids and finish the activity on success, and onStop closes the
 * helper that myDb last held.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EditNoteActivity extends Activity {

	DBNoteHelper myDb;
	Activity mA;
	String mServerId;
	private String mNoteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addnote);

		mA = this;
		// Missing extras default to empty strings, which the check below treats as an invalid
		// request.
		mServerId = this.getIntent().getExtras().getString("petid", "");
		mNoteId = this.getIntent().getExtras().getString("noteid", "");

		if(mServerId.equals("") || mNoteId.equals("")){
			finish();
		}

		
		TextView tv = (TextView) findViewById(R.id.textPettype);
		tv.setText(getResources().getString(R.string.edit_note));

		Button buttonSave = (Button)findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				myDb = new DBNoteHelper(mA);

				EditText name = (EditText)mA.findViewById(R.id.editTextSubject);
				String Name = name.getText().toString();
				// The subject is required: an empty one returns without touching the database or
				// showing a message.
				if(Name==null || Name.equals("")){
					myDb.close();
					return;
				}
				EditText breed = (EditText)mA.findViewById(R.id.editTextMessage);
				String Breed = breed.getText().toString();
				// An empty message is still saved, as an empty string, and both branches run the
				// same update.
				if(Breed==null || Breed.equals("")){
					Breed="";
					// updateNote returns false when no row matched, so the activity stays open.
					if(myDb.updateNote(mServerId, mNoteId, Name, Breed)){
						Toast.makeText(mA, "Completed", Toast.LENGTH_LONG).show();
						finish();
					}else {
						Toast.makeText(mA, "Something went wrong, try again later", Toast.LENGTH_LONG).show();
					}
				}else {


					if(myDb.updateNote(mServerId, mNoteId, Name, Breed)){
						Toast.makeText(mA, "Completed", Toast.LENGTH_LONG).show();
						finish();
					}else {
						Toast.makeText(mA, "Something went wrong, try again later", Toast.LENGTH_LONG).show();
					}
				}
				myDb.close();

			}
		});
		

		Button buttonDelete = (Button)findViewById(R.id.buttonDelete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){

				myDb = new DBNoteHelper(mA);

				// The dialog cannot be cancelled, so the user must pick yes or no, and nothing is
				// deleted until yes is chosen.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mA);

				// set title
				alertDialogBuilder.setTitle(mA.getResources().getString(R.string.do_you_want_to_delete));

				// set dialog message
				alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(mA.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
					// Deletes only a row whose note id and pet id both match, then finishes
					// without a toast.
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, delete the note and close
						// current activity
						DBNoteHelper myDb = new DBNoteHelper(mA);

						myDb.deleteItem(mNoteId,mServerId);
					
						myDb.close();

						dialog.cancel();
						mA.finish();
						myDb.close();
					}
				  })
					.setNegativeButton(mA.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
						}
					});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();


			}
		});
		


		// Get tracker.
		Tracker t = ((MyApplication) getApplication()).getTracker(
				MyApplication.TrackerName.APP_TRACKER);
		// Sends one app view hit per onCreate, so recreating the activity sends another.
		t.send(new HitBuilders.AppViewBuilder().build());



	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop reports are paired in onStart and onStop so that analytics can time the
		// visible session.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(myDb!=null){
			myDb.close();
		}
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs after onCreate and on every return to the screen, so stored values replace any
		// unsaved typing.
		myDb = new DBNoteHelper(mA);

		if(mServerId.equals("")  || mNoteId.equals("")){
			finish();
		}

		Cursor rs = myDb.getDatafromNoteId(mServerId, mNoteId);
		rs.moveToFirst();
		// When no note matches, the views keep whatever text they already had.
		if (rs.getCount() > 0)
		{

			{

				EditText EditTextName = (EditText)mA.findViewById(R.id.editTextSubject);
				String name = rs.getString(rs.getColumnIndex("subject"));
				// An empty stored value does not overwrite the view, so the text it held stays.
				if(name != null && !name.equals("")){EditTextName.setText(name);}


				EditText EditTextBreed = (EditText)mA.findViewById(R.id.editTextMessage);
				String message = rs.getString(rs.getColumnIndex("message"));
				if(message != null && !message.equals("")){EditTextBreed.setText(message);}

				
				// getColumnIndex gives -1 for an unknown column, so the date label is filled only
				// when the column exists.
				if(rs.getColumnIndex("update_date") >= 0){
					TextView textViewLastUpdate = (TextView) findViewById(R.id.LastUpdate);
					textViewLastUpdate.setText(rs.getString(rs.getColumnIndex("update_date")));
				}


			}

		}

		rs.close();
		myDb.close();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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

}
