/*
 * Pauses a VideoView when a call rings and resumes it when the line goes idle. Played time is
 * tracked by wall clock so that playback can seek back to it. Calls have no effect until Init
 * supplies the video and the time playback began.
 */
package com.welbelor.qubetown.google;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.VideoView;

class MyPhoneStateListener extends PhoneStateListener
{
    private static final String TAG = "UnityMediaPlayer";
    private int currentVideoPosition = 0;
    VideoView videoView = null;
    /**
     * Total milliseconds played before each ring, summed over every interruption.
     */
    long durationTime = 0;
    long startTime = 0;

	public void Init( VideoView _videoView, long _startTime )
	{
        videoView = _videoView;
        startTime = _startTime;
	}

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if ( videoView == null )
        {
            return;
        }

        if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            videoView.resume();

            // With no ring yet, the video just resumes. Otherwise it seeks to the summed time and
            // the clock restarts: startTime 10,000 and a ring at 25,000 give seekTo(15000).
            if ( durationTime != 0 )
            {
                videoView.seekTo((int)durationTime);
                startTime= System.currentTimeMillis();
                Log.d(TAG, "durationTime - " + durationTime );
            }

            Log.d(TAG, "CALL_STATE_IDLE - " + currentVideoPosition );
        }
        else if (state == TelephonyManager.CALL_STATE_RINGING)
        {
            videoView.pause();
            durationTime += (System.currentTimeMillis() - startTime);
            // Used only for logging; the resume seeks by durationTime instead.
            currentVideoPosition = videoView.getCurrentPosition();
            Log.d(TAG, "CALL_STATE_RINGING - " + currentVideoPosition );
        }
    }
}
