/*
 * Shows a form for editing one pet record loaded from a server, and sends the edited record or a
 * delete request back to it. onCreate starts a load task with the id and type from the launching
 * intent. The layout is set, and its views and listeners wired, only in onLoadSuccess, so no form
 * view exists before that callback. A new photo goes through the gallery picker, then a 7:9 crop,
 * then rotation and resizing in onActivityResult before it replaces the shown image. Edit and
 * delete share one progress dialog, which the matching task callback cancels before it sets a
 * result code and closes the screen.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvito.petid.json.JSONPetDataResult;
import com.ixvito.petid.nettask.DeletePetProfileInformationTask;
import com.ixvito.petid.nettask.EditPetProfileInformationTask;
import com.ixvito.petid.nettask.LinkPetIDTask;
import com.ixvito.petid.nettask.LoadPetDataTask;
import com.ixvito.petid.nettask.UploadPetProfileInformationTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Implements the callback interfaces of five network tasks, and passes itself as the listener to
 * the load, link, edit and delete tasks it starts.
 */
public class EditPetProfileActivityOnline extends Activity implements UploadPetProfileInformationTask.UploadPetProfileInformationCallBack, LinkPetIDTask.LinkPetIDCallBack, EditPetProfileInformationTask.EditPetProfileCallBack, DeletePetProfileInformationTask.DeletePetListener, LoadPetDataTask.LoadPetDataCallBack {
	protected static final int PICK_FROM_GALLERY = 0;
	private static final int CROP_IMAGE_REQUEST_CODE = 2;
	private Uri mOutputUri;
	/**
	 * Holds the same object as this, so the anonymous listeners can use the activity both as a
	 * context and as a task callback.
	 */
	Activity mA;
	/**
	 * Request code for the gallery pick; its result starts the crop, whose result comes back under
	 * Crop.REQUEST_CROP.
	 */
	private final int SELECT_PHOTO = 1000;
	/**
	 * Current pet image: first the server's image, then replaced by each finished crop. onResume
	 * checks it to decide whether an image is present.
	 */
	Bitmap mBitmap;
	/**
	 * While true, submit is refused with a "select image" message; it is set false whenever a
	 * bitmap is shown.
	 */
	boolean notSelectImage;
	private ImageView mImagePet;
	/**
	 * EXIF rotation of the picked photo, kept between the pick result and the later crop result
	 * that applies it.
	 */
	int mPickedImageRotation;
	boolean mLeaveAfterDelete;
	/**
	 * Progress dialog shared by edit and delete; the task callbacks cancel it when it is not null.
	 */
	ProgressDialog dialog;
	String petTypeString;
	/**
	 * Pet type from the launching intent, sent with the load, edit and delete requests.
	 */
	private String mPetType;
	/**
	 * Pet id from the launching intent, sent with the load, edit and delete requests.
	 */
	private String petID;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		mA = this;
		notSelectImage = false;
		// Both extras fall back to an empty string when the key is absent from the bundle.
		petID = getIntent ().getExtras ().getString ("id", "");
		mPetType = getIntent ().getExtras ().getString ("pettype", "");

		// No layout is set here; the form appears only when this task reports success.
		LoadPetDataTask loadPetData = new LoadPetDataTask (this, this);
		loadPetData.execute (petID, mPetType);

		// Get tracker.
		Tracker t = ((MyApplication) getApplication ()).getTracker (MyApplication.TrackerName.APP_TRACKER);

		// Send a screen view.
		t.send (new HitBuilders.AppViewBuilder ().build ());

	}

	/**
	 * Paired with onStop, so analytics measures the time this screen is visible.
	 */
	@Override
	protected void onStart () {
		super.onStart ();
		GoogleAnalytics.getInstance (this).reportActivityStart (this);
	}

	@Override
	protected void onStop () {
		super.onStop ();
		GoogleAnalytics.getInstance (this).reportActivityStop (this);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate (R.menu.welcome, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no action; all other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId ();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) { return true; }

		return super.onOptionsItemSelected (item);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent) {

		// Handles three request codes: the gallery pick, the crop result and Crop's own picker.
		// Other codes are ignored.
		switch (requestCode) {
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {

					Uri selectedImage;
					try {
						selectedImage = imageReturnedIntent.getData ();
						// Every crop writes to the same cache file, so each new crop replaces the
						// previous one.
						Uri destination = Uri.fromFile (new File (getCacheDir (), "cropped"));

						// Orientation is read from the original file here because the crop result,
						// which arrives in a later call, is rotated by this value.
						mPickedImageRotation = Utils.getExifOrientation (Utils.getRealPathFromURI (this, selectedImage));

						// Fixes the crop at 7 wide by 9 high and returns the output under
						// Crop.REQUEST_CROP.
						Crop.of (imageReturnedIntent.getData (), destination).withAspect (
								7,
								9).start (mA);
					}
					catch (Exception e) {
						e.printStackTrace ();
						Toast.makeText (this, getResources ().getString (R.string.something_went_wrong), Toast.LENGTH_SHORT).show ();
					}
				}
				else {

					Toast.makeText (this, "Cannot load file," + "Please close app and try again", Toast.LENGTH_SHORT).show ();
				}

				break;
			case Crop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK) {
					ContentResolver cr = this.getContentResolver ();
					Bitmap bitmap;
					Uri resultUri;
					try {
						resultUri = Crop.getOutput (imageReturnedIntent);
						// Decodes the crop output, rotates it by the saved orientation, then
						// scales it so its longer side is 480 pixels before saving and showing it.
						bitmap = MediaStore.Images.Media.getBitmap (cr, resultUri);
						bitmap = Utils.rotateBitmap (bitmap, mPickedImageRotation);
						bitmap = getResizedBitmap (bitmap, 480);
						mBitmap = bitmap;
						createImageFromBitmap (bitmap);
						mImagePet.setImageBitmap (bitmap);
						notSelectImage = false;
					}
					catch (FileNotFoundException e) {
						Toast.makeText (this, this.getResources ().getString (R.string.something_went_wrong), Toast.LENGTH_SHORT).show ();
					}
					catch (IOException e) {
						Toast.makeText (this, this.getResources ().getString (R.string.something_went_wrong), Toast.LENGTH_SHORT).show ();
					}

				}
				else {
					Toast.makeText (this, this.getResources ().getString (R.string.something_went_wrong), Toast.LENGTH_SHORT).show ();
				}
				break;

			// A result from Crop's own picker is cropped with no fixed aspect, and its orientation
			// is not read.
			case Crop.REQUEST_PICK:
				if (resultCode == RESULT_OK) {
					Uri destination = Uri.fromFile (new File (getCacheDir (), "cropped"));
					Crop.of (imageReturnedIntent.getData (), destination).start (this);
				}
				break;
		}
	}
	/**
	 * Encodes the bitmap as PNG at quality 100 into an in-memory buffer and returns the bytes.
	 */
	private static byte[] codec (Bitmap src, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream ();

		src.compress (Bitmap.CompressFormat.PNG, 100, os);
		byte[] array = os.toByteArray ();
		return array;
	}
	/**
	 * Writes the bitmap as a full-quality JPEG to the app-private file "myImage", replacing
	 * earlier content, and returns that name, or null if compressing or writing throws.
	 */
	public String createImageFromBitmap (Bitmap bitmap) {
		String fileName = "myImage";// no .png or .jpg needed
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
			bitmap.compress (Bitmap.CompressFormat.JPEG, 100, bytes);
			// write the bytes in file
			FileOutputStream fo = openFileOutput (fileName, MODE_PRIVATE);
			try {
				fo.write (bytes.toByteArray ());
			}
			finally {
				// remember close de FileOutput
				fo.close ();
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
			fileName = null;
		}
		return fileName;
	}
	/**
	 * On the first resume the load has not finished, so mBitmap is null and the flag stays true
	 * until onLoadSuccess clears it. After returning from the picker, the kept bitmap is shown
	 * again.
	 */
	@Override
	public void onResume () {

		super.onResume ();
		if (mBitmap != null && !mBitmap.isRecycled ()) {
			mImagePet.setImageBitmap (mBitmap);
			notSelectImage = false;
		}
		else {
			notSelectImage = true;
		}

	}
	/**
	 * Only the minute is zero-padded, and hours 0 and 12 show as 12. For example, 14 and 5 give
	 * "2:05 PM", 9 and 30 give "9:30 AM", and 12 and 0 give "12:00 PM".
	 */
	public static String getTimeAMPMFormat (int hour, int minute) {
		int displayHour = hour;
		String AMPM = "AM";
		if (hour >= 12) {
			displayHour -= 12;
			AMPM = "PM";
		}
		if (displayHour == 0) {
			displayHour = 12;
		}
		if (minute < 10) {
			return displayHour + ":0" + minute + " " + AMPM;
		}
		else {
			return displayHour + ":" + minute + " " + AMPM;

		}
	}
	/**
	 * Joins the parts as day/month/year with no zero padding; the submit handler splits this text
	 * on "/" and depends on that order.
	 */
	public static String getDateFormat (int dayOfMonth, int month, int year) {
		return dayOfMonth + "/" + month + "/" + year;

	}
	/**
	 * The image is already upright here, so its own width and height are scaled.
	 */
	private Bitmap getResizedBitmap (Bitmap image, int maxSize) {
		int width = image.getWidth ();
		int height = image.getHeight ();

		float bitmapRatio = (float) width / (float) height;
		// The longer side becomes maxSize. For example, 700x900 gives ratio 0.778 and 373x480.
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		}
		else {
			// A square image also takes this branch, so 600x600 becomes 480x480.
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}

		return Bitmap.createScaledBitmap (image, width, height, true);
	}
	/**
	 * Closes the progress dialog and finishes the screen without setting a result code.
	 */
	@Override
	public void onLinkSuccess () {
		if (dialog != null) {
			dialog.cancel ();
		}
		finish ();
	}
	@Override
	public void onLinkError () {
		if (dialog != null) {
			dialog.cancel ();
		}
	}
	/**
	 * Removes all spaces from the id, then splits it into a two-character code and a numeric rest.
	 * For example, "AB 0012" gives code "AB" and number 12, because parsing drops the leading
	 * zeros. The link task then receives the user id, that number and the code.
	 */
	@Override
	public void onUploadSuccess (String id, String nameThai, String nameEng, String lastNameThai, String lastNameEng, String birthdate,
			String address, String petType, String cardType, byte[] images) {

		if (MyApplication.isLoggedin (this)) {
			if (MyApplication.getUserId (this) != null) {

				String serverId = id.replace (" ", "");
				// Requires at least two characters after spaces are removed, and the rest must
				// parse as a long.
				String serverCode = serverId.substring (0, 2);

				if (Utils.isValidPetId (serverCode)) {
					long petId = Long.parseLong (serverId.substring (2));
					LinkPetIDTask lt = new LinkPetIDTask (this, this);
					lt.execute (MyApplication.getUserId (this), String.valueOf (petId), serverCode);
				}
			}
		}
		else {
			if (dialog != null) {
				dialog.cancel ();
			}
		}
	}
	@Override
	public void onUploadError () {
		if (dialog != null) {
			dialog.cancel ();
		}
	}
	@Override
	public void onEditSuccess (String serverFullId, String nameThai, String nameEng, String lastNameThai, String lastNameEng,
			String birthdate, String address, byte[] image, String petId) {

		if (dialog != null) {
			dialog.cancel ();
		}
		// This result tells the caller the edit went through.
		this.setResult (PetDetailNoFragmentActivityOnline.REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_RELOAD);
		finish ();

	}

	@Override
	public void onEditError () {
		if (dialog != null) {
			dialog.cancel ();
		}
	}

	/**
	 * Sets the result code for finishing, which differs from the reload code an edit returns.
	 */
	@Override
	public void onDeleteSuccess () {
		if (dialog != null) {
			dialog.cancel ();
		}
		this.setResult (PetDetailNoFragmentActivityOnline.REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_FINISH);
		finish ();
	}

	@Override
	public void onDeleteError () {
		if (dialog != null) {
			dialog.cancel ();
		}
		// The error path returns the same result code as a successful delete and also closes
		// the screen.
		this.setResult (PetDetailNoFragmentActivityOnline.REQUEST_EDITPETINFOPAGE_RESULT_SHOULD_FINISH);
		finish ();
	}

	@Override
	public void onLoadSuccess (JSONPetDataResult result, String petType) {
		setContentView (R.layout.edit_form);
		mBitmap = result.data[0].getBitmapImage ();
		notSelectImage = false;

		mImagePet = (ImageView) findViewById (R.id.imageViewPetPhoto);
		mImagePet.setImageBitmap (mBitmap);
		((EditText) findViewById (R.id.editTextFirstNameThai)).setText (result.data[0].getName_th ());
		((EditText) findViewById (R.id.editTextFirstNameEng)).setText (result.data[0].getName_en ());
		((EditText) findViewById (R.id.editTextLastNameThai)).setText (result.data[0].getLastname_th ());
		((EditText) findViewById (R.id.editTextLastNameEng)).setText (result.data[0].getLastname_en ());
		((EditText) findViewById (R.id.editTextAddress)).setText (result.data[0].getAddress ());
		((Button) findViewById (R.id.buttonBirthdate)).setText (Utils.getDisplayDateString (result.data[0].getBirthday ()));

		// Converts the stored gender to display text and selects the spinner item equal to it. On
		// null or no match, the spinner keeps its default selection.
		String gender = result.data[0].getGender ();
		gender = Utils.getDisplayGender (gender, this);
		Spinner spinner = (Spinner) findViewById (R.id.spinnerGender);

		if (gender != null) {
			for (int i = 0; i < spinner.getCount (); i++) {
				if (spinner.getItemAtPosition (i).equals (gender)) {
					spinner.setSelection (i);
					break;
				}
			}
		}
		((EditText) findViewById (R.id.editTextColor)).setText (result.data[0].getColor ());

		((EditText) findViewById (R.id.editTextBreed)).setText (result.data[0].getBreed ());

		Button buttonSubmit = (Button) findViewById (R.id.buttonSubmit);
		// Create an ArrayAdapter using a simple spinner layout and the pet type array
		ArrayAdapter<String> aa = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, getResources ().getStringArray (
				R.array.pettype));
		// Set layout to use when the list of choices appear
		aa.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		// The type is only displayed as text; the edit request sends mPetType from the intent, not
		// this value.
		petTypeString = petType;
		((TextView) findViewById (R.id.spinnerPetType)).setText (petTypeString);

		String petTypeInt = Utils.getPetTypeNumber (petTypeString);
		int spinnerposition = Integer.valueOf (petTypeInt);

		Button mBirthDate = (Button) findViewById (R.id.buttonBirthdate);
		mBirthDate.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// Get Current Time
				Calendar mcurrentTime = Calendar.getInstance ();
				int year = mcurrentTime.get (Calendar.YEAR);
				int month = mcurrentTime.get (Calendar.MONTH);
				int day = mcurrentTime.get (Calendar.DAY_OF_MONTH);
				DatePickerDialog mDateStartOnPicker = new DatePickerDialog (mA, new DatePickerDialog.OnDateSetListener () {

					@Override
					public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0, so 1 is added; choosing the third month
						// writes 3 in the middle part.
						mBirthDate.setText (getDateFormat (dayOfMonth, monthOfYear + 1, year));
					}

				}, year, month, day);

				mDateStartOnPicker.setTitle ("Select Date");
				mDateStartOnPicker.show ();
			}
		});
		buttonSubmit.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				String nameThai = ((EditText) findViewById (R.id.editTextFirstNameThai)).getText ().toString ();
				String nameEng = ((EditText) findViewById (R.id.editTextFirstNameEng)).getText ().toString ();
				String lastNameThai = ((EditText) findViewById (R.id.editTextLastNameThai)).getText ().toString ();
				String lastNameEng = ((EditText) findViewById (R.id.editTextLastNameEng)).getText ().toString ();
				String address = ((EditText) findViewById (R.id.editTextAddress)).getText ().toString ();
				String birthdate = ((Button) findViewById (R.id.buttonBirthdate)).getText ().toString ();

				// Gender is sent as the selected position index, not as the label text.
				String gender = String.valueOf (((Spinner) findViewById (R.id.spinnerGender)).getSelectedItemPosition ());
				String color = ((EditText) findViewById (R.id.editTextColor)).getText ().toString ();
				String breed = ((EditText) findViewById (R.id.editTextBreed)).getText ().toString ();

				// Reorders "d/m/y" into "y-m-d" using parts 2, 1 and 0. This runs before the
				// checks below, so the button text must hold at least three "/"-separated parts.
				String[] birthDate = birthdate.split ("/");
				String sendbirthdate = birthDate[2] + "-" + birthDate[1] + "-" + birthDate[0];

				// Checks run in this order, and only the first failing one shows a message; the
				// Thai names are not required.
				if (nameEng.equals ("")) {
					Toast.makeText (mA, "Please input English name", Toast.LENGTH_SHORT).show ();
				}
				else if (lastNameEng.equals ("")) {
					Toast.makeText (mA, "Please input English lastname", Toast.LENGTH_SHORT).show ();
				}
				else if (address.equals ("")) {
					Toast.makeText (mA, "Please input address", Toast.LENGTH_SHORT).show ();
				}
				else if (notSelectImage) {
					Toast.makeText (mA, "Please select image", Toast.LENGTH_SHORT).show ();
				}
				else {
					Log.e ("EDIT PET NoE DEL", "EDIT");
					dialog = ProgressDialog.show (mA, "", "Editing");
					// Sends whatever the view shows, either the loaded picture or the latest crop.
					// The raw birthdate text goes to the constructor, and the reordered form goes
					// in the argument list.
					EditPetProfileInformationTask editTask = new EditPetProfileInformationTask (mA, ((BitmapDrawable) mImagePet.getDrawable ())
							.getBitmap (), birthdate, (EditPetProfileInformationTask.EditPetProfileCallBack) mA);
					editTask.execute (nameThai, nameEng, lastNameThai, lastNameEng, sendbirthdate, address, petID, mPetType, gender, color, breed);
				}

			}
		});
		Button browseImage = (Button) findViewById (R.id.buttonImage);
		browseImage.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				Intent photoPickerIntent = new Intent (Intent.ACTION_PICK);
				photoPickerIntent.setType ("image/*");
				// The result returns to onActivityResult under SELECT_PHOTO, which starts the
				// crop.
				startActivityForResult (photoPickerIntent, SELECT_PHOTO);

			}
		});

		Button buttonDelete = (Button) (findViewById (R.id.buttonDelete));

		buttonDelete.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View view) {
				// Only the positive button starts the delete; cancel just closes the confirmation.
				AlertDialog.Builder builder = new AlertDialog.Builder (mA);
				builder.setTitle (getString (R.string.delete));
				builder.setPositiveButton (getString (R.string.ok), new DialogInterface.OnClickListener () {

					@Override
					public void onClick (DialogInterface dialogInterface, int which) {
						mLeaveAfterDelete = true;

						dialog = ProgressDialog.show (mA, "", "Deleting");

						DeletePetProfileInformationTask deletePet = new DeletePetProfileInformationTask (mA, (DeletePetProfileInformationTask.DeletePetListener) mA);
						// The result arrives in onDeleteSuccess or onDeleteError, and both of them
						// finish the screen.
						deletePet.execute (petID, mPetType);
					}
				});
				builder.setNegativeButton (getString (R.string.cancel), new DialogInterface.OnClickListener () {

					@Override
					public void onClick (DialogInterface dialogInterface, int which) {
						dialogInterface.cancel ();
					}
				});

				builder.show ();
			}
		});
	}

	@Override
	public void onLoadError () {

	}
}
