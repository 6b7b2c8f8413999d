// Stand-in for Facebook's SDK 3 (com.facebook), a sign-in service: login opens a session for one stand-in
// user with read permission, and publish permission is granted when asked for.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		final List<String> m_Permissions;
		StatusCallback m_Callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			m_Permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback)
		{
			m_Callback = callback;
			return this;
		}
	}

	private static Session s_ActiveSession;
	private final List<String> m_Permissions = new ArrayList<String>();
	private final List<StatusCallback> m_Callbacks = new ArrayList<StatusCallback>();

	public static Session getActiveSession()
	{
		return s_ActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		// Facebook's SDK could still open a cached session here, which this stub never does; with
		// login allowed it opens at once, with no login screen.
		if (!allowLoginUI)
			return null;
		s_ActiveSession = new Session();
		s_ActiveSession.m_Permissions.add("basic_info");
		s_ActiveSession.addCallback(callback);
		s_ActiveSession.changeState(s_ActiveSession.m_Callbacks, SessionState.OPENED);
		return s_ActiveSession;
	}

	public boolean isOpened()
	{
		return this == s_ActiveSession;
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(m_Permissions);
	}

	public void addCallback(StatusCallback callback)
	{
		m_Callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback)
	{
		m_Callbacks.remove(callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		m_Permissions.addAll(request.m_Permissions);
		List<StatusCallback> callbacks = new ArrayList<StatusCallback>(m_Callbacks);
		callbacks.add(request.m_Callback);
		changeState(callbacks, SessionState.OPENED_TOKEN_UPDATED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// Always false: no login activity is started, so nothing is handled.
		return false;
	}

	private void changeState(final List<StatusCallback> callbacks, final SessionState state)
	{
		final List<StatusCallback> called = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				for (StatusCallback callback : called)
					callback.call(Session.this, state, null);
			}
		});
	}
}
