/*
 * Composes a card whose artwork depends on the pet type code and shows it at full screen width.
 * The code selects a background and overlay pair, and these are layered on a transparent canvas
 * with the resized pet photo. Text is then drawn directly with one Paint: the id, the names, the
 * birth date, the issue and expiry dates, and the address. The bitmap is saved to bitmapToDraw and
 * set on the result image view.
 */
package com.ixvito.petid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.util.Calendar;

public class PetID_IDCardActivity extends PetCardRendererActivity {
	

	@SuppressWarnings("deprecation")
	@Override
	void drawCard() {
		final float scale = getResources().getDisplayMetrics().density;
		
		Bitmap bitmapBGCardFront;
		Bitmap mainsubject;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inSampleSize = 8;
		
		// A null petType fails this test and falls through to the rabbit art, the same as "rb".
		// Codes match case-insensitively, and any code not listed below gets the generic pet art.
		if (petType != null && !petType.equalsIgnoreCase("rb")) { // not rabbit
			if (petType.equalsIgnoreCase("dg")) { // dog
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_puppy);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_dog);
			} else if (petType.equalsIgnoreCase("kt")) { // cat
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_kitty);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_kitty);
			} else if (petType.equalsIgnoreCase("ro")) { // rodent
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_rodent);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_rodent);
			} else if (petType.equalsIgnoreCase("br")) { //bird
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_bird);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_bird);
			} else if (petType.equalsIgnoreCase("sm")) { // snake
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_snake);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_snake);
			} else {
				bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_pet);
				mainsubject = decodeResource(getResources(), R.drawable.mainsubject_pet);
			}
		} else { //rabbit
			bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_bunny);
			mainsubject = decodeResource(getResources(), R.drawable.mainsubject_rabbit);
		}
		
		
		ratio = bitmapBGCardFront.getWidth() / 1280;
		
		//Input is an AssetManager;
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "PSL-BunditBold.ttf");
		
		Bitmap b = Bitmap.createBitmap(bitmapBGCardFront.getWidth(), bitmapBGCardFront.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b);
		
		//Clear the canvas
		Paint fillPaint = new Paint();
		// CLEAR mode wipes each covered pixel to transparent whatever the paint color, so the
		// layers start from an empty canvas.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fillPaint.setColor(Color.TRANSPARENT);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(255);
		Rect rt = new Rect(0, 0, b.getWidth(), b.getHeight());
		c.drawRect(rt, fillPaint);
		
		c.drawBitmap(bitmapBGCardFront, 0, 0, null);
		c.drawBitmap(mainsubject, 0, 0, null);

		// Overwrites the shared mPetBitmap with a resized copy of 225 by 165 units, which is drawn
		// at (650, 280) scaled.
		mPetBitmap = getResizedBitmap(mPetBitmap,(int)(225 * scale), (int)(165 * scale));
		c.drawBitmap(mPetBitmap, 650 * scale, 280 * scale, null);
		
		
		Paint paint = new Paint();
		
		
		paint.setColor(Color.BLACK);
		// The typeface set here applies to every drawText that follows in this method.
		paint.setTypeface(myTypeface);		
		paint.setTextSize(55 * scale);
		c.drawText(mDisplayId, 390 * scale, 100 * scale, paint);
		
		
		paint.setTextSize(50 * scale);
		c.drawText(mNameThai + " " + lastNameThai, 250 * scale, 160 * scale, paint);
		
		
		// This size 34 also covers both birth date lines. The date block then drops to 25, and the
		// address switches back to 34.
		paint.setTextSize(34 * scale);
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText(nameEng, 380 * scale, 200 * scale, paint);
		c.drawText(lastNameEng, 380 * scale, 240 * scale, paint);
		
		paint.setColor(Color.BLACK);
		c.drawText(getThaiDateformat(birthdate), 400 * scale, 275 * scale, paint);
		
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText((getEngDateformat(birthdate)), 430 * scale, 310 * scale, paint);
		
		
		Calendar mcurrentTime = Calendar.getInstance();
		int year = mcurrentTime.get(Calendar.YEAR);
		int month = mcurrentTime.get(Calendar.MONTH);
		int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		
		//Date of issue - Date off expire
		paint.setTextSize(25 * scale);
		paint.setColor(Color.BLACK);
		// Each date prints twice: the getThaiDateformat output at baseline 415 and the
		// getEngDateformat output at 470. Calendar.MONTH is zero-based, hence month + 1, and the
		// expiry adds five to the year.
		c.drawText(getThaiDateformat(getDateFormat(day, month + 1, year)), 85 * scale, 415 * scale, paint);
		
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText((getEngDateformat(getDateFormat(day, month + 1, year))), 85 * scale, 470 * scale, paint);
		
		
		paint.setColor(Color.BLACK);
		c.drawText(getThaiDateformat(getDateFormat(day, month + 1, 5 + year)), 470 * scale, 415 * scale, paint);
		
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText((getEngDateformat(getDateFormat(day, month + 1, 5 + year))), 470 * scale, 470 * scale, paint);
		
		
		paint.setTextSize(34 * scale);
		paint.setColor(Color.BLACK);
		c.drawText(address, 150 * scale, 380 * scale, paint);
		
		bitmapToDraw = b;
		
		ImageView ix = (ImageView) findViewById(R.id.imageViewResult);
		// Matches the screen width while keeping the aspect ratio: an 800 by 1280 card on a 1080
		// px screen gives 800*1080/1280 = 675.
		int height = c.getHeight()*getResources().getDisplayMetrics().widthPixels / c.getWidth();
		ix.getLayoutParams().height = height;
		ix.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
		ix.requestLayout();
		ix.setImageBitmap(b);

	}
}
