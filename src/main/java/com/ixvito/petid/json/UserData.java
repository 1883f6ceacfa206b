/*
 * Package-private entry of JSONUserData's data array; Gson fills these fields by matching the JSON
 * key names.
 */
package com.ixvito.petid.json;

class UserData {
	String nameofuser;
	String hometown;
	String email;
	String location;
}
