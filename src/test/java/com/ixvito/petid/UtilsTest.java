package com.ixvito.petid;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: pet types, ages, dates, gender and photo turns. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void petTypesFollowTheTypeNumberOrder() {
		assertEquals("RB", Utils.getPetType("0"));
		assertEquals("SM", Utils.getPetType("6"));
		assertEquals("2", Utils.getPetTypeNumber("kt"));
		assertEquals("3", Utils.getPetTypeNumber("XY"));
		assertTrue(Utils.isValidPetId("br"));
		assertFalse(Utils.isValidPetId("XY"));
		assertEquals("Rodent", Utils.getFullStringTypefromTypeCode("RO", mContext));
		assertEquals("General", Utils.getFullStringTypefromTypeCode("TH", mContext));
	}

	private String ageOf(int yearsBack, int monthsBack, int daysBack) {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -yearsBack);
		birth.add(Calendar.MONTH, -monthsBack);
		birth.add(Calendar.DAY_OF_MONTH, -daysBack);
		return Utils.getAge(mContext, birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1,
				birth.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void ageCountsWholeYearsAndMonths() {
		assertEquals("2 years 3 months", ageOf(2, 3, 0));
		assertEquals("0 years 0 months", ageOf(0, 0, 0));
		Calendar tomorrowLastYear = Calendar.getInstance();
		tomorrowLastYear.add(Calendar.YEAR, -1);
		tomorrowLastYear.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("0 years 11 months", Utils.getAge(mContext,
				tomorrowLastYear.get(Calendar.YEAR), tomorrowLastYear.get(Calendar.MONTH) + 1,
				tomorrowLastYear.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void displayDatesAreDayMonthYear() {
		assertEquals("15/3/2020", Utils.getDisplayDateString("2020-3-15"));
		assertEquals("5/3/2020", Utils.getDisplayDateString("2020-03-05"));
		assertEquals("15/3/2020", Utils.getDisplayDateString("15/3/2020"));
	}

	@Test
	public void genderIsTheSpinnerEntryOrTheStoredText() {
		assertEquals("Female", Utils.getDisplayGender("2", mContext));
		assertEquals("", Utils.getDisplayGender("", mContext));
		assertEquals("7", Utils.getDisplayGender("7", mContext));
		assertNull(Utils.getDisplayGender(null, mContext));
	}

	@Test
	public void photosTurnByTheirExifOrientation() {
		Bitmap photo = Bitmap.createBitmap(70, 90, Bitmap.Config.ARGB_8888);
		Bitmap turned = Utils.rotateBitmap(photo, ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(90, turned.getWidth());
		assertEquals(70, turned.getHeight());
		assertEquals(photo, Utils.rotateBitmap(photo, ExifInterface.ORIENTATION_NORMAL));
		assertEquals(ExifInterface.ORIENTATION_NORMAL, Utils.getExifOrientation("/no/such.jpg"));
	}
}
