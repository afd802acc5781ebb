/*
 * Builds load data for Uri models whose scheme is file, content or android.resource. Each load is
 * keyed by the Uri and fetched through the injected factory.
 */
package ads.stream;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import encoding.Options;
import key.UriLoadPath;

public final class LocalUriLoader implements ModelLoader {
    /**
     * Fixed at class load and unmodifiable, so handles() always sees these three schemes.
     */
    public static final Set localSchemes = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[]{"file", "content", "android.resource"})));
    public final UriFetcherFactory uriFactory;

    public LocalUriLoader(UriFetcherFactory uriFetcherFactory) {
        this.uriFactory = uriFetcherFactory;
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, Options options) {
        // Width, height and options are ignored; the key and fetcher depend only on the Uri.
        return new LoadData(new UriLoadPath((Uri) model), this.uriFactory.buildFetcher((Uri) model));
    }

    @Override
    public final boolean handles(Object model) {
        // A Uri with no scheme gives null, which is not in the set, so it is declined.
        return localSchemes.contains(((Uri) model).getScheme());
    }
}
