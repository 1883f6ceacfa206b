/*
 * Plain data holder for one list entry: a public name and image, plus protected text fields for
 * other pet details.
 */
package com.ixvito.petid;

import android.graphics.Bitmap;

public class LoadListData {

	public String				name;
	public Bitmap				image;

	protected String			id;
	protected String			address;
	protected String			birthdate;
	protected String			petType;
	protected String			lastname;
	protected String			lastnameEng;
	protected String			nameEng;
}
