/*
 * Binds to the Play services telemetry service and hands out a TelemetryService for it, on which
 * TelemetryCallback calls log through getService. The overrides supply what the GmsClient
 * framework needs to connect: the start action and descriptor, extra request arguments from the
 * options, a minimum Play services version, the API features, and the conversion of the returned
 * binder into a TelemetryService.
 */
package telemetry;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import features.Features;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Client that binds to the client telemetry service.
 */
public final class TelemetryClientImpl extends GmsClient {
    /**
     * Turned into a Bundle on each service request, so it must be non-null.
     */
    private final TelemetryLoggingOptions options;

    public TelemetryClientImpl(Context context, Looper looper, ClientSettings clientSettings,
                         TelemetryLoggingOptions options, ConnectionCallbacks connectionCallbacks,
                         OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.options = options;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        // Extra arguments passed with the service request.
        return options.toBundle();
    }

    /** Interface descriptor of the telemetry service. */
    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    /**
     * Intent action used to start and bind the service, and it pairs with getServiceDescriptor.
     */
    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    /** Produces the client interface provided by the service. */
    @Override
    protected final IInterface createServiceInterface(IBinder service) {
        if (service == null) {
            return null;
        }
        // Use the local interface when in-process, otherwise wrap the binder in a proxy.
        IInterface local = service.queryLocalInterface("com.google.android.gms.common.internal" +
                ".service.IClientTelemetryService");
        // The descriptor queried here is the same string getServiceDescriptor returns, so the two
        // have to change together.
        return local instanceof TelemetryService
                ? (TelemetryService) local
                : new TelemetryService(service);
    }

    /**
     * Features this client declares, while TelemetryClient.log requires Features.TELEMETRY for
     * each call.
     */
    @Override
    public final Feature[] getApiFeatures() {
        return Features.API_FEATURES;
    }
}
