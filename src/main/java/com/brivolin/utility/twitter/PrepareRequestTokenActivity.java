/*
 * Runs Twitter OAuth sign-in in two steps, each on a background thread. onCreate gets a request
 * token for CALLBACK_URL and opens its authorization page; when the browser returns to
 * CALLBACK_URL the intent reaches onNewIntent, which trades the request token and verifier for an
 * access token. The token pair is stored under TwitterUtils' keys, any pending tweet is sent, and
 * control returns to cls. Both steps share m_Twitter and m_RequestToken, so the callback must
 * reach this same instance.
 */
package com.brivolin.utility.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter: gets a request token, opens the authorization page in the browser, and on
 * the browser's callback gets the access token, stores it, sends the "tweet_msg" extra when it is
 * not empty and returns to cls.
 */
public class PrepareRequestTokenActivity extends Activity
{
	private static final String TAG = "PrepareRequestToken";
	static final String CALLBACK_URL = "lioncare-oauth://callback";
	
	/** The activity to return to once signed in. */
	public static Class<?> cls;
	
	private final Twitter m_Twitter = TwitterUtils.newTwitter();
	private RequestToken m_RequestToken;
	private String m_TweetMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_TweetMessage = getIntent().getStringExtra("tweet_msg");
		// Network calls run off the main thread, because Android forbids them there.
		new Thread()
		{
			public void run()
			{
				try
				{
					m_RequestToken = m_Twitter.getOAuthRequestToken(CALLBACK_URL);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_RequestToken.getAuthorizationURL())));
				}
				catch (Exception e)
				{
					Log.e(TAG, "Request token failed", e);
					// On failure the activity closes without telling the caller.
					finish();
				}
			}
		}.start();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		// Intents that are not the OAuth callback are ignored.
		if (uri == null || !uri.toString().startsWith(CALLBACK_URL))
			return;
		new Thread()
		{
			public void run()
			{
				try
				{
					AccessToken accessToken = m_Twitter.getOAuthAccessToken(m_RequestToken, uri.getQueryParameter("oauth_verifier"));
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrepareRequestTokenActivity.this);
					// commit writes synchronously, so sendTweet below reads the new token pair.
					prefs.edit().putString(TwitterUtils.ACCESS_TOKEN, accessToken.getToken()).putString(TwitterUtils.ACCESS_TOKEN_SECRET, accessToken.getTokenSecret()).commit();
					// A null or empty message means sign-in only.
					if (m_TweetMessage != null && !m_TweetMessage.isEmpty())
						TwitterUtils.sendTweet(prefs, m_TweetMessage);
					// CLEAR_TOP returns to an existing instance of cls; if sending the tweet
					// throws, this step is skipped and the error is only logged.
					startActivity(new Intent(PrepareRequestTokenActivity.this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				catch (Exception e)
				{
					Log.e(TAG, "Access token failed", e);
				}
				// Runs whether or not the exchange succeeded.
				finish();
			}
		}.start();
	}
}
