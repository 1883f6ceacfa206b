/*
 * Composes the default member card as one bitmap and displays it at full screen width. drawCard
 * decodes the background, the member logo and the issuer image, then layers them on a transparent
 * canvas that takes the background's pixel size. It adds the resized pet photo, and a series of
 * private helpers then write the text fields with one shared Paint. drawName is the only helper
 * that sets the typeface, so it has to be called first. The composed bitmap goes into bitmapToDraw
 * and into the result image view.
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

public class PetID_DefaultCardActivity extends PetCardRendererActivity {
	

	@SuppressWarnings("deprecation")
	@Override
	void drawCard() {
		// Coordinates are density-independent units scaled by this factor; on a 3.0 screen a
		// baseline at 100 falls on pixel 300.
		final float scale = getResources().getDisplayMetrics().density;
		
		Bitmap bitmapBGCardFront;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inSampleSize = 8;
		bitmapBGCardFront = decodeResource(getResources(), R.drawable.bgcard_default);
		
		Bitmap bmIssuedBy;
		bmIssuedBy = decodeResource(getResources(), R.drawable.logo_default_member);
		
		Bitmap bmCheetsBy;
		bmCheetsBy = decodeResource(getResources(), R.drawable.img_default_issueby);
		
		
		ratio = bitmapBGCardFront.getWidth() / 1280;
		
		//Input is an AssetManager;
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "PSL-BunditBold.ttf");
		
		Bitmap b = Bitmap.createBitmap(bitmapBGCardFront.getWidth(), 
				bitmapBGCardFront.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b);
		
		//Clear canvas
		Paint fillPaint = new Paint();
		// CLEAR mode sets every covered pixel to fully transparent regardless of color, so each
		// layer is drawn over an empty bitmap.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fillPaint.setColor(Color.TRANSPARENT);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAlpha(255);
		Rect rt = new Rect(0, 0, b.getWidth(), b.getHeight());
		c.drawRect(rt, fillPaint);
		
		//Background card
		c.drawBitmap(bitmapBGCardFront, 0, 0, null);
		
		
		//Tha issue by
		Rect ii = new Rect(0, 0, bmIssuedBy.getWidth(), bmIssuedBy.getHeight());
		// The logo is scaled from its full bounds into this box: at density 2 the box is 240 wide
		// and 400 tall, starting at (40, 80).
		int iLeft = (int)(20 * scale);
		int iTop = (int)(40 * scale);
		int iRight = (int)(140 * scale);
		int iBottom = (int)(240 * scale);
		Rect id = new Rect(iLeft, iTop, iRight, iBottom);
		c.drawBitmap(bmIssuedBy, ii, id, null);
		
		
		//The Cheets by
		Rect ch = new Rect(0, 0, bmCheetsBy.getWidth(), bmCheetsBy.getHeight());
		// The width and height offsets are added before scaling; at density 2 the result is 300 by
		// 338 pixels, starting at (1306, 660).
		int chLeft = (int)(653 * scale);
		int chTop = (int)(330 * scale);
		int chRight = (int)((653 + 150) * scale);
		int chBottom = (int)((330 + 169) * scale);
		Rect chRect = new Rect(chLeft, chTop, chRight, chBottom);
		c.drawBitmap(bmCheetsBy, ch, chRect, null);

		
		//Pet picture
		mPetBitmap = getResizedBitmap(mPetBitmap,(int)(280 * scale), (int)(205 * scale));
		// The resized image has already replaced the shared mPetBitmap field, so any later reader
		// of that field gets the smaller copy.
		c.drawBitmap(mPetBitmap, 625 * scale, 50 * scale, null);
		
		
		// Shared by every helper below. Each helper sets its own size and color, but the typeface
		// is inherited from drawName, so the call order matters.
		Paint paint = new Paint();
		
		drawName(c, paint, myTypeface, scale);
		drawBirthDate(c, paint, myTypeface, scale);
		drawPublishDate(c, paint, myTypeface, scale);
		drawAddress(c, paint, myTypeface, scale);
		
		drawGender(c, paint, myTypeface, scale);
		drawType(c, paint, myTypeface, scale);
		drawBreed(c, paint, myTypeface, scale);
		
		bitmapToDraw = b;
		
		ImageView ix = (ImageView) findViewById(R.id.imageViewResult);
		// Full-width display height that preserves the aspect ratio. For an 800 by 1280 card on a
		// 1080 px screen, 800*1080/1280 = 675.
		int height = c.getHeight()*getResources().getDisplayMetrics().widthPixels / c.getWidth();
		ix.getLayoutParams().height = height;
		ix.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
		ix.requestLayout();
		ix.setImageBitmap(b);
	}
	
	private void drawAddress(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setTextSize(34 * scale);
		paint.setColor(Color.WHITE);
		c.drawText("Location " + address, 155 * scale, 215 * scale, paint);
	}

	/**
	 * Sets the typeface that all later helpers reuse. Unlike the club card, only the English name
	 * line is drawn, at baseline 100, above the id at 160.
	 */
	private void drawName(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setColor(Color.rgb(211, 197, 179));
		paint.setTypeface(myTypeface);
		paint.setTextSize(56 * scale);
		c.drawText(mDisplayId, 155 * scale, 160 * scale, paint);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(50 * scale);
		c.drawText(nameEng  + "  " + lastNameEng, 155 * scale, 100 * scale, paint);
	}
	
	private void drawGender(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setTextSize(34 * scale);
		paint.setColor(Color.rgb(63, 45, 25));
		
		c.drawText("Gender : " + mGender, 50 * scale, 265 * scale, paint);	
	}

	private void drawType(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setTextSize(34 * scale);
		paint.setColor(Color.rgb(63, 45, 25));
		
		c.drawText("Type : " + Utils.getFullStringTypefromTypeCode(petType, PetID_DefaultCardActivity.this), 50 * scale, 325 * scale, paint);	
	}
	
	private void drawBreed(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setTextSize(34 * scale);
		paint.setColor(Color.rgb(63, 45, 25));
		
		c.drawText("Breed : " + mBreed, 50 * scale, 355 * scale, paint);	
	}
	
	private void drawBirthDate(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		paint.setTextSize(34 * scale);
		paint.setColor(Color.rgb(63, 45, 25));
		
		c.drawText("Date of Birth : "  + getEngDateformat(birthdate), 50 * scale, 295 * scale, paint);	
	}
	
	
	private void drawPublishDate(Canvas c, Paint paint, Typeface myTypeface, float scale) {
		Calendar mcurrentTime = Calendar.getInstance();
		int year = mcurrentTime.get(Calendar.YEAR);
		int month = mcurrentTime.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so month + 1 is what getDateFormat receives.
		int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		
		//Date of issue - Date of expire
		paint.setTextSize(25 * scale);
		paint.setColor(Color.rgb(46, 56, 7));
		c.drawText((getEngDateformat(getDateFormat(day, month + 1, year))), 45 * scale, 460 * scale, paint);
		paint.setColor(Color.BLUE);		
		c.drawText(("Date of Issue"), 45 * scale, 480 * scale, paint);
		
		
		paint.setColor(Color.rgb(46, 56, 7));
		// The expiry date reuses today's day and month with the year plus five, so an issue built
		// from (15, 6, Y) expires as (15, 6, Y + 5).
		c.drawText((getEngDateformat(getDateFormat(day, month + 1, 5 + year))), 225 * scale, 460 * scale, paint);
		paint.setColor(Color.BLUE);
		c.drawText(("Date of Expire"), 225 * scale, 480 * scale, paint);
		
	}
}
