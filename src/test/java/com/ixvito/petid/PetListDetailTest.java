/*
 * Checks the owner's pet grid in MainActivity's list mode, the pet detail screen, weight entry and
 * the card chooser. Each test builds its data by posting to the server, signs in, then starts the
 * screens and flushes their tasks. text is static so that other tests can import it, and
 * cardChoices reads the labels a chooser dialog offers, in order.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvito.petid.json.JSONViewNoteResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My pets, and a pet's detail with its weight and cards. */
public class PetListDetailTest extends PetIdTestCase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The chooser's items are read from its list adapter as strings, in the order they are
	 * offered.
	 */
	static List<String> cardChoices(AlertDialog dialog) {
		ListAdapter items = dialog.getListView().getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			labels.add((String) items.getItem(i));
		}
		return labels;
	}

	@Test
	public void gridShowsEachPetAndOpensItsDetail() throws Exception {
		// Two pets: the second one registered, Maew, gets id 0000002 and sits at grid position 1.
		String userId = newUser("fb1", "Owner");
		ownedPet(userId, "DG", "Dang", "Red", 0xFFAA3300);
		ownedPet(userId, "KT", "Maew", "Kitty", 0xFF3366CC);
		signIn(userId);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("mode", "list"));

		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		android.view.View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Maew", ((TextView) cell.findViewById(R.id.textViewName)).getText());
		assertNotNull(((ImageView) cell.findViewById(R.id.imagePhoto)).getDrawable());

		// The click passes the pet's id and type code as extras to the detail it starts.
		grid.performItemClick(cell, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(PetDetailNoFragmentActivityOnline.class.getName(),
				detail.getComponent().getClassName());
		assertEquals("0000002", detail.getStringExtra("id"));
		assertEquals("KT", detail.getStringExtra("pettype"));
	}

	@Test
	public void leavingTheListWhileItLoadsClosesItsDialogAndComingBackLoadsIt()
			throws Exception {
		signedInOwnerWithDog();
		// setup() without flush leaves the load task queued, so its loading dialog is still up.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(
				MainActivity.class, new Intent().putExtra("mode", "list")).setup();
		Dialog loading = latestDialog();
		assertTrue(loading.isShowing());
		controller.pause();
		// Pausing must dismiss the dialog while the load is still pending.
		assertFalse(loading.isShowing());

		controller.resume();
		// Resuming starts the load again, and flush runs it until the grid holds the one dog.
		flush();
		assertEquals(1, ((GridView) controller.get().findViewById(R.id.gridView1)).getAdapter()
				.getCount());
	}

	@Test
	public void detailShowsThePet() throws Exception {
		signedInOwnerWithDog();
		PetDetailNoFragmentActivityOnline detail = openDogDetail();

		assertEquals("Dang Lastth", text(detail, R.id.textView));
		assertEquals("Red Lasten", text(detail, R.id.textView3));
		// The expected age comes from Utils.getAge for 2020-3-15, so the test does not depend on
		// today's date.
		assertEquals(Utils.getAge(detail, 2020, 3, 15), text(detail, R.id.textView7));
		assertEquals("15/3/2020", text(detail, R.id.textView8));
		assertEquals("Bangkok", text(detail, R.id.textView9));
		// Type code DG is shown as "Dog".
		assertEquals("Dog", text(detail, R.id.textPettype));
		assertNotNull(((ImageView) detail.findViewById(R.id.imageViewPetPhoto)).getDrawable());
	}

	/**
	 * button4 opens an alert whose view is an EditText; the positive button saves the value and
	 * flush runs the save.
	 */
	private void setWeight(PetDetailNoFragmentActivityOnline detail, String weight) {
		detail.findViewById(R.id.button4).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(weight);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
	}

	@Test
	public void weightIsSetThenEditedInOneNote() throws Exception {
		String userId = signedInOwnerWithDog();
		PetDetailNoFragmentActivityOnline detail = openDogDetail();
		assertEquals("No record", text(detail, R.id.textView11));

		setWeight(detail, "4.5");
		assertEquals("4.5", text(detail, R.id.textView11));
		// A second weight must replace the first, not add another note.
		setWeight(detail, "5");
		assertEquals("5", text(detail, R.id.textView11));

		JSONViewNoteResult notes = new com.google.gson.Gson().fromJson(post("viewnote.php",
				"userid", userId, "petid", "1", "pettype", "dg"), JSONViewNoteResult.class);
		// One note of type weight holding the latest value, read straight from the server.
		assertEquals(1, notes.data.length);
		assertEquals("weight", notes.data[0].getType());
		assertEquals("5", notes.data[0].getNote());
	}

	@Test
	public void viewCardOffersTheClubCardsAndOpensTheChosenOne() throws Exception {
		signedInOwnerWithDog();
		PetDetailNoFragmentActivityOnline detail = openDogDetail();
		detail.findViewById(R.id.ViewCard).performClick();
		// Without a club the chooser offers two cards.
		assertEquals(List.of("ID card", "Default card"), cardChoices((AlertDialog) latestDialog()));

		// Joining club 2 adds a card; the detail is opened again so the chooser is built from the
		// new data.
		post("applyclubid.php", "clubid", "2", "petid", "1", "pettype", "DG");
		detail = openDogDetail();
		detail.findViewById(R.id.ViewCard).performClick();
		AlertDialog choices = (AlertDialog) latestDialog();
		assertEquals(List.of("ID card", "CrC card", "Default card"), cardChoices(choices));
		// Item 1 is the club's card, between the ID card and the default card.
		shadowOf(choices).clickOnItem(1);

		Intent card = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(PetID_CrCCardActivity.class.getName(), card.getComponent().getClassName());
		// registerPet sent gender "1", which reaches the card as "Male"; the birthdate is passed
		// as stored.
		assertEquals("Male", card.getStringExtra("gender"));
		assertEquals("2020-3-15", card.getStringExtra("birthdate"));
		PetCardRendererActivity shown = start(PetID_CrCCardActivity.class, card);
		// 0xFFAA3300 is the dog's photo colour from signedInOwnerWithDog, so this pixel shows the
		// photo drawn onto the card.
		assertTrue(near(0xFFAA3300, shown.bitmapToDraw.getPixel(700, 330)));
	}
}
