/*
 * Preference store name and one key, as string constants only.
 */
package com.zaltato.client.android.constants;

public class TutorialConstants
{
	public static final String PREF_NAME = "zaltatoTutorialKippPrefs";
	public static final String PREF_KEY_TRIGGER_KIIP = "triggerKiip";
}
