/*
 * Reacts to login results for MainActivity. On success it hands the access token to the page's
 * JavaScript login call through the activity's container WebView. On failure it makes a
 * warning-level log call. Results of any other type are ignored.
 */
package app.main2;

import android.webkit.WebView;

import auth.AuthError;

import callbacks.ValueListener;

import diagnostics.LogHolder;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

import io.piano.android.id.models.PianoIdToken;

import logging.Logger;

import login.LoginFailure;
import login.LoginResult;
import login.LoginSuccess;

import result.ResultCallback;

import runtime.KotlinSupport;

import java.util.Arrays;
import java.util.Objects;

public final class LoginEventHandler implements ResultCallback, ValueListener {
    public final MainActivity activity;

    public LoginEventHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onResult(Object obj) {
        LoginResult event = (LoginResult) obj;
        KotlinSupport.checkNotNullParameter(activity, "this$0");
        if (event instanceof LoginSuccess) {
            Logger logger = LogHolder.logger;
            LoginSuccess success = (LoginSuccess) event;
            Objects.toString(success.token);
            Object[] args = new Object[0];
            logger.getClass();
            Logger.debug(args);
            PianoIdToken token = success.token;
            // A success without a token, or with a null access token, returns without touching the
            // WebView.
            if (token == null) {
                return;
            }
            String accessToken = token.a;
            if (accessToken != null) {
                // Escape the token for the single-quoted JavaScript string.
                String escapedToken = accessToken.replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes are escaped before quotes so the added escape backslashes are not
                // doubled; for example a'b becomes loginByToken('a\'b'). Both the fulfilled and
                // rejected handlers reload the page, so the page reloads whatever the login
                // outcome.
                String format = String.format("\n    window.tp.pianoId.loginByToken('%s').then(\n        function() { window.location.reload(true); },\n        function() { window.location.reload(true); }\n    );\n", Arrays.copyOf(new Object[]{escapedToken}, 1));
                KotlinSupport.checkNotNullExpressionValue(format, "format(this, *args)");
                WebView webView = activity.container;
                // container is set after construction; if it is still null,
                // throwUninitializedProperty throws, so the following throw is never reached.
                if (webView == null) {
                    KotlinSupport.throwUninitializedProperty("container");
                    throw null;
                }
                webView.evaluateJavascript(format, null);
            }
        } else {
            if (!(event instanceof LoginFailure)) return;
            Logger logger = LogHolder.logger;
            AuthError error = ((LoginFailure) event).error;
            Object[] args = new Object[0];
            logger.getClass();
            Logger.warning(args);
        }
    }
}
