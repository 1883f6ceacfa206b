/*
 * Gson target for a club-list reply; data holds one JSONPetClub per entry.
 */
package com.ixvito.petid.json;

public class JSONPetClubList {
	public JSONPetClub[] data;
}
