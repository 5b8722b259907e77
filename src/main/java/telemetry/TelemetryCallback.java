package telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;

import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A remote call that uploads telemetry data to the service.
 */
public final class TelemetryCallback implements RemoteCall {

    public final TelemetryData request;

    public TelemetryCallback(TelemetryData request) {
        this.request = request;
    }

    /**
     * Called when a connection is available to run the operation.
     *
     * @param client The connected client.
     * @param task A task source which needs completing when the operation is finished.
     */
    @Override
    public final void accept(Object client, Object task) {
        TelemetryData request = this.request;
        // Both casts throw ClassCastException unless the client comes from ClientFactory and the
        // task is a TaskCompletionSource.
        TelemetryClientImpl c = (TelemetryClientImpl) client;
        TaskCompletionSource t = (TaskCompletionSource) task;
        int versionCode = TelemetryClient.VERSION;
        ((TelemetryService) c.getService()).log(request);
        // Completes the task with null once log returns; no result comes back from the service.
        t.setResult(null);
    }
}
