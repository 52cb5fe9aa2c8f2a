/*
 * Open Graph action carrying a physical activity object plus medal lists, whose setters are bound
 * to explicit property keys.
 */
package com.zaltato.client.android.interfaces;

import com.facebook.model.OpenGraphAction;
import com.facebook.model.PropertyName;

import java.util.ArrayList;

public interface CompleteAction extends OpenGraphAction 
{
	public NXRPhysicalActivityGraphObject getPhysicalActivity();

	public void setPhysicalActivity(NXRPhysicalActivityGraphObject physical_activity);
	
	public String getMedalsEarned();

	/**
	 * The annotation stores the list under the key medals_earned rather than a key taken from the
	 * method name.
	 */
	@PropertyName("medals_earned")
	public void setMedalsEarned(ArrayList<NXRMedalGraphicObject> medals_earned);
	
	
	public String getMedalBonus();

	/**
	 * The key is fixed as medals_bonus, whatever name the method itself would map to.
	 */
	@PropertyName("medals_bonus")
	public void setMedalBonus(ArrayList<NXRMedalGraphicObject> medal_bonus);
}
