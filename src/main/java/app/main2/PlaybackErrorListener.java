/*
 * Player listener that rejects a null error and then makes an error-level log call. The error's
 * text is computed and discarded, and the logger receives an empty argument array.
 */
package app.main2;

import diagnostics.LogHolder;

import logging.Logger;

import player.PlaybackError;
import player.PlayerListener;

import runtime.KotlinSupport;

/**
 * Logs player errors.
 */
public final class PlaybackErrorListener implements PlayerListener {
    @Override
    public final void onPlayerError(PlaybackError error) {
        KotlinSupport.checkNotNullParameter(error, "error");
        Logger logger = LogHolder.logger;
        error.toString();
        Object[] objArr = new Object[0];
        logger.getClass();
        Logger.error(objArr);
    }
}
