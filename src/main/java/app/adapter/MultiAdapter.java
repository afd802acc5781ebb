/*
 * Adapts one object to many callback, factory and stream-reader interfaces. The int type picks a
 * branch inside the switch-based methods, and the untyped target is the object each method casts
 * to the type it needs and then delegates to. The helpers cover base64 image data URLs, asset
 * loaders and fetchers, big-endian reads and skips on an InputStream target, view edge
 * measurements, sign-in results, connection callbacks under a lock, and forwarding of success and
 * failure signals. An instance must be built with the type and target pair that matches the
 * methods it will receive, because a mismatch fails with ClassCastException at the first cast.
 */
package app.adapter;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.m3_2;
import androidx.recyclerview.widget.k1_2;
import androidx.recyclerview.widget.m0_2;
import androidx.recyclerview.widget.n0_2;

import binder.BinderCall;
import cache.KeyCache;
import com.facebook.login.u_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zzaz;
import com.google.android.gms.ads.internal.util.zzby;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.auth.zzl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.a_2;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.api.internal.zabz;
import com.google.android.gms.common.internal.zaj;
import com.google.android.gms.internal.ads.ab_2;
import com.google.android.gms.internal.ads.ad_2;
import com.google.android.gms.internal.ads.dd_2;
import com.google.android.gms.internal.ads.zzalg;
import com.google.android.gms.internal.ads.zzall;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbpt;
import com.google.android.gms.internal.ads.zzbqu;
import com.google.android.gms.internal.ads.zzbtx;
import com.google.android.gms.internal.ads.zzbwk;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzcag;
import com.google.android.gms.internal.ads.zzcew;
import com.google.android.gms.internal.ads.zzcnj;
import com.google.android.gms.internal.ads.zzcoy;
import com.google.android.gms.internal.ads.zzcra;
import com.google.android.gms.internal.ads.zzcsh;
import com.google.android.gms.internal.ads.zzdmj;
import com.google.android.gms.internal.ads.zzdne;
import com.google.android.gms.internal.ads.zzdvu;
import com.google.android.gms.internal.ads.zzedh;
import com.google.android.gms.internal.ads.zzeic;
import com.google.android.gms.internal.ads.zzejh;
import com.google.android.gms.internal.ads.zzejl;
import com.google.android.gms.internal.ads.zzevp;
import com.google.android.gms.internal.ads.zzewo;
import com.google.android.gms.internal.ads.zzeyu;
import com.google.android.gms.internal.ads.zzezj;
import com.google.android.gms.internal.ads.zzfam;
import com.google.android.gms.internal.ads.zzfbn;
import com.google.android.gms.internal.ads.zzfby;
import com.google.android.gms.internal.ads.zzfbz;
import com.google.android.gms.internal.ads.zzfcy;
import com.google.android.gms.internal.ads.zzfik;
import com.google.android.gms.internal.ads.zzfjn;
import com.google.android.gms.internal.ads.zzfmj;
import com.google.android.gms.internal.ads.zzfmk;
import com.google.android.gms.internal.ads.zzfmu;
import com.google.android.gms.internal.ads.zzfmv;
import com.google.android.gms.internal.ads.zzfmw;
import com.google.android.gms.internal.ads.zzfmx;
import com.google.android.gms.internal.ads.zzfmz;
import com.google.android.gms.internal.ads.zzfnq;
import com.google.android.gms.internal.ads.zzfve;
import com.google.android.gms.internal.ads.zzfvs;
import com.google.android.gms.tasks.TaskCompletionSource;

import component.Component;
import executor.TaskExecutor;
import function.Callback;
import header.ByteReader;
import header.EndOfStreamException;
import io.piano.android.id.facebook.FacebookSignInActivity;
import loader.AssetFetcherFactory;
import loader.AssetLoader;
import loader.ByteConverter;
import loader.Loader;
import loader.LoaderFactory;
import loader.MultiLoaderFactory;
import login.FacebookLoginHandler;
import pool.ObjectFactory;
import reuse.ObjectPool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public final class MultiAdapter implements ObjectFactory, LoaderFactory, AssetFetcherFactory, ByteConverter, ByteReader, zzalg, zzfve, BinderCall, zaj, zabz, zzfjn, SignalCallbacks, zzbqu, zzejl, zzfby, zzfmk, k1_2, Component {
    /**
     * Set once by a constructor; only the switch-based methods read it, and values no case names
     * fall to the default branch.
     */
    public final int type;
    /**
     * Holds no fixed type: each method casts it, so one instance serves only the methods whose
     * cast matches what was stored.
     */
    public Object target;


    /**
     * Sends the code from adError.zza() to the target through zzg. A RemoteException is logged and
     * swallowed, so callers never see it.
     */
    @Override
    public void onFailure(AdError adError) {
        try {
            ((zzbpt) this.target).zzg(adError.zza());
        } catch (RemoteException e) {
            zzbzo.zzh("", e);
        }
    }



    /**
     * Stores both values as given; the constructor below differs only in argument order.
     */
    public MultiAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public MultiAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fixes type 13 for the connection callbacks zaa, zab and zac, which all cast the target to
     * a_2.
     */
    public MultiAdapter(a_2 zzr){
        type = 13;
        target = zzr;
    }

    /**
     * Passes this adapter into the new KeyCache before this constructor returns, and fixes type 5.
     */
    public MultiAdapter() {
        type = 5;
        target = new KeyCache(this);
    }


    /**
     * Converts a base64 data url into an image InputStream.
     */
    public static ByteArrayInputStream toBase64Stream(String str) {
        // The prefix test is case-sensitive, so "DATA:image/png;base64,..." is rejected.
        String start = "data:image";
        if (!str.startsWith(start)) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }

        // Find the comma that separates the 'header' from the payload.
        int commaLocation = str.indexOf(',');
        // Uses the first comma, so any later commas stay in the payload handed to the decoder.
        if (commaLocation == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }

        // Extract the actual data from the rest of the url.
        String dataString = str.substring(commaLocation + 1);

        // The header must end exactly with ";base64". For example, "data:image/png;base64" passes,
        // while "data:image/svg+xml" is rejected.
        String base64 = ";base64";

        // Only base64 encoded payloads are accepted.
        String mimeType = str.substring(0, commaLocation);
        if (!mimeType.endsWith(base64)) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }


        // The whole payload is decoded into memory at once. Malformed base64 makes Base64.decode
        // throw IllegalArgumentException, like the checks above.
        byte[] bytes = Base64.decode(dataString, Base64.DEFAULT);
        ByteArrayInputStream bStream = new ByteArrayInputStream(bytes);

        return bStream;
    }

    /**
     * Needs an AssetManager target and hands this adapter to the loader as its second argument;
     * the adapter also implements AssetFetcherFactory.
     */
    @Override
    public Loader build(MultiLoaderFactory multiFactory) {
        return new AssetLoader((AssetManager) this.target, this);
    }

    @Override
    public Class getDataClass() {
        // Type 3 reports ByteBuffer, which matches what convert produces; every other type reports
        // InputStream.
        switch (type){
            case 3: {
                return ByteBuffer.class;
            }
            default: {
                return InputStream.class;
            }
        }
    }

    /**
     * Big-endian: Java evaluates the left operand first, so the first byte becomes the high half.
     * Bytes 0x12 then 0x34 give 0x1234 (4660). If the second read hits end of stream, the first
     * byte is already consumed.
     */
    @Override
    public int readUInt16() throws IOException {
        return (readUInt8() << 8) & 0xFF00 | (readUInt8() & 0xFF);
    }

    @Override
    public short readUInt8()  throws IOException {
        // InputStream.read returns 0 to 255 or -1, so any non-negative value fits the short
        // unchanged.
        int b = ((InputStream) this.target).read();
        if (b == -1) {
            throw new EndOfStreamException();
        } else {
            return (short) b;
        }
    }

    /**
     * Builds a new Job on every call from seven fields of the m3_2 target, cast to executors,
     * listeners and a pool.
     */
    @Override
    public Object create() {
        m3_2 m32 = (m3_2) this.target;
        return new Job((TaskExecutor) m32.a, (TaskExecutor) m32.b, (TaskExecutor) m32.c, (TaskExecutor) m32.d,
                (JobListener) m32.e, (ResourceListener) m32.f, (ObjectPool) m32.g_3);
    }

    @Override
    public int read(int i, byte[] bArr) throws IOException {
        // Keeps reading until i bytes are in or the stream ends. With i=10 and only 4 bytes left,
        // the second read returns -1 and the method returns 4.
        int read = 0;
        int r = 0;
        while (read < i && (r = ((InputStream) this.target).read(bArr, read, i - read)) != -1) {
            read += r;
        }

        // Throws only when nothing was read and the stream ended. With i=0 the loop never runs, r
        // stays 0, and 0 is returned without throwing.
        if (read == 0 && r == -1) {
            throw new EndOfStreamException();
        }

        return read;
    }

    @Override
    public com.bumptech.glide.load.data.j_2 createFetcher(AssetManager assetManager, String path) {
        // Creates a fresh fetcher per call, always with 0 as the third argument.
        return new com.bumptech.glide.load.data.j_2(assetManager, path, 0);
    }

    @Override
    public Object convert(byte[] input) {
        // ByteBuffer.wrap shares the array, so later writes to input show through the buffer.
        return ByteBuffer.wrap(input);
    }

    /**
     * Type 0 measures the horizontal end and any other type the vertical one. With right=100,
     * b.right=8 and rightMargin=4, type 0 returns 112.
     */
    public int getEndWithMargin(View view){
        switch (type){
            case 0: {
                n0_2 lp = (n0_2) view.getLayoutParams();
                return view.getRight() + ((n0_2) view.getLayoutParams()).b.right + lp.rightMargin;
            }
            default: {
                n0_2 lp = (n0_2) view.getLayoutParams();
                return view.getBottom() + ((n0_2) view.getLayoutParams()).b.bottom + lp.bottomMargin;
            }
        }
    }
    @Override
    public boolean isConnected() {
        // Delegates to the zabe target.
        return ((zabe) this.target).isConnected();
    }
    /**
     * Uses the same type-0 versus other split as the margin helpers, but reads the m0_2 target
     * instead of a view: n and D() for type 0, o and B() otherwise.
     */
    public int getSpaceDifference(){
        switch (type){
            case 0: {
                m0_2 mge = (m0_2) this.target;
                return mge.n - mge.D();
            }
            default: {
                m0_2 mge = (m0_2) this.target;
                return mge.o - mge.B();
            }
        }
    }

    /**
     * Mirrors getEndWithMargin by subtracting both insets. With left=50, b.left=8 and
     * leftMargin=4, type 0 returns 38.
     */
    public int getStartWithMargin(View view){
        switch (type){
            case 0: {
                n0_2 lp = (n0_2) view.getLayoutParams();
                return  view.getLeft() - ((n0_2) view.getLayoutParams()).b.left - lp.leftMargin;
            }
            default: {
                n0_2 lp = (n0_2) view.getLayoutParams();
                return view.getTop() - ((n0_2) view.getLayoutParams()).b.top - lp.topMargin;
            }
        }
    }

    /**
     * Type 0 serves FacebookLoginHandler callbacks, and every other type serves the sign-in
     * activity. Both paths hand on facebookLoginResult.a.x as the token.
     */
    public void handleLoginResult(com.facebook.login.v facebookLoginResult){
        switch (type){
            case 0: {
                FacebookLoginHandler callback = (FacebookLoginHandler) this.target;
                Callback th = callback.tokenCallback;
                // A missing token callback is skipped silently, and the error callback is never
                // invoked on this path.
                if (th != null) {
                    th.invoke(facebookLoginResult.a.x);
                }
                // Clearing both callbacks after use makes them one-shot, so a repeated result
                // reaches no callback.
                callback.tokenCallback = null;
                callback.errorCallback = null;
                break;
            }
            default: {
                // The token is returned only when c contains "email". The activity then gets -1,
                // the platform's RESULT_OK, plus the provider extras; otherwise it gets 0,
                // RESULT_CANCELED, with no data.
                if (facebookLoginResult.c.contains("email")) {
                    ((FacebookSignInActivity) this.target).setResult(
                            -1,
                            new Intent()
                                    .putExtra("io.piano.android.id.OAUTH_PROVIDER_NAME", "facebook")
                                    .putExtra(
                                            "io.piano.android.id.OAUTH_PROVIDER_TOKEN",
                                            facebookLoginResult.a.x));
                } else {
                    ((FacebookSignInActivity) this.target).setResult(0);
                }
                // Runs in both branches before finish, whatever result was set.
                u_2.e.O();
                u_2.f(((FacebookSignInActivity) this.target).U);
                ((FacebookSignInActivity) this.target).finish();
                break;
            }
        }

    }

    /**
     * Forwards the message to the zzbpt target; a RemoteException is only logged.
     */
    @Override
    public void onFailure(String s) {
        try {
            ((zzbpt) this.target).zzf(s);
        } catch (RemoteException e) {
            zzbzo.zzh("", e);
        }
    }

    /**
     * Forwards the value through zze, with the same logging-only handling of RemoteException.
     */
    @Override
    public void onSuccess(String s) {
        try {
            ((zzbpt) this.target).zze(s);
        } catch (RemoteException e) {
            zzbzo.zzh("", e);
        }
    }

    @Override
    public long skip(long j) throws IOException {
        // A negative request returns 0 without touching the stream; j=0 also returns 0, because
        // the loop never runs.
        if (j < 0) {
            return 0;
        }
        long toSkip = j;
        // For example, j=10: skip returns 3 and toSkip becomes 7; then skip returns 0, a single
        // read succeeds and toSkip becomes 6; and so on until end of stream or 0.
        while (toSkip > 0) {
            long skipped = ((InputStream) this.target).skip(toSkip);
            if (skipped > 0) {
                toSkip -= skipped;
            } else {
                // Skip has no specific contract as to what happens if you reach the end of
                // the stream. To differentiate between temporarily not having more data and
                // having finished the stream, we read a single byte when we fail to skip any
                // amount of data.
                if (((InputStream) this.target).read() == -1) {
                    // End of stream.
                    break;
                }
                toSkip--;
            }
        }
        // Reports the bytes actually passed over, so a stream that ends after 5 of 10 gives 5.
        return j - toSkip;
    }

    /**
     * Records the failed result and calls a_2.d while holding the target's lock F; the finally
     * block releases F even if a_2.d throws.
     */
    @Override
    public void zaa(ConnectionResult connectionResult) {
        ((a_2) this.target).F.lock();
        try {
            ((a_2)this.target).D = connectionResult;
            a_2.d(((a_2)this.target));
        } finally {
            ((a_2)this.target).F.unlock();
        }

    }

    /**
     * Records RESULT_SUCCESS instead of any passed value and ignores the bundle, then calls a_2.d
     * under the same lock.
     */
    @Override
    public void zab(Bundle bundle) {
        ((a_2) this.target).F.lock();
        try {
            ((a_2)this.target).D = ConnectionResult.RESULT_SUCCESS;
            a_2.d(((a_2)this.target));
        } finally {
            ((a_2)this.target).F.unlock();;
        }

    }

    @Override
    public void zac(final int i, final boolean z) {
        ((a_2) this.target).F.lock();
        try {
            // Flag E alternates between calls. When E is set, it is cleared, the call goes on to
            // b.zac and D and C are reset to null. When E is not set, it is set and
            // w.onConnectionSuspended(i) is notified.
            if (((a_2)this.target).E) {
                ((a_2)this.target).E = false;
                ((a_2)this.target).b.zac(i, z);
                ((a_2)this.target).D = null;
                ((a_2)this.target).C = null;
            } else {
                ((a_2)this.target).E = true;
                ((a_2)this.target).w.onConnectionSuspended(i);
            } } finally {
            ((a_2) this.target).F.unlock();
        }
    }

    /**
     * Passes fields b and a of the ab_2 argument, plus null, to the target's zzb, and returns its
     * result unchanged.
     */
    @Override
    public zzfvs zza(zzfbz zzfbz2) {
        return ((zzevp)(zzewo)this.target).zzb(((ab_2)zzfbz2).b, ((ab_2) zzfbz2).a, null);
    }

    /**
     * Success callback: the type chooses how the target reacts to the value passed in zza, which
     * each case casts to a different type.
     */
    @Override
    public void zzb(final Object zza) {
        switch (type){
            case 10: {
                zzbzo.zze("Initialized webview successfully for SDKCore.");
                break;
            }
            case 15: {
                // Type 15 treats the value as a String and runs a new zzby built from the target's
                // context and zzn().zza.
                new zzby(((zzcew)this.target).getContext(), ((zzcew)this.target).zzn().zza,(String) zza).zzb();
                break;
            }
            case 17: {
                // Type 17 removes the target from the shared static zzbwk.l, and the matching
                // failure path does the same, so the entry goes away either way.
                zzbwk.l.remove(this.target);
                break;
            }
            case 18: {
                zzcnj zzcnj = (zzcnj) this.target;
                // The last argument is 2 when zzt.zzo().zzx(zzcnj.a) is true and 1 otherwise;
                // "true ==" adds nothing to the test.
                zzcnj.A.zzc(zzcnj.z.zzd(zzcnj.x,zzcnj.y,false,"",(String)zza,zzcnj.y.zzc), true == zzt.zzo().zzx(zzcnj.a)? 2 :  1);
                break;
            }
            case 19: {
                ((zzcsh) this.target).f.zzh(true);
                break;
            }
            case 21: {
                ((zzdvu) this.target).c.zzb((zzezj) zza);
                break;
            }
            case 22: {
                try {
                    ((zzbtx)this.target).zzf((ParcelFileDescriptor) zza);
                } catch (RemoteException e) {
                    zze.zzb("Service can't call client", e);
                }
                break;
            }
            case 23: {
                // Catches any Exception and logs it. String.valueOf turns a null message into
                // "null" instead of failing.
                try {
                    ((zzfcy)this.target).zza((SQLiteDatabase) zza);
                } catch (Exception e) {
                    zzbzo.zzg("Error executing function on offline signal database: "
                            .concat(String.valueOf(e.getMessage())));
                }
                break;
            }
            case 24: {
                ((zzcoy)zza).zzj();
                break;
            }
            case 25: {
                // Type 25 locks the target, releases any previous A through zzb, stores the new
                // value and calls zzj. zza() clears A under the same monitor.
                synchronized ((zzeic) this.target) {
                    zzcra zzcra2 = ((zzeic) this.target).A;
                    if (zzcra2 != null) {
                        zzcra2.zzb();
                    }
                    ((zzeic)this.target).A = (zzcoy) zza;
                    ((zzeic) this.target).A.zzj();
                }
                break;
            }
            case 26: {
                synchronized ((zzejh) this.target) {

                    // Type 26 copies zzl() into the target's c before calling zzj, both while
                    // holding the target's monitor.
                    zzcra zzcra2 = (zzcra) zza;
                    ((zzejh) this.target).c = zzcra2.zzl();
                    zzcra2.zzj();
                }
                break;
            }
            default: {
                // Covers every type not listed above. w is replaced, and c is copied into
                // zzd().zza only when the zzbbf.zzde flag is on.
                synchronized ((zzeyu) this.target) {
                    ((zzeyu) this.target).w = (zzdmj) zza;
                    if (((Boolean) zzba.zzc().zzb(zzbbf.zzde)).booleanValue()) {
                        ((zzdmj)zza).zzd().zza = ((zzeyu) this.target).c;
                    }
                    ((zzeyu) this.target).w.zzj();
                }
                break;
            }
        }
    }

    /**
     * Delegates to m.zza() on the zzdne target.
     */
    @Override
    public void zzc() {
        ((zzdne) this.target).m.zza();
    }

    @Override
    public void zzd(zzfmu zzfmu, zzfmx zzfmx) {
        // If a is null, the method only logs and returns, so zzfmx is never called back on this
        // path.
        zzfnq zzfnq = ((dd_2) this.target).a;
        if (zzfnq == null) {
            dd_2.c.zza("error: %s", "Play Store not found.");
            return;
        }
        // A missing appId is reported back to zzfmx through a result built with the number 8160,
        // without starting a session.
        if (zzfmu.zzg() == null) {
            dd_2.c.zza("Failed to convert OverlayDisplayShowRequest when to create a new session: appId cannot be null.");
            zzfmv builder = zzfmw.zzc();
            builder.zzb(8160);
            zzfmx.zza(builder.zzc());
            return;
        }
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        // The same TaskCompletionSource goes to ad_2 twice and is also passed to zzs; the final 0
        // marks this path, and zzb(zzfmj) passes 1.
        zzfnq.zzs(new ad_2((dd_2) this.target, taskCompletionSource, zzfmu, zzfmx, taskCompletionSource, 0), taskCompletionSource);
    
    }

    /**
     * Sends the target request over the binder, then passes the response to zzl.d before returning
     * its events. RemoteException and IOException propagate to the caller.
     */
    @Override
    public Object zza(IBinder binder) throws RemoteException, IOException {
        AccountChangeEventsResponse response = com.google.android.gms.internal.auth.zze.zzb(binder)
                .zzh((AccountChangeEventsRequest) this.target);
        zzl.d(response);
        return response.getEvents();
    }

    /**
     * Goes to the same a method as zza(zzfmz, zzfmx), but with 1 instead of 2.
     */
    @Override
    public void zzc(zzfmz zzfmz, zzfmx zzfmx) {
        ((dd_2) this.target).a(zzfmz, zzfmx, 1);
    }

    /**
     * Type 8 leaves the target null; any other value stores an empty ArrayDeque, whose capacity 0
     * only sizes the initial array.
     */
    public MultiAdapter(int i) {
        this.type = i;
        switch (i) {
            case 8: {
                this.target = null;
                break;
            }
            default: {
                this.target = new ArrayDeque(0);
                break;
            }
        }
    }



    /**
     * Failure or cleanup counterpart to zzb(Object): type 25 clears A, type 26 only takes and
     * releases the monitor, and all other types clear w.
     */
    @Override
    public void zza() {
        switch (type){
            case 25: {
                synchronized (this.target) {
                    ((zzeic)this.target).A = null;
                }
                break;
            }
            case 26: {
                synchronized ((zzejh) this.target) {
                }
                break;
            }
            default: {
                synchronized ((zzeyu) this.target) {
                    ((zzeyu) this.target).w = null;
                }
                break;
            }
        }
    }

    /**
     * Ignores all four arguments and calls c.zzc(); zzb() calls c.zza() instead.
     */
    @Override
    public void zza(int i, int i2, int i3, int i4) {
        ((zzdne) this.target).c.zzc();
    }

    /**
     * Passes elapsed time, so j must be a wall-clock millisecond timestamp. With now=5000 and
     * j=4200, zzd receives 800.
     */
    @Override
    public void zza(int i, long j) {
        ((zzfik) this.target).zzd(i, System.currentTimeMillis() - j);
    }

    /**
     * Forwards the argument unchanged to the zzcag target.
     */
    @Override
    public void zza(zzall zzall) {
        ((zzcag)this.target).zze(zzall);
    }

    /**
     * Same call as zzc(zzfmz, zzfmx), but with 2 as the last argument.
     */
    @Override
    public void zza(zzfmz zzfmz, zzfmx zzfmx) {
        ((dd_2) this.target).a(zzfmz, zzfmx, 2);
    }

    @Override
    public void zza(Throwable th) {
        switch (type){
            case 10: {
                // Type 10 records the throwable, reports "sgf" with the message as "sgf_reason",
                // and logs it.
                zzt.zzo().zzu(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection");
                zzf.zzc(((zzaa)this.target).F, ((zzaa)this.target).x, "sgf", new Pair<>("sgf_reason", th.getMessage()));
                zzbzo.zzh("Failed to initialize webview for loading SDKCore. ", th);
                break;
            }
            // Types 15, 18 and 21 ignore failures entirely.
            case 15: {
                break;
            }
            case 17: {
                zzbwk.l.remove((zzfvs) this.target);
                break;
            }
            case 18: {
                break;
            }
            case 19: {
                ((zzcsh) this.target).f.zzh(false);
                break;
            }
            case 21: {
                break;
            }
            case 22: {
                // Sends the converted throwable to the client, and a RemoteException from that
                // call is only logged.
                try {
                    ((zzbtx)this.target).zze(zzaz.zzb(th));
                } catch (RemoteException e) {
                    zze.zzb("Service can't call client", e);
                }
                break;
            }
            case 23: {
                zzbzo.zzg("Failed to get offline signal database: ".concat(String.valueOf(th.getMessage())));
                break;
            }
            default: {
                // Every unlisted type converts the throwable into an error object, hands it to d,
                // and reports it with its zza value.
                com.google.android.gms.ads.internal.client.zze zza = ((zzedh)this.target).a.zzd().zza(th);
                ((zzedh)this.target).d.zza(zza);
                zzfam.zzb(zza.zza, th, "DelayedBannerAd.onFailure");
                break;
            }
        }
    }

    /**
     * Delegates to c.zza() on the zzdne target.
     */
    @Override
    public void zzb() {
        ((zzdne) this.target).c.zza();
    }

    /**
     * Like zza(int, long), it passes now minus j, and also forwards str.
     */
    @Override
    public void zzb(int i, long j, String str) {
        ((zzfik) this.target).zze(i, System.currentTimeMillis() - j, str);
    }

    /**
     * Writes the target's zza() into the argument's zza field; the cast on the argument changes
     * nothing.
     */
    @Override
    public void zzb(zzfbn zzfbn2) {
        ((zzfbn)zzfbn2).zza = ((zzevp)(zzewo)this.target).zza();
    }

    /**
     * Same flow as zzd, but with no appId check and 1 as the final ad_2 argument.
     */
    @Override
    public void zzb(zzfmj zzfmj, zzfmx zzfmx) {
        zzfnq zzfnq = ((dd_2) this.target).a;
        if (zzfnq == null) {
            dd_2.c.zza("error: %s", "Play Store not found.");
            return;
        }
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        zzfnq.zzs(new ad_2((dd_2) this.target, taskCompletionSource, zzfmj, zzfmx, taskCompletionSource, 1), taskCompletionSource);
    
    }
}
