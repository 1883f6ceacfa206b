/*
 * Builds and holds a DBPetProfileHelper for the given activity at construction.
 */
package com.ixvito.petid;

import android.app.Activity;

public class SaveEngine {

	DBPetProfileHelper mydb;
	public SaveEngine(Activity mA)
	{
        mydb = new DBPetProfileHelper(mA);
	}

}
