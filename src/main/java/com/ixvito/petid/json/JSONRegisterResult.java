package com.ixvito.petid.json;

/**
 * Reply of addfacebookinfo.php: error "0" and the user id the server gave.
 */
public class JSONRegisterResult {
	public String error;
	public String user_id;

	public String getError() {
		return error;
	}

	public String getUser_id() {
		return user_id;
	}
}
