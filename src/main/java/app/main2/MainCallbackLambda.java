/*
 * One lambda class serves two callbacks, chosen by mode. Mode 0 pushes a ProgressState into the
 * activity's progress view. Any other mode handles back presses, which can step back in the popup
 * or main WebView, finish the activity, or reload the default URL. Both paths return the unit
 * value, and the back path reads the activity's WebViewController fields popupWebView, webView and
 * currentUrl.
 */
package app.main2;

import android.net.Uri;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import base.UnitValue;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;
import eu.ixmevik.webcontainer.ui.widgets.FallibleProgressView;
import eu.ixmevik.webcontainer.ui.widgets.webcontroller.WebViewController;

import functionref.LambdaBase;

import functions.UnaryFunction;

import progress.DeferredState;
import progress.ProgressState;
import progress.ProgressStates;

import runtime.KotlinSupport;

public final class MainCallbackLambda extends LambdaBase implements UnaryFunction {
    /**
     * 0 selects progress handling; every other value selects back handling.
     */
    public final int mode;
    public final MainActivity activity;

    public MainCallbackLambda(MainActivity mainActivity, int mode) {
        super(1);
        this.mode = mode;
        activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        UnitValue unit = UnitValue.INSTANCE;
        UnitValue handled = null;
        MainActivity mainActivity = activity;
        switch (mode) {
            case 0:
                ProgressState state = (ProgressState) obj;
                KotlinSupport.checkNotNullParameter(state, "it");
                int percent = state.percent;
                // Progress from 70 to 100 counts as finished.
                if (70 <= percent && percent < 101) {
                    state = ProgressStates.FINISHED;
                }
                FallibleProgressView fallibleProgressView = mainActivity.fallibleProgressView;
                if (fallibleProgressView == null) {
                    KotlinSupport.throwUninitializedProperty("fallibleProgressView");
                    throw null;
                }
                // The state is stored before the updater runs, so the updater sees it; deferred
                // states are applied one second later, others at once.
                fallibleProgressView.state = state;
                if (state instanceof DeferredState) {
                    fallibleProgressView.postDelayed(fallibleProgressView.stateUpdater, 1_000L);
                } else {
                    fallibleProgressView.stateUpdater.run();
                }
                return unit;
            default:
                KotlinSupport.checkNotNullParameter((OnBackPressedCallback) obj, "$this$addCallback");
                Boolean bool;
                WebViewController webController = mainActivity.getWebController();
                // bool encodes the decision: true steps back inside a WebView, false finishes the
                // activity, null means nothing to go back to. An open popup always gives true.
                if (webController.popupWebView != null) {
                    bool = true;
                } else {
                    WebView webView = webController.webView;
                    // If the page URL equals currentUrl as a string, the result is false.
                    // Otherwise the second comparison is also false, so the result is true when
                    // the WebView has history and null when it does not. A null currentUrl
                    // compares as the text "null".
                    bool = KotlinSupport.areEqual(webView.getUrl(), String.valueOf(webController.currentUrl)) ? Boolean.FALSE : (KotlinSupport.areEqual(webView.getUrl(), String.valueOf(webController.currentUrl)) || webView.canGoBack()) ? webView.canGoBack() : null;
                }
                if (bool != null) {
                    if (bool.booleanValue()) {
                        WebViewController popupController = mainActivity.getWebController();
                        WebView popupWebView = popupController.popupWebView;
                        if (popupWebView != null) {
                            // A popup with no history is closed by running self.close() inside it;
                            // otherwise it steps back one page.
                            if (!popupWebView.canGoBack()) {
                                WebView closingPopup = popupController.popupWebView;
                                if (closingPopup != null) {
                                    closingPopup.loadUrl("javascript:self.close();");
                                }
                            } else {
                                WebView popupWithHistory = popupController.popupWebView;
                                if (popupWithHistory != null) {
                                    popupWithHistory.goBack();
                                }
                            }
                        } else {
                            popupController.webView.goBack();
                        }
                    } else {
                        mainActivity.finish();
                    }
                    handled = unit;
                }
                // Nothing to go back to: load the default URL again.
                if (handled == null) {
                    WebViewController reloadController = mainActivity.getWebController();
                    Uri uri = mainActivity.defaultUrl;
                    KotlinSupport.checkNotNullParameter(uri, "url");
                    reloadController.webView.loadUrl(uri.toString());
                    // The manual reload clears reloadOnResume on the controller.
                    reloadController.reloadOnResume = false;
                }
                return unit;
        }
    }
}
