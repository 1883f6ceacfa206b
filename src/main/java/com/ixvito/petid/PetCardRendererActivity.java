package com.ixvito.petid;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base of the card screens: reads the pet from the extras and its photo from the private file
 * "myImage", then lets drawCard() paint the card into imageViewResult.
 */
public abstract class PetCardRendererActivity extends Activity {

	String mNameThai;
	String nameEng;
	String lastNameThai;
	String lastNameEng;
	String address;
	String petType;
	/**
	 * d/m/yyyy from the form, or yyyy-m-d from the server.
	 */
	String birthdate;
	String mGender;
	String mBreed;
	String mDisplayId;
	Bitmap mPetBitmap;
	int ratio;
	Bitmap bitmapToDraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_card);

		Bundle extras = getIntent().getExtras();
		mNameThai = extras.getString("nameThai");
		nameEng = extras.getString("nameEng");
		lastNameThai = extras.getString("lastNameThai");
		lastNameEng = extras.getString("lastNameEng");
		address = extras.getString("address");
		petType = extras.getString("pet");
		birthdate = extras.getString("birthdate");
		mGender = extras.getString("gender");
		mBreed = extras.getString("breed");
		mDisplayId = extras.getString("id");

		try {
			FileInputStream in = openFileInput("myImage");
			mPetBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		drawCard();
	}

	abstract void drawCard();

	/**
	 * Decodes a drawable at its own pixel size, with no density scaling.
	 */
	Bitmap decodeResource(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	String getDateFormat(int day, int month, int year) {
		return day + "/" + month + "/" + year;
	}

	/**
	 * "d month yyyy" with the Thai month name and the Buddhist year (+543).
	 */
	String getThaiDateformat(String date) {
		int[] dmy = splitDate(date);
		return dmy[0] + " " + getResources().getStringArray(R.array.monththai)[dmy[1] - 1] + " "
				+ (dmy[2] + 543);
	}

	/**
	 * "d month yyyy" with the English month name.
	 */
	String getEngDateformat(String date) {
		int[] dmy = splitDate(date);
		return dmy[0] + " " + getResources().getStringArray(R.array.montheng)[dmy[1] - 1] + " "
				+ dmy[2];
	}

	/**
	 * Day, month and year of a d/m/yyyy or yyyy-m-d date.
	 */
	private static int[] splitDate(String date) {
		if (date.contains("/")) {
			String[] p = date.split("/");
			return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]),
					Integer.parseInt(p[2]) };
		}
		String[] p = date.split("-");
		return new int[] { Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]) };
	}
}
