/*
 * Plain holder of public string fields for one user's profile values, with no behavior.
 */
package com.ixvito.petid;

public class FBUserData {

	public String birthday;
	
	public String id;
	
	public String name;
	
	public String username;
	
	public String first_name;
	
	public String last_name;
	
	public String link;
	
	public String gender;
	
	public String email;
	
	public String location;
	
}
