/*
 * Builds a data fetcher that opens a given Uri.
 */
package ads.stream;

import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;

public interface UriFetcherFactory {
    DataFetcher buildFetcher(Uri uri);
}
