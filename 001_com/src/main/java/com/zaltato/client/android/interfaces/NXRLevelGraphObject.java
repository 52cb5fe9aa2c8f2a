/*
 * Typed graph object view exposing an id and a url as readable and writable strings.
 */
package com.zaltato.client.android.interfaces;

import com.facebook.model.GraphObject;

public interface NXRLevelGraphObject extends GraphObject
{
	public String getId();
	public String getUrl();
	
	public void setId(String id);
	public void setUrl(String url);
}
