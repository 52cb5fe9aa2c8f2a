// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): the error the SDK reports.
package com.lorlanix.error;

public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
