/*
 * Runs the app under Robolectric: it launches the splash screen as the launcher would, saves a
 * native-graphics picture of its window and prints the navbar's three texts. It then creates
 * MusicService, plays a two-episode playlist through a media controller and prints the
 * notification that gets posted. The playlist helper is shared with MusicServiceTest.
 */
package com.obvizo.v2;

import static android.support.v4.media.MediaMetadataCompat.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import com.obvizo.socialtchat.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** The start: plays Android's part. The README's start command runs it, the test command doesn't. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The intent carries no data, so getDataString is null, String.valueOf turns it into
		// "null", the section pattern fails to match, and the first section of the settings is
		// shown; setup() takes the activity through create, start and resume.
		Activity screen = Robolectric.buildActivity(SplashscreenActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		View window = screen.getWindow().getDecorView();
		// Uses the laid-out size of the window; the NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// A relative path from the working directory; FileOutputStream throws
		// FileNotFoundException if target does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png. Its navbar shows:");
		for (int id : new int[] {R.id.template_navbar_title, R.id.template_navbar_baseline, R.id.template_navbar_action_button}) {
			TextView view = screen.findViewById(id);
			System.out.println("  " + view.getText() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}

		// Every data source reports a length of 180,000 ms and a preparation delay of 0, so
		// prepareAsync completes when the looper next runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		Bundle extras = new Bundle();
		extras.putParcelableArrayList(MusicService.EXTRA_PLAYLIST, playlist("podcasts", null, "Episode 1", "Episode 2"));
		// onPlayFromMediaId takes its playlist from the extras; here it starts at Episode 1.
		new MediaControllerCompat(service, service.getSessionToken()).getTransportControls().playFromMediaId("podcasts", extras);
		// Runs the queued main-looper work: the session callback, the player's onPrepared and the
		// posting of the notification.
		shadowOf(Looper.getMainLooper()).idle();
		// get(0) throws if no notification was posted.
		Notification posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		System.out.println("Notification: " + posted.extras.get(Notification.EXTRA_TITLE) + " / " + posted.extras.get(Notification.EXTRA_TEXT));
		for (Notification.Action action : posted.actions)
			System.out.println("  button " + action.title);
		System.out.println("  opens " + shadowOf(posted.contentIntent).getSavedIntent().getData());
	}

	/** A section's playlist, one track a title, as a client hands it to MusicService. */
	public static ArrayList<MediaMetadataCompat> playlist(String sectionId, String thumbnail, String... titles) {
		ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
		for (String title : titles) {
			// "Episode 1" becomes "Episode_1", which is used both in the URI and as
			// __UNFORMATTED_ID__.
			String id = title.replace(' ', '_');
			// A null thumbnail is stored as null, so TextUtils.isEmpty in MusicService.play skips
			// the fetch.
			tracks.add(new MediaMetadataCompat.Builder()
					.putString(METADATA_KEY_MEDIA_ID, sectionId)
					.putString(METADATA_KEY_DISPLAY_TITLE, title)
					.putString(METADATA_KEY_DISPLAY_SUBTITLE, "Social Tchat, " + sectionId)
					.putString(METADATA_KEY_MEDIA_URI, "https://localhost/" + id)
					.putString("__SECTION_ID__", sectionId)
					.putString("__PLAYLIST_ID__", sectionId + "-playlist")
					.putString("__UNFORMATTED_ID__", id)
					.putString("__LARGE_THUMBNAIL__", thumbnail).build());
		}
		// The __SECTION_ID__, __PLAYLIST_ID__ and __LARGE_THUMBNAIL__ keys are the ones that
		// MusicService.play reads.
		return tracks;
	}
}
