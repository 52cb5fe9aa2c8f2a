/*
 * Holds the data for one menu entry: its id, label, sort position, an icon resource or image URL,
 * and a click listener. The constructor used decides the kind of entry: a plain item, one carrying
 * a list of child items (which sets isListMenu), or one flagged as expandable. Items sort by their
 * ordering value through compareTo, so a standard sort puts a list of them in display order.
 * getMenu/setMenu and getMenuName/setMenuName read and replace the same name field.
 */
package com.zaltato.client.android.entities;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NXRMenuItem implements Comparable<NXRMenuItem> {

	private boolean isListMenu = false;
	private int id;
	private int ordering;
	private boolean isExpandableListMenu;
	private boolean isSelected;


	/**
	 * Creates a plain item with an icon. isListMenu stays false and both lists stay null.
	 */
	public NXRMenuItem(int id, String menuName, int ordering,
			int iconResurceId, View.OnClickListener clickListner) {
		this.id = id;
		this.menuName = menuName;
		this.ordering = ordering;
		this.iconResourceId = iconResurceId;
		this.clickListner = clickListner;
		}
	private String menuName;

	private String imageUrl;
	private int iconResourceId;
	private View.OnClickListener clickListner;

	List<NXRMenuItem> expandableMenuList;
	private ArrayList<NXRMenuItem> mExpandableMenuList;
	private ArrayList<NXRMenuItem> mMenuList;


	public NXRMenuItem(int id, String menuName, int ordering,
			View.OnClickListener clickListner) {
		this.id = id;
		this.menuName = menuName;
		this.ordering = ordering;
		// -1 marks that no icon resource was given, and the image-URL constructor uses the same
		// marker.
		this.iconResourceId = -1;
		this.clickListner = clickListner;

	}

	/**
	 * Creates an item whose picture comes from a URL rather than a bundled resource.
	 */
	public NXRMenuItem(int id, String menuName, int ordering,
			String imageUrl, View.OnClickListener clickListner) {
		this.id = id;
		this.menuName = menuName;
		this.ordering = ordering;
		this.iconResourceId = -1;
		this.imageUrl = imageUrl;
		this.clickListner = clickListner;
	}

	/**
	 * Creates a minimal item with no id, ordering or listener, so id and ordering default to 0 and
	 * the listener to null.
	 */
	public NXRMenuItem(String menuName, int iconResurceId) {
		this.menuName = menuName;
		this.iconResourceId = iconResurceId;
	}

	public NXRMenuItem(String menuName, int ordering,
			int iconResurceId) {
		this.menuName = menuName;
		this.ordering = ordering;
		this.iconResourceId = iconResurceId;
	}

	/**
	 * Creates a group entry. The given list becomes the result of getMenuList and isListMenu turns
	 * true. No icon or listener is set, so iconResourceId is 0, not -1.
	 */
	public NXRMenuItem(int id, String menuName, int ordering,
			ArrayList<NXRMenuItem> menuList) {
		this.id = id;
		this.menuName = menuName;
		this.mMenuList = menuList;
		this.isListMenu = true;
		this.ordering = ordering;
	}

	/**
	 * This is the only constructor that sets the expandable flag, and it also starts the item
	 * unselected.
	 */
	public NXRMenuItem(int id, String menuName, int ordering,
			int iconResurceId, View.OnClickListener clickListner,boolean isExpandableMenu) {
		this.id = id;
		this.menuName = menuName;
		this.ordering = ordering;
		this.isExpandableListMenu = isExpandableMenu;
		this.iconResourceId = iconResurceId;
		this.clickListner = clickListner;
		isSelected = false;
	}

	@Override
	public int compareTo(NXRMenuItem another) {
		// The values are boxed to use Integer.compareTo, which gives ascending order: ordering 1
		// sorts before 2, and equal orderings compare as 0.
		Integer a = this.ordering;
		Integer b = another.ordering;
		return a.compareTo(b);
	}

	public View.OnClickListener getClickListner() {
		return clickListner;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMenu() {
		return menuName;
	}

	public ArrayList<NXRMenuItem> getMenuList() {
		return mMenuList;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getOrdering() {
		return ordering;
	}

	public List<NXRMenuItem> getSubMenu() {
		return expandableMenuList;
	}

	public boolean isExpandableListMenu() {

		return isExpandableListMenu;
	}

	public boolean isListMenu() {
		return isListMenu;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setClickListner(View.OnClickListener clickListner) {
		this.clickListner = clickListner;
	}

	public void setIconResourceId(int iconResurceId) {
		this.iconResourceId = iconResurceId;
	}

	public void setId(int Id) {
		this.id = Id;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public void setMenu(String menuName) {
		this.menuName = menuName;

	}

	public void setMenuList(ArrayList<NXRMenuItem> menuList) {
		this.mMenuList = menuList;

	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;

	}

	public void setOrdering(int sequence) {
		this.ordering = sequence;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Returns the label, so printing the item or listing it through toString shows the menu name.
	 */
	@Override
	public String toString() {

		return menuName;
	}
}
