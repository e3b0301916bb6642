package com.obvizo.v2.core.common.music;

import static android.support.v4.media.session.PlaybackStateCompat.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.obvizo.socialtchat.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the playlist of a section that a client hands in with playFromMediaId, and keeps the
 * media session, and through it the notification, in step with the player.
 */
public class MusicService extends MediaBrowserServiceCompat {
	/** The key, in playFromMediaId's extras, of the playlist: an ArrayList of MediaMetadataCompat. */
	public static final String EXTRA_PLAYLIST = "playlist";
	private static final String ACTION_RESET = "ACTION_RESET";

	private MediaSessionCompat mSession;
	private MusicNotificationManager mNotificationManager;
	private MediaPlayer mPlayer;
	private List<MediaMetadataCompat> mPlaylist = new ArrayList<>();
	private int mIndex;
	private int mState = STATE_NONE;

	@Override
	public void onCreate() {
		super.onCreate();
		getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
				"media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		mSession = new MediaSessionCompat(this, "MusicService");
		mSession.setCallback(new SessionCallback());
		setSessionToken(mSession.getSessionToken());
		try {
			mNotificationManager = new MusicNotificationManager(this);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		return new BrowserRoot("root", null);
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
		result.sendResult(new ArrayList<>());
	}

	@Override
	public void onDestroy() {
		mNotificationManager.stopNotification();
		releasePlayer();
		mSession.release();
		super.onDestroy();
	}

	/** Plays the current track from its start; its thumbnail is fetched when not cached yet. */
	private void play() {
		final MediaMetadataCompat track = mPlaylist.get(mIndex);
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(player -> {
			player.start();
			setState(STATE_PLAYING);
			mNotificationManager.startNotification(track.getString("__SECTION_ID__"), track.getString("__PLAYLIST_ID__"));
		});
		mSession.setActive(true);
		mSession.setMetadata(track);
		try {
			mPlayer.setDataSource(this, Uri.parse(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)));
			mPlayer.prepareAsync();
			setState(STATE_BUFFERING);
		} catch (IOException e) {
			setState(STATE_ERROR);
		}
		String thumbnail = track.getString("__LARGE_THUMBNAIL__");
		if (!TextUtils.isEmpty(thumbnail) && AlbumArtCache.getInstance().getBigImage(thumbnail) == null) {
			AlbumArtCache.getInstance().fetch(thumbnail, () -> {
				if (mPlaylist.get(mIndex) == track)
					mSession.setMetadata(track);
			});
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Publishes the state, with a skip action only where the playlist has a track that way. */
	private void setState(int state) {
		mState = state;
		long actions = ACTION_PLAY | ACTION_PAUSE | ACTION_STOP | ACTION_PLAY_FROM_MEDIA_ID;
		if (mIndex > 0)
			actions |= ACTION_SKIP_TO_PREVIOUS;
		if (mIndex < mPlaylist.size() - 1)
			actions |= ACTION_SKIP_TO_NEXT;
		boolean started = state == STATE_PLAYING || state == STATE_PAUSED;
		mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
				.setState(state, started ? mPlayer.getCurrentPosition() : 0, 1f).build());
	}

	private class SessionCallback extends MediaSessionCompat.Callback {
		/** With extras, plays the first track of their playlist; without, the current track afresh. */
		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras) {
			if (extras != null) {
				extras.setClassLoader(getClassLoader());
				mPlaylist = extras.getParcelableArrayList(EXTRA_PLAYLIST);
				mIndex = 0;
			}
			if (!mPlaylist.isEmpty())
				play();
		}

		@Override
		public void onPlay() {
			if (mPlayer != null && (mState == STATE_PAUSED || mState == STATE_STOPPED)) {
				mPlayer.start();
				setState(STATE_PLAYING);
			} else if (!mPlaylist.isEmpty()) {
				play();
			}
		}

		@Override
		public void onPause() {
			if (mState == STATE_PLAYING) {
				mPlayer.pause();
				setState(STATE_PAUSED);
			}
		}

		/** Keeps the stream, paused, so that play goes on from where it stopped. */
		@Override
		public void onStop() {
			if (mState == STATE_PLAYING || mState == STATE_PAUSED)
				mPlayer.pause();
			else
				releasePlayer();
			setState(STATE_STOPPED);
		}

		@Override
		public void onSkipToNext() {
			if (mIndex < mPlaylist.size() - 1) {
				mIndex++;
				play();
			}
		}

		@Override
		public void onSkipToPrevious() {
			if (mIndex > 0) {
				mIndex--;
				play();
			}
		}

		/** ACTION_RESET stops and drops the stream, so that the next play starts afresh. */
		@Override
		public void onCustomAction(String action, Bundle extras) {
			if (ACTION_RESET.equals(action)) {
				releasePlayer();
				setState(STATE_STOPPED);
			}
		}
	}
}
