/*
 * Checks IkeActivity's static sound calls under Robolectric. Background music is checked through
 * the MediaPlayer shadows, and effects through the SoundPool held by the static soundPlayer field.
 * Each test starts an IkeActivity first and writes small files into a temporary folder to use as
 * sound paths. It then reads the shadows' state to confirm volumes, playback positions, player
 * states and recorded playbacks.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's media shadows play the device: any file that opens is a minute of sound.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every MediaPlayer shadow created during the current test, in creation order, so
	 * players.get(0) is the first music player made after launch.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void launch() {
		// Every source gets a 60000 ms duration and no preparation delay, so any of the 64-byte
		// files opens at once as a minute of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Registered before the activity is built, so that no player created from then on is
		// missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Robolectric.buildActivity(IkeActivity.class).setup();
	}

	private String sound(String name) throws IOException {
		File file = folder.newFile(name);
		// The bytes are never read as audio, because the media info provider above decides what
		// the file is; the file only has to exist.
		Files.write(file.toPath(), new byte[64]);
		return file.getAbsolutePath();
	}

	@Test
	public void musicPlaysPausesResumesRewindsAndStops() throws IOException {
		String song = sound("song.ogg");
		IkeActivity.setBackgroundMusicVolume(0.5f);
		IkeActivity.playBackgroundMusic(song, true);
		assertTrue(IkeActivity.isBackgroundMusicPlaying());
		ShadowMediaPlayer player = players.get(0);
		assertEquals(0.5f, player.getLeftVolume(), 0);

		// Advancing the main looper's clock by 5 s moves the started player to 5000 ms, which the
		// check after resume relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		IkeActivity.pauseBackgroundMusic();
		assertFalse(IkeActivity.isBackgroundMusicPlaying());
		IkeActivity.resumeBackgroundMusic();
		assertTrue(IkeActivity.isBackgroundMusicPlaying());
		// Pause and resume keep the position reached before the pause.
		assertEquals(5000, player.getCurrentPositionRaw());
		IkeActivity.rewindBackgroundMusic();
		// The rewind is read back only after the looper has run the work it queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPositionRaw());

		IkeActivity.stopBackgroundMusic();
		assertFalse(IkeActivity.isBackgroundMusicPlaying());
		IkeActivity.playBackgroundMusic(song, false);
		assertTrue(IkeActivity.isBackgroundMusicPlaying());
		// Playing the same path again after stop reuses the first player, so only one player is
		// ever created in this test.
		assertEquals(1, players.size());

		// A volume above 1 is clamped: 2 reads back as 1, and the player is set to 1 as well.
		IkeActivity.setBackgroundMusicVolume(2);
		assertEquals(1, IkeActivity.getBackgroundMusicVolume(), 0);
		assertEquals(1, player.getLeftVolume(), 0);
	}

	@Test
	public void anotherPathReplacesTheMusicAndAMissingOnePlaysNothing() throws IOException {
		IkeActivity.playBackgroundMusic(sound("song.ogg"), true);
		IkeActivity.playBackgroundMusic(sound("other.ogg"), true);
		// A new path releases the old player, leaving its shadow in END, and starts a second
		// player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		// A path with no file behind it leaves no music playing, and playEffect answers 0 for such
		// a path.
		IkeActivity.playBackgroundMusic(folder.getRoot() + "/missing.ogg", true);
		assertFalse(IkeActivity.isBackgroundMusicPlaying());
		assertEquals(0, IkeActivity.playEffect(folder.getRoot() + "/missing.wav"));
	}

	@Test
	public void effectsPlayOnceLoadedAndStopByTheirId() throws IOException {
		String boom = sound("boom.wav");
		// The repeated preload adds no second load, so the first play below still has soundId 1.
		IkeActivity.preloadEffect(boom);
		IkeActivity.preloadEffect(boom);
		IkeActivity.setEffectsVolume(0.25f);
		int stream = IkeActivity.playEffect(boom);
		// A nonzero stream id means the effect was played; a missing file gives 0.
		assertTrue(stream != 0);
		IkeActivity.stopEffect(stream);
		IkeActivity.unloadEffect(boom);
		IkeActivity.playEffect(boom);

		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(IkeActivity.class, "soundPlayer"), "mSoundPool"));
		List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(boom);
		// Two playbacks are recorded, the stopped first play and the play after unload, so
		// stopEffect leaves the recorded playback in place.
		assertEquals(2, played.size());
		// one load per path until it is unloaded
		assertEquals(1, played.get(0).soundId);
		assertEquals(2, played.get(1).soundId);
		assertEquals(0.25f, played.get(0).leftVolume, 0);
		assertEquals(0.25f, IkeActivity.getEffectsVolume(), 0);
	}
}
