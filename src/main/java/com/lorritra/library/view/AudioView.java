/*
 * Compound audio player widget that inflates a layout with a title, a play/pause button, a seek
 * bar and current and total time labels, and drives a MediaPlayer from them. A setDataSource call
 * releases any previous player, loads a new one and sizes the seek bar in whole seconds. play()
 * starts playback and a Handler runnable that refreshes the bar and time text every second, until
 * pause, stop, dispose or completion removes it. DialogBuilder wraps the view in an AlertDialog
 * whose cancel path disposes the player.
 */
package com.lorritra.library.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorritra.library.R;

public class AudioView extends LinearLayout {
	
	private Context context;
	
	/**
	 * Null when no source is loaded or loading failed; every control path checks it before use.
	 */
	private MediaPlayer mediaPlayer;

	private TextView tvCurrentTime;

	private TextView tvAllTime;

	private SeekBar seekBar1;

	private ImageView vPlay;

	private TextView tvTitle;
	
	private View llTitle;
	
	/**
	 * When false, the hours field is left out and the minutes field counts past 59.
	 */
	private boolean hourVisible = true;
	
	private boolean minuteVisible = true;
	
	private Handler handler = new Handler();
	
	/**
	 * Self-reposting tick: each run updates the bar and label, then schedules itself one second
	 * later. play() posts it only when the player was not already playing, while pause(), stop()
	 * and completion remove it.
	 */
	private Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			seekBar1.setProgress(getSeek());
			refreshSeekTime();
			
			handler.postDelayed(this, 1000);
		}
	};

	public AudioView(Context context) {
		super(context);
		initView(context);
	}

	public AudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public AudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi")
	protected void initView(Context context) {
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_audio, this);

		tvCurrentTime = findViewById(R.id.tvCurrentTime);
		tvAllTime = findViewById(R.id.tvAllTime);
		seekBar1 = findViewById(R.id.seekBar1);
		vPlay = findViewById(R.id.vPlay);

		tvTitle = findViewById(R.id.tvTitle);
		llTitle = findViewById(R.id.llTitle);

		vPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks before a source is loaded do nothing.
				if (mediaPlayer != null) {
					if (isPlaying()) {
						pause();
					} else {
						play();
					}
				}
			}
		});

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekTo(seekBar1.getProgress());
				play();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				pause();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Programmatic progress changes already refresh the label through refreshSeekTime,
				// so only user drags update it here.
				if (fromUser) {
					tvCurrentTime.setText(toTimeString(progress));
				}
			}
		});
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	/**
	 * Returns false, leaving the button showing disabled, when MediaPlayer.create gives null.
	 */
	public boolean setDataSource(int resourceId) {
		dispose();
		mediaPlayer = MediaPlayer.create(context, resourceId);
		refreshPlayButton();
		if (mediaPlayer != null) {
			initMediaPlayer();
		}
		return mediaPlayer != null;
	}
	
	/**
	 * Prepares synchronously on the calling thread. Any failure releases the partly set-up player,
	 * leaves it null and returns false, and the finally block refreshes the button in both cases.
	 */
	public boolean setDataSource(String path) {
		dispose();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			
			initMediaPlayer();
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
			return false;
		} finally {
			refreshPlayButton();
		}

		return true;
	}

	public boolean setDataSource(Uri uri) {
		dispose();
		mediaPlayer = MediaPlayer.create(context, uri);
		refreshPlayButton();
		if (mediaPlayer != null) {
			initMediaPlayer();
		}

		return mediaPlayer != null;
	}

	/**
	 * The seek bar max is the duration in whole seconds, so a 95,500 ms track gives a max of 95.
	 */
	private void initMediaPlayer() {
		seekBar1.setProgress(0);
		seekBar1.setMax(getDuration());
		refreshSeekTime();
		refreshDurationTime();

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the tick stops, the bar is pinned to the end and the button goes
				// back to play.
				handler.removeCallbacks(timerRunnable);
				seekBar1.setProgress(getDuration());
				refreshSeekTime();
				refreshPlayButton();
			}
		});
	}
	
	/**
	 * No effect when nothing is loaded or the player is already playing, which keeps a second tick
	 * chain from being posted.
	 */
	public void play() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			refreshPlayButton();
			
			seekBar1.setProgress(getSeek());
			refreshSeekTime();

			// The first tick comes one second after start; the immediate update above already
			// shows the position reached after a seek.
			handler.postDelayed(timerRunnable, 1000);
		}
	}

	public void pause() {
		// The tick is removed even when nothing is playing, so no pending post keeps running.
		handler.removeCallbacks(timerRunnable);
		
		// Only a playing player may be paused; a prepared or completed one is left as it is.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			refreshPlayButton();
		}
	}

	/**
	 * The bar is reset to zero before the player is checked, so the view resets even without a
	 * source.
	 */
	public void stop() {
		handler.removeCallbacks(timerRunnable);
		
		seekBar1.setProgress(0);
		if (mediaPlayer != null) {
			// Paused at the start rather than stopped, so play() can start it again without prepare().
			pause();
			mediaPlayer.seekTo(0);
			refreshPlayButton();
		}
	}

	/**
	 * Stops and releases the current player; each setDataSource also calls this, so switching
	 * sources frees the old player.
	 */
	public void dispose() {
		stop();
		
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Takes seconds to match the seek bar units and converts them to milliseconds for MediaPlayer:
	 * seekTo(42) seeks to 42,000 ms.
	 */
	public void seekTo(int seconds) {
		seekBar1.setProgress(seconds);
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(seconds * 1000);
		}
		refreshSeekTime();
	}

	public int getSeek() {
		int seconds = 0;
		if (mediaPlayer != null) {
			int millis = mediaPlayer.getCurrentPosition();
			// Negative positions read as 0, and 61,999 ms truncates to 61 s.
			if (millis >= 0) {
				seconds = millis / 1000;
			}
		}
		return seconds;
	}
	
	public int getDuration() {
		int seconds = 0;
		if (mediaPlayer != null) {
			int millis = mediaPlayer.getDuration();
			if (millis >= 0) {
				seconds = millis / 1000;
			}
		}
		return seconds;
	}

	private void refreshPlayButton() {
		if (mediaPlayer == null) {
			vPlay.setImageResource(R.drawable.ic_play_disabled);
		} else if (mediaPlayer.isPlaying()) {
			vPlay.setImageResource(R.drawable.ic_pause_selector);
		} else {
			vPlay.setImageResource(R.drawable.ic_play_selector);
		}
	}

	private void refreshSeekTime() {
		tvCurrentTime.setText(toTimeString(getSeek()));
	}

	private void refreshDurationTime() {
		tvAllTime.setText(toTimeString(getDuration()));
	}

	/**
	 * Example for 3725 s: with hours shown "01:02:05", with hours hidden "62:05", and with both
	 * hidden "05".
	 */
	private String toTimeString(int seconds) {
		int h = seconds / 3600;
		// minutes within the hour when hours are shown, total minutes otherwise
		int m = hourVisible ? (seconds % 3600) / 60 : seconds / 60;
		int s = seconds % 60;

		StringBuffer sb = new StringBuffer();
		if (hourVisible) {
			sb.append(String.format("%02d", h));
			sb.append(":");
		}
		if (minuteVisible) {
			sb.append(String.format("%02d", m));
			sb.append(":");
		}
		sb.append(String.format("%02d", s));
		return sb.toString();
	}

	public boolean isPlaying() {
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}

	public boolean isHourVisible() {
		return hourVisible;
	}

	public void setHourVisible(boolean hourVisible) {
		// Both labels are re-rendered so the new format applies at once.
		this.hourVisible = hourVisible;
		refreshSeekTime();
		refreshDurationTime();
	}

	public boolean isMinuteVisible() {
		return minuteVisible;
	}

	public void setMinuteVisible(boolean minuteVisible) {
		this.minuteVisible = minuteVisible;
		refreshSeekTime();
		refreshDurationTime();
	}

	public boolean isTitleVisible() {
		return llTitle.getVisibility() == View.VISIBLE;
	}

	public void setTitleVisible(boolean titleVisible) {
		llTitle.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Loads a file path, sets the title and auto-play, adds a close button with a fixed label and
	 * shows the dialog.
	 */
	public static AlertDialog showDialog(Context context, String title,
			String path, boolean autoPlay) {
		return new DialogBuilder(context)
				.setDataSource(path)
				.setTitle(title)
				.setAutoPlay(autoPlay)
				.setCancelButton("关闭").show();
	}

	/**
	 * Fluent builder whose setters act on the wrapped view at once; show() displays the dialog and
	 * then starts playback when auto-play is set.
	 */
	public static class DialogBuilder {

		private AlertDialog.Builder builder;
		
		AudioView audioView;

		private boolean autoPlay;

		public DialogBuilder(Context context) {
			audioView = new AudioView(context);
			audioView.setPadding(10, 5, 10, 5);

			builder = new AlertDialog.Builder(context).setView(audioView)
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling by back press or an outside touch releases the player.
							audioView.dispose();
						}
					});
		}

		public AlertDialog show() {
			AlertDialog d = builder.show();
			if (autoPlay) audioView.play();
			return d;
		}

		public DialogBuilder setCancelButton(String text) {
			builder.setNegativeButton(text, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// dialog.cancel() also fires the cancel listener, whose second dispose finds
					// the player null and only resets the seek bar.
					audioView.dispose();
					dialog.cancel();
				}
			});
			return this;
		}

		public DialogBuilder setTitle(String title) {
			audioView.setTitle(title);
			return this;
		}

		public DialogBuilder setDataSource(String path) {
			audioView.setDataSource(path);
			return this;
		}

		public DialogBuilder setDataSource(int resourceId) {
			audioView.setDataSource(resourceId);
			return this;
		}

		public DialogBuilder setDataSource(Uri uri) {
			audioView.setDataSource(uri);
			return this;
		}

		public DialogBuilder setHourVisible(boolean visible) {
			audioView.setHourVisible(visible);
			return this;
		}

		public DialogBuilder setMinuteVisible(boolean visible) {
			audioView.setMinuteVisible(visible);
			return this;
		}

		public DialogBuilder setTitleVisible(boolean visible) {
			audioView.setTitleVisible(visible);
			return this;
		}

		public DialogBuilder setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
			return this;
		}

		public boolean isAutoPlay() {
			return autoPlay;
		}

		public AudioView getAudioView() {
			return audioView;
		}
	}
}
