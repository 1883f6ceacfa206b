/*
 * Covers a pet's notes: adding notes and health checks from the detail screen, listing them by
 * mode, editing and deleting them from a list or the edit screen, a note-list reply that is not
 * JSON, and a note kept in the local database. Screens start one another for results. child only
 * peeks at the parent's queued request and starts that screen. returnResult later takes the same
 * request off the queue to deliver the child's result code. So each child must be started through
 * child before its result is returned. Each server test sets mUserId before serverNote uses it.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pet's notes on the server, and a locally saved note. */
public class NotesTest extends PetIdTestCase {

	/**
	 * Set at the start of each server test from signedInOwnerWithDog; serverNote posts it as the
	 * note's user.
	 */
	String mUserId;

	/**
	 * Posts a note for the dog (pet 1, type "dg") whose body is the title plus " text"; type ""
	 * makes a plain note and "health" a health check.
	 */
	private void serverNote(String title, String type) throws Exception {
		post("savenote.php", "userid", mUserId, "petid", "1", "pettype", "dg", "title", title,
				"note", title + " text", "notetype", type);
	}

	/**
	 * Builds each row from the adapter rather than reading laid-out children, so every row is read
	 * whether or not it would be on screen.
	 */
	static List<String> subjects(ListView list) {
		ListAdapter rows = list.getAdapter();
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			subjects.add(((TextView) rows.getView(i, null, list).findViewById(R.id.textView1))
					.getText().toString());
		}
		return subjects;
	}

	/**
	 * Starts a note list without a parent; mode "" lists plain notes and "health" lists health
	 * checks.
	 */
	private PetNoteListNoFragmentOnline openList(String mode) {
		return start(PetNoteListNoFragmentOnline.class, new Intent().putExtra("id", "0000001")
				.putExtra("pettype", "DG").putExtra("mode", mode));
	}

	/**
	 * A fresh row view from the adapter; clicks on it reach the listeners the adapter set.
	 */
	private View row(PetNoteListNoFragmentOnline list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		return rows.getAdapter().getView(position, null, rows);
	}

	private EditNoteActivityOnline editFromList(PetNoteListNoFragmentOnline list, int position) {
		row(list, position).performClick();
		return child(list, EditNoteActivityOnline.class);
	}

	/** Runs the started child screen to its result and hands that result back. */
	private <T extends Activity> T child(Activity parent, Class<T> screen) {
		// Peeking leaves the request queued for returnResult to take later.
		Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	private void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Takes the request child peeked at and answers it with the child's result code and no
		// data; flush runs any reload the parent starts.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), null);
		flush();
	}

	/**
	 * Presses the confirmation alert's positive button and runs the task it queues.
	 */
	private void confirm() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
	}

	/**
	 * button picks the kind of note: button7 adds a plain note and button5 a health check, as the
	 * next test shows.
	 */
	private void addFromDetail(PetDetailNoFragmentActivityOnline detail, int button,
			String subject) {
		detail.findViewById(button).performClick();
		AddNoteActivityOnline add = child(detail, AddNoteActivityOnline.class);
		((EditText) add.findViewById(R.id.editTextSubject)).setText(subject);
		((EditText) add.findViewById(R.id.editTextMessage)).setText("Details");
		add.findViewById(R.id.buttonSave).performClick();
		flush();
		// The add screen's result code after a save.
		assertEquals(15, shadowOf(add).getResultCode());
		returnResult(detail, add);
	}

	@Test
	public void notesAndHealthChecksAreAddedAndListedByMode() throws Exception {
		mUserId = signedInOwnerWithDog();
		PetDetailNoFragmentActivityOnline detail = openDogDetail();
		addFromDetail(detail, R.id.button7, "Vet visit");
		addFromDetail(detail, R.id.button5, "Vaccine");
		// The detail's list shows plain notes only, not the health check.
		assertEquals(List.of("Vet visit"), subjects((ListView) detail.findViewById(R.id.listView)));

		detail.findViewById(R.id.button8).performClick();
		PetNoteListNoFragmentOnline all = child(detail, PetNoteListNoFragmentOnline.class);
		assertEquals(List.of("Vet visit"), subjects((ListView) all.findViewById(R.id.listView1)));
		// Drops the all-notes list's request, which child only peeked at, so the next child call
		// finds the health list's request instead.
		shadowOf(detail).getNextStartedActivityForResult();
		detail.findViewById(R.id.button6).performClick();
		PetNoteListNoFragmentOnline health = child(detail, PetNoteListNoFragmentOnline.class);
		assertEquals(List.of("Vaccine"), subjects((ListView) health.findViewById(R.id.listView1)));
	}

	@Test
	public void aNoteListReplyThatIsNotJsonEndsTheLoad() throws Exception {
		mUserId = signedInOwnerWithDog();
		// Built without start(), so the tasks that setup queued are still waiting.
		PetDetailNoFragmentActivityOnline detail = Robolectric.buildActivity(
				PetDetailNoFragmentActivityOnline.class, new Intent().putExtra("id", "0000001")
						.putExtra("pettype", "DG")).setup().get();
		// These first tasks reach the real server; serverAnswers then sends the note-list load
		// that follows to a server that replies with an HTML page.
		mExecutor.runAll();
		serverAnswers("<html>Server error</html>");
		flush();
		// The progress bar is hidden even though the reply could not be parsed.
		assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void emptySubjectSavesNothing() throws Exception {
		mUserId = signedInOwnerWithDog();
		AddNoteActivityOnline add = start(AddNoteActivityOnline.class, new Intent()
				.putExtra("id", "0000001").putExtra("pettype", "DG"));
		add.findViewById(R.id.buttonSave).performClick();
		// An empty subject queues no task and leaves the screen open.
		assertFalse(mExecutor.hasQueuedTasks());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aNoteEditedOrDeletedFromTheListChangesOnTheServer() throws Exception {
		mUserId = signedInOwnerWithDog();
		serverNote("Walk", "");
		serverNote("Bath", "");
		PetNoteListNoFragmentOnline list = openList("");

		EditNoteActivityOnline edit = editFromList(list, 0);
		EditText subject = (EditText) edit.findViewById(R.id.editTextSubject);
		assertEquals("Walk", subject.getText().toString());
		subject.setText("Long walk");
		edit.findViewById(R.id.buttonSave).performClick();
		flush();
		returnResult(list, edit);
		assertEquals(List.of("Long walk", "Bath"),
				subjects((ListView) list.findViewById(R.id.listView1)));
		// A newly opened detail shows the same order, so the edit reached the server and not just
		// the list.
		PetDetailNoFragmentActivityOnline detail = openDogDetail();
		assertEquals(List.of("Long walk", "Bath"),
				subjects((ListView) detail.findViewById(R.id.listView)));

		// button2 in a row asks to delete that row's note; confirm answers the alert.
		row(list, 1).findViewById(R.id.button2).performClick();
		confirm();
		assertEquals(List.of("Long walk"), subjects((ListView) list.findViewById(R.id.listView1)));
		// Reads the server directly to show the deleted note is gone there too.
		assertFalse(post("viewnote.php", "petid", "1", "pettype", "dg").contains("Bath"));
	}

	@Test
	public void deletingTheLastNoteEmptiesBothLists() throws Exception {
		mUserId = signedInOwnerWithDog();
		serverNote("Walk", "");
		PetDetailNoFragmentActivityOnline detail = openDogDetail();
		detail.findViewById(R.id.button8).performClick();
		PetNoteListNoFragmentOnline list = child(detail, PetNoteListNoFragmentOnline.class);
		row(list, 0).findViewById(R.id.button2).performClick();
		confirm();
		assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getCount());

		// Back finishes the list so that returnResult can hand its result to the detail.
		list.onBackPressed();
		returnResult(detail, list);
		assertEquals(0, ((ListView) detail.findViewById(R.id.listView)).getCount());
		// With no notes left, textView11 shows the no_record string.
		assertEquals(detail.getString(R.string.no_record),
				((TextView) detail.findViewById(R.id.textView11)).getText().toString());
	}

	@Test
	public void aHealthCheckEditedFromItsListStaysAHealthCheck() throws Exception {
		mUserId = signedInOwnerWithDog();
		serverNote("Vaccine", "health");
		PetNoteListNoFragmentOnline list = openList("health");
		EditNoteActivityOnline edit = editFromList(list, 0);
		((EditText) edit.findViewById(R.id.editTextSubject)).setText("Rabies vaccine");
		edit.findViewById(R.id.buttonSave).performClick();
		flush();
		returnResult(list, edit);
		// The list reloads in health mode, so the edited note would drop out if it had lost its
		// health type.
		assertEquals(List.of("Rabies vaccine"),
				subjects((ListView) list.findViewById(R.id.listView1)));
	}

	@Test
	public void aNoteDeletedFromItsEditScreenLeavesTheServer() throws Exception {
		mUserId = signedInOwnerWithDog();
		serverNote("Walk", "");
		PetNoteListNoFragmentOnline list = openList("");
		EditNoteActivityOnline edit = editFromList(list, 0);
		edit.findViewById(R.id.buttonDelete).performClick();
		confirm();

		// Deleting from the edit screen also ends with result code 15 and closes it.
		assertEquals(15, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		assertFalse(post("viewnote.php", "petid", "1", "pettype", "dg").contains("Walk"));
	}

	@Test
	public void aLocallySavedNoteIsEditedThenDeleted() {
		// Uses the local note table directly; the pet key joins the type code and the padded id.
		DBNoteHelper db = new DBNoteHelper(context());
		db.insertNote("DG0000001", "Old subject", "Message");
		String noteId = db.getLastID();
		Intent intent = new Intent().putExtra("petid", "DG0000001").putExtra("noteid", noteId);

		// The local edit screen reads the note by petid and noteid from the intent and saves
		// without a task, so it is finishing straight after the click.
		EditNoteActivity edit = start(EditNoteActivity.class, intent);
		EditText subject = (EditText) edit.findViewById(R.id.editTextSubject);
		assertEquals("Old subject", subject.getText().toString());
		subject.setText("New subject");
		edit.findViewById(R.id.buttonSave).performClick();
		assertTrue(edit.isFinishing());
		Cursor row = db.getDatafromNoteId("DG0000001", noteId);
		assertEquals("New subject", row.getString(row.getColumnIndex("subject")));
		row.close();

		// A second screen with the same intent, to delete the note just saved.
		edit = start(EditNoteActivity.class, intent);
		edit.findViewById(R.id.buttonDelete).performClick();
		confirm();
		assertTrue(edit.isFinishing());
		assertEquals(0, db.numberOfRows());
	}
}
