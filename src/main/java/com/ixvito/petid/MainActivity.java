/*
 * Hosts one container that swaps among a list, a pet type picker, an input form, an about page, a
 * club page and a latest page, with each button push added to the back stack. The nested form
 * fragment picks a photo, crops it to 7:9, applies the EXIF rotation, scales it to 480 px, and on
 * submit checks the fields and starts an upload task that reports back to this activity. On upload
 * success the activity builds a card intent. If a user is logged in and the ID's server code is
 * valid, it first runs a link task. Otherwise the card opens at once with request code 77, whose
 * return swaps the container back to the list. The static progress dialog is shown by the form and
 * cancelled by whichever callback ends the flow.
 */
package com.ixvito.petid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixvito.petid.nettask.LinkPetIDTask;
import com.ixvito.petid.nettask.UploadPetProfileInformationTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Implements both task callbacks, so the form's upload and the link task that may follow it both
 * report here.
 */
public class MainActivity extends Activity implements
		UploadPetProfileInformationTask.UploadPetProfileInformationCallBack,
		LinkPetIDTask.LinkPetIDCallBack {

	/**
	 * Built in onUploadSuccess and kept so that onLinkSuccess or onLinkError can start the same
	 * card after the link task ends.
	 */
	Intent mPetIntent;

	/**
	 * Static so the static nested form can set it. It stays null until the first submit, which is
	 * why every callback checks it before cancelling.
	 */
	static ProgressDialog dialog;

	/**
	 * After the activity is re-created this field is replaced by the restored instance when the
	 * form is showing, because onActivityResult forwards results to this field.
	 */
	InputFormFragment mInputFormFragment;
	PetListFragmentOnline mViewListFragment;

	PetClubFragmentOnline mPetClubFragment;

	ImageButton buttonForm;
	ImageButton buttonList;
	ImageButton buttonaboutus;
	ImageButton buttonpetclub;
	ImageButton buttonLatest;

	Animation myAnim;
	AboutUsFragment mAboutUsFragment;

	private PetTypeSelectionFragment mSelectPetTypeFragment;

	LatestFragment mLatestFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Bundle extras = getIntent().getExtras();
		// "createcard" opens the pet type picker first; any other value, or no value, opens the
		// list.
		String startBy = extras.getString("mode", "");

		// New instances are made on every create. The first one is added only on a fresh start;
		// after a restore the manager re-attaches its own copies, and these new ones show only
		// when a button swaps them in.
		mInputFormFragment = new InputFormFragment();
		mViewListFragment = new PetListFragmentOnline();
		mAboutUsFragment = new AboutUsFragment();
		mSelectPetTypeFragment = new PetTypeSelectionFragment();
		mPetClubFragment = new PetClubFragmentOnline();
		mLatestFragment = new LatestFragment();
		if (savedInstanceState == null) {

			if (startBy.equals("createcard")) {
				getFragmentManager().beginTransaction()
						.add(R.id.container, mSelectPetTypeFragment).commit();
			} else {
				getFragmentManager().beginTransaction()
						.add(R.id.container, mViewListFragment).commit();
			}

		} else if (getFragmentManager().findFragmentById(R.id.container) instanceof InputFormFragment) {
			// A restored form is the one attached, so photo results go to it.
			mInputFormFragment = (InputFormFragment) getFragmentManager().findFragmentById(R.id.container);
		}

		buttonForm = (ImageButton) findViewById(R.id.buttonForm);

		buttonList = (ImageButton) findViewById(R.id.buttonSaved);

		buttonaboutus = (ImageButton) findViewById(R.id.buttonaboutus);

		buttonpetclub = (ImageButton) findViewById(R.id.buttonPetclub);

		buttonLatest = (ImageButton) findViewById(R.id.imageButtonLatest);

		myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_animation);

		// Amplitude 0.18 and frequency 20 give a quickly damped wobble; see getInterpolation.
		MyBounceInterpolator interpolator = new MyBounceInterpolator(0.18, 20);
		myAnim.setInterpolator(interpolator);
		buttonForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonForm.startAnimation(myAnim);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.container, mSelectPetTypeFragment);
				// Each swap is put on the back stack, so onBackPressed can step back through the
				// pages.
				ft.addToBackStack(null);
				ft.commit();

			}
		});

		buttonList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				buttonList.startAnimation(myAnim);
				ft.replace(R.id.container, mViewListFragment);
				ft.addToBackStack(null);
				ft.commit();

			}
		});

		// The null check lets a layout without the about button load without a crash.
		if (buttonaboutus != null) {

			buttonaboutus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buttonaboutus.startAnimation(myAnim);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.container, mAboutUsFragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});
		}

		buttonLatest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonLatest.startAnimation(myAnim);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.container, mLatestFragment);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		application.getTracker(MyApplication.TrackerName.APP_TRACKER);

	}

	@Override
	protected void onStart() {

		super.onStart();

		// Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Replays the bounce on the form button each time the activity resumes.
		buttonForm.startAnimation(myAnim);

	}

	class MyBounceInterpolator implements Interpolator {
		private double mAmplitude = 1;
		private double mFrequency = 10;

		MyBounceInterpolator(double amplitude, double frequency) {
			mAmplitude = amplitude;
			mFrequency = frequency;
		}

		/**
		 * Returns 1 - e^(-t/a)·cos(f·t). With a = 0.18 and f = 20 this is 0 at t = 0, and at t = 1
		 * it is 1 - 0.0039·0.41 ≈ 0.998, after overshoots that shrink along the way.
		 */
		public float getInterpolation(float time) {
			return (float) (-1 * Math.pow(Math.E, -time / mAmplitude)
					* Math.cos(mFrequency * time) + 1);
		}
	}

	/**
	 * Static nested class, so it reaches the activity only through getActivity(), and it casts
	 * that to MainActivity for the upload callback.
	 */
	public static class InputFormFragment extends Fragment {

		private ImageView mImagePet;
		/**
		 * Request code for the photo picker; it is matched in onActivityResult.
		 */
		private final int SELECT_PHOTO = 1;

		View mRootView;

		/**
		 * Spinner position set through setStartPet. It is applied in onCreateView and again in
		 * onResume, so a new value on an already built form still shows.
		 */
		int mStartPet;

		public void setStartPet(int pettype) {
			this.mStartPet = pettype;

		}

		Fragment mFragment;

		Bitmap mBitmap;

		/**
		 * EXIF orientation read from the picked file. It is kept until the crop result arrives and
		 * is then applied to the cropped bitmap.
		 */
		int mPickedImageRotation;

		/**
		 * Set while the fragment is constructed, before it is attached, so it holds null until the
		 * SELECT_PHOTO branch sets it again.
		 */
		Activity mRootActivity = getActivity();

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent imageReturnedIntent) {
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

			// Two steps: SELECT_PHOTO starts a crop of the picked image, and REQUEST_CROP loads,
			// rotates, scales, saves and shows the cropped result.
			switch (requestCode) {
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {

					try {
						mRootActivity = this.getActivity();
						// The crop output is always the cache file "cropped", so each crop
						// overwrites the one before it.
						Uri uri = Uri.fromFile(new File(mRootActivity
								.getCacheDir(), "cropped"));

						String path = Utils.getRealPathFromURI(getActivity(),
								imageReturnedIntent.getData());
						mPickedImageRotation = Utils.getExifOrientation(path);

						// The crop is started with the activity as host, so its result reaches
						// MainActivity.onActivityResult, which forwards it back here.
						Crop.of(imageReturnedIntent.getData(), uri)
								.withAspect(7, 9).start(mRootActivity);

					} catch (Exception e) {
						// Any failure here, such as a failed path lookup, shows a toast, and no
						// crop starts.
						e.printStackTrace();
						Toast.makeText(getActivity(), getResources().getString(
								R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}

				} else {
					if (getActivity() != null)
						Toast.makeText(getActivity(),
								"Cannot load file," + "" + "Please close app and try again", Toast.LENGTH_SHORT)
								.show();

				}
				break;

			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {

					try {
						// Relies on the SELECT_PHOTO branch having set this field on this
						// instance; otherwise the result is dropped with a toast.
						if (mRootActivity != null) {
							mRootActivity = this.getActivity();

							Uri resultUri = Crop.getOutput(imageReturnedIntent);
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(
									mRootActivity.getContentResolver(), resultUri);

							bitmap = Utils.rotateBitmap(bitmap,
									mPickedImageRotation);

							// Scales the longer side to 480 px.
							bitmap = getResizedBitmap(bitmap, 480);

							mBitmap = bitmap;

							// Also saves the image as the private file "myImage"; the returned
							// name is not used here.
							createImageFromBitmap(bitmap);

							mImagePet.setImageBitmap(bitmap);

							// Clears the submit guard, so the image check now passes.
							notSelectImage = false;
						} else {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.something_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
					} catch (FileNotFoundException e) {
						Toast.makeText(
								getActivity(),
								mRootActivity
										.getResources()
										.getString(R.string.something_went_wrong),
								Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(
								getActivity(),
								mRootActivity
										.getResources()
										.getString(R.string.something_went_wrong),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(
							getActivity(),
							mRootActivity
									.getResources()
									.getString(R.string.something_went_wrong),
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

		}

		private static byte[] codec(Bitmap src, Bitmap.CompressFormat format,
				int quality) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			src.compress(Bitmap.CompressFormat.PNG, 100, os);

			byte[] array = os.toByteArray();
			return array;
		}

		/**
		 * The longer side becomes maxSize. For example, 700x900 gives 373x480.
		 */
		@SuppressWarnings("resource")
		private Bitmap getResizedBitmap(Bitmap image, int maxSize) {

			int width = image.getWidth();
			int height = image.getHeight();

			float bitmapRatio = (float) width / (float) height;
			// A square image takes the else branch: 600x600 gives 480x480. Smaller images are
			// scaled up: 300x400 has ratio 0.75 and gives 360x480.
			if (bitmapRatio > 1) {
				width = maxSize;
				height = (int) (width / bitmapRatio);
			} else {
				height = maxSize;
				width = (int) (height * bitmapRatio);
			}
			return Bitmap.createScaledBitmap(image, width, height, true);
		}

		/**
		 * Writes the bitmap as JPEG at quality 80 to the app-private file "myImage", replacing any
		 * earlier one. It returns that name, or null if any step throws.
		 */
		public String createImageFromBitmap(Bitmap bitmap) {
			String fileName = "myImage";
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

				FileOutputStream fo = getActivity().openFileOutput(fileName,
						getActivity().MODE_PRIVATE);
				// The finally block closes the stream even when the write fails.
				try {
					fo.write(bytes.toByteArray());
				} finally {
					// remember close file output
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

			// mBitmap outlives the view when the fragment is replaced and brought back, so the
			// photo and the guard are restored. Without it, a new pick is required.
			if (mBitmap == null || mBitmap.isRecycled()) {
				notSelectImage = true;
			} else {
				mImagePet.setImageBitmap(mBitmap);

				notSelectImage = false;
			}

			if (mRootView != null) {
				final Spinner spinnerPet = (Spinner) mRootView
						.findViewById(R.id.spinnerPetType);

				if (spinnerPet != null) {

					spinnerPet.setSelection(mStartPet);

				}

			}
		}

		/**
		 * True until a crop succeeds; the submit handler refuses to upload while it is set.
		 */
		boolean notSelectImage = true;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Kept so the anonymous listeners can reach the fragment.
			this.mFragment = this;
			View rootView = inflater.inflate(
					com.ixvito.petid.R.layout.input_form, container,
					false);

			mRootView = rootView;

			mImagePet = (ImageView) mRootView
					.findViewById(R.id.imageViewPetPhoto);
			Button buttonSubmit = (Button) rootView
					.findViewById(R.id.buttonSubmit);

			final Spinner spinnerPet = (Spinner) rootView
					.findViewById(R.id.spinnerPetType);

			// The spinner's positions follow R.array.pettype, and the selected position is what
			// gets sent as petType.
			ArrayAdapter<String> petTypeAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					getActivity().getResources()
							.getStringArray(R.array.pettype));

			petTypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerPet.setAdapter(petTypeAdapter);

			spinnerPet.setSelection(mStartPet);

			final TextView mBirthDateText = (TextView) rootView
					.findViewById(R.id.textViewBirthDate);
			Calendar mcurrentTime = Calendar.getInstance();
			int year = mcurrentTime.get(Calendar.YEAR);
			int month = mcurrentTime.get(Calendar.MONTH);
			int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);

			// Shows today as d/m/yyyy. Calendar.MONTH counts from 0, so month index 2 shows as 3.
			mBirthDateText.setText(InputFormFragment
					.getDateFormat(day, month + 1, year));

			Button mBirthDate = (Button) rootView
					.findViewById(R.id.buttonBirthdate);
			mBirthDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Calendar mcurrentTime = Calendar.getInstance();
					int year = mcurrentTime.get(Calendar.YEAR);
					int month = mcurrentTime.get(Calendar.MONTH);
					int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
					// The picker always opens on today, not on the date already shown.
					DatePickerDialog mDateStartOnPicker = new DatePickerDialog(
							getActivity(),
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {

									mBirthDateText.setText(getDateFormat(
											dayOfMonth, monthOfYear + 1, year));
								}
							}, year, month, day);
					mDateStartOnPicker.setTitle("Select Date");
					mDateStartOnPicker.show();

				}
			});

			buttonSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText editTextFirstNameThai = (EditText) mRootView
							.findViewById(R.id.editTextFirstNameThai);

					String nameThai = editTextFirstNameThai.getText()
							.toString();

					EditText editTextFirstNameEng = (EditText) mRootView
							.findViewById(R.id.editTextFirstNameEng);
					String nameEng = editTextFirstNameEng.getText().toString();

					EditText editTextLastNameThai = (EditText) mRootView
							.findViewById(R.id.editTextLastNameThai);

					String lastNameThai = editTextLastNameThai.getText()
							.toString();

					EditText editTextLastNameEng = (EditText) mRootView
							.findViewById(R.id.editTextLastNameEng);

					String lastNameEng = editTextLastNameEng.getText()
							.toString();

					EditText mAddress = (EditText) mRootView
							.findViewById(R.id.editTextAddress);

					String address = mAddress.getText().toString();

					String birthdate = ((TextView) mRootView
							.findViewById(R.id.textViewBirthDate)).getText()
							.toString();

					String petType = String.valueOf(spinnerPet
							.getSelectedItemPosition());
					ImageView imgview = (ImageView) mRootView
							.findViewById(R.id.imageViewPetPhoto);
					String index = "0";

					// Relies on the d/m/yyyy text from getDateFormat: "5/3/Y" becomes "Y-3-5" for
					// the server, with no zero padding.
					String[] birthDate = birthdate.split("/");

					// d/m/yyyy -> yyyy-m-d
					String sendbirthdate = birthDate[2] + "-" + birthDate[1]
							+ "-" + birthDate[0];

					// Checks run in order and stop at the first empty field. Only exact emptiness
					// is tested, so a single space passes.
					if (nameThai.equals("")) {
						Toast.makeText(getActivity(), "Please input Thai name",
								Toast.LENGTH_SHORT).show();

					} else if (nameEng.equals("")) {
						Toast.makeText(getActivity(),
								"Please input English name", Toast.LENGTH_SHORT)
								.show();

					} else if (lastNameThai.equals("")) {
						Toast.makeText(getActivity(),
								"Please input Thai lastname", Toast.LENGTH_SHORT)
								.show();

					} else if (lastNameEng.equals("")) {
						Toast.makeText(getActivity(),
								"Please input English lastname",
								Toast.LENGTH_SHORT).show();

					} else if (address.equals("")) {
						Toast.makeText(getActivity(), "Please input address",
								Toast.LENGTH_SHORT).show();

					} else if (notSelectImage) {
						Toast.makeText(getActivity(), "Please select image",
								Toast.LENGTH_SHORT).show();
					} else {

						Calendar mcurrentTime = Calendar.getInstance();
						int year = mcurrentTime.get(Calendar.YEAR);
						int month = mcurrentTime.get(Calendar.MONTH);
						int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);

						// Same unpadded y-m-d shape as sendbirthdate.
						String createdDate = year + "-" + (month + 1) + "-" + day;

						// Cancelled by MainActivity in onUploadError, onLinkSuccess, onLinkError
						// or the no-link path of onUploadSuccess.
						dialog = ProgressDialog.show(getActivity(), "",
								"Uploading");

						// The bitmap is read back from the ImageView. The cast holds because the
						// image was set with setImageBitmap. The task also gets the display-form
						// birthdate.
						UploadPetProfileInformationTask uploadTask = new UploadPetProfileInformationTask(
								mFragment.getActivity(),
								((BitmapDrawable) mImagePet.getDrawable())
										.getBitmap(), birthdate,
								(MainActivity) getActivity());

						// The order of these thirteen positional arguments must match the order in
						// which the upload task reads them.
						uploadTask.execute(nameThai, nameEng, lastNameThai,
								lastNameEng, sendbirthdate, address, petType,
								"0", index, createdDate, "", "", "");
					}

				}
			});

			Button browseImage = (Button) rootView
					.findViewById(R.id.buttonImage);

			browseImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// Started from the fragment, so the pick result comes to this fragment under
					// SELECT_PHOTO.
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);

				}
			});

			final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			// The ad loads only when the layout has an ad view.
			if (mAdView != null)
				mAdView.loadAd(adRequest);

			return rootView;
		}

		/**
		 * Hours from 12 are PM, and 0 and 12 show as 12. For example, 13 and 5 give "1:05 PM",
		 * and 0 and 5 give "12:05 AM".
		 */
		public static String getTimeAMPMFormat(int Hour, int minute) {
			int displayHour = Hour;
			String AMPM = "AM";
			if (Hour >= 12) {
				displayHour = Hour - 12;
				AMPM = "PM";
			}
			if (displayHour == 0) {
				displayHour = 12;
			}

			// Minutes below 10 get a leading zero, but hours are never padded: 9 and 7 give "9:07
			// AM".
			if (minute < 10) {
				return displayHour + ":" + "0" + minute + " " + AMPM;
			} else
				return displayHour + ":" + minute + " " + AMPM;
		}

		public static String getDateFormat(int dayOfMonth, int Month, int Year) {
			// No padding: day 5 of month 3 gives "5/3/" plus the year. The submit handler's split
			// on '/' depends on this shape.
			return dayOfMonth + "/" + Month + "/" + Year;
		}
	}

	/**
	 * Its (View) signature matches what a layout onClick attribute calls. It swaps in the club
	 * page the same way the buttons swap in theirs.
	 */
	public void onClickApplyClub(View v) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.replace(R.id.container, mPetClubFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	public void openInputForm(int pettype) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.replace(R.id.container, mInputFormFragment);
		// Set on the same instance whether or not its view exists, since onResume applies it
		// again.
		mInputFormFragment.setStartPet(pettype);

		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Pops one fragment while any are stacked; with none left, the default behavior finishes
		// the activity.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// 77 is the code used to start the card activity. On its return, whatever the result, the
		// list replaces the container with no back stack entry. Any other code, including the crop
		// result, goes to mInputFormFragment.
		if (requestCode == 77) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			ft.replace(R.id.container, mViewListFragment).commit();
		} else
			mInputFormFragment.onActivityResult(requestCode, resultCode,
					imageReturnedIntent);
	}

	@Override
	public void onUploadSuccess(String id, String firstNameThai,
			String firstNameEng, String lastNameThai, String lastNameEng,
			String birthDate, String address, String petType, String agent,
			byte[] image) {
		// Agent "1" picks the CrC card; null, "0" and any other value pick the ID card.
		Class act;

		if (agent == null) {
			act = PetID_IDCardActivity.class;
		}

		else if (agent.equals("0")) {
			act = PetID_IDCardActivity.class;

		} else if (agent.equals("1")) {
			act = PetID_CrCCardActivity.class;
		} else {
			act = PetID_IDCardActivity.class;
		}

		mPetIntent = new Intent(MainActivity.this, act);
		mPetIntent.putExtra("nameThai", firstNameThai);

		mPetIntent.putExtra("nameEng", firstNameEng);

		mPetIntent.putExtra("lastNameThai", lastNameThai);

		mPetIntent.putExtra("lastNameEng", lastNameEng);

		mPetIntent.putExtra("address", address);

		String pet = Utils.getPetType(petType);
		mPetIntent.putExtra("pet", pet);

		mPetIntent.putExtra("birthdate", birthDate);

		// Drops the first two characters, the same two that are used below as the server code. An
		// id shorter than two characters throws here.
		mPetIntent.putExtra("id", id.substring(2));

		boolean isLoggedIn = MyApplication.isLoggedin(MainActivity.this);

		// When a link task starts, the card opens only from onLinkSuccess/onLinkError, after it
		// ends. Otherwise it opens at once.
		if (isLoggedIn) {
			String userId = MyApplication.getUserId(MainActivity.this);

			if (userId != null) {
				// Link the new ID card to the logged-in user
				String petIdReal = id.replace(" ", "");
				String serverCode = petIdReal.substring(0, 2);
				if (Utils.isValidPetId(serverCode)) {
					long petId = Long.parseLong(petIdReal.substring(2));

					LinkPetIDTask lt = new LinkPetIDTask(MainActivity.this,
							this);

					lt.execute(MyApplication.getUserId(this),
							String.valueOf(petId), serverCode);
					// Returns with the dialog still showing; onLinkSuccess or onLinkError cancels
					// it and opens the card.
					return;
				}
			}
		}
		// Nothing to link: the card opens at once.
		if (dialog != null)
			dialog.cancel();
		// Code 77 makes the card's return swap the container back to the list.
		startActivityForResult(mPetIntent, 77);

	}

	@Override
	public void onUploadError() {
		if (dialog != null)
			dialog.cancel();

	}

	@Override
	public void onLinkSuccess() {
		if (dialog != null)
			dialog.cancel();

		startActivityForResult(mPetIntent, 77);
	}

	@Override
	public void onLinkError() {
		if (dialog != null)
			dialog.cancel();
		// A failed link still opens the card, the same as a successful one.
		startActivityForResult(mPetIntent, 77);
	}
}
