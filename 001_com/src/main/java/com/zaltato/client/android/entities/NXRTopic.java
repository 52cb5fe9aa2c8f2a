/*
 * Describes one topic with its name, details, entity string, type, visibility, order and
 * subscription flag, and builds a lorlanix Entity from the entity string. getEntity creates that
 * Entity lazily, while setEntity rebuilds it at once using whatever name is set at that moment.
 * Topics sort by ordering through compareTo, or by type through the groupBasedSort comparator,
 * which puts empty types after non-empty ones and compares the rest after upper-casing both.
 */
package com.zaltato.client.android.entities;

import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;

import java.util.Comparator;

public class NXRTopic implements Comparable<NXRTopic> {
	private String details;
	private String name;
	private String entity;

	private Entity socializeEntity;

	private EntityStats stats;


	private int ordering;
	private boolean subscribed;
	/**
	 * The type starts as an empty string and setType keeps it non-null, so getType and the
	 * comparator can call string methods on it.
	 */
	private String type  = "";
	private int visibility;

	private boolean entityFetched = false;

	public static Comparator<NXRTopic> groupBasedSort = new Comparator<NXRTopic>() {
		@Override
		public int compare(NXRTopic lhs, NXRTopic rhs) {
			if(rhs.getType() == null){
				return -1;
			}
			else if(lhs.getType()== null){
				return lhs.getType()!=null ? 1:0;
			}
			else
				if(rhs.getType().equals("") && lhs.getType().equals(""))
				{
					return 0;
				}
				else{
					// Example: types "b", "", "A" sort as "A", "b", "". An empty type on the right
					// makes the left topic come first, and an empty type on the left makes it come
					// after.
					if(rhs.getType().equals(""))
					{
						return -1;
					}
					else if(lhs.getType().equals(""))
					{
						return lhs.getType()!=null ? 1:0;
					}
					else{
						return lhs.getType().toUpperCase().compareTo(rhs.getType().toUpperCase());
					}
				}
		}
	};

	private void setSocializeEntity(String entity, String name) {
		// Clears any stats tied to the previous Entity.
		stats = null;

		// The entity string gets a fixed prefix unless it already contains that prefix anywhere,
		// so the short and prefixed forms produce the same key.
		String key = entity.contains("http://app.example/") ? entity
				: "http://app.example/" + entity;
		socializeEntity = Entity.newInstance(key, name);
	}
	public int compareTo(NXRTopic another) {
		return ((Integer)ordering).compareTo(another.ordering);
	}

	public String getDetails() {
		return details;
	}

	public Entity getEntity() {
		// The Entity is built on the first call from the stored entity and name.
		if (socializeEntity == null) {
			setSocializeEntity(entity, name);
		}
		return socializeEntity;
	}


	public String getName() {
		return name;
	}

	public int getOrdering() {
		return ordering;
	}

	public String getType() {
		return type != null ? type:"";
	}

	public int getVisibility() {
		return visibility;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setEntity(String entity) {
		this.entity = entity;
		// The Entity is built here with the current name, so setName must be called first for it
		// to carry that name. A later setName does not rebuild it.
		setSocializeEntity(entity, name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setType(String type) {
		if(type==null)
		{
			this.type = "";
		}
		else{
			this.type = type;
		}
	}


	@Override
	public String toString() {
		return name;
	}
}
