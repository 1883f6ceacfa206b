/*
 * Reply shape whose data field is an array of JSONViewNoteData entries.
 */
package com.ixvito.petid.json;

public class JSONViewNoteResult {
	public JSONViewNoteData[] data;

}
