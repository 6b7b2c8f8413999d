// Stand-in for Facebook's SDK 3 (com.facebook): the error a graph request answers with.
package com.facebook;

/**
 * Carries only a message, no error code.
 */
public class FacebookRequestError
{
	private final String m_Message;

	FacebookRequestError(String message)
	{
		m_Message = message;
	}

	public String getErrorMessage()
	{
		return m_Message;
	}
}
