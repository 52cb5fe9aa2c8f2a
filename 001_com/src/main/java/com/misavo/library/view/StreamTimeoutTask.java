/*
 * When run, reports a LinearFileTimeout error to the owning VideoStream through onError, giving
 * the configured timeout, the player and the URL.
 */
package com.misavo.library.view;

import com.misavo.library.config.ErrorCode;
import com.misavo.library.config.ExtendedError;
import com.misavo.library.dev.Debug;

class StreamTimeoutTask implements Runnable {
	final VideoStream	stream;

	StreamTimeoutTask( final VideoStream videoStream ) {
		this.stream = videoStream;
	}

	@Override
	public void run() {

		// A closed stream, or one without a URL or player, gets no error, so a timer firing late
		// does nothing.
		if ( !this.stream.closed && this.stream.url != null && this.stream.mediaPlayer != null ) {
			Debug.w( "Video stream has timed out" );

			final ExtendedError extendedError = new ExtendedError( ErrorCode.LinearFileTimeout, "timeout=" + this.stream.config.timeout + "ms " + this.stream.mediaPlayer.toString() + " url=" + this.stream.url );

			this.stream.onError( extendedError );
		}
	}
}
