// Stand-in for Unity's player activity (not Unity): its content is a plain black view standing for the player's surface.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View player = new View(this);
		player.setBackgroundColor(Color.BLACK);
		setContentView(player);
	}
}
