/*
 * Open Graph action type whose level is read and written as a typed graph object.
 */
package com.zaltato.client.android.interfaces;

import com.facebook.model.OpenGraphAction;

public interface AchieveAction extends OpenGraphAction 
{
  public NXRLevelGraphObject getLevel();
  public void setLevel(NXRLevelGraphObject level);
}
