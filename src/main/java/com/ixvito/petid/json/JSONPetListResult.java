/*
 * Reply shape whose data field is an array of JSONPetListData entries.
 */
package com.ixvito.petid.json;

public class JSONPetListResult {
	public JSONPetListData[] data;

}
