/*
 * Holds the logged-in user's ID in a static field.
 */
package com.mirilia.meijia.utils;

import com.mirilia.meijia.LoginActivity;

public class USER {
	private static USER INSTANCE;
	public static USER getUser()
	{
		if(INSTANCE==null)
			INSTANCE=new USER();
		return INSTANCE;
	}
	private static String userID;
	/**
	 * When no ID is set, it sends the user to LoginActivity through gotoActivity and returns an
	 * empty string.
	 */
	public String getUserID() {
		if(userID==null || userID.equals(""))
		{
			AppManager.getAppManager().currentActivity().gotoActivity(LoginActivity.class);
			return "";
		}else{

			return userID;
		}
	}
	public void setUserID(String userID) {
		USER.userID = userID;
	}
	
	
}
