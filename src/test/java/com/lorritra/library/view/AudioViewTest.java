package com.lorritra.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;

import com.lorritra.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioViewTest {

	@Test
	public void playsAfterADragBeforeTheFirstPlayAndAfterStop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		AudioView av = new AudioView(activity);
		activity.setContentView(av);
		assertTrue(av.setDataSource("/sdcard/a.mp3"));
		// a call the player's state does not allow puts it in the error state, as on a phone
		shadowOf(av.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		// drag the bar to 3 s before playing: releasing it plays from there
		SeekBar bar = (SeekBar) av.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(3);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(av.isPlaying());
		assertEquals(3, av.getSeek());

		// stop, then the play button plays again from the start
		av.stop();
		assertFalse(av.isPlaying());
		av.findViewById(R.id.vPlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(av.isPlaying());
		assertEquals(0, av.getSeek());
		av.dispose();
	}
}
