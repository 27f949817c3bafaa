/*
 * Shows a spinning loading indicator with a text label over the current Unity activity. Init
 * builds a transparent full-screen overlay holding a progress bar and a text view, both hidden.
 * StartLoadingIndicator centres both on a point and starts the spin, UpdateIndicatorText changes
 * the label while the spinner shows, and StopLoadingIndicator stops the spin and hides both. Every
 * method posts its work to the activity's UI thread, since Android views may only be touched
 * there. The views and the centre point are fields shared with later calls.
 */
package com.welbelor.qubetown.google;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class IndicatorPlugin
{
	/**
	 * Created by Init or StartLoadingIndicator together with textView, so whenever textView is
	 * non-null this is non-null too.
	 */
	ProgressBar progressBar = null;
	StrokeTextView textView = null;
	RelativeLayout pblayout = null;
	int degree = 0;
	/**
	 * The point last passed to StartLoadingIndicator, reused to recentre the text when it changes.
	 */
	float centerX, centerY;

	public void Init()
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Repeated Init calls reuse the overlay and views, only resetting the text to "0%"
				// and hiding both.
				if ( pblayout == null )
				{
					pblayout = CreateRelativeLayout( _unityPlayerActivity );
				}

				pblayout.setVisibility( View.VISIBLE );
				pblayout.setFocusable( true );

				if ( progressBar == null )
				{
					progressBar = CreateProgressBar( _unityPlayerActivity );
					pblayout.addView( progressBar );
				}

				progressBar.setVisibility( View.INVISIBLE );

				if ( textView == null )
				{
					textView = CreateStrokeTextView( _unityPlayerActivity );
					pblayout.addView( textView );
				}

				textView.setText( "0%" );
				textView.setVisibility( View.INVISIBLE );
			}
		});
	}

	public void StartLoadingIndicator( final float _x, final float _y, final String _text )
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// If Init has not run, pblayout is still null and addView throws, so Init must be
				// called first.
				if ( progressBar == null )
				{
					progressBar = CreateProgressBar( _unityPlayerActivity );
					pblayout.addView( progressBar );
				}

				// The bar is offset by half its size to centre it on (_x, _y). The size comes from
				// the last layout pass and is 0 before the first one, so a laid-out 96-pixel bar
				// at x = 500 sits at 452 but a brand-new bar sits at 500.
				progressBar.setX(_x - progressBar.getWidth() * 0.5f);
				progressBar.setY(_y - progressBar.getHeight() * 0.5f);

				// Linear interpolation with one turn per second, repeated forever, keeps the spin
				// speed constant. The pivot is the bar's own centre, so that it spins in place.
				RotateAnimation anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(1000);

				// Clearing first drops an animation left by an earlier start before the new one
				// begins.
				progressBar.clearAnimation();
				progressBar.startAnimation(anim);
				progressBar.setVisibility( View.VISIBLE );

				if ( textView == null )
				{
					textView = CreateStrokeTextView( _unityPlayerActivity );
					pblayout.addView( textView );
				}

				textView.setText( _text );
				textView.setX(_x - textView.getWidth() * 0.5f);
				textView.setY(_y - textView.getHeight() * 0.5f);
				textView.setVisibility( View.VISIBLE );
				// Stored for UpdateIndicatorText, which receives no position of its own.
				centerX = _x;
				centerY = _y;
			}
		});
	}

	public void StopLoadingIndicator()
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;

		_unityPlayerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if ( progressBar != null )
				{
					// Clearing stops the endlessly repeating rotation, and GONE then hides the
					// bar; the overlay layout itself stays in place.
					progressBar.clearAnimation();
					progressBar.setVisibility( View.GONE );
				}

				if ( textView != null )
				{
					textView.setVisibility( View.GONE );
				}
			}
		});
	}

	public void UpdateIndicatorText( final String _text )
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;

		_unityPlayerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The text changes only while the spinner is visible, so an update before any
				// start or after StopLoadingIndicator is ignored. Checking textView for null also
				// covers progressBar, because the two are created together.
				if ( textView != null && progressBar.getVisibility() == View.VISIBLE )
				{
					textView.setText( _text );
					// The text is recentred on the stored point using its width from the last
					// layout pass.
					textView.setX(centerX - textView.getWidth() * 0.5f);
					textView.setY(centerY - textView.getHeight() * 0.5f);
					textView.setVisibility( View.VISIBLE );
				}
			}
		});
	}

	private RelativeLayout CreateRelativeLayout( Activity _unityPlayerActivity )
	{
		// MATCH_PARENT makes the layout fill the activity, and addContentView places it above the
		// existing content.
		RelativeLayout newLayout = new RelativeLayout( _unityPlayerActivity );
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		_unityPlayerActivity.addContentView( newLayout, layoutParams );
		// Alpha 0 makes the overlay background fully transparent.
		newLayout.setBackgroundColor(Color.argb(0,0,0,0));

		return newLayout;
	}

	private ProgressBar CreateProgressBar( Activity _unityPlayerActivity )
	{
		ProgressBar newProgressBar = new ProgressBar( _unityPlayerActivity );

		// Indeterminate mode shows the drawable without a progress value; the spin itself comes
		// from the RotateAnimation in StartLoadingIndicator.
		newProgressBar.setIndeterminate( true );
		newProgressBar.setIndeterminateDrawable(ContextCompat.getDrawable( _unityPlayerActivity, R.drawable.loadingui ));

		return newProgressBar;
	}

	private StrokeTextView CreateStrokeTextView( Activity _unityPlayerActivity )
	{
		FrameLayout.LayoutParams _textViewParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		_textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		StrokeTextView newTextView = new StrokeTextView( _unityPlayerActivity );
		newTextView.setLayoutParams( _textViewParams );
		// setTextSize with a bare number uses scaled pixels, so the size 14 follows the user's
		// font-size setting.
		newTextView.setTextSize( 14 );
		newTextView.setTextColor(Color.WHITE);
		newTextView.setBackgroundColor( Color.TRANSPARENT );
		newTextView.EnableStroke( true, 4, Color.BLACK );

		return newTextView;
	}
}
