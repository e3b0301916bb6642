/*
 * Checks MusicService and its notification through a MediaControllerCompat on the service's
 * session token, the way a client would. Each test plays the tracks "One" and "Two" from
 * AppStart.playlist for a section id, idles the main looper so that preparation and posting
 * finish, and then reads the notification's title, button titles and ongoing flag from
 * Robolectric's notification manager. Buttons are pressed by sending their PendingIntents, so the
 * path through the notification's receiver is covered as well as the direct transport controls.
 */
package com.obvizo.v2.core.common.music;

import static android.os.Looper.getMainLooper;
import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import com.obvizo.v2.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	/**
	 * Kept so that the destroy tests can end the service's lifecycle.
	 */
	private ServiceController<MusicService> started;
	private MusicService service;
	private MediaControllerCompat client;

	@Before
	public void startService() throws Exception {
		// Set before create so that every source has a length of 180 s and is ready with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
		started = Robolectric.buildService(MusicService.class).create();
		service = started.get();
		client = new MediaControllerCompat(service, service.getSessionToken());
	}

	/**
	 * The idle lets onPrepared run, so the state is PLAYING once this returns.
	 */
	private void play(String sectionId, String thumbnail) {
		Bundle extras = new Bundle();
		extras.putParcelableArrayList(MusicService.EXTRA_PLAYLIST, AppStart.playlist(sectionId, thumbnail, "One", "Two"));
		client.getTransportControls().playFromMediaId(sectionId, extras);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Idles first so that pending posts land before the list is read.
	 */
	private List<Notification> posted() {
		shadowOf(getMainLooper()).idle();
		return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The title, the buttons and whether it is ongoing. */
	private String shown() {
		// Builds strings such as "One Pause Next ongoing": the title, then each button title in
		// order, then " ongoing" if FLAG_ONGOING_EVENT is set.
		Notification notification = posted().get(0);
		String shown = notification.extras.getString(Notification.EXTRA_TITLE);
		for (Notification.Action action : notification.actions)
			shown += " " + action.title;
		return shown + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "");
	}

	/**
	 * Sends each action whose title matches; a title that matches none does nothing.
	 */
	private void press(String button) throws Exception {
		for (Notification.Action action : posted().get(0).actions)
			if (action.title.equals(button))
				action.actionIntent.send();
		shadowOf(getMainLooper()).idle();
	}

	private int iconHeight() {
		return posted().get(0).getLargeIcon().getBitmap().getHeight();
	}

	@Test
	public void playingPostsTheNotificationInTheForeground() {
		play("podcasts", null);
		// Index 0 of 2 offers Next but not Previous, matching the skip actions in setState.
		assertEquals("One Pause Next", shown());
		assertEquals("Social Tchat, podcasts", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(48, iconHeight());
		assertEquals("socialtchat://#!section=podcasts&item=One",
				shadowOf(posted().get(0).contentIntent).getSavedIntent().getDataString());
		assertFalse(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void notificationFollowsTheSession() {
		play("podcasts", null);
		client.getTransportControls().pause();
		// After a pause, Play takes the place of Pause.
		assertEquals("One Play Next", shown());
		client.getTransportControls().skipToNext();
		// On the last track only Previous is offered.
		assertEquals("Two Previous Pause ongoing", shown());
		client.getTransportControls().stop();
		// After stop, the notification is still posted while the service has left the foreground.
		assertEquals(1, posted().size());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void buttonsDrivePlayback() throws Exception {
		play("podcasts", null);
		press("Pause");
		// Pressing a button reaches the session callback, which is seen here in the session's
		// state.
		assertEquals(STATE_PAUSED, client.getPlaybackState().getState());
		press("Play");
		assertEquals("One Pause Next ongoing", shown());
		press("Next");
		assertEquals("Two Previous Pause ongoing", shown());
		press("Previous");
		assertEquals("One Pause Next ongoing", shown());
	}

	@Test
	public void liveStopDropsTheStreamOnlyWhereTheSectionSaysSo() throws Exception {
		play("radio", null);
		assertEquals("One Pause Next", shown());
		press("Pause");
		client.getTransportControls().play();
		// BUFFERING, with no idle in between, shows that play went through a fresh play() instead
		// of resuming, so the radio stream was dropped.
		assertEquals(STATE_BUFFERING, client.getPlaybackState().getState());
		play("jazz", null);
		press("Pause");
		// For jazz, the paused stream ends up STOPPED, and play then resumes it straight to
		// PLAYING without buffering.
		assertEquals(STATE_STOPPED, client.getPlaybackState().getState());
		client.getTransportControls().play();
		assertEquals(STATE_PLAYING, client.getPlaybackState().getState());
	}

	@Test
	public void onlySectionsThatDisableThePlayerGetNoNotification() {
		play("news", null);
		// The news section posts nothing, while an unknown section id still gets the notification.
		assertTrue(posted().isEmpty());
		play("nosuch", null);
		assertEquals("One Pause Next", shown());
	}

	@Test
	public void largeIconIsTheTrackIconUntilTheThumbnailIsFetched() throws Exception {
		play("podcasts", "file:/nosuch.png");
		// An unreadable file makes fetch log and cache nothing, so the icon stays 24 px high.
		assertEquals(24, iconHeight());
		play("podcasts", "file:src/main/assets/images/title.png");
		// The fetch runs on its own thread and posts back to the main looper, so this polls for up
		// to 100 × 20 ms = 2 s, and each iconHeight call idles the looper.
		for (int i = 0; i < 100 && iconHeight() == 24; i++)
			Thread.sleep(20);
		// Expects the height of the fetched image, 16.
		assertEquals(16, iconHeight());
	}

	@Test
	public void destroyingRemovesTheNotificationAndTheReceiver() {
		play("podcasts", null);
		started.destroy();
		assertTrue(posted().isEmpty());
		// Destroying must also unregister every receiver that the service registered.
		assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void destroyingAfterAStopRemovesTheNotificationAndTheReceiver() {
		play("podcasts", null);
		client.getTransportControls().stop();
		// Lets stop's work finish before destroy, which is the case this test covers apart from
		// the one above.
		shadowOf(getMainLooper()).idle();
		started.destroy();
		assertTrue(posted().isEmpty());
		assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
