/*
 * Reply shape carrying only a JSONPetData array, without JSONResult's status fields.
 */
package com.ixvito.petid.json;

public class JSONPetDataResult {
	public JSONPetData[] data;
}
