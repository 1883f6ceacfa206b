/*
 * Reply shape with JSONResult's action and error_code plus an array of JSONPetData.
 */
package com.ixvito.petid.json;

public class JSONPetDataListResult extends JSONResult {
	public JSONPetData[] data;
}
