/*
 * Stand-in for Android's media session service, which Robolectric lacks. Registered as shadows for
 * the tests and the example: a session's metadata goes to the controllers of its token, and the
 * controllers' transport controls reach the session's callback.
 */
package com.obvizo.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSessionHost {
	private static final Map<MediaSession.Token, MediaSession> SESSIONS = new HashMap<>();
	private static final List<MediaController> CONTROLLERS = new ArrayList<>();

	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		@RealObject
		private MediaSession session;

		@Override
		@Implementation
		protected void __constructor__(Context context, String tag) {
			super.__constructor__(context, tag);
			SESSIONS.put(session.getSessionToken(), session);
		}

		@Implementation
		protected void setMetadata(MediaMetadata metadata) {
			// Each matching controller gets the metadata directly on the calling thread, and the
			// metadata is not stored. Android instead passes it through the system service to each
			// callback's handler.
			for (MediaController controller : CONTROLLERS)
				if (controller.getSessionToken().equals(session.getSessionToken()))
					((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@RealObject
		private MediaController controller;

		@Override
		@Implementation
		protected void __constructor__(Context context, MediaSession.Token token) {
			super.__constructor__(context, token);
			CONTROLLERS.add(controller);
		}
	}

	@Implements(MediaController.TransportControls.class)
	public static class Controls {
		@RealObject
		private MediaController.TransportControls controls;

		/**
		 * Transport calls reach the session callback directly and at once. In Android they go
		 * through the session binder to the callback's handler.
		 */
		private MediaSession.Callback callback() {
			MediaController controller = ReflectionHelpers.getField(controls, "this$0");
			Object handler = ReflectionHelpers.getField(SESSIONS.get(controller.getSessionToken()), "mCallback");
			return ReflectionHelpers.getField(handler, "mCallback");
		}

		@Implementation
		protected void play() { callback().onPlay(); }

		@Implementation
		protected void pause() { callback().onPause(); }

		@Implementation
		protected void stop() { callback().onStop(); }

		@Implementation
		protected void skipToNext() { callback().onSkipToNext(); }

		@Implementation
		protected void skipToPrevious() { callback().onSkipToPrevious(); }

		@Implementation
		protected void playFromMediaId(String mediaId, Bundle extras) { callback().onPlayFromMediaId(mediaId, extras); }

		@Implementation
		protected void sendCustomAction(String action, Bundle args) { callback().onCustomAction(action, args); }
	}
}
