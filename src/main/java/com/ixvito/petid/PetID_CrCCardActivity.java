/*
 * Composes this card as one bitmap and shows it at full screen width in the result image view. A
 * background and an overlay image are layered on a transparent canvas, followed by the resized pet
 * photo. Then the text is drawn directly in drawCard with a single Paint: the display id, two name
 * lines, the birth date in two formats and the issue and expiry dates in two formats. The result
 * is stored in bitmapToDraw before it is displayed.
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

public class PetID_CrCCardActivity extends PetCardRendererActivity {

	@SuppressWarnings("deprecation")
	@Override
	void drawCard() {
		final float scale = getResources().getDisplayMetrics().density;
		
		Bitmap bitmapBGCardFront;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inSampleSize = 8;
		bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_crc);
		
		Bitmap mainsubject;
		mainsubject = decodeResource(getResources(), R.drawable.mainsubjectcrc);
		
		
		ratio = bitmapBGCardFront.getWidth() / 1280;
		
		//Input is an AssetManager;
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "PSL-BunditBold.ttf");
		
		Bitmap b = Bitmap.createBitmap(bitmapBGCardFront.getWidth(), bitmapBGCardFront.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b);
		
		//Clear the canvas
				Paint fillPaint = new Paint();
				fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				fillPaint.setColor(Color.TRANSPARENT);
				Rect rt = new Rect(0, 0, b.getWidth(), b.getHeight());
				c.drawRect(rt, fillPaint);
		
		c.drawBitmap(bitmapBGCardFront, 0, 0, null);
		// The overlay is drawn at the same origin after the background, so its opaque pixels cover
		// the background. The draw order is the layering order.
		c.drawBitmap(mainsubject, 0, 0, null);

		// The resized copy overwrites mPetBitmap. At density 2 it is 450 by 330 pixels, with its
		// top-left corner at (1300, 560).
		mPetBitmap = getResizedBitmap(mPetBitmap,(int)(225 * scale), (int)(165 * scale));
		c.drawBitmap(mPetBitmap, 650 * scale, 280 * scale, null);
		
		
		Paint paint = new Paint();
		
		
		paint.setColor(Color.BLACK);
		// The typeface is set once here and stays on the Paint for every later drawText in this
		// method.
		paint.setTypeface(myTypeface);		
		paint.setTextSize(55 * scale);
		c.drawText(mDisplayId, 395 * scale, 165 * scale, paint);
		
		
		paint.setTextSize(50 * scale);
		c.drawText(mNameThai + " " + lastNameThai, 380 * scale, 260 * scale, paint);
		
		
		paint.setTextSize(30 * scale);
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText(nameEng + " " + lastNameEng, 380 * scale, 290 * scale, paint);
		
		paint.setTextSize(30 * scale);
		paint.setColor(Color.BLACK);
		c.drawText(getThaiDateformat(birthdate), 380 * scale, 340 * scale, paint);
		
		paint.setTextSize(25 * scale);
		paint.setColor(Color.rgb(56, 83, 164));
		c.drawText((getEngDateformat(birthdate)), 380 * scale, 370 * scale, paint);
		
		
		Calendar mcurrentTime = Calendar.getInstance();
		int year = mcurrentTime.get(Calendar.YEAR);
		int month = mcurrentTime.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, hence the month + 1 passed below. The two expiry lines add
		// 5 to the year and keep the same day and month.
		int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		
		//Date of issue - Date of expire
				paint.setTextSize(34 * scale);
				paint.setColor(Color.BLACK);
				c.drawText(getThaiDateformat(getDateFormat(day, month + 1, year)), 85 * scale, 415 * scale, paint);
				
				paint.setColor(Color.rgb(56, 83, 164));
				paint.setTextSize(34 * scale);
				c.drawText((getEngDateformat(getDateFormat(day, month + 1, year))), 85 * scale, 470 * scale, paint);
				
				
				paint.setTextSize(34 * scale);
				paint.setColor(Color.BLACK);
				c.drawText(getThaiDateformat(getDateFormat(day, month + 1, 5 + year)), 280 * scale, 415 * scale, paint);
				
				paint.setTextSize(34 * scale);
				paint.setColor(Color.rgb(56, 83, 164));
				c.drawText((getEngDateformat(getDateFormat(day, month + 1, 5 + year))), 280 * scale, 470 * scale, paint);
				
		
		bitmapToDraw = b;
		
		ImageView ix = (ImageView) findViewById(R.id.imageViewResult);
		// Keeps the card's aspect ratio at screen width with integer math: a card 800 high and
		// 1280 wide on a 1080 px screen gets a height of 675.
		int height = c.getHeight()*getResources().getDisplayMetrics().widthPixels / c.getWidth();
		ix.getLayoutParams().height = height;
		ix.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
		ix.requestLayout();
		ix.setImageBitmap(b);

	}
}
