/*
 * Static helpers shared across the app. They include a single Gson instance with a fixed date
 * format, URL tests and id parsing for article links, and intents that open the article, channel
 * or external viewer. Other helpers join values into comma lists, toast network errors, map '*'
 * markup positions, build tinted icons and compare elapsed days.
 */
package eu.ixmevik.delfi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.ChannelActivity;
import eu.ixmevik.delfi.model.Reference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Helper {

    private static final String TAG = "Helper";
    /**
     * Every Gson parse in the app that uses this instance, including the config response, expects
     * dates in this pattern.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static void adjustHeight(final View view, int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;

        // The height is set on the params object at once but applied by a posted Runnable, so
        // setLayoutParams runs later on the view's message queue.
        view.post(new Runnable() {
            @Override public void run() {
                view.setLayoutParams(params);
            }
        });
    }

    public static boolean isArticleUrl(String url) {

        // Needs the host substring plus either the article path or an id query; "x.com/?id=5"
        // fails because the host text is missing.
        return !TextUtils.isEmpty(url) && url.contains("delfi")
                && (url.contains("/article.php") || url.contains("?id="));
    }

    public static void openArticle(Context context, String url, String logo) {

        Intent intent = new Intent(context, ArticleActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("logo", logo);

        context.startActivity(intent);

    }

    public static void openPopup(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // prevents a crash when no activity can handle the URL
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static void openChannel(Context context, Reference reference) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("reference", reference.toString());
        context.startActivity(intent);
    }

    public static Map<String, String> fromJson(String json) {

        return gson.fromJson(json, new TypeToken<Map<String, String>>(){}.getType());

    }

    /**
     * Each id gets a leading comma and the first one is dropped: ids 3 and 7 give ",3,7", then
     * "3,7"; an empty list gives "".
     */
    public static String join(List<Reference> values) {
        String result = "";
        for(Reference value : values)
            result+="," + value.id;
        return result.isEmpty() ? result : result.substring(1);
    }

    /**
     * Works like the list version on each value's string form, so null becomes "null" and no
     * arguments give "".
     */
    public static String join(Object... values) {
        String result = "";
        for(Object value : values)
            result+=("," + value);
        return result.isEmpty() ? result : result.substring(1);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public static void noNetworkConnection(Context context) {
        // When a network is present the failure is reported as a loading error, otherwise as a
        // missing connection.
        showToast(context, isConnected(context) ?
                lv.delfi.R.string.loading_failed : lv.delfi.R.string.no_network_connection);
    }


    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    // Positions of '*' markers as they would be in the text with the markers removed
    public static List<Integer> markupIndexes(String markup) {

        List<Integer> result = new ArrayList<>();

        char[] chars = markup.toCharArray();

        for(int i = 0; i < chars.length; i++) {
            if(chars[i] != '*') continue;

            // result.size() is how many markers were already seen, which shifts the index to the
            // marker-free text: for "a*b*c" the markers at 1 and 3 give 1 and 2.
            result.add(i - result.size());
        }

        return result;
    }

    public static IconicsDrawable createIcon(Context context, GoogleMaterial.Icon icon, int size) {
        return new IconicsDrawable(context).icon(icon)
                .color(ContextCompat.getColor(context, lv.delfi.R.color.inactive)).sizeDp(size);
    }

    public static Long parseIdFromArticleURL(String articleURL) {
        if(articleURL == null || !articleURL.contains("id=")) {
            return null;
        }

        // Splits on '?', '&' and '=', so "article.php?id=42&p=1" yields article.php, id, 42, p, 1,
        // and 42 is returned.
        StringTokenizer tokenizer = new StringTokenizer(articleURL, "?&=");

        String idKey = "id";

        while(tokenizer.hasMoreElements()) {
            String token = (String) tokenizer.nextElement();

            // Only a token exactly equal to "id" counts, so "pid=9" does not match; a non-numeric
            // value is skipped and the scan goes on, and null is returned if no value parses.
            if(token.equals(idKey) && tokenizer.hasMoreElements()) {
                try {
                    //Trying to get id
                    String res = (String) tokenizer.nextElement();

                    return Long.parseLong(res);
                } catch (NumberFormatException e) {}
            }
        }

        return null;
    }

    public static boolean areDaysPassed(long mills, int days) {
        long diff = System.currentTimeMillis() - mills;
        // Integer division drops partial days, and the test is strict: with days 3, an age of 3.9
        // days gives 3 and false, while 4 days gives true; a future time gives a negative value
        // and false.
        long daysDiff = diff / (1000 * 60 * 60 * 24);
        return daysDiff > days;
    }

}
