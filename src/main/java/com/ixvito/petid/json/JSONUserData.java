/*
 * User-data reply whose getters each read the first entry of data, so data must be non-null and
 * hold at least one entry.
 */
package com.ixvito.petid.json;

public class JSONUserData extends JSONResult {

	UserData data[];

	public String getName() {
		return data[0].nameofuser;
	}

	public String getHomeTown() {
		return data[0].hometown;
	}

	public String getEmail() {
		return data[0].email;
	}

	public String getLocation() {
		return data[0].location;
	}

}
