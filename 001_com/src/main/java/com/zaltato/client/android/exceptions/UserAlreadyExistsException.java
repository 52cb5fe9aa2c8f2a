/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.zaltato.client.android.exceptions;

public class UserAlreadyExistsException extends Exception{

	public UserAlreadyExistsException(){
		super();
	}
	
	public UserAlreadyExistsException(String str){
		super(str);
	}
	
}
