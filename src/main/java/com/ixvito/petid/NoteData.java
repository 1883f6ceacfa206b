/*
 * Plain holder of public string fields for one note record, with no behavior.
 */
package com.ixvito.petid;

public class NoteData {

	public String id;
	public String message;
	public String subject;
	public String lastUpdate;
	public String petType;
	public String createdDate;
	public String serverId;
	public String petID;

}
