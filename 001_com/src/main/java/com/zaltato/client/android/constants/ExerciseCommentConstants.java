/*
 * Holds one constant, the preference store name "exerciseComment".
 */
package com.zaltato.client.android.constants;

public class ExerciseCommentConstants {
	public static final String PREF_NAME = "exerciseComment";
}
