/*
 * Creates Twitter4J clients signed with the app's consumer key and secret, and posts tweets with
 * the access token pair kept in SharedPreferences. The two ACCESS_TOKEN keys are shared with
 * PrepareRequestTokenActivity, which writes them, while isAuthenticated and sendTweet read them.
 */
package com.brivolin.utility.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter through Twitter4J. The access token and its secret are kept in the SharedPreferences
 * given to each call.
 */
public class TwitterUtils
{
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	static final String ACCESS_TOKEN = "twitter_access_token";
	static final String ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
	
	public static boolean isAuthenticated(SharedPreferences prefs)
	{
		// Both token and secret must be stored and non-empty; missing entries read as empty, so
		// they count as not signed in.
		return !prefs.getString(ACCESS_TOKEN, "").isEmpty() && !prefs.getString(ACCESS_TOKEN_SECRET, "").isEmpty();
	}
	
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException
	{
		Twitter twitter = newTwitter();
		// Each tweet gets a new client signed with the stored pair, and failures reach the caller
		// as TwitterException.
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(ACCESS_TOKEN, ""), prefs.getString(ACCESS_TOKEN_SECRET, "")));
		twitter.updateStatus(msg);
	}
	
	static Twitter newTwitter()
	{
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}
}
