/*
 * Plays a local video file full screen over the Unity activity, with timed subtitles, a hidden
 * skip button and a confirm-to-close popup, and reports finish or close to a Unity object through
 * UnitySendMessage. Init posts its work to the UI thread; that work first tears down any earlier
 * session with Destroy, then builds the video, button and subtitle views inside one shared static
 * RelativeLayout, registers screen and call-state listeners, and starts a thread that polls
 * subtitles. SetSubtitle fills the timed line list from JSON, which that thread walks in order.
 * Completion, error and the popup's end button all funnel into Destroy. The screen receiver,
 * surface callbacks and onPrepared share startTime and durationTime to track how long playback has
 * run.
 */
package com.welbelor.qubetown.google;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoViewPlugin implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		SurfaceHolder.Callback
{
	private static final String TAG = "UnityMediaPlayer";
	/**
	 * Density that DPFromPixel and PixelFromDP treat as the one their pixel inputs were drawn for.
	 */
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	private VideoView videoView;
	private String videoURL = "";
	private String callbackObjName = "";
	/**
	 * Static, so a single container is added to the activity once and then hidden and shown again
	 * by every instance and session, never removed.
	 */
	private static RelativeLayout layout = null;
	private FrameLayout closePopLayout;
	Button skipBtn;
	private int currentVideoPosition = 0;							// 내려간 위치
	private StrokeTextView subtitleView;
	private SubtitleThread subtitleThread;
	private BroadcastReceiver screenReceiver;
	private MyPhoneStateListener phoneStateListener;
	long startTime;													// 실행 시간
	long durationTime = 0;											// 실행한 총 시간

	/**
	 * Reference resolution; all pixel placements below are multiplied by displayScale, which maps
	 * this 1920x1080 canvas onto the real screen.
	 */
	float height = 1080;
	float width = 1920;
	float displayScale = 0;

	String skipBtnLabel          = "건너 뛰 기 ";
	String popupTitleLabel       = "알 림";
	String textLabel             = "고 만 볼 래 ?";
	String leftBtnLabel          = "계 속 볼 래";
	String rightBtnLabel         = "그 만 볼 래";

	/**
	 * Subtitle entries in the order they were added; UpdateSubtitle expects ascending startTime
	 * because it only ever looks at lastIndex.
	 */
	List<SubtitleClass> subtitleClassList = new ArrayList<SubtitleClass>();

	public void Init(String _callbackObjName,
			String _videoURL,
			String _skipBtnLabel,
			String _popupTitleLabel,
			String _textLabel,
			String _leftBtnLabel,
			String _rightBtnLabel)
	{
		// Set before the UI runnable is posted, so it reads false until the video has actually
		// been started on the UI thread.
		isStartVideo = false;
		
		callbackObjName = _callbackObjName;
		videoURL = _videoURL;
		skipBtnLabel = _skipBtnLabel;
		popupTitleLabel = _popupTitleLabel;
		textLabel = _textLabel;
		leftBtnLabel = _leftBtnLabel;
		rightBtnLabel = _rightBtnLabel;

		// Cleared so GetDisplayScale, which only computes when the value is zero, measures the
		// screen again for every session.
		displayScale = 0;
		GetDisplayScale();

		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {
				// Runs on the UI thread, where runOnUiThread executes Destroy's runnable at once,
				// so the earlier session (including any subtitles already loaded) is gone before
				// the new views are built.
				Destroy();
				File videoFile = new File(videoURL);
				// videoURL is treated as a local file path; if the file is missing, nothing is
				// shown and no callback is sent to Unity.
				if(videoFile.exists()){
					if(layout == null) {
						layout = new RelativeLayout(_unityPlayerActivity);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						_unityPlayerActivity.addContentView(layout, lp);
						layout.setBackgroundColor(Color.BLACK);
					}
					layout.setVisibility(View.VISIBLE);
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);

					videoView = new VideoView(_unityPlayerActivity);
					videoView.setVideoURI(Uri.parse(videoURL));
					videoView.setOnCompletionListener(VideoViewPlugin.this);
					videoView.setOnPreparedListener(VideoViewPlugin.this);
					videoView.setOnErrorListener(VideoViewPlugin.this);
					videoView.setZOrderMediaOverlay(true);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					videoView.setLayoutParams(lp);
					layout.addView(videoView);
					videoView.getHolder().addCallback(VideoViewPlugin.this);

					// Start of the current play stretch; screen-off and surface teardown add now
					// minus this to durationTime.
					startTime = System.currentTimeMillis();
					videoView.start();

					isStartVideo = true;

					// Sizes scale from the 1920x1080 canvas: at displayScale 1.0 the button is
					// 188x82 px at x 1700, so its right edge sits at 1888 of 1920.
					FrameLayout.LayoutParams _skipBtnParams = new FrameLayout.LayoutParams(
							(int)(188*displayScale), (int)(82*displayScale)
					);

					skipBtn = new Button(_unityPlayerActivity);
					skipBtn.setBackgroundResource(R.drawable.skip_button);
					skipBtn.setLayoutParams(_skipBtnParams);
					skipBtn.setText(skipBtnLabel);
					skipBtn.setOnTouchListener(skipBtnTouchEvent);
					skipBtn.setX(1700 * displayScale);
					skipBtn.setY(30 * displayScale);
					layout.addView(skipBtn);
					// Added hidden; only ShowSkipBtn makes it visible.
					skipBtn.setVisibility(View.GONE);

					phoneStateListener = new MyPhoneStateListener();
					phoneStateListener.Init(videoView, startTime);

					TelephonyManager telephonyManager = (TelephonyManager)_unityPlayerActivity.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

					IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
					filter.addAction(Intent.ACTION_SCREEN_ON);
					filter.addAction(Intent.ACTION_SCREEN_OFF);
					// Watches screen-off and unlock so playback can pause while the screen is off
					// and carry on after the user unlocks; Destroy unregisters it.
					_unityPlayerActivity.registerReceiver(
							screenReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									if(videoView != null) {
										if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
											Log.d(TAG, "isPlaying - " + videoView.isPlaying());
											// Screen off pauses and closes the current play
											// stretch, adding its wall-clock length to
											// durationTime; for example, 12 s of play adds 12000.
											currentVideoPosition = videoView.getCurrentPosition();
											videoView.pause();
											durationTime += System.currentTimeMillis() - startTime;
											Log.d(TAG, "SCREEN_OFF - " + currentVideoPosition);
										} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
											Log.d(TAG, "isPlaying - " + videoView.isPlaying());
											// On unlock, playback resumes and, when time has
											// accumulated, seeks to durationTime read as
											// milliseconds and opens a new stretch from now.
											videoView.resume();
											if(durationTime != 0)
											{
												videoView.seekTo((int) durationTime);
												startTime = System.currentTimeMillis();
												Log.d(TAG, "durationTime - " + durationTime);
											}
											Log.d(TAG, "USER_PRESENT - " + currentVideoPosition);
										}
									}
								}
							},
							filter
					);

					subtitleView = new StrokeTextView(_unityPlayerActivity);
					RelativeLayout.LayoutParams _subtitleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

					// Full-size view with a top margin of 800 and a bottom margin of 40 on the
					// reference canvas, so centered text lands in the band between y 800 and 1040
					// of 1080.
					_subtitleParam.bottomMargin = (int) (40 * displayScale);
					_subtitleParam.topMargin = (int) (800 * displayScale);


					subtitleView.setLayoutParams(_subtitleParam);
					subtitleView.setTextSize(20);
					subtitleView.setTextColor(Color.WHITE);
					subtitleView.setBackgroundColor(Color.TRANSPARENT);
					subtitleView.setGravity(Gravity.CENTER);
					subtitleView.EnableStroke(true, 4, Color.BLACK);
					subtitleView.setText("");
					subtitleView.setVisibility(View.VISIBLE);

					layout.addView(subtitleView);

					// Each session gets a fresh thread; Destroy only clears the flag, and the old
					// loop ends after its current sleep.
					subtitleThread = new SubtitleThread();
					subtitleThread.isStart = true;
					subtitleThread.start();
				}
			}
		});
	}

	public void ShowSkipBtn()
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(skipBtn != null) {
					skipBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Appends entries parsed from a JSON array of objects with startTime and subtitle; if the call
	 * comes before Init's own Destroy runs, that Destroy clears the list.
	 */
	public void SetSubtitle(final String _subtitleJsonData)
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "SetSubtitle isStartVideo - " + isStartVideo + " _subtitleJsonData - " + _subtitleJsonData);

				if(subtitleClassList == null)
				{
					subtitleClassList = new ArrayList<>();
				}

				try
				{
					JSONArray jsonArray = new JSONArray(_subtitleJsonData);
					// Any entry missing a key or of the wrong type throws, so entries before the
					// bad one stay in the list and the rest are dropped, with only a log line.
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jObject = jsonArray.getJSONObject(i);
						SubtitleClass subtitleClass = new SubtitleClass();
						subtitleClass.startTime = jObject.getLong("startTime");
						subtitleClass.subtitle = jObject.getString("subtitle");
						subtitleClassList.add(subtitleClass);
					}
				}catch (Exception e)
				{
					Log.e(TAG, e.getMessage());
				}
				Log.d(TAG, "End SubTitle");
			}
		});
	}

	/**
	 * Index of the next subtitle to show; entries before it have already been displayed.
	 */
	private int lastIndex = 0;

	boolean isStartVideo = true;

	/**
	 * Called every 100 ms from SubtitleThread; each tick shows at most one line, so lines whose
	 * times have all passed appear one per tick. For example, entries at 0 and 50 ms with playback
	 * already at 200 ms take two ticks.
	 */
	private void UpdateSubtitle()
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "UpdateSubtitle");
				if(lastIndex < subtitleClassList.size())
				{
					Log.d(TAG, "UpdateSubtitle index : " + lastIndex + " currentPosition : " + videoView.getCurrentPosition() + " subtitleTime : " + subtitleClassList.get(lastIndex).startTime);
					// The line stays on screen until the next entry's time is reached; nothing
					// clears it in between.
					if(videoView.getCurrentPosition() >= subtitleClassList.get(lastIndex).startTime)
					{
						Log.d(TAG, "UpdateSubtitle index : " + lastIndex + " subtitle : " + subtitleClassList.get(lastIndex).subtitle);
						subtitleView.setText(subtitleClassList.get(lastIndex).subtitle);
						lastIndex++;
					}
				}
			}
		});
	}

	private void GetDisplayScale()
	{
		// Only measures when the value is zero, which Init ensures before calling.
		if(displayScale == 0) {
			Activity _unityPlayerActivity = UnityPlayer.currentActivity;
			Display display = _unityPlayerActivity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			float _width   = size.x;
			float _height  = size.y;
			float _screenRatio = _width/ _height;

			if(_screenRatio > 1.75f && _screenRatio < 1.8f) {
				displayScale = 1.0f;
			}

			// Wider screens fit by height and narrower ones by width. For example, 2340x1080
			// (ratio 2.17) gives 1080/1080 = 1.0, and 1280x800 (ratio 1.6) gives 1280/1920 ≈
			// 0.667.
			if(_screenRatio > 1.75f) {
				displayScale = _height / height;
			}
			else {
				displayScale = _width / width;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "isPlaying - " + mediaPlayer.isPlaying());
		Log.d(TAG, "onCompletion currentPosition" + mediaPlayer.getCurrentPosition());
		// Unity is told the video finished before teardown; the popup's end button sends
		// onVideoClose instead.
		UnityPlayer.UnitySendMessage(callbackObjName, "onVideoFinish", "");
		Destroy();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if(videoView != null) {
			Log.d(TAG, "isPlaying - " + videoView.isPlaying());
			Log.d(TAG, "onPrepared currentPosition - " + currentVideoPosition);
			// If durationTime is nonzero, playback is moved to that many milliseconds and a new
			// play stretch starts from now.
			mediaPlayer.start();
			if(durationTime != 0)
			{
				videoView.seekTo((int) durationTime);
				startTime = System.currentTimeMillis();
				Log.d(TAG, "durationTime - " + durationTime);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.d(TAG, "onError currentPostion - " + mediaPlayer.getCurrentPosition());
		// Tears down the whole session; returning false reports the error as unhandled to the
		// player.
		Destroy();
		return false;
	}

	/**
	 * Callable from any thread because the work is posted to the UI thread. Each field is nulled
	 * after it is released, so a repeated call finds nothing left to undo.
	 */
	public void Destroy() {
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isStartVideo = false;

				// Stops the polling loop first; the thread exits after its current sleep.
				if(subtitleThread != null)
					subtitleThread.isStart = false;

				if(subtitleClassList != null)
					subtitleClassList.clear();
				lastIndex = 0;

				if (closePopLayout != null) {
					closePopLayout.setVisibility(View.GONE);
				}
				if (videoView != null) {
					videoView.stopPlayback();
					// The views are detached but the shared layout is kept and only hidden, for
					// the next Init to show again.
					layout.removeView(videoView);
					videoView = null;
				}
				if (skipBtn != null) {
					layout.removeView(skipBtn);
					skipBtn = null;
				}
				if (subtitleView != null) {
					layout.removeView(subtitleView);
					subtitleView = null;
				}
				if (screenReceiver != null) {
					_unityPlayerActivity.unregisterReceiver(screenReceiver);
					screenReceiver = null;
				}
				if (phoneStateListener != null) {
					TelephonyManager telephonyManager = (TelephonyManager)_unityPlayerActivity.getSystemService(Context.TELEPHONY_SERVICE);
					// LISTEN_NONE stops the call-state callbacks that Init turned on.
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
					phoneStateListener = null;
				}
				if(layout != null) {
					layout.setFocusable(false);
					layout.setFocusableInTouchMode(false);
					layout.setVisibility(View.GONE);
				}

				// Play-time bookkeeping is reset so a new session starts from zero.
				currentVideoPosition = 0;
				durationTime = 0;
			}
		});
	}

	private Button.OnTouchListener skipBtnTouchEvent = new View.OnTouchListener() {
		// Fires on every touch event of the button (down, move, up), and returning false lets the
		// button go on handling the touch itself.
		public boolean onTouch(View view, MotionEvent motionEvent) {
			MakeClosePopup();
			return false;
		}
		// 건너뛰기 버튼을 누르면 생성되는 팝업 Layout 셋팅
		public void MakeClosePopup(){

			// The popup is built only once and afterwards just shown again, so its labels stay
			// those in use at the first tap.
			if(closePopLayout == null) {
				Activity _unityPlayerActivity = UnityPlayer.currentActivity;
				closePopLayout = new FrameLayout(_unityPlayerActivity);

				FrameLayout.LayoutParams _skipLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				Paint _paint = new Paint();

				_paint.setColor(Color.BLACK); // dim color
				// An alpha of 100 out of 255 gives a translucent black that dims the video behind
				// the popup without pausing it.
				_paint.setAlpha(100);         // Dim amount 0 means fully transparent.

				closePopLayout.setBackgroundColor(_paint.getColor());
				_unityPlayerActivity.addContentView(closePopLayout, _skipLayoutParams);

				FrameLayout.LayoutParams _popParams = new FrameLayout.LayoutParams(DPFromPixel(480), DPFromPixel(339));
				_popParams.gravity = Gravity.CENTER;

				ImageView _backBG = new ImageView(_unityPlayerActivity);

				_backBG.setBackgroundResource(R.drawable.frame_bg);

				_backBG.setLayoutParams(_popParams);
				closePopLayout.addView(_backBG);


				FrameLayout.LayoutParams _btnParams = new FrameLayout.LayoutParams(DPFromPixel(180), DPFromPixel(60));
				_btnParams.gravity = Gravity.CENTER;

				Button _continueBtn = new Button(_unityPlayerActivity);

				_continueBtn.setBackgroundResource(R.drawable.common_button);
				_continueBtn.setLayoutParams(_btnParams);
				_continueBtn.setText(leftBtnLabel);
				_continueBtn.setTextSize(15);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					_continueBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				}
				else
				{
					_continueBtn.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}

				_continueBtn.setTextColor(Color.BLACK);
				_continueBtn.setOnTouchListener(continueBtnTouchEvent);
				// setX and setY are applied before layout, while left and top are still zero, so
				// they act as offsets from the centered spot: this button sits to the right and
				// below center.
				_continueBtn.setX(DPFromPixel(110));
				_continueBtn.setY(DPFromPixel(95));

				closePopLayout.addView(_continueBtn);

				Button _endBtn = new Button(_unityPlayerActivity);

				_endBtn.setBackgroundResource(R.drawable.common_button);
				_endBtn.setLayoutParams(_btnParams);
				_endBtn.setText(rightBtnLabel);
				_endBtn.setTextSize(15);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					_endBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				}
				else
				{
					_endBtn.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}

				_endBtn.setTextColor(Color.BLACK);
				_endBtn.setOnTouchListener(endBtnTouchEvent);
				// A negative offset places the end button to the left of center, mirroring the
				// continue button.
				_endBtn.setX(-DPFromPixel(110));
				_endBtn.setY(DPFromPixel(95));

				closePopLayout.addView(_endBtn);

				FrameLayout.LayoutParams _textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				_textParams.gravity = Gravity.CENTER;

				TextView _titleView = new TextView(_unityPlayerActivity);

				_titleView.setLayoutParams(_textParams);
				_titleView.setText(popupTitleLabel);
				_titleView.setTextSize(25);
				_titleView.setTextColor(Color.BLACK);
				// Lifts the title above center, with the message text below it at -20.
				_titleView.setY(-DPFromPixel(120));

				closePopLayout.addView(_titleView);

				TextView _textView = new TextView(_unityPlayerActivity);

				_textView.setLayoutParams(_textParams);
				_textView.setText(textLabel);
				_textView.setTextSize(20);
				_textView.setTextColor(Color.BLACK);
				_textView.setY(-DPFromPixel(20));

				closePopLayout.addView(_textView);
			}
			else
			{
				closePopLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	// 팝업 Layout에 넣을 버튼 이벤트설정
	private Button.OnTouchListener continueBtnTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Hides the popup on any touch event; playback has kept running under it the whole
			// time.
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if (closePopLayout != null) {
						closePopLayout.setVisibility(View.GONE);
					}
				}
			});
			return false;
		}
	};

	// 팝업 Layout에 넣을 버튼 이벤트설정
	private Button.OnTouchListener endBtnTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Acts on the tap's down alone: its lift still reaches the button after the close.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				UnityPlayer.UnitySendMessage(callbackObjName, "onVideoClose", "");
				Destroy();
			}
			return false;
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

		Log.d(TAG, "surfaceChanged currentPosition - " + currentVideoPosition);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(videoView != null) {
			// The position is read before stopPlayback, while the player still holds it.
			currentVideoPosition = videoView.getCurrentPosition();
			boolean isPlaying = videoView.isPlaying();
			Log.d(TAG, "isPlaying - " + isPlaying);
			Log.d(TAG, "surfaceDestroyed currentPosition - " + currentVideoPosition);

			videoView.stopPlayback();
			videoView.seekTo(currentVideoPosition);
			// A pause (screen off) has already counted the time played up to it.
			if(isPlaying)
				durationTime += System.currentTimeMillis() - startTime;
		}
	}

	// env dp<->px
	public static int DPFromPixel (int pixel)
	{
		Context context = UnityPlayer.currentActivity;
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)((pixel / DEFAULT_HDIP_DENSITY_SCALE) * scale);
	}

	/**
	 * Inverse of DPFromPixel: at density 3.0, 960 becomes 960 / 3 * 1.5 = 480.
	 */
	public static int PixelFromDP (int DP)
	{
		Context context = UnityPlayer.currentActivity;
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)((DP / scale) * DEFAULT_HDIP_DENSITY_SCALE);
	}


	class SubtitleClass
	{
		/**
		 * Milliseconds into the video, compared against VideoView.getCurrentPosition.
		 */
		public long startTime;
		public String subtitle;
	}

	class SubtitleThread extends Thread
	{
		public boolean isStart = true;

		@Override
		public void run()
		{
			Log.d(TAG, "Start SubtitleThread isStart - " + isStart);

			// Polls every 100 ms until Destroy clears isStart; an interrupt is only printed and
			// the loop carries on.
			while (isStart)
			{
				try {
					UpdateSubtitle();

					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Log.d(TAG, "End SubtitleThread isStart - " + isStart);
		}
	}

}
