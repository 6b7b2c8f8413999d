// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): no Analytics server; a sent
// hit is logged with the fields that were set.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker
{
	private final Map<String, String> m_Fields = new HashMap<String, String>();

	public void set(String field, String value)
	{
		m_Fields.put(field, value);
	}

	public void send(Map<String, String> hit)
	{
		Map<String, String> fields = new HashMap<String, String>(m_Fields);
		fields.putAll(hit);
		Log.i("GoogleAnalytics", "Hit " + fields);
	}
}
