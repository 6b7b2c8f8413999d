// Stand-in for Facebook's SDK 3 (com.facebook): a graph request's answer, a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Lacks the connection and raw response Facebook's Response has.
 */
public class Response
{
	private final GraphObject m_GraphObject;
	private final FacebookRequestError m_Error;

	Response(GraphObject graphObject, FacebookRequestError error)
	{
		m_GraphObject = graphObject;
		m_Error = error;
	}

	public GraphObject getGraphObject()
	{
		return m_GraphObject;
	}

	public FacebookRequestError getError()
	{
		return m_Error;
	}
}
