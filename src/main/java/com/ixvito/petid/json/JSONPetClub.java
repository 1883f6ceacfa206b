/*
 * Gson fills clubid from one entry of a club-list reply's data array.
 */
package com.ixvito.petid.json;

public class JSONPetClub {
	public String clubid;
}
