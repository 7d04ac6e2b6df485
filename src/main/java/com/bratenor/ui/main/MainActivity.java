/*
 * Routes to a home screen by display size and then closes itself. Normal and small screen layouts
 * open HomeScreenActivity; any other size class, including large, extra-large or undefined, opens
 * HomeScreenForLargeScreenActivity.
 */
package com.bratenor.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bratenor.ui.main.homescreen.HomeScreenActivity;
import com.bratenor.ui.main.homescreen.HomeScreenForLargeScreenActivity;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean isLargeDisplay = true;
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ||
			((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)	)
		{
			isLargeDisplay = false;
		}
		
		if(isLargeDisplay)
		{
			startActivity(new Intent(this, HomeScreenForLargeScreenActivity.class));
		}
		else
		{	
			startActivity(new Intent(this, HomeScreenActivity.class));
		}
		
		// Finishing takes this router off the back stack, so Back from the home screen does not
		// land here.
		finish();
	}
}
