/*
 * A single class that plays one of many roles, chosen by the int type passed at construction,
 * while target holds the object that role acts on. Every method casts target to the class its role
 * expects, so a type paired with a target of the wrong class fails with ClassCastException on
 * first use. The roles include loader factory, stream-to-file encoder, per-key session state
 * cache, mediation ad callbacks that forward to a remote listener, connection callbacks that
 * update shared client state under its lock, and success/failure callbacks whose branch is picked
 * by type. Most methods ignore type and serve one role only.
 */
package ads.stream;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.overlay.zzu;
import com.google.android.gms.ads.internal.overlay.zzw;
import com.google.android.gms.ads.internal.util.zzaz;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzf;
import com.google.android.gms.ads.internal.zzi;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.a_2;
import com.google.android.gms.common.api.internal.zabz;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.internal.ads.pd_2;
import com.google.android.gms.internal.ads.rd;
import com.google.android.gms.internal.ads.zzalx;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbkd;
import com.google.android.gms.internal.ads.zzbnz;
import com.google.android.gms.internal.ads.zzbtu;
import com.google.android.gms.internal.ads.zzbub;
import com.google.android.gms.internal.ads.zzbwb;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzcab;
import com.google.android.gms.internal.ads.zzcan;
import com.google.android.gms.internal.ads.zzcos;
import com.google.android.gms.internal.ads.zzcot;
import com.google.android.gms.internal.ads.zzcsh;
import com.google.android.gms.internal.ads.zzcua;
import com.google.android.gms.internal.ads.zzddk;
import com.google.android.gms.internal.ads.zzddl;
import com.google.android.gms.internal.ads.zzdmj;
import com.google.android.gms.internal.ads.zzduy;
import com.google.android.gms.internal.ads.zzdxf;
import com.google.android.gms.internal.ads.zzeje;
import com.google.android.gms.internal.ads.zzejl;
import com.google.android.gms.internal.ads.zzevd;
import com.google.android.gms.internal.ads.zzeyo;
import com.google.android.gms.internal.ads.zzezj;
import com.google.android.gms.internal.ads.zzfcy;
import com.google.android.gms.internal.ads.zzfex;
import com.google.android.gms.internal.ads.zzfif;
import com.google.android.gms.internal.ads.zzfjn;
import com.google.android.gms.internal.ads.zzfkf;
import com.google.android.gms.internal.ads.zzfmw;
import com.google.android.gms.internal.ads.zzfmx;
import com.google.android.gms.internal.ads.zzfpd;
import com.google.android.gms.internal.ads.zzfve;

import app.adapter.MultiAdapter;
import pool.BytePool;
import session.SessionKey;
import session.SessionState;
import app.AppContextHolder;
import config.ConfigHolder;
import util.ContextUtils;
import check.Assertions;
import lifecycle.LifecycleCallback;
import encoding.FileEncoder;
import encoding.Options;
import com.bumptech.glide.load.data.DataFetcher;
import resource.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;

public final class DelegatingAdapter implements ModelLoaderFactory, FileEncoder, UriFetcherFactory, zzfmx,
    zzfjn, zabz, OnDelegateCreatedListener, zzalx, zzfkf,
    InitializationCompleteCallback, MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback, MediationNativeAdCallback,
    MediationAppOpenAdCallback, zzfve, zzf, zzejl, rd {
    /** Selects which role this instance plays; {@link #target} holds the matching delegate. */
    public final int type;
    /**
     * Not final, so the delegate can be swapped after construction; type cannot.
     */
    public Object target;

    /**
     * The caller must supply a target whose class matches what the methods for this type cast it
     * to.
     */
    public DelegatingAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final ModelLoader createLoader(LoaderRegistry loaderRegistry) {
        // Type 0 wraps a MultiAdapter target, type 2 passes this instance as the Uri fetcher
        // factory, and every other type builds a ResourceLoader from a MultiAdapter target.
        switch (type) {
            case 0:
                return new AdapterLoader((MultiAdapter) target, 1);
            case 2:
                return new LocalUriLoader(this);
            default:
                return new ResourceLoader((MultiAdapter) target);
        }
    }

    @Override
    public final DataFetcher buildFetcher(Uri uri) {
        // Reached through the type 2 loader, so target must then be a ContentResolver that opens
        // the Uri.
        return new com.bumptech.glide.load.data.a_2((ContentResolver) target, uri, 1);
    }

    /**
     * Returns the cached state for the key, or builds one from the application context's config
     * and identifier. It returns null and caches nothing when there is no config. A found or new
     * state is stored again under the key, so later calls return the same object.
     */
    public final synchronized SessionState stateFor(SessionKey sessionKey) {
        SessionState sessionState = (SessionState) ((HashMap) target).get(sessionKey);
        if (sessionState == null) {
            Context context = AppContextHolder.getContext();
            ConfigHolder config = ContextUtils.getConfig(context);
            if (config != null) {
                sessionState = new SessionState(config, ContextUtils.getIdentifier(context));
            }
        }
        if (sessionState == null) {
            return null;
        }
        ((HashMap) target).put(sessionKey, sessionState);
        return sessionState;
    }

    /**
     * HashMap.keySet is a live view of the map, so the lock covers only getting the view, not
     * iterating it.
     */
    public final synchronized Set stateKeys() {
        Set keys;
        keys = ((HashMap) target).keySet();
        Assertions.checkNotNull(keys, "stateMap.keys");
        return keys;
    }

    @Override
    public final pd_2 g(zzfpd source, CharSequence charSequence) {
        return new pd_2(this, source, charSequence, 0);
    }

    @Override
    public final boolean writeStream(Object data, File file, Options options) {
        InputStream inputStream = (InputStream) data;
        // Borrows a 64 KiB buffer from the pool; the finally block always hands it back, even when
        // opening or writing fails.
        byte[] buffer = (byte[]) ((BytePool) target).get(65536, byte[].class);
        boolean written = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream; any other count, including 0, is copied as is.
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            // Set only after every chunk was written and the close succeeded; any IOException
            // leaves false. The input stream is not closed here.
            written = true;
        } catch (IOException e) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is on for
            // this tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused) {
                }
            }
            ((BytePool) target).put(buffer);
        }
        return written;
    }

    @Override
    public final void onAdClosed() {
        // Every mediation callback forwards one call to the remote listener and swallows
        // RemoteException, so callers never learn whether it was delivered.
        try {
            ((zzbnz) target).zzf();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onAdFailedToShow(AdError adError) {
        try {
            // Logs code, message and domain, then forwards only the error's own converted form.
            StringBuilder sb = new StringBuilder();
            sb.append("Mediated ad failed to show: Error Code = ");
            sb.append(adError.getCode());
            sb.append(". Error Message = ");
            sb.append(adError.getMessage());
            sb.append(" Error Domain = ");
            sb.append(adError.getDomain());
            zzbzo.zzj(sb.toString());
            ((zzbnz) target).zzk(adError.zza());
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onAdLeftApplication() {
        try {
            ((zzbnz) target).zzn();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onAdOpened() {
        try {
            ((zzbnz) target).zzp();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onDelegateCreated(LifecycleDelegate lifecycleDelegate) {
        ((DeferredLifecycleHelper) target).a = lifecycleDelegate;
        // Runs each callback queued before the delegate existed, then clears the queue so none
        // runs twice.
        for (LifecycleCallback callback : (LinkedList<LifecycleCallback>) ((DeferredLifecycleHelper) target).c) {
            lifecycleDelegate = ((DeferredLifecycleHelper) target).a;
            callback.zab();
        }
        ((DeferredLifecycleHelper) target).c.clear();
        ((DeferredLifecycleHelper) target).b = null;
    }

    @Override
    public final void onInitializationFailed(String str) {
        try {
            ((zzbkd) target).zze(str);
        } catch (RemoteException e) {
            // An empty message is logged with the exception and the initialization result is
            // dropped.
            zzbzo.zzh("", e);
        }
    }

    @Override
    public final void onInitializationSucceeded() {
        try {
            ((zzbkd) target).zzf();
        } catch (RemoteException e) {
            zzbzo.zzh("", e);
        }
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        try {
            ((zzbnz) target).zzt(new zzbwb(rewardItem));
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onVideoComplete() {
        try {
            ((zzbnz) target).zzv();
        } catch (RemoteException unused) {
        }
    }

    /**
     * Mute and unmute are accepted but not forwarded.
     */
    @Override
    public final void onVideoMute() {
    }

    @Override
    public final void onVideoPause() {
        try {
            ((zzbnz) target).zzw();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onVideoPlay() {
        try {
            ((zzbnz) target).zzx();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onVideoStart() {
        try {
            ((zzbnz) target).zzy();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void onVideoUnmute() {
    }

    @Override
    public final void reportAdClicked() {
        try {
            ((zzbnz) target).zze();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void reportAdImpression() {
        try {
            ((zzbnz) target).zzm();
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void zaa(ConnectionResult connectionResult) {
        ((a_2) target).F.lock();
        // Records the connection result and calls a_2.d while holding the client lock F.
        try {
            ((a_2) target).C = connectionResult;
            a_2.d((a_2) target);
        } finally {
            ((a_2) target).F.unlock();
        }
    }

    @Override
    public final void zab(Bundle bundle) {
        ((a_2) target).F.lock();
        try {
            a_2 client = (a_2) target;
            // A first bundle becomes the hints object itself, and may be null; later non-null
            // bundles are merged into it, and their keys override existing ones.
            Bundle hints = client.B;
            if (hints == null) {
                client.B = bundle;
            } else if (bundle != null) {
                hints.putAll(bundle);
            }
            ((a_2) target).C = ConnectionResult.RESULT_SUCCESS;
            a_2.d((a_2) target);
        } finally {
            ((a_2) target).F.unlock();
        }
    }

    @Override
    public final void zac(int cause, boolean flag) {
        ((a_2) target).F.lock();
        try {
            // The first suspension after a successful D only sets E and notifies x. A second
            // suspension, or one with D missing or failed, resets E, forwards to b and clears both
            // results. For example, two suspensions in a row with successful D notify x once and
            // then b once.
            if (((a_2) target).E || ((a_2) target).D == null || !((a_2) target).D.isSuccess()) {
                ((a_2) target).E = false;
                ((a_2) target).b.zac(cause, flag);
                a_2 client = (a_2) target;
                client.D = null;
                client.C = null;
                return;
            }
            ((a_2) target).E = true;
            ((a_2) target).x.onConnectionSuspended(cause);
        } finally {
            ((a_2) target).F.unlock();
        }
    }

    @Override
    public final File zza_4() {
        // Only valid when target is a File.
        return (File) target;
    }

    @Override
    public final void zzb(Object value) {
        // Success branch chosen by type, matched by the failure branch in zza(Throwable). Type 23
        // and unlisted types fall to the default and call zzh on target.
        switch (type) {
            case 16:
                ((zzcan) target).b.set(1);
                return;
            case 17:
                zzbub response = (zzbub) value;
                ((zzcsh) target).f.zzk(true);
                return;
            case 18:
                Boolean bool = (Boolean) value;
                ((zzcua) target).a.zza();
                return;
            case 19:
                zzezj result = (zzezj) value;
                // Both values are recorded only while flag zzfQ is on; otherwise the result is
                // dropped.
                if (((Boolean) zzba.zzc().zzb(zzbbf.zzfQ)).booleanValue()) {
                    ((zzduy) target).e.zzi(result.zzb.zzb.zze);
                    ((zzduy) target).e.zzj(result.zzb.zzb.zzf);
                    return;
                }
                return;
            case 20:
                ((zzdxf) target).a.zzb((zzezj) value);
                return;
            case 21:
                try {
                    ((zzbtu) target).zzf((ParcelFileDescriptor) value);
                    return;
                } catch (RemoteException e) {
                    // A RemoteException from delivering the descriptor is logged, not rethrown.
                    zze.zzb("Ad service can't call client", e);
                    return;
                }
            case 22:
                try {
                    ((zzfcy) target).zza((SQLiteDatabase) value);
                    return;
                } catch (Exception e) {
                    zzbzo.zzg("Error executing function on offline buffered ping database: ".concat(String.valueOf(e.getMessage())));
                    return;
                }
            case 24:
                zzddk loadedAd = (zzddk) value;
                // Storing and calling zzj happen under the target's monitor, the same lock zza()
                // takes to clear the field.
                synchronized (((zzeje) target)) {
                    ((zzeje) target).B = loadedAd;
                    ((zzeje) target).B.zzj();
                }
                return;
            case 25:
                zzcos newAd = (zzcos) value;
                synchronized (((zzevd) target)) {
                    zzcos previous = ((zzevd) target).C;
                    // The previous ad is released with zzb before being replaced, so at most one
                    // ad stays attached.
                    if (previous != null) {
                        previous.zzb();
                    }
                    ((zzevd) target).C = newAd;
                    newAd.zzc((zzevd) target);
                    ((zzevd) target).y.zzl(new zzcot(newAd, (zzevd) target, ((zzevd) target).y));
                    newAd.zzj();
                }
                return;
            case 26:
                synchronized (((zzeyo) target)) {
                    ((zzeyo) target).A = (zzdmj) value;
                    // The target's w value is copied into the ad only while flag zzde is on; zzj
                    // is always called.
                    if (((Boolean) zzba.zzc().zzb(zzbbf.zzde)).booleanValue()) {
                        ((zzdmj) value).zzd().zza = ((zzeyo) target).w;
                    }
                    ((zzeyo) target).A.zzj();
                }
                return;
            default:
                ((zzfex) target).zzh();
                return;
        }
    }

    @Override
    public final void zzc() {
        ((zzddl) target).zzc().zza();
        ((zzddl) target).zzf().zza();
    }

    /**
     * The third argument is ignored; it behaves like the two-argument constructor.
     */
    public DelegatingAdapter(Object target, int type, int ignored) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void zza(View view) {
    }

    /**
     * The third argument is ignored here too.
     */
    public DelegatingAdapter(Object target, int type, Object ignored) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void zza() {
        // Clears the ad field that the same type's zzb set, under the same monitor. Any type other
        // than 24 and 25 is treated as the zzeyo role.
        switch (type) {
            case 24:
                synchronized (((zzeje) target)) {
                    ((zzeje) target).B = null;
                }
                return;
            case 25:
                synchronized (((zzevd) target)) {
                    ((zzevd) target).C = null;
                }
                return;
            default:
                synchronized (((zzeyo) target)) {
                    ((zzeyo) target).A = null;
                }
                return;
        }
    }

    public DelegatingAdapter(int type) {
        this.type = type;
        // Types 3 to 6 get their own target: type 3 a plain MultiAdapter, 4 an empty HashMap, 6 an
        // empty Bundle, and 5 leaves target null. Every other type gets a MultiAdapter that refers
        // back to this instance.
        if (type != 3) {
            if (type != 4) {
                if (type != 5) {
                    if (type != 6) {
                        this.target = new MultiAdapter(this, 4);
                        return;
                    } else {
                        this.target = new Bundle();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                this.target = new HashMap();
                return;
            }
        }
        this.target = new MultiAdapter();
    }

    @Override
    public final void onAdFailedToShow(String str) {
        try {
            // String.valueOf turns a null message into the text null instead of throwing.
            zzbzo.zzj("Mediated ad failed to show: ".concat(String.valueOf(str)));
            ((zzbnz) target).zzl(str);
        } catch (RemoteException unused) {
        }
    }

    @Override
    public final void zza(int event, long startTime) {
        ((zzi) target).A.zzd(event, System.currentTimeMillis() - startTime);
    }

    @Override
    public final void zza(zzfmw overlayEvent) {
        zzw overlay = (zzw) target;
        overlay.getClass();
        // A non-empty string is kept in a unless flag zzjH is on. It is stored before the code
        // check, so code 8157 then clears it again.
        if (!TextUtils.isEmpty(overlayEvent.zzb()) && !((Boolean) zzba.zzc().zzb(zzbbf.zzjH)).booleanValue()) {
            overlay.a = overlayEvent.zzb();
        }
        int code = overlayEvent.zza();
        // 8157 resets a, b and e; codes 8160, 8161 and 8162 report a failed open carrying the code
        // under error; 8152, 8153 and 8155 report opened, clicked and closed. Events are posted to
        // the zzcab.zze executor; any other code only does the string step above.
        if (code == 8157) {
            overlay.a = null;
            overlay.b = null;
            overlay.e = false;
        } else if (code == 8160 || code == 8161 || code == 8162) {
            HashMap map = new HashMap();
            map.put("error", String.valueOf(overlayEvent.zza()));
            zzcab.zze.execute(new zzu(overlay, "onLMDOverlayFailedToOpen", map));
        } else if (code == 8152) {
            HashMap map = new HashMap();
            zzcab.zze.execute(new zzu(overlay, "onLMDOverlayOpened", map));
        } else if (code == 8153) {
            HashMap map = new HashMap();
            zzcab.zze.execute(new zzu(overlay, "onLMDOverlayClicked", map));
        } else if (code == 8155) {
            HashMap map = new HashMap();
            zzcab.zze.execute(new zzu(overlay, "onLMDOverlayClose", map));
        }
    }

    @Override
    public final void zza(Throwable throwable) {
        switch (type) {
            case 16:
                ((zzcan) target).b.set(-1);
                return;
            case 17:
                ((zzcsh) target).f.zzk(false);
                return;
            case 19:
                if (((Boolean) zzba.zzc().zzb(zzbbf.zzfQ)).booleanValue()) {
                    // Group 1 of the zzduy.h pattern is parsed as an int; a message that does not
                    // match is ignored.
                    Matcher matcher = zzduy.h.matcher(throwable.getMessage());
                    if (matcher.matches()) {
                        int parseInt = Integer.parseInt(matcher.group(1));
                        ((zzduy) target).e.zzi(parseInt);
                        return;
                    }
                    return;
                }
                return;
            case 21:
                try {
                    ((zzbtu) target).zze(zzaz.zzb(throwable));
                    return;
                } catch (RemoteException e) {
                    zze.zzb("Ad service can't call client", e);
                    return;
                }
            case 22:
                zzbzo.zzg("Failed to get offline buffered ping database: ".concat(String.valueOf(throwable.getMessage())));
                return;
            // Types with no failure handling, including 18, 20 and 24 to 26, drop the error.
            default:
                return;
        }
    }

    @Override
    public final boolean zza(File file) {
        try {
            // A GeneralSecurityException is reported as false, not thrown.
            return ((zzfif) target).zza(file);
        } catch (GeneralSecurityException unused) {
            return false;
        }
    }

    @Override
    public final void zzb_3() {
        ((zzddl) target).zzb().onAdClicked();
    }

    @Override
    public final void zzb(int event, long startTime, String label) {
        ((zzi) target).A.zze(event, System.currentTimeMillis() - startTime, label);
    }
}
