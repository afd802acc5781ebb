/*
 * A serializable feed item whose fields are filled from parsed data. age() formats the time
 * elapsed since publish_date as a number with a unit suffix. setContext replaces the suffixes with
 * localized strings; the suffixes are static, so the change applies to every instance.
 */
package eu.ixmevik.delfi.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lv.delfi.R;

public class Content implements Serializable {
    /**
     * These suffixes are static and mutable: setContext on any Content changes the output of age()
     * for all Content objects.
     */
    private static String MINUTES = "m";
    private static String HOURS = "h";
    private static String DAYS = "d";
    private static String WEEKS = "w";

    public Long id;
    public String type = "header";
    public int style;

    public String title;
    public String title_comment;
    public String picture_caption;
    public String picture_source;
    public String picture;
    public String left_text;
    public String bg_color;
    public String text_color;
    public String timestamp_color;
    public String title_comment_color;
    public String comment_count_color;

    public String body_url;
    public String comments_url;
    public String url;
    public String feed;

    public int facebook_likes = 0;
    public int comments;

    public Date publish_date;
    public ChannelInfo channel;
    public List<Author> authors;
    public List<String> icons;
    public List<Icon_v2> icons_v2;

    //Async values
    public String cachedContent;

    public String age() {
        if (publish_date == null) return "";

        // Whole minutes elapsed, truncated. A future or very recent date gives less than 1 and is
        // clamped to 1.
        long diff = (System.currentTimeMillis() - publish_date.getTime()) / 1000 / 60;

        if (diff < 1) diff = 1;

        // Adding 30 before dividing rounds to the nearest hour. Examples: 30 min gives 30m, 60
        // gives 1h, 100 gives 130/60=2h, 1439 gives 1469/60=24h, 1440 gives 1d, and 10080 gives
        // 1w.
        if (diff < 45)
            return diff + MINUTES;
        else if (diff < 90)
            return "1" + HOURS;
        else if (diff < 60 * 24)
            return ((diff + 30) / 60) + HOURS;
        else if (diff < 60 * 24 * 7)
            return ((diff / 60) / 24) + DAYS;
        else return (((diff / 60) / 24) / 7) + WEEKS;
    }

    public Content setContext(Context context) {
        Resources resources = context.getResources();
        MINUTES = resources.getString(R.string.age_minutes);
        HOURS = resources.getString(R.string.age_hours);
        DAYS = resources.getString(R.string.age_days);
        WEEKS = resources.getString(R.string.age_weeks);

        return this;
    }

    public boolean hasCachedContent() {
        return cachedContent != null && !cachedContent.isEmpty();
    }
}
