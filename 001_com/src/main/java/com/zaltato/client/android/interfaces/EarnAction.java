/*
 * Open Graph action type that exposes the earned medal as a typed graph object.
 */
package com.zaltato.client.android.interfaces;

import com.facebook.model.OpenGraphAction;

public interface EarnAction extends OpenGraphAction {

	public NXRMedalGraphicObject getMedal();

    public void setMedal(NXRMedalGraphicObject medal);
}
