/*
 * Groups a user's friends, level info, medals, rewards and profile info behind plain getters and
 * setters.
 */
package com.zaltato.client.android.entities;

import java.util.ArrayList;

public class User
{
	private ArrayList<Friend> _friends;
	private LevelInfo _levelInfo;
	private ArrayList<Medal> _medals;
	private ArrayList<Reward> _rewards;
	private UserInfo _userInfo;
	
	
	/**
	 * Getters return the stored list itself and setters keep the caller's reference, so changes on
	 * either side show through; each field stays null until it is set.
	 */
	public ArrayList<Friend> getFriends() {
		return _friends;
	}
	
	public LevelInfo getLevelInfo() {
		return _levelInfo;
	}
	
	public ArrayList<Medal> getMedals() {
		return _medals;
	}
	
	public ArrayList<Reward> getRewards() {
		return _rewards;
	}
	
	public UserInfo getUserInfo() {
		return _userInfo;
	}

	public void setFriends(ArrayList<Friend> _friends) {
		this._friends = _friends;
	}

	public void setLevelInfo(LevelInfo _levelInfo) {
		this._levelInfo = _levelInfo;
	}

	public void setMedals(ArrayList<Medal> _medals) {
		this._medals = _medals;
	}
	
	public void setRewards(ArrayList<Reward> _rewards) {
		this._rewards = _rewards;
	}

	public void setUserInfo(UserInfo _userInfo) {
		this._userInfo = _userInfo;
	}	
}
