/*
 * Provides one process-wide analytics connector that forwards events to an event logger and lets
 * each of two named origins attach a single listener. getInstance builds the instance lazily under
 * double-checked locking, and registerListener and logEvent then share that logger and a map from
 * origin to listener.
 */
package app.analytics;

import W1.n_2;

import Y2.f_2;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.T0_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import w3.d_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so the unlocked read in getInstance sees a fully constructed instance published by
   * another thread.
   */
  private static volatile AnalyticsConnector instance;

  private final k2.a_2 analytics;

  /**
   * Keyed by origin string; a ConcurrentHashMap so registrations from different threads can run
   * without external locking.
   */
  final Map listeners;

  private AnalyticsConnectorImpl(k2.a_2 eventLogger) {
    n_2.k(eventLogger);
    analytics = eventLogger;
    listeners = new ConcurrentHashMap();
  }

  public static AnalyticsConnector getInstance(
      f_2 app,
      Context context,
      d_2 registry) {
    n_2.k(app);
    n_2.k(context);
    n_2.k(registry);
    n_2.k(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // Capacity of one matches the single flag that may be stored in it.
          Bundle bundle = new Bundle(1);
          // When app.u() is false the bundle stays empty and no data-collection default reaches
          // the logger.
          if (app.u()) {
            registry.a(Y2.b_2.class, Runnable::run,
                error -> {
              throw null;
              });
            bundle.putBoolean("dataCollectionDefaultEnabled", app.t());
          }
          instance = new AnalyticsConnectorImpl(T0_2.g(context, null, null, null, bundle).y());
        }
      }
    }
    return instance;
  }

  private boolean isRegistered(String origin) {
    // An empty origin never counts as registered; otherwise the origin must map to a non-null
    // listener.
    return !origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null;
  }

  @Override
  public Registration registerListener(String origin, ListenerCallback listenerCallback) {
    Object analyticsListener;
    n_2.k(listenerCallback);
    if (!com.google.firebase.analytics.connector.internal.a_2.f(origin)) {
      return null;
    }
    // A repeat registration for the same origin returns null and keeps the earlier listener.
    if (isRegistered(origin)) {
      return null;
    }
    k2.a_2 analytics = this.analytics;
    if ("fiam".equals(origin)) {
      analyticsListener = new com.google.firebase.analytics.connector.internal.d_2(analytics, listenerCallback);
    } else if ("clx".equals(origin)) {
      analyticsListener = new com.google.firebase.analytics.connector.internal.f_2(analytics, listenerCallback);
    } else {
      analyticsListener = null;
    }
    // Origins other than the two named ones get no listener and a null result, even when a_2.f
    // accepted them.
    if (analyticsListener == null) {
      return null;
    }
    listeners.put(origin, analyticsListener);
    return new Registration() {};
  }

  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // A null params becomes an empty Bundle so every check below receives a bundle.
    Bundle eventParams = params == null ? new Bundle() : params;
    if (!com.google.firebase.analytics.connector.internal.a_2.f(origin)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.a_2.c(name, eventParams)) {
      return;
    }
    if (!com.google.firebase.analytics.connector.internal.a_2.d(origin, name, eventParams)) {
      return;
    }
    // Reached only after all three a_2 checks pass; a_2.b runs on the same bundle before
    // analytics.n receives it.
    com.google.firebase.analytics.connector.internal.a_2.b(origin, name, eventParams);
    analytics.n(origin, name, eventParams);
  }
}
