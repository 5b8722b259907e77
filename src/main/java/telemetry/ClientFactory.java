/*
 * Creates TelemetryClientImpl instances for the telemetry Api that TelemetryClient defines. The
 * framework calls buildClient with the options passed to TelemetryClient's constructor.
 */
package telemetry;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the client for the client telemetry API.
 *
 * @see TelemetryClientImpl
 */
final class ClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
            Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // The options are cast to TelemetryLoggingOptions, so any other type throws
        // ClassCastException. A null passes the cast, but it must not be null, since
        // TelemetryClientImpl calls toBundle on it.
        return new TelemetryClientImpl(context, looper, settings, (TelemetryLoggingOptions) options,
                connectionCallbacks, onConnectionFailedListener);
    }
}
