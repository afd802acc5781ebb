// Part of the stand-in for the watch link (a device; the served wearable library cannot share the
// class path with Google Analytics 8.4.0's basement). Data items, messages and nodes live in Wearable.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class Wearable {
    /** The connected watches; none unless something adds one. */
    public static final List<Node> nodes = new CopyOnWriteArrayList<>();
    /** The shared data items by path. */
    public static final Map<String, DataItem> dataItems = new ConcurrentHashMap<>();
    /** The messages sent to nodes, oldest first. */
    public static final List<MessageEvent> sentMessages = new CopyOnWriteArrayList<>();

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("Wearable.API", new ClientBuilder(), new Api.zzc<Client>());

    public static final DataApi DataApi = new DataApi() {
        @Override public PendingResult<Result> deleteDataItems(GoogleApiClient client, Uri uri) {
            int count = 0;
            for (Iterator<String> paths = dataItems.keySet().iterator(); paths.hasNext(); ) {
                if (paths.next().equals(uri.getPath())) {
                    paths.remove();
                    count++;
                }
            }
            // The library's result also reports how many items were deleted; this one gives only a
            // plain Status. The uri's host is ignored here, and only the path is matched.
            return done(new Status(count > 0 ? 0 : 4000));
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> connected = new ArrayList<>(nodes);
            return done((GetConnectedNodesResult) new GetConnectedNodesResult() {
                @Override public List<Node> getNodes() {
                    return connected;
                }

                @Override public Status getStatus() {
                    return new Status(0);
                }
            });
        }
    };

    public static final MessageApi MessageApi = new MessageApi() {
        @Override public PendingResult<Result> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            for (Node node : nodes) {
                if (node.getId().equals(nodeId)) {
                    sentMessages.add(new MessageEvent(path, data, nodeId));
                    return done(new Status(0));
                }
            }
            return done(new Status(4000));
        }
    };

    /**
     * In the library, the callback comes later on the client's looper, and await throws on the
     * main thread. Here both return the result at once, on the calling thread.
     */
    static <R extends Result> PendingResult<R> done(final R result) {
        return new PendingResult<R>() {
            @Override public R await() {
                return result;
            }

            @Override public R await(long time, TimeUnit unit) {
                return result;
            }

            @Override public void cancel() {
            }

            @Override public boolean isCanceled() {
                return false;
            }

            @Override public void setResultCallback(ResultCallback<? super R> callback) {
                callback.onResult(result);
            }

            @Override public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
                callback.onResult(result);
            }
        };
    }

    /** Builds the client of Wearable.API, which connects at once. */
    static class ClientBuilder extends Api.zza<Client, Api.ApiOptions.NoOptions> {
        @Override public Client zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings,
                Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new Client(looper, callbacks);
        }
    }

    static class Client implements Api.zzb {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        Client(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /** Connects at once; the success is reported on the client's looper. */
        @Override public void zza(final GoogleApiClient.zza progress) {
            connected = true;
            handler.post(new Runnable() {
                @Override public void run() {
                    progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override public void disconnect() {
            connected = false;
        }

        @Override public boolean isConnected() {
            return connected;
        }

        /** Asked for the remote service once connected: there is none to bind, so it is ready. */
        @Override public void zza(com.google.android.gms.common.internal.zzp account, java.util.Set<com.google.android.gms.common.api.Scope> scopes) {
            handler.post(new Runnable() {
                @Override public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override public boolean zzmE() {
            return false;
        }

        @Override public boolean zznb() {
            return false;
        }

        @Override public android.content.Intent zznc() {
            return null;
        }

        @Override public void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer, String[] args) {
        }

        @Override public android.os.IBinder zzoT() {
            return null;
        }
    }
}
