// Stand-in for Facebook's SDK 3 (com.facebook): the states a stand-in session reaches.
package com.facebook;

public enum SessionState
{
	/**
	 * Facebook's enum also has CREATED, OPENING and CLOSED states.
	 */
	OPENED, OPENED_TOKEN_UPDATED
}
