/*
 * Drives the pet editor opened from a dog's detail screen against the test server, checking what
 * reaches the server and what the detail shows afterwards. openEditor gives the owner a cat as
 * well as the dog, opens the dog's detail and starts the editor the Edit button asked for. It
 * keeps the detail in mDetail, which returnToDetail later needs. returnToDetail hands the editor's
 * result code back to the detail. petdata reads the dog straight from the server, so stored values
 * are checked apart from the app's screens.
 */
package com.ixvito.petid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.ixvito.petid.json.JSONPetData;
import com.ixvito.petid.json.JSONPetDataResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.ixvito.petid.PetListDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit or delete a pet from its detail. */
public class EditPetTest extends PetIdTestCase {

	/**
	 * Fill colour of the photo picked in the save test; the stored image is compared with near()
	 * because JPEG shifts each channel a little.
	 */
	static final int NEW_PHOTO = 0xFF6A1B9A;

	/**
	 * Set by openEditor and read by returnToDetail, so a test must call openEditor first.
	 */
	PetDetailNoFragmentActivityOnline mDetail;

	private EditPetProfileActivityOnline openEditor() throws Exception {
		// The cat gives the owner a second pet, so after the delete test the pet grid still has
		// one entry to count.
		ownedPet(signedInOwnerWithDog(), "KT", "Maew", "Kitty", 0xFF3366CC);
		mDetail = openDogDetail();
		mDetail.findViewById(R.id.buttonEdit).performClick();
		return startNext(mDetail, EditPetProfileActivityOnline.class);
	}

	private void type(EditPetProfileActivityOnline edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	/**
	 * The editor must already be finishing; its result code goes back with no data, and flush lets
	 * any reload the detail starts finish before its views are read.
	 */
	private void returnToDetail(EditPetProfileActivityOnline edit) {
		assertTrue(edit.isFinishing());
		shadowOf(mDetail).receiveResult(new Intent(mDetail, EditPetProfileActivityOnline.class),
				shadowOf(edit).getResultCode(), null);
		flush();
	}

	/**
	 * The dog is pet 1 of type DG; after a delete the reply is {"data":[]}.
	 */
	private String petdata() throws Exception {
		return post("petdata.php", "id", "1", "pettype", "DG");
	}

	@Test
	public void changesAreStoredAndTheDetailShowsThem() throws Exception {
		EditPetProfileActivityOnline edit = openEditor();
		// registerPet stored birthday 2020-3-15, which the editor shows as day/month/year.
		assertEquals("15/3/2020", text(edit, R.id.buttonBirthdate));
		assertEquals("DG", text(edit, R.id.spinnerPetType));
		Spinner gender = (Spinner) edit.findViewById(R.id.spinnerGender);
		// registerPet sends gender "1", which selects spinner position 1.
		assertEquals(1, gender.getSelectedItemPosition());

		type(edit, R.id.editTextFirstNameThai, "แดง");
		type(edit, R.id.editTextFirstNameEng, "Rusty");
		type(edit, R.id.editTextColor, "Ginger");
		type(edit, R.id.editTextBreed, "Thai Ridgeback");
		gender.setSelection(2);
		edit.findViewById(R.id.buttonBirthdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// DatePicker months count from zero, so (2019, 0, 2) is 2 January 2019: stored as
		// "2019-1-2" and shown on the detail as "2/1/2019".
		picker.updateDate(2019, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pickPhoto(edit, edit.findViewById(R.id.buttonImage), NEW_PHOTO);
		edit.findViewById(R.id.buttonSubmit).performClick();
		flush();

		// The result code the editor sets after a save; a delete sets 17.
		assertEquals(16, shadowOf(edit).getResultCode());
		JSONPetData pet = new Gson().fromJson(petdata(), JSONPetDataResult.class).data[0];
		assertEquals("Rusty", pet.getName_en());
		assertEquals("2", pet.getGender());
		assertEquals("Ginger", pet.getColor());
		assertEquals("Thai Ridgeback", pet.getBreed());
		assertEquals("2019-1-2", pet.getBirthday());
		// The picked photo is one colour throughout, so one pixel of the stored image stands for
		// all of it.
		assertTrue(near(NEW_PHOTO, pet.getBitmapImage().getPixel(240, 300)));

		returnToDetail(edit);
		// The last names come from registerPet and were not edited.
		assertEquals("แดง Lastth", text(mDetail, R.id.textView));
		assertEquals("Rusty Lasten", text(mDetail, R.id.textView3));
		assertEquals("2/1/2019", text(mDetail, R.id.textView8));
	}

	@Test
	public void anEditTheServerRefusesKeepsTheForm() throws Exception {
		EditPetProfileActivityOnline edit = openEditor();
		// Removing the pet on the server first makes the server refuse the update, so the editor
		// must stay open.
		post("remove.php", "id", "1", "pettype", "DG");
		type(edit, R.id.editTextFirstNameEng, "Rusty");
		edit.findViewById(R.id.buttonSubmit).performClick();
		flush();

		assertFalse(edit.isFinishing());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void emptyEnglishNameIsRefusedAndNothingIsSent() throws Exception {
		EditPetProfileActivityOnline edit = openEditor();
		type(edit, R.id.editTextFirstNameEng, "");
		edit.findViewById(R.id.buttonSubmit).performClick();

		assertEquals("Please input English name", ShadowToast.getTextOfLatestToast());
		// The empty name is refused before any task is queued, so no flush is needed.
		assertFalse(mExecutor.hasQueuedTasks());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void deleteRemovesThePetAndClosesTheDetail() throws Exception {
		EditPetProfileActivityOnline edit = openEditor();
		edit.findViewById(R.id.buttonDelete).performClick();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();

		assertEquals(17, shadowOf(edit).getResultCode());
		assertEquals("{\"data\":[]}", petdata());
		returnToDetail(edit);
		// Receiving the delete's result code makes the detail finish too.
		assertTrue(mDetail.isFinishing());
		MainActivity main = start(MainActivity.class, new Intent().putExtra("mode", "list"));
		// Only the cat is left in the grid.
		assertEquals(1, ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getCount());
	}
}
