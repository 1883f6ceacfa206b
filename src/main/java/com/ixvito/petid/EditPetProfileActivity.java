/*
 * Loads one pet record, chosen by the "id" extra, from the local database helper and fills an edit
 * form with it. The user can pick and crop a new photo, set a birth date, submit, or delete.
 * Submit takes one of two paths. If the pet type spinner moved away from the stored type, the
 * record is deleted locally and on the server, uploaded again as a new profile, and the id the
 * server returns is linked to the logged-in user. Otherwise an edit task updates the existing id.
 * The network tasks report through the callback methods, which cancel the shared progress dialog
 * and usually finish the activity.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.ixvito.petid.nettask.DeletePetProfileInformationTask;
import com.ixvito.petid.nettask.EditPetProfileInformationTask;
import com.ixvito.petid.nettask.LinkPetIDTask;
import com.ixvito.petid.nettask.UploadPetProfileInformationTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class EditPetProfileActivity extends Activity implements
		UploadPetProfileInformationTask.UploadPetProfileInformationCallBack, LinkPetIDTask.LinkPetIDCallBack,
		EditPetProfileInformationTask.EditPetProfileCallBack, DeletePetProfileInformationTask.DeletePetListener {
	/**
	 * Request code for the gallery pick, handled by the first case of onActivityResult, which then
	 * starts the crop step.
	 */
	private final int SELECT_PHOTO = 1000;
	private ImageView mImagePet;
	/**
	 * The activity itself. Inside anonymous listeners `this` is the listener, so this field
	 * supplies the Context and callback target there.
	 */
	Activity mA;
	/**
	 * Progress dialog shared by the submit and delete paths and closed by the task callbacks.
	 * Validation failures never show it, so every callback checks for null first.
	 */
	ProgressDialog dialog;
    String petTypeString;
	protected static final int PICK_FROM_GALLERY = 0;
	/**
	 * notSelectImage is set by onResume when no usable bitmap exists, and the edit path refuses to
	 * submit while it is true. mLeaveAfterDelete is true only for the delete button, so delete
	 * callbacks from a type change do not close the screen.
	 */
	boolean notSelectImage, mLeaveAfterDelete;
	// REQUEST CODE
	private static final int CROP_IMAGE_REQUEST_CODE = 2;
	/**
	 * Current photo: decoded from the stored blob in onCreate, then replaced by each processed
	 * crop. onResume shows it again.
	 */
	Bitmap mBitmap;
	private Uri mOutputUri;
	private String petID;
	/**
	 * EXIF orientation of the picked file. It is read in the pick step and applied in the later
	 * crop step, because the crop result arrives in a separate onActivityResult call.
	 */
	int mPickedImageRotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_form);
		mA = this;
		notSelectImage = false;

		// A missing "id" key falls back to an empty string before the database lookup.
		petID = getIntent().getExtras().getString("id", "");
		DBPetProfileHelper db = new DBPetProfileHelper(mA);
		Cursor cursor = db.getData(petID);
		// The finally block closes the helper and cursor once the form is filled. The listeners
		// wired below read only views and captured values, never the cursor, so closing here is
		// fine.
		try {

			int columnIndex = cursor.getColumnIndex("image");
			// The stored image column is read twice, both times for the same blob, once for the
			// data and once for its length.
			mBitmap = BitmapFactory.decodeByteArray(cursor.getBlob(columnIndex), 0, cursor.getBlob(columnIndex).length);
			mImagePet = (ImageView) findViewById(R.id.imageViewPetPhoto);
			mImagePet.setImageBitmap(mBitmap);
			((EditText) findViewById(R.id.editTextFirstNameThai)).setText(cursor.getString(cursor.getColumnIndex("name_th")));
			((EditText) findViewById(R.id.editTextFirstNameEng)).setText(cursor.getString(cursor.getColumnIndex("name_en")));
			((EditText) findViewById(R.id.editTextLastNameThai)).setText(cursor.getString(cursor.getColumnIndex("lastname_th")));
			((EditText) findViewById(R.id.editTextLastNameEng)).setText(cursor.getString(cursor.getColumnIndex("lastname_en")));
			((EditText) findViewById(R.id.editTextAddress)).setText(cursor.getString(cursor.getColumnIndex("address")));
			((TextView) findViewById(R.id.textViewBirthDate)).setText(Utils.getDisplayDateString(cursor.getString(cursor.getColumnIndex("birthday"))));
			
			// The stored gender is mapped to its display label, then matched against the spinner
			// entries by equality. With no match, the spinner keeps its default selection. Submit
			// later sends the selected position, not the label.
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
            gender = Utils.getDisplayGender(gender, this);
			Spinner spinner = (Spinner) findViewById(R.id.spinnerGender);
			if (gender != null){
				for (int i = 0; i < spinner.getCount(); i++) {
					if (spinner.getItemAtPosition(i).equals(gender)) {
						spinner.setSelection(i);
						break;
					}
				}
			}
			((EditText) findViewById(R.id.editTextColor)).setText(cursor.getString(cursor.getColumnIndex("color")));
			((EditText) findViewById(R.id.editTextBreed)).setText(cursor.getString(cursor.getColumnIndex("breed")));

			Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);			
			// Get String Array from the resource
			// file)
			final Spinner spinnerPet = (Spinner) findViewById(R.id.spinnerPetType);
			ArrayAdapter<String> petTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.pettype));
			petTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerPet.setAdapter(petTypeAdapter);
			petTypeString = cursor.getString(cursor.getColumnIndex("pettype"));
			// The stored type text is converted to a numeric string and parsed into a spinner
			// position. It is kept final so the submit listener can compare the current selection
			// against it, and the delete calls send it as the old type.
			String petTypeInt = Utils.getPetTypeNumber(petTypeString);
			final int  petTypeIndex = Integer.valueOf(petTypeInt);
			spinnerPet.setSelection(petTypeIndex);
			
			final TextView mBirthDateText = (TextView) findViewById(R.id.textViewBirthDate);
			Button mBirthDate = (Button) findViewById(R.id.buttonBirthdate);			
			mBirthDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar mcurrentTime = Calendar.getInstance();
					int year = mcurrentTime.get(Calendar.YEAR);
					int month = mcurrentTime.get(Calendar.MONTH);
					int day = mcurrentTime.get(Calendar.DATE);

					// The picker opens on today's date, not the stored birthday. monthOfYear is
					// zero-based, hence the +1 before formatting.
					DatePickerDialog mDateStartOnPicker = new DatePickerDialog(mA, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// grab the selected date and
							// display in the text view
							mBirthDateText.setText(getDateFormat(dayOfMonth, monthOfYear + 1, year));
						}
					}, year, month, day);
					mDateStartOnPicker.setTitle("Select Date");
					mDateStartOnPicker.show();
				}
			});
			
			buttonSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					      // True only when the user chose a different pet type from the one the
					      // record was loaded with.
					      boolean checkSelectPet = petTypeIndex !=spinnerPet.getSelectedItemPosition();

						// Upload data to server					
						if (checkSelectPet) {
							// pet type changed: delete the old record and upload it as a new one
							mLeaveAfterDelete = false;
							// The server delete runs asynchronously and the upload below starts
							// without waiting for it. Because mLeaveAfterDelete is false, its
							// callbacks return at once.
							DeletePetProfileInformationTask del = new DeletePetProfileInformationTask(mA, (DeletePetProfileInformationTask.DeletePetListener) mA);
							del.execute(petID,String.valueOf(petTypeIndex));
						    // delete  form  db
							DBPetProfileHelper db = new DBPetProfileHelper(mA);
							// The local row is removed before the new upload, so the old id no
							// longer exists locally, whatever the server results are.
							db.deleteItem(petID); // delete from DB

							String nameThai = ((EditText) findViewById(R.id.editTextFirstNameThai)).getText().toString();
							String nameEng = ((EditText) findViewById(R.id.editTextFirstNameEng)).getText().toString();
							String lastNameThai = ((EditText) findViewById(R.id.editTextLastNameThai)).getText().toString();
							String lastNameEng = ((EditText) findViewById(R.id.editTextLastNameEng)).getText().toString();
							String address = ((EditText) findViewById(R.id.editTextAddress)).getText().toString();
							String birthdate = ((TextView) findViewById(R.id.textViewBirthDate)).getText().toString();
							String gender = String.valueOf(((Spinner) findViewById(R.id.spinnerGender)).getSelectedItemPosition());
							String color = ((EditText) findViewById(R.id.editTextColor)).getText().toString();
							String breed = ((EditText) findViewById(R.id.editTextBreed)).getText().toString();
							
							// This path shows the dialog straight away and skips the name, address
							// and image checks that the edit path makes.
							dialog = ProgressDialog.show(mA,"","Editing");
							// The day/month/year text from getDateFormat is split on slashes and
							// reassembled as year-month-day, without adding zero padding. It needs
							// at least three parts.
							String[] birthDate = birthdate.split("/");
							String sendbirthdate = birthDate[2] + "-" + birthDate[1] + "-" + birthDate[0];
							
							// Today's date becomes the created date of the new record, sent along
							// with the profile.
							Calendar mcurrentTime = Calendar.getInstance();
							int year = mcurrentTime.get(Calendar.YEAR);
							int month = mcurrentTime.get(Calendar.MONTH);
							int day = mcurrentTime.get(Calendar.DATE);
							
							// Calendar.MONTH is zero-based
							String createdDate = year + "-" + (month + 1) + "-" + day;
							// The new type is sent as the selected spinner position, as text.
							int petCreateIndex = spinnerPet.getSelectedItemPosition();
							String petDataType = String.valueOf(petCreateIndex);
							// The image comes from the ImageView drawable. setImageBitmap installs
							// a BitmapDrawable, so the cast matches how the photo is set here.
							UploadPetProfileInformationTask uploadTask = new UploadPetProfileInformationTask(mA, 
									((BitmapDrawable) mImagePet.getDrawable()).getBitmap(),birthdate,(EditPetProfileActivity) mA);
							uploadTask.execute(nameThai, nameEng, lastNameThai,
									lastNameEng, sendbirthdate, address,
									petDataType, "0", "0",
									createdDate, gender, breed, color);		
							
						} else {
							String nameThai = ((EditText) findViewById(R.id.editTextFirstNameThai)).getText().toString();
							String nameEng = ((EditText) findViewById(R.id.editTextFirstNameEng)).getText().toString();
							String lastNameThai = ((EditText) findViewById(R.id.editTextLastNameThai)).getText().toString();
							String lastNameEng = ((EditText) findViewById(R.id.editTextLastNameEng)).getText().toString();
							String address = ((EditText) findViewById(R.id.editTextAddress)).getText().toString();
							String birthdate = ((TextView) findViewById(R.id.textViewBirthDate)).getText().toString();
							String gender = String.valueOf(((Spinner) findViewById(R.id.spinnerGender)).getSelectedItemPosition());
							String color = ((EditText) findViewById(R.id.editTextColor)).getText().toString();
							String breed = ((EditText) findViewById(R.id.editTextBreed)).getText().toString();

							String[] birthDate = birthdate.split("/");
							String sendbirthdate = birthDate[2] + "-" + birthDate[1] + "-" + birthDate[0];
							
							// Checks run in order, and the first failure shows a toast and sends
							// nothing.
							if (nameEng.equals("")) {
								Toast.makeText(mA,	"Please input English name",Toast.LENGTH_SHORT).show();
							} else if (lastNameEng.equals("")) {
								Toast.makeText(mA,"Please input English lastname",Toast.LENGTH_SHORT).show();
							} else if (address.equals("")) {
								Toast.makeText(mA, "Please input address",Toast.LENGTH_SHORT).show();
							} else if (notSelectImage) {
								Toast.makeText(mA, "Please select image",Toast.LENGTH_SHORT).show();
							} else {
								dialog = ProgressDialog.show(mA,"","Editing");								
								EditPetProfileInformationTask editTask = new EditPetProfileInformationTask(mA, 
										((BitmapDrawable) mImagePet.getDrawable()).getBitmap(),
										birthdate, (EditPetProfileActivity) mA);
								// The update is keyed by the existing petID. Gender is sent as the
								// spinner position.
								editTask.execute(nameThai, nameEng,
								lastNameThai, lastNameEng, sendbirthdate, address,
								petID, gender, color, breed);								
							}
						}
				}
			});
					
			Button browseImage = (Button) findViewById(R.id.buttonImage);
			browseImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_PICK filtered to image MIME types. The chosen content URI comes back
					// under SELECT_PHOTO.
					Intent photoPickerIntent = new Intent(
							Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*"); // FOR
															// SELECTING
															// IMAGES
					startActivityForResult(photoPickerIntent,SELECT_PHOTO);
				}
			});
			
			Button buttonDelete = (Button) findViewById(R.id.buttonDelete);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Setting this flag makes either delete callback cancel the dialog and finish
					// the activity.
					mLeaveAfterDelete = true;
					//show the dialog
					dialog = ProgressDialog.show(mA,"","Deleting");
					DBPetProfileHelper db = new DBPetProfileHelper(mA);
					// The local row is deleted before the server call, so it is gone even if the
					// server delete fails.
					db.deleteItem(petID); // delete from DB 
					// delete from the web server
					DeletePetProfileInformationTask deletePet = new DeletePetProfileInformationTask(mA,(DeletePetProfileInformationTask.DeletePetListener) mA);
					deletePet.execute(petID, String.valueOf(petTypeIndex));

				}
			});
	
		} finally {
    		db.close();
    		cursor.close();
		}
		// Get a Tracker (should auto-report)
        Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

        // Report a screen view
        t.send(new HitBuilders.AppViewBuilder().build());
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the visible span of this
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the
		// action bar if it is present.
		getMenuInflater().inflate(R.menu.welcome, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The
		// action bar will
		// automatically handle clicks on the Home/Up
		// button, so long
		// as you specify a parent activity in
		// AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed but does nothing.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent imageReturnedIntent) {
		// Photo flow: SELECT_PHOTO records the orientation and starts a crop, REQUEST_CROP
		// rotates, resizes and stores the result, and REQUEST_PICK starts a crop when the crop
		// library's own picker returns.
		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				try {
					final Uri returnedUri = imageReturnedIntent.getData();
					
					// The crop always writes to the same cache file, "cropped", so each crop
					// replaces the previous one.
					Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
					String imagePath = Utils.getRealPathFromURI(this, returnedUri);
					int orientation = Utils.getExifOrientation(imagePath);
					mPickedImageRotation = orientation;
					// A 7:9 aspect means getResizedBitmap(…, 100) later yields about 77×100
					// pixels.
					Crop.of(imageReturnedIntent.getData(), destination).withAspect(7, 9).start(mA);
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Cannot load file,Please close app and try again", 
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Unlike the SELECT_PHOTO case, this path sets no aspect and does not update
		// mPickedImageRotation.
		case Crop.REQUEST_PICK:
            if (resultCode == RESULT_OK) {
                Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                Crop.of(imageReturnedIntent.getData(), destination).start(this);
            }
            break;

		case Crop.REQUEST_CROP:
            if (resultCode == RESULT_OK) {
            	try {
    				Uri resultUri =  Crop.getOutput(imageReturnedIntent);
    			    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
    			    // Rotation happens before resizing, so the bitmap is upright when it is scaled.
    			    bitmap = Utils.rotateBitmap(bitmap,mPickedImageRotation);
    				// Scales the upright bitmap so its longer side is 100 pixels.
    				bitmap = getResizedBitmap(bitmap, 100);
    				mBitmap = bitmap;

    				// Also writes a JPEG copy to the app-private file "myImage". The returned name
    				// is not used here.
    				createImageFromBitmap(bitmap);
    				mImagePet.setImageBitmap(bitmap);
    				// Clears the flag so the edit path's image check passes.
    				notSelectImage = false;
    			    // Leaves the switch only on success. The IO failures below show a toast
    			    // instead.
    			    break;
    			} catch (FileNotFoundException e) {
    				Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
    						Toast.LENGTH_SHORT).show();
    			} catch (IOException e) {
    				Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
    						Toast.LENGTH_SHORT).show();
    			}           	
            }else{
            	Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
    					Toast.LENGTH_SHORT).show();
            }        	
        }
	}

	/**
	 * Encodes src as a PNG at quality 100 and returns the bytes.
	 */
	@SuppressWarnings("unused")
	private static byte[] codec(Bitmap src,
			Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] array = os.toByteArray();
		return array;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the app-private file "myImage", replacing
	 * earlier contents. Returns that name, or null if anything throws.
	 */
	public String createImageFromBitmap(Bitmap bitmap) {
		String fileName = "myImage";// no .png or .jpg needed
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		}
		return fileName;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Also runs after returning from the picker or cropper. The flag is set only when the
		// decoded bitmap is null or recycled, for example when the stored blob could not be
		// decoded.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mImagePet.setImageBitmap(mBitmap);
			notSelectImage = false;
		} else {
			notSelectImage = true;
		}
	}

	/**
	 * Hours from 12 become PM, hours 0 and 12 show as 12, and minutes are padded to two digits,
	 * e.g. (15, 7) gives "3:07 PM".
	 */
	public static String getTimeAMPMFormat(int Hour, int minute) {
		int displayHour = Hour;
		String AMPM = "AM";
		if (Hour >= 12) {
			displayHour = displayHour - 12;
			AMPM = "PM";
		}
		if (displayHour == 0) {
			displayHour = 12;
		}
		if (minute < 10) {
			return displayHour + ":0" + minute + " " + AMPM;
		} else {
			return displayHour + ":" + minute + " " + AMPM;
		}
	}

	/**
	 * No zero padding: day 5 of month 3 gives "5/3/" followed by the year. The submit listener's
	 * split on "/" relies on this layout.
	 */
	public static String getDateFormat(int dayOfMonth, int Month, int Year) {
		return dayOfMonth + "/" + Month + "/" + Year;
	}
	
	private Bitmap getResizedBitmap(Bitmap image, final int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		
		// The ratio is width over height, and the longer side becomes maxSize. For example,
		// 700x900 gives about 0.778, so with maxSize 100 the result is 77 wide and 100 high.
		float bitmapRatio = (float) width / (float) height;
		// A square image has a ratio of exactly 1 and takes the else branch, so both sides become
		// maxSize.
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		// true requests bilinear filtering while scaling.
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Last step of the type-change path, after the new profile was uploaded and linked.
	 */
	@Override
	public void onLinkSuccess() {		
		if (dialog != null)
			dialog.cancel();
		finish();
	}
	
	@Override
	public void onLinkError() {
		// The dialog closes but the screen stays, so the user can retry.
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	public void onUploadSuccess(String id, String nameTH, String nameEN,
			String lastnameTH, String lastnameEN, String birthDate,
			String address, String petType, String outFlag, byte[] image) {
		// Linking happens only for a logged-in user with a stored user id. A user who is not
		// logged in gets the dialog cancelled and stays on the screen.
		if(MyApplication.isLoggedin(this)){
			if(MyApplication.getUserId(this) != null){
				// Spaces are removed, the first two characters become the code, and the rest is
				// parsed as a number. For example, "AB 0012" gives code "AB" and number 12, losing
				// the leading zeros.
				String serverId = id.replace(" ", "");
				String serverCode = serverId.substring(0, 2);
				if(Utils.isValidPetId(serverCode)){					
					long petId = Long.parseLong(serverId.substring(2));
					LinkPetIDTask lt = new LinkPetIDTask(this, this);
					lt.execute(MyApplication.getUserId(this), String.valueOf(petId), serverCode);
				}
			}
		}else{
			if (dialog != null)
				dialog.cancel();
		}		
	}

	@Override
	public void onUploadError() {
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	public void onEditSuccess(String id,String nameTH,String nameEN,String lastnameTH,String lastnameEN,String birthDate,
			String address,byte[] image,String outFlag) {
		// Successful edit of the existing id closes the dialog and the screen.
		if (dialog != null)
			dialog.cancel();
		finish();

	}

	@Override
	public void onEditError() {
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	public void onDeleteSuccess() {
		// After a type change the upload and link still run, and they close the screen.
		if (!mLeaveAfterDelete)
			return;
		if (dialog != null)
			dialog.cancel();
		finish();
	}

	@Override
	public void onDeleteError() {
		// Same gating as onDeleteSuccess. After the delete button the screen closes even when the
		// server delete failed, since the local row is already gone.
		if (!mLeaveAfterDelete)
			return;
		if (dialog != null)
			dialog.cancel();
		finish();

	}

}
