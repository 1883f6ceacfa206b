package com.ixvito.petid.json;

/**
 * One note of viewnote.php. type is "", "health" or "weight"; lastupdate is "yyyy-mm-dd hh:mm:ss".
 */
public class JSONViewNoteData {
	public String noteid;
	public String title;
	public String note;
	public String type;
	public String createdate;
	public String lastupdate;

	public String getNoteid() {
		return noteid;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getType() {
		return type;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getLastupdate() {
		return lastupdate;
	}
}
