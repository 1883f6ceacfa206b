/*
 * Robolectric tests that drive MainActivity's create-card form for a dog and post it to the test
 * server. They check what was stored, which card screen starts with which extras, and the pixels
 * the card screens draw. The helpers open the form, fill every field with a date from the picker
 * dialog and a solid-colour photo, read a stored pet back through petdata.php, and take the bitmap
 * from a card's imageViewResult.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ixvito.petid.json.JSONPetData;
import com.ixvito.petid.json.JSONPetDataResult;

import org.junit.Test;
import com.soundcloud.android.crop.Crop;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make a pet ID card, and the card screens. */
public class CardTest extends PetIdTestCase {

	/**
	 * The two colours differ so that near() can tell the photo from the corner mark in the
	 * rotation test and from each card's background.
	 */
	static final int PHOTO = 0xFF2E7D32;
	static final int CORNER = 0xFFC62828;

	private MainActivity openDogForm() {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("mode", "createcard"));
		main.findViewById(R.id.imageButtonDog).performClick();
		flush();
		return main;
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void fillDog(MainActivity main) throws Exception {
		type(main, R.id.editTextFirstNameThai, "โบ");
		type(main, R.id.editTextLastNameThai, "ใจดี");
		type(main, R.id.editTextFirstNameEng, "Bo");
		type(main, R.id.editTextLastNameEng, "Jaidee");
		type(main, R.id.editTextAddress, "Bangkok");
		main.findViewById(R.id.buttonBirthdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// DatePicker months start at 0, so 2 is March. The stored birthday becomes 2020-3-15 and
		// the card extra 15/3/2020.
		picker.updateDate(2020, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pickPhoto(main, main.findViewById(R.id.buttonImage), PHOTO);
	}

	private JSONPetData storedPet(String id, String code) throws Exception {
		JSONPetData[] data = new Gson().fromJson(post("petdata.php", "id", id, "pettype", code),
				JSONPetDataResult.class).data;
		// An empty data array means no pet with that id and type was stored; otherwise the first
		// row is the pet.
		return data.length == 0 ? null : data[0];
	}

	private static Bitmap card(Activity card) {
		// The card screen must have set a BitmapDrawable on imageViewResult, or the cast fails.
		return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imageViewResult))
				.getDrawable()).getBitmap();
	}

	@Test
	public void signedOutDogCardIsStoredAndShown() throws Exception {
		MainActivity main = openDogForm();
		fillDog(main);
		main.findViewById(R.id.buttonSubmit).performClick();
		flush();

		// The first pet stored gets number 1, which the card extra shows padded to seven digits as
		// 0000001.
		JSONPetData pet = storedPet("1", "DG");
		assertEquals("โบ", pet.getName_th());
		assertEquals("Jaidee", pet.getLastname_en());
		assertEquals("2020-3-15", pet.getBirthday());
		Bitmap photo = pet.getBitmapImage();
		// The stored photo is 480 pixels high, and pixel (240, 300) must still be the picked
		// colour.
		assertEquals(480, photo.getHeight());
		assertTrue(near(PHOTO, photo.getPixel(240, 300)));

		Intent cardIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PetID_IDCardActivity.class.getName(),
				cardIntent.getComponent().getClassName());
		assertEquals("DG", cardIntent.getStringExtra("pet"));
		assertEquals("15/3/2020", cardIntent.getStringExtra("birthdate"));
		assertEquals("0000001", cardIntent.getStringExtra("id"));
		Bitmap drawn = card(start(PetID_IDCardActivity.class, cardIntent));
		assertEquals(1280, drawn.getWidth());
		// On the 1280-wide card, (1270, 790) is background 10 pixels from the right edge and (700,
		// 330) lies inside the pet photo.
		assertTrue(near(0xFFFFECC8, drawn.getPixel(1270, 790)));
		assertTrue(near(PHOTO, drawn.getPixel(700, 330)));

		// Cancelling the card screen brings the form back to the pet list fragment in the
		// container.
		shadowOf(main).receiveResult(cardIntent, Activity.RESULT_CANCELED, null);
		flush();
		assertTrue(main.getFragmentManager().findFragmentById(
				R.id.container) instanceof PetListFragmentOnline);
	}

	@Test
	public void aTurnedCameraPhotoIsShownUprightInItsOwnShape() throws Exception {
		// Builds a 900x700 landscape image with its bottom-left quarter in CORNER and saves it as
		// JPEG with EXIF orientation 6, which is ExifInterface.ORIENTATION_ROTATE_90.
		Bitmap raw = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
		raw.eraseColor(PHOTO);
		Canvas rawBottomLeft = new Canvas(raw);
		rawBottomLeft.clipRect(0, 350, 450, 700);
		rawBottomLeft.drawColor(CORNER);
		File file = new File(context().getCacheDir(), "camera.jpg");
		FileOutputStream out = new FileOutputStream(file);
		raw.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();

		MainActivity main = openDogForm();
		pickPhoto(main, main.findViewById(R.id.buttonImage), Files.readAllBytes(file.toPath()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageViewPetPhoto))
				.getDrawable()).getBitmap();
		// Turned upright the image is 700x900, and scaled to a height of 480 its width is 700 *
		// 480 / 900 = 373.33, kept as 373.
		assertEquals(373, shown.getWidth());
		assertEquals(480, shown.getHeight());
		// A 90-degree turn moves the raw bottom-left quarter to the top-left, so (10, 10) is
		// CORNER. Pixel (363, 10) maps back to about x 680 of the turned image, past the 350-wide
		// mark, so it is PHOTO.
		assertTrue(near(CORNER, shown.getPixel(10, 10)));
		assertTrue(near(PHOTO, shown.getPixel(363, 10)));
	}

	@Test
	public void signedInCardIsLinkedToTheUser() throws Exception {
		String userId = newUser("fb1", "Owner");
		signIn(userId);
		MainActivity main = openDogForm();
		fillDog(main);
		main.findViewById(R.id.buttonSubmit).performClick();
		flush();

		// Because the user is signed in, the pet is linked to them, and viewuserhaspets.php lists
		// pet 0000001 for that user.
		assertTrue(post("viewuserhaspets.php", "userid", userId).contains("\"petid\":\"0000001\""));
		assertEquals(PetID_IDCardActivity.class.getName(), shadowOf(main)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aCropReturningToARecreatedFormIsRefusedWithAMessage() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(
				MainActivity.class, new Intent().putExtra("mode", "createcard")).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.imageButtonDog).performClick();
		flush();
		Intent crop = pickForCrop(main, main.findViewById(R.id.buttonImage),
				jpeg(PHOTO, 350, 450));

		MainActivity recreated = controller.recreate().get();
		recreated.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, crop);
		assertEquals(main.getString(R.string.something_went_wrong),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesThatAreNoAnswerStillEndTheWait() throws Exception {
		signIn(newUser("fb1", "Owner"));
		MainActivity main = openDogForm();
		fillDog(main);
		main.findViewById(R.id.buttonSubmit).performClick();
		// The submit's queued work runs before the server is told to answer with an HTML page.
		// Even with that reply, the form still goes on to the card screen.
		mExecutor.runAll();
		serverAnswers("<html>Server error</html>");
		flush();
		assertEquals(PetID_IDCardActivity.class.getName(), shadowOf(main)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());

		main = openDogForm();
		fillDog(main);
		// An empty reply from the start must close the wait dialog and give the toast E1 followed
		// by the try-again text.
		serverAnswers("");
		main.findViewById(R.id.buttonSubmit).performClick();
		flush();
		assertFalse(latestDialog().isShowing());
		assertEquals("E1" + main.getString(R.string.try_again_later),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyThaiNameIsRefusedAndNothingIsSent() throws Exception {
		MainActivity main = openDogForm();
		fillDog(main);
		type(main, R.id.editTextFirstNameThai, "");
		main.findViewById(R.id.buttonSubmit).performClick();

		assertEquals("Please input Thai name", ShadowToast.getTextOfLatestToast());
		// The empty Thai name stops the submit before any task is queued, so nothing reaches the
		// server.
		assertFalse(mExecutor.hasQueuedTasks());
		flush();
		assertNull(storedPet("1", "DG"));
	}

	@Test
	public void eachCardScreenDrawsFromExtrasAndSavedPhoto() throws Exception {
		FileOutputStream out = context().openFileOutput("myImage", 0);
		out.write(jpeg(PHOTO, 350, 450));
		out.close();
		Intent extras = new Intent().putExtra("nameThai", "โบ").putExtra("nameEng", "Bo")
				.putExtra("lastNameThai", "ใจดี").putExtra("lastNameEng", "Jaidee")
				.putExtra("address", "Bangkok").putExtra("pet", "RB")
				.putExtra("birthdate", "2020-3-15").putExtra("gender", "Male")
				.putExtra("breed", "Lop").putExtra("id", "0000001");
		// Each row holds a card screen, its background colour at (1270, 790), and a point (x, y)
		// that must fall inside the pet photo.
		Object[][] cards = { { PetID_IDCardActivity.class, 0xFFFFE4EC, 700, 330 },
				{ PetID_CrCCardActivity.class, 0xFFFFF6D6, 700, 330 },
				{ PetID_DefaultCardActivity.class, 0xFF607D8B, 675, 100 },
				{ PetID_BunnyArmyCardActivity.class, 0xFF688260, 675, 100 } };
		for (Object[] c : cards) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) c[0];
			// Each screen gets a copy of the shared extras with its own class set, so all four
			// draw the same pet and the myImage file written above.
			Bitmap drawn = card(Robolectric.buildActivity(screen,
					new Intent(extras).setClass(context(), screen)).setup().get());
			assertEquals(screen.getSimpleName(), 1280, drawn.getWidth());
			assertTrue(screen.getSimpleName(), near((Integer) c[1], drawn.getPixel(1270, 790)));
			assertTrue(screen.getSimpleName(),
					near(PHOTO, drawn.getPixel((Integer) c[2], (Integer) c[3])));
		}
	}

	@Test
	public void cardDatesGiveThaiAndEnglishFormsOfEitherDate() {
		PetCardRendererActivity card = Robolectric.buildActivity(PetID_IDCardActivity.class)
				.get();
		// The Thai form adds 543 to the year (2020 + 543 = 2563), and d/m/yyyy and yyyy-m-d input
		// give the same result.
		assertEquals("15 มีนาคม 2563", card.getThaiDateformat("15/3/2020"));
		assertEquals("15 มีนาคม 2563", card.getThaiDateformat("2020-3-15"));
		assertEquals("1 December 2025", card.getEngDateformat("1/12/2025"));
		// The leading zeros in 2031-01-09 disappear because each part is parsed as an integer.
		assertEquals("9 January 2031", card.getEngDateformat("2031-01-09"));
		assertEquals("9/1/2031", card.getDateFormat(9, 1, 2031));
	}
}
