/*
 * Covers the Welcome screen, sign-in with a Facebook account given as JSON, the owner profile form
 * and the sync its Next button runs. signInFromWelcome puts the account JSON in the
 * facebook.account system property, clicks the login button and starts the profile screen Welcome
 * asked for. The After method clears the property again. Other tests start the profile directly
 * with the same JSON in the FBData extra. Results are checked in the started intent, the saved
 * user id and the server's own replies.
 */
package com.ixvito.petid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome, sign-in, the owner profile and its sync. */
public class SignInTest extends PetIdTestCase {

	@After
	public void signOutOfFacebook() {
		// Clears the account so that it does not carry over into the next test.
		System.clearProperty("facebook.account");
	}

	private PetOwnerProfileActivity signInFromWelcome(String account) {
		System.setProperty("facebook.account", account);
		Welcome welcome = start(Welcome.class, new Intent());
		welcome.findViewById(R.id.login_button).performClick();
		return startNext(welcome, PetOwnerProfileActivity.class);
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newAccountSignsUpAndOpensCardCreation() throws Exception {
		PetOwnerProfileActivity profile = signInFromWelcome("{\"id\":\"fb100\","
				+ "\"name\":\"Somchai Jaidee\",\"first_name\":\"Somchai\",\"last_name\":\"Jaidee\","
				+ "\"email\":\"somchai@example.com\",\"gender\":\"male\"}");
		// A new account's form is filled from the account JSON: the full name, first_name as the
		// user name, and the email.
		assertEquals("Somchai Jaidee", text(profile, R.id.editName));
		assertEquals("Somchai", text(profile, R.id.Username));
		assertEquals("somchai@example.com", text(profile, R.id.Email));

		((EditText) profile.findViewById(R.id.editHometown)).setText("Chiang Mai");
		((EditText) profile.findViewById(R.id.editLocation)).setText("Bangkok");
		profile.findViewById(R.id.nextButton).performClick();
		flush();

		Intent main = shadowOf(profile).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A new user is sent on to card creation.
		assertEquals("createcard", main.getStringExtra("mode"));
		// The first user on the fresh server gets id "1", and the app saves it as the signed-in
		// user.
		assertEquals("1", MyApplication.getUserId(profile));
		JSONObject stored = new JSONObject(post("getuserdata.php", "fbapiid", "fb100"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("Chiang Mai", stored.getString("hometown"));
		assertEquals("Bangkok", stored.getString("location"));
	}

	@Test
	public void knownUserSeesStoredProfileSyncsSavedCardsAndOpensPetList() throws Exception {
		String userId = newUser("fb200", "Stored Name");
		ownedPet(userId, "DG", "Dang", "Red", 0xFFAA3300);
		String savedCard = registerPet("KT", "Maew", "Kitty", "2021-1-2", 0xFF3366CC);
		// A card registered on the server but not linked to the user, kept only in the local card
		// database.
		new DBPetProfileHelper(context()).insertPetData(savedCard, "Maew", "Kitty", "", "", "",
				"", "KT", "", null, "", "", "", "");

		PetOwnerProfileActivity profile = signInFromWelcome("{\"id\":\"fb200\",\"name\":\"FB\"}");
		// For a known user, the stored profile wins over the account's name "FB"; Khon Kaen and
		// Phuket come from newUser.
		assertEquals("Stored Name", text(profile, R.id.editName));
		assertEquals("Khon Kaen", text(profile, R.id.editHometown));
		assertEquals("Phuket", text(profile, R.id.editLocation));

		profile.findViewById(R.id.nextButton).performClick();
		flush();

		Intent main = shadowOf(profile).getNextStartedActivity();
		// A known user is sent to the pet list.
		assertEquals("list", main.getStringExtra("mode"));
		assertEquals(userId, MyApplication.getUserId(profile));
		String pets = post("viewuserhaspets.php", "userid", userId);
		// The sync linked the locally saved card to the user on the server.
		assertTrue(pets, pets.contains("\"pettype\":\"KT\""));
	}

	@Test
	public void aPetListReplyThatIsNotJsonIsReportedAsAnError() throws Exception {
		PetOwnerProfileActivity profile = signInFromWelcome("{\"id\":\"fb400\",\"name\":\"A\"}");
		profile.findViewById(R.id.nextButton).performClick();
		// The first tasks reach the real server; the pet-list load that follows gets the HTML page
		// instead.
		mExecutor.runAll();
		serverAnswers("<html>Server error</html>");
		flush();

		assertEquals(profile.getString(R.string.server_unavailable),
				shadowOf((AlertDialog) latestDialog()).getTitle().toString());
		// The failure is reported twice, once by the alert title and once by the toast.
		assertEquals("Load pet list error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingDuringTheSyncClosesItsDialog() {
		ActivityController<PetOwnerProfileActivity> controller = Robolectric.buildActivity(
				PetOwnerProfileActivity.class, new Intent().putExtra("FBData",
						"{\"id\":\"fb500\",\"name\":\"A\"}")).setup();
		// Runs the profile's start-up load, so the next click's sync task is what stays queued.
		flush();
		controller.get().findViewById(R.id.nextButton).performClick();
		Dialog sync = latestDialog();
		assertTrue(sync.isShowing());

		controller.pause().stop().destroy();
		// Destroying the screen before the sync task runs must close its dialog.
		assertFalse(sync.isShowing());
	}

	@Test
	public void clearedCardStoreStillStoresAndReadsCards() {
		DBPetProfileHelper db = new DBPetProfileHelper(context());
		db.insertPetData("KT0000001", "Maew", "Kitty", "", "", "", "", "KT", "", null, "", "", "", "");
		// After clearing, the store must still take inserts and answer reads.
		db.onClearEverything();

		assertTrue(db.insertorUpdateData("DG0000002", "Dang", "Red", "", "", "", "", null, "",
				"", "", ""));
		assertEquals(1, db.numberOfRows());
		// Column 3 of the row holds the second name argument, Red.
		assertEquals("Red", db.getData("DG0000002").getString(3));
		db.close();
	}

	@Test
	public void serverDownShowsAlertAndClosesProfile() {
		// With the server stopped, the profile's start-up load fails.
		mServer.stop();
		Intent intent = new Intent().putExtra("FBData", "{\"id\":\"fb300\",\"name\":\"A\"}");
		PetOwnerProfileActivity profile = start(PetOwnerProfileActivity.class, intent);

		AlertDialog alert = (AlertDialog) latestDialog();
		assertEquals(profile.getString(R.string.server_unavailable),
				shadowOf(alert).getTitle().toString());
		// The failure shows the server_unavailable alert and closes the profile.
		assertTrue(profile.isFinishing());
	}

	@Test
	public void wayInWithoutSignInOpensPetTypeSelection() {
		Welcome welcome = start(Welcome.class, new Intent());
		// maindirect skips sign-in.
		welcome.findViewById(R.id.maindirect).performClick();
		MainActivity main = startNext(welcome, MainActivity.class);

		// MainActivity opens on the pet type choice, and no user is signed in.
		assertTrue(main.getFragmentManager().findFragmentById(
				R.id.container) instanceof PetTypeSelectionFragment);
		assertTrue(!MyApplication.isLoggedin(main));
	}
}
