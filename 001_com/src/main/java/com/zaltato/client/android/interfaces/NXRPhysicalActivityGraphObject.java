/*
 * Typed graph object view exposing an id and a url, each readable and writable as a string.
 */
package com.zaltato.client.android.interfaces;

import com.facebook.model.GraphObject;

public interface NXRPhysicalActivityGraphObject extends GraphObject 
{
	public String getId();
	public String getUrl();
	
	public void setId(String id);
	public void setUrl(String url);

}
