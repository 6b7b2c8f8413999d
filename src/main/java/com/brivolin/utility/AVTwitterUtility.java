/*
 * Posts tweets for an AVUnityActivity, using credentials kept in the default shared preferences.
 * postMessage sends right away when TwitterUtils reports a stored login. Otherwise it opens
 * PrepareRequestTokenActivity and passes the message along, and login does the same with an empty
 * message. Sending runs on a worker thread, and the result dialog reaches the Handler as a Message
 * so that the AlertDialog is built on the Handler's own thread.
 */
package com.brivolin.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.brivolin.lioncare.AVUnityActivity;
import com.brivolin.utility.twitter.PrepareRequestTokenActivity;
import com.brivolin.utility.twitter.TwitterUtils;

public class AVTwitterUtility 
{	 
	    private AVUnityActivity m_MainActivity;
	    private SharedPreferences m_SharedPrefs;	    
	    
	    public AVTwitterUtility(AVUnityActivity mainActivity)
	    {
	    	m_MainActivity = mainActivity;	    		    	
	    	m_SharedPrefs = PreferenceManager.getDefaultSharedPreferences(m_MainActivity);
	    }
	    
		public void login()
		{
			// The empty string goes out as the tweet_msg extra, so the authorisation flow starts
			// with no tweet text.
			initOAuthWithTweet("");
		}
	    
		public boolean isLoggedIn()
		{		
			return TwitterUtils.isAuthenticated(m_SharedPrefs);
		}
		
	    public void postMessage(String msg)
	    {
	    	if(TwitterUtils.isAuthenticated(m_SharedPrefs))
	    	{
	    		runTweetThread(msg);
	    	}
	    	else
	    	{
	    		initOAuthWithTweet(msg);	    		
			}	    	
	    }
	    
	    /**
	     * Sending runs on a worker thread. Any exception is printed and the user is told that the
	     * tweet was not sent.
	     */
	    private void runTweetThread(final String msg)
	    {	    	
	    	Thread t = new Thread() 
	    	{

			    public void run() 
			    {
			    	try
			    	{				    
					    TwitterUtils.sendTweet(m_SharedPrefs, msg);
					    // This runs on the worker thread, so showConfirmBox only queues the dialog
					    // and does not build it here.
					    showConfirmBox("Twitter", "Tweeted!");
					    
					    m_MainActivity.showMessageBox("", "");
			    	}
					catch(Exception ex)
					{
						ex.printStackTrace();
						showConfirmBox("Twitter", "Your tweet could not be sent. Please try again later.");
					}			        			   
				}
			};
			t.start();
	    }
	    
	    private void initOAuthWithTweet(String msg)
	    {
	    	// This static field is shared by every instance and is set before startActivity runs.
	    	PrepareRequestTokenActivity.cls = m_MainActivity.getClass();

			Intent intent = new Intent(m_MainActivity.getApplicationContext(), PrepareRequestTokenActivity.class);	    	
			intent.putExtra("tweet_msg", msg);
			m_MainActivity.startActivity(intent);
	    }
	 					
		public void showConfirmBox(String title, String message)
		{						 	
			// Any thread can call this, because the title and message travel in a Bundle to the
			// Handler's looper.
			Message m = messageHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("message", message);
			m.setData(bundle);			
			messageHandler.sendMessage(m);
		}
		
		/**
		 * Made without a Looper, this Handler binds to the thread that constructed this object,
		 * and makeAlert runs there.
		 */
		private Handler messageHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				String title = msg.getData().getString("title");
				String message = msg.getData().getString("message");
				makeAlert(title,message);
			}
		};
		
		protected void makeAlert(String title, String message)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_MainActivity);
			builder.setTitle(title);
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) 
						{
						}
					});
	
			AlertDialog alert = builder.create();
			// Any exception from show is ignored, so no dialog appears and nothing is logged.
			try {
			alert.show();
			} catch(Exception e) {}
		}
}
