/*
 * Full-screen-style dialog with a transparent window background that plays the loading animation
 * on its splashLoading view when created. The stored context is used only to load that animation.
 */
package com.bratenor.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class WeFiSplashScreen extends Dialog
{
	private Context m_context;
	
	public WeFiSplashScreen(Context context)
	{
		super(context, android.R.style.Theme_Dialog);
		m_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View splashScreenView = getLayoutInflater().inflate(R.layout.splash_screen_layout, null);
		setContentView(splashScreenView);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Back cannot close it, so the owner must dismiss it; WeFiApp does so in init and
		// initFailed.
		setCancelable(false);
		
		View splashLoading = findViewById(R.id.splashLoading);
		Animation splashLoadingAnimation = AnimationUtils.loadAnimation(m_context, R.anim.splash_screen_loading);
		splashLoading.startAnimation(splashLoadingAnimation);
	}
}
