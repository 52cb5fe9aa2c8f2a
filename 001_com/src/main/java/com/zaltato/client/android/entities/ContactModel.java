/*
 * Holds one contact's identifiers, name, number, email, image URLs, selection state, level and XP
 * as a Serializable bean. Its compareTo orders contacts by startLetter, so that entries whose
 * letter begins with a digit come after all others and entries of the same kind compare
 * case-insensitively.
 */
package com.zaltato.client.android.entities;

import java.io.Serializable;

public class ContactModel implements Serializable,Comparable<ContactModel>
{
	
	private String startLetter;
	private String UUID;
	private String name;
	private String number;
	private String fbId;
	private String fbIdentifier;
	private String email;
	private String image;
	private String fbImageUrl;
	private String googleImageUrl;
	private String socializeImageUrl;
	private boolean selected;
	private String imagePreference;
	private int userLevel;
	private int currentXp;
	/**
	 * isCorporate and FlagCorporate (below) are two independent booleans, both false by default.
	 * Each has its own getter and setter, and setting one leaves the other unchanged.
	 */
	private boolean isCorporate=false;

	public boolean getIsCorporate()
	{
		return isCorporate;
	}
	public void setIsCorporate(boolean isCorporate)
	{
		this.isCorporate = isCorporate;
	}
	
	private boolean FlagCorporate = false;

	public String getGoogleImageUrl()
	{
		return googleImageUrl;
	}
	public void setGoogleImageUrl(String googleImageUrl)
	{
		this.googleImageUrl = googleImageUrl;
	}
	public String getImagePreference()
	{
		return imagePreference;
	}
	public void setImagePreference(String imagePreference)
	{
		this.imagePreference = imagePreference;
	}
	
	public String getImage()
	{
		return image;
	}
	public void setImage(String image)
	{
		this.image = image;
	}
	public String getUUID()
	{
		return UUID;
	}
	public void setUUID(String uUID)
	{
		UUID = uUID;
	}

	public String getStartLetter()
	{
		return startLetter;
	}
	public void setStartLetter(String startLetter)
	{
		this.startLetter = startLetter;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getNumber()
	{
		return number;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}


	public int getUserLevel()
	{
		return userLevel;
	}
	
	public void setUserLevel(int userLevel)
	{
		this.userLevel = userLevel;
	}

	public int getCurrentXp()
	{
		return currentXp;
	}

	public void setCurrentXp(int currentXp)
	{
		this.currentXp = currentXp;
	}
	
	public String getFbId()
	{
		return fbId;
	}
	public void setFbId(String fbId)
	{
		this.fbId = fbId;
	}
	/**
	 * getFb and setFb read and write fbIdentifier, a field separate from fbId.
	 */
	public String getFb()
	{
		return fbIdentifier;
	}
	public void setFb(String fb)
	{
		this.fbIdentifier = fb;
	}

	public String getFbImageUrl()
	{
		return fbImageUrl;
	}
	public void setFbImageUrl(String fbImageUrl)
	{
		this.fbImageUrl = fbImageUrl;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setCorporateFlag(boolean FlagCorporate)
	{
		this.FlagCorporate = FlagCorporate;
	}

	public boolean getFlagCorporate()
	{
		return FlagCorporate;
	}	
	
	public String getSocializeImageUrl()
	{
		return socializeImageUrl;
	}
	
	public void setSocializeImageUrl(String socializeImageUrl)
	{
		this.socializeImageUrl = socializeImageUrl;
	}
	
	@Override
	public int compareTo(ContactModel c)
	{
		// If startLetter is null or empty on either side, the call or charAt throws and the
		// exception is ignored. Any flag not yet set stays false, so that side is treated as not
		// starting with a digit.
		boolean thisStartsWithDigit = false, otherStartsWithDigit = false;
		int i = 0;
		try{
			thisStartsWithDigit = Character.isDigit(getStartLetter().charAt(0));
			otherStartsWithDigit = Character.isDigit(c.getStartLetter().charAt(0));
		}catch(Exception e){
		}
		
		// When both sides start with a digit, or neither does, the whole startLetter strings are
		// compared ignoring case. Otherwise the digit side is greater. For example, "7" against
		// "b" returns 1, and "b" against "7" returns -1.
		if((thisStartsWithDigit&&otherStartsWithDigit)||(!thisStartsWithDigit&&!otherStartsWithDigit))
			i = this.getStartLetter().compareToIgnoreCase(c.getStartLetter());
		else
			i = (thisStartsWithDigit)?1:-1;
		return i;
	}
}
