/*
 * Creates resource loaders and opens or closes raw resources, with the behaviour picked by type.
 * For types 0 and 1 this instance is also the opener the loader calls, so getDataClass,
 * openResource and closeStream must agree: type 0 works with AssetFileDescriptor, every other type
 * with InputStream.
 */
package ads.stream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoaderFactory implements ModelLoaderFactory, ResourceOpener {
    public final int type;
    public final Context context;

    public ResourceLoaderFactory(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final ModelLoader createLoader(LoaderRegistry loaderRegistry) {
        // Types 0 and 1 open resources through this factory. Type 2 reuses the registry's
        // Integer-to-InputStream loader, and any other type builds an AssetLoader.
        switch (type) {
            case 0:
                return new StreamLoader(context, this);
            case 1:
                return new StreamLoader(context, this);
            case 2:
                return new StreamLoader(context, loaderRegistry.build(Integer.class, InputStream.class));
            default:
                return new AssetLoader(context, 1);
        }
    }

    @Override
    public final Class getDataClass() {
        switch (type) {
            case 0:
                return AssetFileDescriptor.class;
            default:
                return InputStream.class;
        }
    }

    @Override
    public final void closeStream(Object obj) throws IOException {
        // Closes whatever openResource returned for the same type; a mismatched object throws
        // ClassCastException.
        switch (type) {
            case 0:
                ((AssetFileDescriptor) obj).close();
                return;
            default:
                ((InputStream) obj).close();
                return;
        }
    }

    @Override
    public final Object openResource(Resources resources, int resourceId, Resources.Theme theme) {
        switch (type) {
            case 0:
                return resources.openRawResourceFd(resourceId);
            default:
                return resources.openRawResource(resourceId);
        }
    }
}
