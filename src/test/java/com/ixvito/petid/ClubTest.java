/*
 * Robolectric tests of the pet-club screen, and of the about and latest screens opened from
 * MainActivity's buttons. Applying to a club goes through a password dialog and then a
 * single-choice list of the user's pets. The tests check the toasts, what checkpetclub.php holds
 * afterwards, and that joining the club adds the CrC card choice.
 */
package com.ixvito.petid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixvito.petid.PetListDetailTest.cardChoices;
import static com.ixvito.petid.PetListDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pet clubs, about us and the latest news. */
public class ClubTest extends PetIdTestCase {

	private MainActivity openClubs() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("mode", "createcard"));
		main.findViewById(R.id.buttonPetclub).performClick();
		flush();
		assertTrue(main.getFragmentManager().findFragmentById(
				R.id.container) instanceof PetClubFragmentOnline);
		return main;
	}

	/**
	 * Types the password into the apply dialog's EditText and confirms it. It returns whichever
	 * dialog shows next, which is the pet choice after a right password.
	 */
	private AlertDialog applyWithPassword(MainActivity main, String password) {
		main.findViewById(R.id.buttonApply).performClick();
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		return (AlertDialog) latestDialog();
	}

	@Test
	public void signedOutUserIsSentToLogin() {
		MainActivity main = openClubs();
		main.findViewById(R.id.buttonApply).performClick();

		// When signed out, Apply shows the onlyuse_after_facebook toast and a dialog whose
		// positive button starts Welcome.
		assertEquals(main.getString(R.string.onlyuse_after_facebook),
				ShadowToast.getTextOfLatestToast());
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals(Welcome.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rabbitsNotYetInTheClubAreOfferedAndApplied() throws Exception {
		String userId = newUser("fb1", "Owner");
		ownedPet(userId, "RB", "Pui", "Puffy", 0xFFEEEEEE);
		ownedPet(userId, "RB", "Nui", "Nutty", 0xFF795548);
		ownedPet(userId, "DG", "Dang", "Red", 0xFFAA3300);
		// Rabbit 2, Nui, is put in club 2 beforehand, so the choice below offers only Pui; the dog
		// is not offered.
		post("applyclubid.php", "clubid", "2", "petid", "2", "pettype", "RB");
		signIn(userId);
		MainActivity main = openClubs();

		applyWithPassword(main, "not the password");
		assertEquals(main.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());

		AlertDialog choice = applyWithPassword(main, CLUB2_PASSWORD);
		ListView pets = choice.getListView();
		assertEquals(1, pets.getAdapter().getCount());
		// Each choice shows the two names given to ownedPet, with the second in parentheses.
		assertEquals("Pui(Puffy)", pets.getAdapter().getItem(0));
		pets.performItemClick(pets.getChildAt(0), 0, 0);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();

		assertEquals(main.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
		// Applying stores club 2 for rabbit 1, which is Pui.
		assertEquals("{\"data\":[{\"clubid\":\"2\"}]}",
				post("checkpetclub.php", "pettype", "RB", "petid", "1"));
		PetDetailNoFragmentActivityOnline detail = start(PetDetailNoFragmentActivityOnline.class,
				new Intent().putExtra("id", "0000001").putExtra("pettype", "RB"));
		detail.findViewById(R.id.ViewCard).performClick();
		// Joining the club adds the CrC card to the card choices on the pet's detail screen.
		assertTrue(cardChoices((AlertDialog) latestDialog()).contains("CrC card"));
	}

	@Test
	public void clubRepliesThatAreNotNumbersAreErrors() throws Exception {
		String userId = newUser("fb1", "Owner");
		ownedPet(userId, "RB", "Pui", "Puffy", 0xFFEEEEEE);
		signIn(userId);
		MainActivity main = openClubs();

		// An HTML page instead of the numeric club reply must give the try-again toast, not a
		// wrong-password message.
		serverAnswers("<html>Server error</html>");
		applyWithPassword(main, CLUB2_PASSWORD);
		assertEquals(main.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());

		// Sets petid.server back to the test server's address, so the next password check reaches
		// it.
		System.setProperty("petid.server", mServer.getAddress());
		AlertDialog choice = applyWithPassword(main, CLUB2_PASSWORD);
		choice.getListView().performItemClick(choice.getListView().getChildAt(0), 0, 0);
		serverAnswers("");
		// Clears earlier toasts so that the check below sees only the toast from this submit.
		ShadowToast.reset();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals(main.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
		// The failed apply leaves the rabbit in no club.
		assertEquals("{\"data\":[]}", post("checkpetclub.php", "pettype", "RB", "petid", "1"));
	}

	@Test
	public void aboutShowsTheVersionAndLatestLoadsTheSite() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("mode", "createcard"));
		main.findViewById(R.id.buttonaboutus).performClick();
		flush();
		// The test package reports versionName 1.0.
		assertEquals("1.0", text(main, R.id.textViewVersion));

		main.findViewById(R.id.imageButtonLatest).performClick();
		flush();
		assertEquals(main.getString(R.string.url_ourwebsite),
				shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
