/*
 * Callback fired when the current user's information changes.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface IUserChanged {
	
	public void userInfoChanged();

}
