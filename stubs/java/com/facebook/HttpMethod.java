// Stand-in for Facebook's SDK 3 (com.facebook): how a graph request is sent.
package com.facebook;

public enum HttpMethod
{
	/**
	 * Facebook's enum also has DELETE.
	 */
	GET, POST
}
