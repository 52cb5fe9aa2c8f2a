/*
 * Holds a response status and its body text; fields left unset read as 0 and null.
 */
package com.garmeza.sdk.netutil;

public class RestResult {
	
	public int status;
	public String content;
	
}
