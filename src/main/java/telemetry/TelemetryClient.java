/*
 * Public entry point for logging TelemetryData through Play services. Its static block builds the
 * client key, the ClientFactory and the Api named "ClientTelemetry.API", and the constructor binds
 * this GoogleApi to that Api. log wraps the data in a TelemetryCallback and submits it as a write
 * call, whose Task completes once the callback has handed the data to the service.
 */
package telemetry;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import features.Features;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi implements TelemetryLoggingClient {
    public static final int VERSION;
    private static final Api.ClientKey<TelemetryClientImpl> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<TelemetryClientImpl, TelemetryLoggingOptions> FACTORY;
    private static final Api<TelemetryLoggingOptions> API;
    static {
        VERSION = 0;
        // CLIENT_KEY and FACTORY must exist before API is built from them.
        CLIENT_KEY = new Api.ClientKey<>();
        FACTORY = new ClientFactory();
        API = new Api<>("ClientTelemetry.API", FACTORY, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions config) {
        super(context, API, config, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task log(TelemetryData data) {
        TaskApiCall.Builder b = TaskApiCall.builder();
        b.setFeatures(Features.TELEMETRY);
        b.setAutoResolveMissingFeatures(false);
        b.run(new TelemetryCallback(data));
        return doWrite(b.build());
    }
}
