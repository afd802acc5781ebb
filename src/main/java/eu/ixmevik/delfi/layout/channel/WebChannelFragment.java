/*
 * Shows a channel as a web page: the page HTML is fetched through Loader and loaded into a WebView
 * inside a swipe-to-refresh layout. BaseFragment calls loadChannel once the view exists, on a
 * swipe, and on a resume after a long enough pause, so url must be read in onCreateView first. An
 * optional URLHandler decides which links the WebView should not load itself, and it can be
 * supplied before or after the view exists.
 */
package eu.ixmevik.delfi.layout.channel;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Channel;

import java.io.IOException;
import java.util.Scanner;

import lv.delfi.R;

public class WebChannelFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	BaseActivity activity;
	WebView webView;

	private URLHandler urlHandler;

	String url;

	public static WebChannelFragment create(Channel channel) {
		WebChannelFragment fragment = create(channel.url);
		if (channel.header_buttons != null) {
			fragment.setHasOptionsMenu(true);
			// Stored so that BaseFragment.onCreateOptionsMenu can parse it back into a Reference
			// for the header buttons; only channels with header buttons get a menu.
			fragment.getArguments().putString("reference", channel.reference.toString());
		}
		return fragment;
	}

	public static WebChannelFragment create(String url) {
		WebChannelFragment fragment = new WebChannelFragment();
		Bundle b = new Bundle();
		b.putString("url", url);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View root = inflater.inflate(R.layout.fragment_web_channel, container, false);
		swipeView = (SwipeRefreshLayout) root.findViewById(eu.ixmevik.delfi.R.id.swipeRefreshLayout);
		setUpSwipeView();

		webView = (WebView) swipeView.findViewById(eu.ixmevik.delfi.R.id.web_channel);
		// The activity may hand back a different WebView instance, so the returned one is kept.
		webView = activity.addMobileAPI(webView);

		// A handler set before the view existed is applied here; setURLHandler covers a handler
		// set afterwards.
		if (urlHandler != null) {
			applyUrlHandler();
		}

		// Set here, before onViewCreated calls loadChannel.
		url = getArguments().getString("url");

		return root;
	}

	public void setURLHandler (URLHandler urlHandler) {
		this.urlHandler = urlHandler;

		if (webView != null) {
			applyUrlHandler();
		}
	}

	private void applyUrlHandler() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return urlHandler.shouldHandleUrl(url);
			}
		});
	}

	@Override
	public void scrollUp() {
		webView.scrollTo(0, 0);
	}

	@Override
	public void loadChannel() {
        loadWebView();

		// Stop the refresh indicator after a delay
		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeView.setRefreshing(false);
			}
		}, 1000);
	}

	private void loadWebView() {

        Loader.load(url).enqueue(new Callback() {

            @Override
            public void onSuccess(Response response) throws IOException {
                // The \A delimiter makes the scanner return the whole body as one token; an empty
                // body makes next() throw NoSuchElementException.
                final String cachedContent = new Scanner(response.body().charStream())
                        .useDelimiter("\\A").next();
                // WebView calls are moved onto the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("WebChannelFragment", "loadDataWithBaseURL(" + url + ",....)");
                        // Using the channel url as the base lets relative links and resources in
                        // the page resolve against it.
                        webView.loadDataWithBaseURL(url, cachedContent, "text/html", "utf-8", null);
                    }
                });
            }

            @Override
            public void onFailure() {
                activity.noNetworkConnection();
            }
        });

    }

    /**
     * Returning true from shouldHandleUrl stops the WebView from loading that URL itself.
     */
    public interface URLHandler {
		boolean shouldHandleUrl (String url);
	}
}
