/*
 * Turns the add-note screen into an editor. The parent's onCreate builds the form and its save
 * button first. This subclass then replaces the pet id and note id with its own extras, fills in
 * the fields and shows the delete button. Saving goes through the parent's task with mNoteId set.
 * Deleting asks for confirmation, runs DeleteNoteListTask and, on success, finishes the same way a
 * save does.
 */
package com.ixvito.petid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.petid.nettask.DeleteNoteListTask;

/**
 * Edits or deletes the server note named by the "noteid" extra of the pet named by "petid". The
 * "mode" extra is the note type it keeps. A change returns result 15 so the caller reloads.
 */
public class EditNoteActivityOnline extends AddNoteActivityOnline implements
		DeleteNoteListTask.DeleteNoteListCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run first: the parent reads "id" into mPetId and hides the delete button, and
		// the lines below override both.
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		mPetId = extras.getString("petid", "");
		// This is set after super.onCreate. The save listener reads the field when it is clicked,
		// so it sends this note's id.
		mNoteId = extras.getString("noteid", "");

		((TextView) findViewById(R.id.textPettype)).setText(getString(R.string.edit_note));
		((EditText) findViewById(R.id.editTextSubject)).setText(extras.getString("subject"));
		((EditText) findViewById(R.id.editTextMessage)).setText(extras.getString("message"));
		((TextView) findViewById(R.id.LastUpdate)).setText(extras.getString("date"));

		Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
		buttonDelete.setVisibility(View.VISIBLE);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mA)
						.setTitle(getString(R.string.do_you_want_to_delete))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										DeleteNoteListTask task = new DeleteNoteListTask(mA,
												EditNoteActivityOnline.this);
										task.execute(mNoteId);
										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();
			}
		});
	}

	@Override
	public void onDeleteNoteListSuccess() {
		// A delete ends like a save: the result is RESULT_IS_DIRTY and the screen finishes, so the
		// caller reloads.
		onAddorEditNoteListSuccess();
	}

	@Override
	public void onDeleteNoteListError() {
		Toast.makeText(mA, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
	}
}
