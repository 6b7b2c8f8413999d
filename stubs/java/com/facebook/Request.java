// Stand-in for Facebook's SDK 3 (com.facebook): no Facebook server; graph requests are answered on the main
// thread from an in-memory graph that keeps what is posted and answers "me" and the app's scores from it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	private static final Map<String, List<Bundle>> s_Posted = new HashMap<String, List<Bundle>>();

	private final Session m_Session;
	private final String m_GraphPath;
	private final Bundle m_Parameters;
	private final HttpMethod m_Method;
	private final Callback m_Callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		m_Session = session;
		m_GraphPath = graphPath;
		m_Parameters = parameters == null ? new Bundle() : parameters;
		m_Method = httpMethod;
		m_Callback = callback;
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Response response;
				try
				{
					response = new Response(new GraphObject(answer()), null);
				}
				catch (Exception e)
				{
					response = new Response(null, new FacebookRequestError(e.getMessage()));
				}
				// A null callback throws here; Facebook's SDK accepts one.
				m_Callback.onCompleted(response);
			}
		});
	}

	private JSONObject answer() throws Exception
	{
		if (m_Session == null || !m_Session.isOpened())
			throw new Exception("An active access token must be used to query information about the current user.");
		JSONObject me = new JSONObject().put("id", "100001").put("name", "Stand-in User");
		if (m_Method == HttpMethod.POST)
		{
			if (!m_Session.getPermissions().contains("publish_actions"))
				throw new Exception("(#200) Requires extended permission: publish_actions");
			if (!s_Posted.containsKey(m_GraphPath))
				s_Posted.put(m_GraphPath, new ArrayList<Bundle>());
			s_Posted.get(m_GraphPath).add(m_Parameters);
			return new JSONObject().put("id", me.getString("id") + "_" + s_Posted.get(m_GraphPath).size());
		}
		if (m_GraphPath.equals("me"))
			return me;
		// Any path ending in /scores, even another app's, answers only with the last score posted
		// to me/scores, and none for friends.
		if (m_GraphPath.endsWith("/scores"))
		{
			JSONArray data = new JSONArray();
			List<Bundle> scores = s_Posted.get("me/scores");
			if (scores != null)
				data.put(new JSONObject().put("user", me).put("score", Integer.parseInt(scores.get(scores.size() - 1).getString("score"))));
			return new JSONObject().put("data", data);
		}
		throw new JSONException("Unknown path " + m_GraphPath);
	}
}
