/*
 * Common status reply read by Gson; tasks compare error_code with "0" to decide success.
 */
package com.ixvito.petid.json;

public class JSONResult {
	public String action;
	public String error_code;

}
