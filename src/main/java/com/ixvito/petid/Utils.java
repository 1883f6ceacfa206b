package com.ixvito.petid;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Calendar;

/**
 * Pet type codes, display strings for dates, gender and age, and the photo helpers of the forms.
 */
public class Utils {

	/**
	 * "0" to "6" give the code at that index of MyApplication.PETTYPE, e.g. "1" gives "DG".
	 */
	public static String getPetType(String number) {
		return MyApplication.PETTYPE[Integer.parseInt(number)];
	}

	/**
	 * The index of the code in MyApplication.PETTYPE, ignoring case. An unknown code gives "3",
	 * the general type, as the server tasks do.
	 */
	public static String getPetTypeNumber(String code) {
		int number = indexOfPetType(code);
		return number < 0 ? "3" : String.valueOf(number);
	}

	public static boolean isValidPetId(String code) {
		return indexOfPetType(code) >= 0;
	}

	private static int indexOfPetType(String code) {
		for (int i = 0; i < MyApplication.PETTYPE.length; i++) {
			if (MyApplication.PETTYPE[i].equalsIgnoreCase(code)) {
				return i;
			}
		}
		return -1;
	}

	public static String getFullStringTypefromTypeCode(String code, Context context) {
		return context.getResources().getStringArray(R.array.pettype)[Integer
				.parseInt(getPetTypeNumber(code))];
	}

	/**
	 * The stored gender is the position of the gender spinner. Any other text, "" included, is
	 * returned as it is, and null stays null.
	 */
	public static String getDisplayGender(String gender, Context context) {
		String[] genders = context.getResources().getStringArray(R.array.gender);
		try {
			return genders[Integer.parseInt(gender)];
		} catch (RuntimeException e) {
			return gender;
		}
	}

	/**
	 * Whole years and months from the birth date (month 1 to 12) to today. A month counts once
	 * its day is reached.
	 */
	public static String getAge(Context context, int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		int months = (today.get(Calendar.YEAR) - year) * 12
				+ (today.get(Calendar.MONTH) + 1 - month);
		if (today.get(Calendar.DAY_OF_MONTH) < day) {
			months--;
		}
		return context.getString(R.string.years_old, months / 12) + " "
				+ context.getString(R.string.months_old, months % 12);
	}

	/**
	 * yyyy-m-d becomes d/m/yyyy. Any other text, d/m/yyyy included, is returned as it is.
	 */
	public static String getDisplayDateString(String date) {
		String[] parts = date.split("-");
		if (parts.length != 3) {
			return date;
		}
		return Integer.parseInt(parts[2]) + "/" + Integer.parseInt(parts[1]) + "/" + parts[0];
	}

	/**
	 * The file path behind a picked image; a uri that the media store does not know gives its own
	 * path.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return uri.getPath();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The EXIF orientation of the file, or ORIENTATION_NORMAL when it has none or can't be read.
	 */
	public static int getExifOrientation(String path) {
		try {
			return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	/**
	 * Turns the bitmap upright for an EXIF orientation of 90, 180 or 270 degrees; others return it
	 * unchanged.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation) {
		int degrees;
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}
}
