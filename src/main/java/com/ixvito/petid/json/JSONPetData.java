package com.ixvito.petid.json;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * One pet as the server sends it. image holds the stored photo in Base64.
 */
public class JSONPetData {
	public String id;
	public String name_th;
	public String name_en;
	public String lastname_th;
	public String lastname_en;
	public String birthday;
	public String address;
	public String pettype;
	public String gender;
	public String breed;
	public String color;
	public String image;

	public String getId() {
		return id;
	}

	public String getName_th() {
		return name_th;
	}

	public String getName_en() {
		return name_en;
	}

	public String getLastname_th() {
		return lastname_th;
	}

	public String getLastname_en() {
		return lastname_en;
	}

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getBreed() {
		return breed;
	}

	public String getColor() {
		return color;
	}

	/**
	 * Decodes the Base64 image. No image, or bytes that are not an image, give null.
	 */
	public Bitmap getBitmapImage() {
		if (image == null) {
			return null;
		}
		byte[] bytes = Base64.decode(image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
