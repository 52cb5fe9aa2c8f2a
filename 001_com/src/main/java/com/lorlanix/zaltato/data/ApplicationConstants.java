package com.lorlanix.zaltato.data;

import java.util.ArrayList;
import java.util.List;

public class ApplicationConstants
{
	/**
	 * Copies of the user's friends, appended by DataLayer each time it reads the friends table.
	 * Nothing clears the list, so repeated reads add the same friends again.
	 */
	public static List<Friend> friendsList = new ArrayList<Friend>();
}
