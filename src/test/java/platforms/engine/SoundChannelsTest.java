/*
 * Exercises ResourceManager's sound slots with a replacement table of 17 sounds, each backed by a
 * 16-byte file in app storage. Robolectric's MediaPlayer reports a 60-second duration for every
 * source. The tests cover evicting the oldest effect when the slots fill, a muted channel keeping
 * a request until resumeAll, pause and resume keeping position and looping, music cut by other
 * music and played again, and binding again after a reset. setUp and tearDown swap the static
 * soundInfo table and the channel limits, so the saved table and the stored volumes come back
 * after each test.
 */
package platforms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.RecordStore;

@RunWith(RobolectricTestRunner.class)
public class SoundChannelsTest {
	/**
	 * Channel indexes passed to queueSound and setChannelLimit.
	 */
	private static final int SFX = 0, MUSIC = 1;

	private Object soundTable;

	@Before
	public void setUp() throws Exception {
		TestFont.loadData();
		if (ResourceManager.context == null)
			ResourceManager.context = RuntimeEnvironment.getApplication();
		Context context = ResourceManager.context;
		// sounds 0..8 are effects, 9..16 music: [type, file, -, -, size]
		int[][] sounds = new int[17][];
		for (int i = 0; i < sounds.length; i++) {
			// Type 0 marks an effect and 2 marks music. The file number equals the index, so sound
			// 9 plays the file named by soundName(9).
			sounds[i] = new int[] {i < 9 ? 0 : 2, i, 0, 0, 1000};
			FileOutputStream out = context.openFileOutput(ResourceManager.soundName(i), 0);
			out.write(new byte[16]);
			out.close();
		}
		soundTable = TestFont.getStatic("soundInfo");
		TestFont.setStatic("soundInfo", sounds);
		// Every source reports a length of 60000 ms and no preparation delay, so a looping track
		// that plays for 500 ms is far from its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a call in a state that does not allow it puts the player in error, as on a device
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		ResourceManager.clearSlots();
		// Limits of 100 enable both channels whatever volumes are stored.
		ResourceManager.setChannelLimit(SFX, 100);
		ResourceManager.setChannelLimit(MUSIC, 100);
	}

	@After
	public void tearDown() throws Exception {
		ResourceManager.clearSlots();
		System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		TestFont.setStatic("soundInfo", soundTable);
		// The limits go back to the stored volumes, so later tests find the channels as the
		// settings left them.
		ResourceManager.setChannelLimit(SFX, RecordStore.getEffectsVolume());
		ResourceManager.setChannelLimit(MUSIC, RecordStore.getMusicVolume());
	}

	/**
	 * A sound counts as playing only in a slot that is bound to it and marked in use, and whose
	 * player reports playing. Otherwise the result is -1.
	 */
	private static int playingSlot(int sound) {
		for (int i = 0; i < ResourceManager.players.length; i++)
			if (ResourceManager.soundIds[i] == sound && ResourceManager.inUse[i]
					&& ((MediaPlayer) ResourceManager.players[i]).isPlaying())
				return i;
		return -1;
	}

	private static void advance(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aFullSetEvictsTheOldestEffectButNotTheMusic() throws InterruptedException {
		// slots are aged by the wall clock
		ResourceManager.queueSound(9, MUSIC, true, 0);
		// One music request is followed by eight effects, 5 ms apart. Sound 0, the oldest effect,
		// loses its slot, while the music, though older still, keeps its own.
		for (int sound = 0; sound < 8; sound++) {
			Thread.sleep(5);
			ResourceManager.queueSound(sound, SFX, false, 0);
		}

		assertTrue(playingSlot(9) >= 0);
		assertEquals(-1, playingSlot(0));
		for (int sound = 1; sound < 8; sound++)
			assertTrue(playingSlot(sound) >= 0);
	}

	@Test
	public void aMutedChannelKeepsTheRequestUntilResumed() {
		ResourceManager.setChannelLimit(MUSIC, 0);
		// queueSound returns -2 when the channel's limit is 0: the request is kept, not played.
		assertEquals(-2, ResourceManager.queueSound(9, MUSIC, true, 0));
		assertEquals(-1, playingSlot(9));

		ResourceManager.setChannelLimit(MUSIC, 100);
		// resumeAll starts the kept request once the limit is above 0 again.
		ResourceManager.resumeAll();
		// it starts where it would be by now, after a seek
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playingSlot(9) >= 0);
	}

	@Test
	public void resumeRestartsWhatPlayedWhereItStopped() {
		ResourceManager.queueSound(9, MUSIC, true, 0);
		// 500 ms of looper time play the track, so its position after resume must be at least 500.
		advance(500);
		ResourceManager.pauseAll();
		assertEquals(-1, playingSlot(9));

		ResourceManager.resumeAll();
		shadowOf(Looper.getMainLooper()).idle();
		int slot = playingSlot(9);
		assertTrue(slot >= 0);
		assertTrue(((MediaPlayer) ResourceManager.players[slot]).getCurrentPosition() >= 500);
		// The loop flag given to queueSound survives the pause and the resume.
		assertTrue(ResourceManager.looped[slot]);
	}

	@Test
	public void musicCutByOtherMusicPlaysAgainWhenAskedAgain() {
		ResourceManager.queueSound(9, MUSIC, true, 0);
		// A second music track on the same channel stops the first.
		ResourceManager.queueSound(10, MUSIC, true, 0);
		assertEquals(-1, playingSlot(9));

		ResourceManager.queueSound(9, MUSIC, true, 0);
		// Idling runs what the new request posted on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playingSlot(9) >= 0);
	}

	@Test
	public void aSoundBoundBeforeAResetIsBoundAgainToPlay() {
		ResourceManager.claimSlot(2, SFX, false);
		// resetSlots drops the binding made by claimSlot, so queueSound must bind sound 2 again
		// before it can play.
		ResourceManager.resetSlots();

		ResourceManager.queueSound(2, SFX, false, 0);
		assertTrue(playingSlot(2) >= 0);
	}
}
