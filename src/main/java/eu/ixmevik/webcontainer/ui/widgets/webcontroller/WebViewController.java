/*
 * Ties a WebView, its view model and the app settings to an activity's lifecycle. The constructor
 * registers a file-chooser result launcher, takes the activity's root view as containerView,
 * launches an InitBlock coroutine in the given lifecycle scope and only then sets liveData to
 * ViewState.INITIAL. Each pause flushes cookies and records the time, which the next resume's
 * staleness check reads.
 */
package eu.ixmevik.webcontainer.ui.widgets.webcontroller;

import checks.Checks;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.e0_2;

import callbacks.Callback;

import result.ResultLauncher;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

import contract.ResultContract;

import state.ViewState;

import java.util.ArrayList;

import web.InitBlock;
import web.WebViewModel;

import runtime.Coroutines;

import settings.Settings;

// The page is reloaded on resume if it stayed in the background longer than the configured stale timeout.
@SuppressLint("SetJavaScriptEnabled")
public final class WebViewController implements LifecycleObserver {
	public final ViewGroup containerView;
	public final e0_2 liveData = new e0_2();

	public final WebView webView;
	public final WebViewModel viewModel;
	public final Settings settings;

	public final ArrayList pendingItems = new ArrayList<>();
	public final ArrayList loadedItems = new ArrayList<>();
	public final ResultLauncher fileChooserLauncher;
	public WebView popupWebView;
	public ValueCallback filePathCallback;
	public WebChromeClient.CustomViewCallback customViewCallback;
	public View customView;

	/**
	 * Address reloaded by the staleness check; while null, a stale resume loads nothing.
	 */
	public Uri currentUrl;
	/**
	 * Epoch millis of the latest pause; null until the first pause, so the first resume never
	 * reloads.
	 */
	public Long standbyTime;
	/**
	 * Clearing this skips the staleness check for the next resume only, because every resume sets
	 * it back to true.
	 */
	public boolean reloadOnResume = true;

	public WebViewController(WebView webView, WebViewModel viewModel, Settings settings, LifecycleCoroutineScopeImpl componentLifecycleScope, MainActivity activity) {
		this.webView = webView;
		this.viewModel = viewModel;
		this.settings = settings;

		fileChooserLauncher = activity.registerForActivityResult(new ResultContract(3), new Callback(this, 12));

		ViewGroup rootView = activity.rootView;
		if (rootView == null) {
			// A missing root view makes the constructor throw before the init coroutine is
			// launched.
			Checks.throwUninitialized("root");
			throw null;
		}
		containerView = rootView;

		Coroutines.launch(componentLifecycleScope, null, new InitBlock(webView, this, activity, null), 3);

		liveData.i(ViewState.INITIAL);
	}


	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void flushCookies() {
		CookieManager.getInstance().flush();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void invalidateIfStale() {
		// staleTimeout is added to epoch millis, so it counts milliseconds: with standbyTime
		// 1,000,000 and a timeout of 60,000, a resume at 1,060,001 reloads and one at 1,060,000
		// does not.
		if (reloadOnResume && standbyTime != null && (standbyTime + ((Number) settings.staleTimeout.getValue(settings, Settings.delegatedProperties[4])).intValue() < System.currentTimeMillis())) {
			var currentUri = currentUrl;
			if (currentUri != null)
				webView.loadUrl(currentUri.toString());
		}
		reloadOnResume = true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void markStandbyTime() {
		standbyTime = System.currentTimeMillis();
	}
}
