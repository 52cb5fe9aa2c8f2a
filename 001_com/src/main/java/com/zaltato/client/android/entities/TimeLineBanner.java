/*
 * Holds a timeline banner's type, start and end times, link, image link, id and label as public
 * strings, with an enum of their JSON keys.
 */
package com.zaltato.client.android.entities;

public class TimeLineBanner {
	
	public String type,startTime,endTime,linkURL,imageLink,id,label;

	
	
	public static enum TimeLineBannerJsonKeys{
		
		TYPE("type"),
		START_TIME("startTime"),
		END_TIME("endTime"),
		LINK_URL("linkURL"),
		IMAGE_LINK("imageLink"),
		ID("id"),
		LABEL("label");
		
		String value ;
		
		private TimeLineBannerJsonKeys(String value) {this.value = value;}
		
		public String getValue(){ return this.value;}
		
	}
}
