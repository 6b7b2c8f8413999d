// Stand-in for Facebook's SDK 3 (com.facebook.model): the JSON a graph request answers with.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Facebook's GraphObject is an interface made through GraphObject.Factory, not a class.
 */
public class GraphObject
{
	private final JSONObject m_Json;

	public GraphObject(JSONObject json)
	{
		m_Json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return m_Json;
	}
}
