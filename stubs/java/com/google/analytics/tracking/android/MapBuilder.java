// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds a hit's fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final Map<String, String> m_Fields = new HashMap<String, String>();

	private MapBuilder set(String field, Object value)
	{
		// A null value becomes the text "null" here; the real builder keeps it null.
		m_Fields.put(field, String.valueOf(value));
		return this;
	}

	public static MapBuilder createAppView()
	{
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value)
	{
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(m_Fields);
	}
}
