package com.ixvito.petid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvito.petid.nettask.AddorEditNoteListTask;

/**
 * Adds a note to the pet named by the "id" and "pettype" extras. The "mode" extra ("" or
 * "health") is the note type. A saved note returns result 15 so the caller reloads.
 * EditNoteActivityOnline saves through it too, with the id of the note it edits.
 */
public class AddNoteActivityOnline extends Activity implements
		AddorEditNoteListTask.AddNoteListCallBack {

	Activity mA;
	String mPetId;
	String mPetType;
	String mMode;
	/**
	 * null for a new note.
	 */
	String mNoteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnote);
		mA = this;

		mPetId = getIntent().getExtras().getString("id", "");
		mPetType = getIntent().getExtras().getString("pettype", "");
		mMode = getIntent().getExtras().getString("mode", "");

		((TextView) findViewById(R.id.textPettype)).setText(getString(mMode.equals("health")
				? R.string.add_note_health : R.string.add_note));
		findViewById(R.id.buttonDelete).setVisibility(View.GONE);

		Button buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String subject = ((EditText) findViewById(R.id.editTextSubject)).getText()
						.toString();
				// An empty subject saves nothing.
				if (subject.equals("")) {
					return;
				}
				String message = ((EditText) findViewById(R.id.editTextMessage)).getText()
						.toString();
				AddorEditNoteListTask task = new AddorEditNoteListTask(mA,
						AddNoteActivityOnline.this);
				task.execute(MyApplication.getUserId(mA), mPetId, mPetType, subject, message,
						mMode, mNoteId);
			}
		});
	}

	@Override
	public void onAddorEditNoteListSuccess() {
		setResult(PetDetailNoFragmentActivityOnline.RESULT_IS_DIRTY);
		finish();
	}

	@Override
	public void onAddorEditListError() {
	}
}
