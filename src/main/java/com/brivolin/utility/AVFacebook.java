/*
 * Wraps the Facebook SDK's Session and Request for the Unity activity: logging in, reading the
 * user, posting messages, scores, mission actions and achievements, and asking for publish rights.
 * Login opens the active session; m_StatusCallback then fetches "me" and caches the user's id and
 * name for the getters. Every graph call goes through Send, which runs asynchronously on the
 * active session, and its Answer either reports the error to Unity or passes the JSON to that
 * call's own handler. The host activity must forward onStart, onStop and onActivityResult so the
 * session keeps its callback and sees login results.
 */
package com.brivolin.utility;

import android.content.Intent;
import android.os.Bundle;

import com.brivolin.lioncare.AVUnityActivity;
import com.brivolin.lioncare.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook login, posts, scores, actions and achievements for the Unity activity. Every answer,
 * failures included, goes to the Unity object "AVFacebookManager".
 */
public class AVFacebook
{
	private static final String MANAGER = "AVFacebookManager";
	/**
	 * The only publish permission this class asks for or checks.
	 */
	private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	
	private final AVUnityActivity m_MainActivity;
	/**
	 * Empty until the first "me" answer arrives; nothing in this class clears the id or name
	 * afterwards.
	 */
	private String m_UserID = "";
	private String m_UserName = "";
	/**
	 * Achievement keys waiting for SendAchievements; duplicates are kept and each one is posted.
	 */
	private final List<String> m_Achievements = new ArrayList<String>();
	
	/**
	 * Asks the graph for "me" each time the session opens.
	 */
	private final Session.StatusCallback m_StatusCallback = new Session.StatusCallback()
	{
		public void call(Session session, SessionState state, Exception exception)
		{
			// Only OPENED starts work; every other state is ignored here.
			if (state == SessionState.OPENED)
			{
				Send("me", null, HttpMethod.GET, new Answer()
				{
					void Received(JSONObject me)
					{
						// optString yields empty strings when a field is absent.
						m_UserID = me.optString("id");
						m_UserName = me.optString("name");
						UnityPlayer.UnitySendMessage(MANAGER, "LoggedIn", m_UserID);
					}
				});
			}
		}
	};
	
	/**
	 * Reports a graph error to Unity, or hands the answer's JSON on.
	 */
	private abstract class Answer implements Request.Callback
	{
		public void onCompleted(Response response)
		{
			// On an error the handler is never called, so Unity gets RequestFailed in place of
			// that call's success message.
			if (response.getError() != null)
				UnityPlayer.UnitySendMessage(MANAGER, "RequestFailed", response.getError().getErrorMessage());
			else
				Received(response.getGraphObject().getInnerJSONObject());
		}
		
		abstract void Received(JSONObject result);
	}
	
	public AVFacebook(AVUnityActivity mainActivity)
	{
		m_MainActivity = mainActivity;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Session session = Session.getActiveSession();
		// Without an active session the result is dropped.
		if (session != null)
			session.onActivityResult(m_MainActivity, requestCode, resultCode, data);
	}
	
	public void onStart()
	{
		Session session = Session.getActiveSession();
		// Paired with onStop, so the callback is attached only while the activity is started.
		if (session != null)
			session.addCallback(m_StatusCallback);
	}
	
	public void onStop()
	{
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(m_StatusCallback);
	}
	
	public void Login()
	{
		// true allows the login screen to appear; m_StatusCallback receives each state change.
		Session.openActiveSession(m_MainActivity, true, m_StatusCallback);
	}
	
	public boolean IsLoggedIn()
	{
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}
	
	public void PostMessage(String message)
	{
		// Posting needs publish_actions; without it the graph error reaches Unity as
		// RequestFailed.
		Send("me/feed", Parameter("message", message), HttpMethod.POST, new Answer()
		{
			void Received(JSONObject result)
			{
				UnityPlayer.UnitySendMessage(MANAGER, "MessagePosted", result.optString("id"));
			}
		});
	}
	
	/**
	 * Unity gets the app's scores as one string of "name:score" entries joined by ";".
	 */
	public void RequestScoresAPIScores()
	{
		// The path is "<app id>/scores", with the id read from resources.
		Send(m_MainActivity.getString(R.string.applicationId) + "/scores", null, HttpMethod.GET, new Answer()
		{
			void Received(JSONObject result)
			{
				JSONArray data = result.optJSONArray("data");
				StringBuilder scores = new StringBuilder();
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject entry = data.optJSONObject(i);
					// Entries are joined by ";" with nothing before the first; for example scores
					// 1200 and 900 give "X:1200;Y:900", and an empty data array sends an empty
					// string.
					scores.append(i == 0 ? "" : ";").append(entry.optJSONObject("user").optString("name")).append(":").append(entry.optInt("score"));
				}
				UnityPlayer.UnitySendMessage(MANAGER, "ScoresReceived", scores.toString());
			}
		});
	}
	
	public void PostNewScoresAPIScore(final int score)
	{
		Send("me/scores", Parameter("score", String.valueOf(score)), HttpMethod.POST, new Answer()
		{
			void Received(JSONObject result)
			{
				// Reports the score that was sent, not a value read from the answer.
				UnityPlayer.UnitySendMessage(MANAGER, "ScorePosted", String.valueOf(score));
			}
		});
	}
	
	public String GetCurrentUserID()
	{
		return m_UserID;
	}
	
	public String GetCurrentUserName()
	{
		return m_UserName;
	}
	
	public void RequestMissionCompletedAction(final int missionIndex)
	{
		// The path becomes "me/<namespace>:complete", with the namespace read from resources.
		String path = "me/" + m_MainActivity.getString(R.string.facebook_namespace) + ":complete";
		// The mission URL resource is formatted with missionIndex as its argument.
		Send(path, Parameter("mission", m_MainActivity.getString(R.string.facebook_mission_url, missionIndex)), HttpMethod.POST, new Answer()
		{
			void Received(JSONObject result)
			{
				UnityPlayer.UnitySendMessage(MANAGER, "MissionCompletedActionPosted", String.valueOf(missionIndex));
			}
		});
	}
	
	/**
	 * Queues the achievement. SendAchievements posts the queue.
	 */
	public void AddAchievement(String achievementKey)
	{
		m_Achievements.add(achievementKey);
	}
	
	public void SendAchievements()
	{
		for (final String key : m_Achievements)
		{
			// One request per queued key; key is final so each answer names its own achievement.
			Send("me/achievements", Parameter("achievement", m_MainActivity.getString(R.string.facebook_achievement_url, key)), HttpMethod.POST, new Answer()
			{
				void Received(JSONObject result)
				{
					UnityPlayer.UnitySendMessage(MANAGER, "AchievementSent", key);
				}
			});
		}
		// Cleared as soon as the requests start, without waiting for answers, so a failed
		// achievement is not retried and keys added later form the next batch.
		m_Achievements.clear();
	}
	
	public boolean HasPublishPermissions()
	{
		// True only with an open session holding every permission in PUBLISH_PERMISSIONS.
		return IsLoggedIn() && Session.getActiveSession().getPermissions().containsAll(PUBLISH_PERMISSIONS);
	}
	
	public void RequestPublishPermissions()
	{
		// Without an open session no request is made and Unity is told at once.
		if (!IsLoggedIn())
		{
			UnityPlayer.UnitySendMessage(MANAGER, "RequestFailed", "No open session");
			return;
		}
		Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(m_MainActivity, PUBLISH_PERMISSIONS).setCallback(new Session.StatusCallback()
		{
			public void call(Session session, SessionState state, Exception exception)
			{
				// Checked on whatever state the request ends in, so any outcome without the
				// permission, refusal or error alike, reports "Publish permission refused".
				if (HasPublishPermissions())
					UnityPlayer.UnitySendMessage(MANAGER, "PublishPermissionsGranted", "");
				else
					UnityPlayer.UnitySendMessage(MANAGER, "RequestFailed", "Publish permission refused");
			}
		}));
	}
	
	private void Send(String graphPath, Bundle parameters, HttpMethod method, Answer answer)
	{
		// Uses whichever session is active at call time; the answer runs later, after this method
		// has returned.
		new Request(Session.getActiveSession(), graphPath, parameters, method, answer).executeAsync();
	}
	
	private static Bundle Parameter(String key, String value)
	{
		Bundle parameters = new Bundle();
		parameters.putString(key, value);
		return parameters;
	}
}
