/*
 * Holds one string-keyed map of winnings, which set_winnings replaces by reference.
 */
package com.zaltato.client.android.entities;

import java.util.HashMap;

public class WinningDetail {
	
	HashMap<String, Object> _winnings = null;
	public HashMap<String, Object> get_winnings() {
		return _winnings;
	}
	public void set_winnings(HashMap<String, Object> winnings) {
		_winnings = winnings;
	}
	
	
}
