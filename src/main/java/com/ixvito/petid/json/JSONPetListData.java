package com.ixvito.petid.json;

/**
 * One row of viewuserhaspets.php: the pet's number and its type code. Gson maps the keys by field
 * name.
 */
public class JSONPetListData {
	public String petid;
	public String pettype;

	public String getPetid() {
		return petid;
	}

	public String getPettype() {
		return pettype;
	}
}
