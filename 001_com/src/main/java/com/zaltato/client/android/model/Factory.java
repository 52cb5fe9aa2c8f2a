/*
 * Holds process-wide static state shared across screens: the current user, friend and coworker
 * lists, exercise lists, settings, location and a stack of screen names. Every accessor is static,
 * so all callers share the same objects, and most setters simply replace the stored reference.
 * Screen names are pushed and popped on a stack, and its top is reported as the current screen
 * name. The user is kept as one instance that setUser(User) fills in place, while the no-argument
 * setUser() swaps in a new empty one.
 */
package com.zaltato.client.android.model;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.entities.ApplicationSettings;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.RewardOption;
import com.zaltato.client.android.entities.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class Factory
{
	/**
	 * LIFO of screen names; pushes and pops must stay balanced, because peek and pop on an empty
	 * stack throw EmptyStackException.
	 */
	private static Stack<String> _activityStack = new Stack<String>();

	private static Activity _currentActivity;
	private static User _user;
	private static ArrayList<Friend> _friends;
	private static ArrayList<Coworkers> _coWorkers;

	private static long _timeSinceLastSuccessfullRequest;
	private static String _profilePicUrl;
	private static List<RewardOption> _rewardOptions;
	private static Location _location;
	private static LocationManager _locationManager;
	private static ZaltatoApplication _zaltatoApplication;

	private static ApplicationSettings _applicationSettings;
	private static ArrayList<Exercise> _exerciseList;
	private static ArrayList<Exercise> _popularExerciseList;
	/**
	 * Starting value kept until a setter replaces it; this class never updates or compares it on
	 * its own.
	 */
	private static long _friendScreenUpdateTime = 130000000;
	private static long _coworkersScreenUpdateTime = 130000000;
	
	public static boolean killExerciseListActivity = false;
	
	public static boolean userJustLoggedIntoFacebook = false;
	
	public static HashMap<String, Object> facebookGraphAPIResponse;
	
	public static boolean refreshSettings = false;
	
	public static int getActivityStackSize()
	{
		return _activityStack.size();
	}

	public static ZaltatoApplication getApplication()
	{
		return _zaltatoApplication;
	}

	public static ApplicationSettings getApplicationSettings()
	{
		return _applicationSettings;
	}

	/**
	 * Returns the stored list itself, so any change a caller makes is seen by every other caller.
	 */
	public static ArrayList<Coworkers> getCoworkers()
	{
		return _coWorkers;
	}

	public static long getCoworkersScreenLastUpdateTime(){
		return _coworkersScreenUpdateTime;
	}
	
	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	/**
	 * Returns the top name without removing it, and throws EmptyStackException when nothing has
	 * been pushed.
	 */
	public static String getCurrentActivityName()
	{
		return _activityStack.peek();
	}

	public static ArrayList<Exercise> getExerciseList()
	{
		return _exerciseList;
	}

	public static long getFriendScreenLastUpdateTime(){
		return _friendScreenUpdateTime;
	}
	
	public static Location getLocation()
	{
		return _location;
	}

	public static LocationManager getLocationManager()
	{
		return _locationManager;
	}

	public static ArrayList<Exercise> getPopularExerciseList()
	{
		return _popularExerciseList;
	}
	public static String getProfilePicUrl()
	{
		return _profilePicUrl;
	}

	public static List<RewardOption> getRewardOptions()
	{
		return _rewardOptions;
	}

	public static long getTimeSinceLastSuccessfullRequest()
	{
		return _timeSinceLastSuccessfullRequest;
	}

	public static User getUser()
	{
		return _user;
	}

	/**
	 * Linear scan that returns the first friend whose userID matches id exactly, or null when none
	 * does; for ids [a, b, a] and id a it returns the first entry. It throws NullPointerException
	 * if the friend list was never set or id is null.
	 */
	public static Friend getUserFriendForId(String id)
	{
		Friend returnFriend = null;

		for (Friend friend : _friends)
		{
			if (friend.userID.contentEquals(id))
			{
				returnFriend = friend;
				break;
			}
		}

		return returnFriend;
	}

	public static ArrayList<Friend> getUserFriends()
	{
		return _friends;
	}

	/**
	 * Removes and returns the top name, and throws EmptyStackException on an empty stack.
	 */
	public static String popActivityName()
	{
		return _activityStack.pop();
	}
	public static void pushActivityName(String activityName)
	{
		_activityStack.push(activityName);
	}

	public static void setApplication(ZaltatoApplication zaltatoApplication)
	{
		Factory._zaltatoApplication = zaltatoApplication;
	}

	public static void setApplicationSettings(ApplicationSettings applicationSettings)
	{
		Factory._applicationSettings = applicationSettings;
	}

	public static void setCoworkers(ArrayList<Coworkers> coworkers)
	{
		Factory._coWorkers = coworkers;
	}

	public static void setCoworkersScreenLastUpdateTime(long last_update_time){
		_coworkersScreenUpdateTime = last_update_time;
	}
	
	public static void setCurrentActivity(Activity currentActivity)
	{
		Factory._currentActivity = currentActivity;
	}

	public static void setExerciseList(ArrayList<Exercise> exerciseList)
	{
		Factory._exerciseList = exerciseList;
	}

	public static void setFriendScreenLastUpdateTime(long last_update_time){
		_friendScreenUpdateTime = last_update_time;
	}
	
	public static void setLocation(Location location)
	{
		Factory._location = location;
	}
	
	public static void setLocationManager(LocationManager locationManager)
	{
		Factory._locationManager = locationManager;
	}

	public static void setPopularExerciseList(ArrayList<Exercise> popularExerciseList)
	{
		Factory._popularExerciseList = popularExerciseList;
	}

	public static void setProfilePicUrl(String profilePicUrl)
	{
		_profilePicUrl = profilePicUrl;
	}

	public static void setRewardOptions(List<RewardOption> rewardOptions)
	{
		_rewardOptions = rewardOptions;
	}

	public static void setTimeSinceLastSuccessfullRequest(long timeSinceLastSuccessfullRequest)
	{
		_timeSinceLastSuccessfullRequest = timeSinceLastSuccessfullRequest;
	}

	/**
	 * Discards any current user and starts over with a fresh empty User.
	 */
	public static void setUser()
	{
		_user = new User();
	}

	/**
	 * Copies info, friends, level info, medals and rewards into the held instance rather than
	 * replacing it, so references already returned by getUser see the change. A null argument only
	 * makes sure a user exists: a first setUser(null) leaves an empty User, and a later null keeps
	 * the existing data.
	 */
	public static void setUser(User user)
	{
		if (_user == null)
		{
			setUser();
		}
		if (user != null)
		{
			_user.setUserInfo(user.getUserInfo());
			_user.setFriends(user.getFriends());
			_user.setLevelInfo(user.getLevelInfo());
			_user.setMedals(user.getMedals());
			_user.setRewards(user.getRewards());
		}
	}

	public static void setUserFriends(ArrayList<Friend> userFriends)
	{
		Factory._friends = userFriends;
	}
}
