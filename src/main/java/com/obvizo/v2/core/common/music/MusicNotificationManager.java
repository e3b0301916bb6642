/*
 * Shows a media-style foreground notification for the session of a MusicService and turns presses
 * on its buttons back into transport-control calls on that session. The constructor creates one
 * broadcast PendingIntent per button action and a MediaControllerCompat for the service's session
 * token. startNotification reads the current metadata and playback state, registers the controller
 * callback and this receiver, and puts the service in the foreground. The callback then rebuilds
 * and reposts the notification on metadata changes and on every playback state other than stopped
 * or none. createNotification also copies the section, playlist and live flag out of the metadata
 * into fields that onReceive and startNotification read later.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.socialtchat.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {
    // Notification Actions
    private static final String NOTIFICATION_ACTION_PAUSE = "com.obvizo.socialtchat.pause";
    private static final String NOTIFICATION_ACTION_PLAY = "com.obvizo.socialtchat.play";
    private static final String NOTIFICATION_ACTION_STOP = "com.obvizo.socialtchat.stop";
    private static final String NOTIFICATION_ACTION_PREV = "com.obvizo.socialtchat.prev";
    private static final String NOTIFICATION_ACTION_NEXT = "com.obvizo.socialtchat.next";
    /**
     * One id is used for startForeground, notify and cancel, so each repost replaces the single
     * shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 5;

    private MusicService mMusicService;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * The cached state and metadata are filled by startNotification and the callback, and
     * createNotification returns null until both are set.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private final int mNotificationColor;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    /**
     * Set only after startNotification posts the notification. A stopped or none state,
     * stopNotification and setStarted clear it. It decides whether updateSessionToken re-registers
     * the callback and whether setNotificationPlaybackState keeps the service in the foreground.
     */
    private boolean mStarted;
    /**
     * These three fields are refreshed from the metadata on every createNotification call, so they
     * always describe the item of the last built notification.
     */
    private String mSectionId;
    private boolean mIsLiveStream;
    private String mPlaylistId;


    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // Stopped and none leave the foreground with false, so the last notification stays on
            // screen but can be swiped away. The callback and receiver stay registered.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                // createNotification returns null while metadata or state is missing, and nothing
                // is posted then.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // The service may hand out a new token after the old session is gone.
            // updateSessionToken swaps the controller only if the token actually changed.
            try {
                updateSessionToken();
            } catch (RemoteException e) {
                // This shouln't happen
            }
        }
    };

    /**
     * mSessionToken starts null, so this call builds the controller only if the service already
     * returns a token. mStarted is still false, so the callback is not registered yet.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;

        updateSessionToken();

        mNotificationColor = Color.DKGRAY;
        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // All five intents share request code 100. They stay distinct because their actions
        // differ, and PendingIntent matching compares the action. FLAG_CANCEL_CURRENT replaces any
        // intent left from an earlier instance, and setPackage keeps the broadcast inside this
        // app.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(NOTIFICATION_ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(NOTIFICATION_ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(NOTIFICATION_ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(NOTIFICATION_ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(NOTIFICATION_ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Cancel all notifications to handle the case where the Service was killed and
        // restarted by the system.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated, unless it is already shown for the same playlist.
     */
    public void startNotification(String sectionId, String playlistId) {
        // A section can turn the player notification off. Nothing is posted or registered then.
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId))
            return;
        // mPlaylistId holds the playlist of the last built notification, so a repeat start for the
        // same playlist is a no-op while started.
        if (mStarted && playlistId.equals(mPlaylistId))
            return;

        // The state is read fresh from the controller so the first notification is correct even if
        // no callback has fired yet.
        mMetadata = mController.getMetadata();
        mPlaybackState = mController.getPlaybackState();

        Notification notification = createNotification();
        if (notification != null) {
            // A stop leaves the callback registered, and a second registration would stay behind.
            mController.unregisterCallback(mCb);
            mController.registerCallback(mCb);
            IntentFilter filter = new IntentFilter();
            filter.addAction(NOTIFICATION_ACTION_NEXT);
            // This line must follow createNotification, which sets mIsLiveStream from the current
            // metadata. Live streams listen for stop instead of pause, which matches the button
            // chosen in addPlayPauseAction.
            filter.addAction(mIsLiveStream ? NOTIFICATION_ACTION_STOP : NOTIFICATION_ACTION_PAUSE);
            filter.addAction(NOTIFICATION_ACTION_PLAY);
            filter.addAction(NOTIFICATION_ACTION_PREV);
            // A receiver left registered by an earlier start would get each button press twice.
            try {
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // not registered yet
            }
            mMusicService.registerReceiver(this, filter);

            // Foreground uses the same notification id, so later notify calls update this
            // foreground notification.
            mMusicService.startForeground(NOTIFICATION_ID, notification);
            mStarted = true;
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Runs even when mStarted is false: a stop clears it but leaves the notification, the
        // callback and the receiver in place.
        mStarted = false;
        // stopForeground(true) removes the notification, and cancel removes it again in case the
        // service had already left the foreground. The receiver is unregistered last, inside the
        // try, because it may never have been registered.
        mController.unregisterCallback(mCb);
        mMusicService.stopForeground(true);
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
            mMusicService.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            // ignore if the receiver is not registered.
        }
    }

    /**
     * Lets the service change the flag without posting. It affects the next
     * setNotificationPlaybackState and updateSessionToken calls.
     */
    public void setStarted(boolean started) {
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null)
            return;
        switch (action) {
            case NOTIFICATION_ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case NOTIFICATION_ACTION_PLAY:
                // Play restarts by the media id of the cached metadata rather than calling play().
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case NOTIFICATION_ACTION_STOP:
                // mSectionId comes from the last createNotification. With this section setting,
                // stop sends the custom action "ACTION_RESET" instead of a plain stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId))
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                else
                    mTransportControls.stop();
                break;
            case NOTIFICATION_ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case NOTIFICATION_ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // True when the token goes from null to non-null, or from non-null to anything different,
        // including null. An equal token leaves the controller and callback untouched. The old
        // controller's callback is removed first so it cannot keep firing.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is re-registered only while started, so a replaced session keeps
                // updating a shown notification.
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * Creates Notification Intent, will trigger
     * the Activity {@link SplashscreenActivity}
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        // This is an activity PendingIntent with request code 100 and FLAG_CANCEL_CURRENT, so each
        // rebuild replaces the previous content intent.
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId = description.getMediaId();
        // The link is built only when both the media id and "__UNFORMATTED_ID__" are non-empty.
        // For example, media id "12" and item "34" give the custom scheme followed by
        // "#!section=12&item=34".
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        String link = "";
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
            link += String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }
        return link;
    }

    /**
     * Creates Notification Builder and populates
     * all properties
     */
    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        // These fields are side effects of building the notification and are read later by
        // onReceive and startNotification.
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into the text "null" instead of passing null
        // to Settings.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, "media_channel");
        MediaDescriptionCompat description = mMetadata.getDescription();

        // Display big picture in Notification
        Bitmap art;
        String bigImageUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        // A cached large thumbnail is used when the metadata has a URL. If the cache returns null,
        // the audiotrack icon is used. Without a URL the app icon is used.
        if (bigImageUrl != null && !bigImageUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(bigImageUrl);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Add back button if enabled
        int skipButtonNumber = 0;
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            skipButtonNumber++;
        }
        // Add the play/pause button.
        addPlayPauseAction(notificationBuilder);
        // Add forward button if enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        notificationBuilder.setColorized(true);

        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(skipButtonNumber)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // The chronometer set here may be turned off again by setNotificationPlaybackState when
        // not playing.
        if (!mIsLiveStream) {
            // Display current playback time
            notificationBuilder.setUsesChronometer(true);
        }
        // This must run after the builder is filled, because it overrides when, showWhen and the
        // chronometer. When not started it also leaves the foreground, but the notification is
        // still built and returned.
        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Target of the MediaStyle cancel button: a media-button broadcast to this package with a
     * stop key-down event.
     */
    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
        // Request code 0 and flags 0 reuse any matching existing PendingIntent instead of
        // replacing it.
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    /**
     * Adds the play action, or the pause (stop for live streams) action while playing.
     *
     * @param builder Notification Builder
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // Only STATE_PLAYING shows pause, or stop for live streams. Paused, buffering and every
        // other state show play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    /**
     * Updates the timestamp, chronometer and ongoing flag from the playback state,
     * or leaves the foreground state when the notification is not started.
     */
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // Setting when to now minus the position makes the chronometer show the elapsed time.
            // For example, a position of 30000 ms starts it at 0:30. The position is taken as
            // reported, without adding the time since the last update.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream)
                builder.setUsesChronometer(true);
        } else
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
