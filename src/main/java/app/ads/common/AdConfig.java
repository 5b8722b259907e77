package app.ads.common;

import android.os.Bundle;

import api.ApiDescriptor;

/**
 * {@code AdConfig} holds an optional API name that is passed on as a {@link Bundle}.
 */
public class AdConfig implements ApiDescriptor.Options {
  private final String apiKey;

  /**
   * Package-private, so outside code gets instances through builder().
   */
  AdConfig(String apiKey, ConfigToken token) {
    this.apiKey = apiKey;
  }

  /**
   * Builder for {@code AdConfig}.
   */
  public static class AdConfigBuilder {
    private String apiKey;

    AdConfigBuilder(BuilderToken token) {
    }

    /**
     * Constructs the instance using captured parameter values in this {@code AdConfigBuilder}.
     */
    public AdConfig build() {
      return new AdConfig(apiKey, null);
    }
  }

  /**
   * Constructs a new {@code AdConfig} builder.
   */
  public static AdConfigBuilder builder() {
    return new AdConfigBuilder(null);
  }

  /**
   * The {@code AdConfig} default instance (without any parameters set).
   */
  public static final AdConfig DEFAULT = builder().build();

  /**
   * Returns a {@link Bundle} holding the API name under "api", if one is set.
   */
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    String key = apiKey;
    // A null key leaves the bundle empty instead of storing null under "api".
    if (key != null) {
      bundle.putString("api", key);
    }

    return bundle;
  }

  /**
   * Equality and hash depend only on apiKey. Two configs with the same key, or both null, are
   * equal. Keep equals and hashCode in step if fields are added.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof AdConfig)) {
      return false;
    }
    AdConfig aconfig = (AdConfig) obj;
    return ObjectUtils.equal(apiKey, aconfig.apiKey);
  }

  @Override
  public final int hashCode() {
    return ObjectUtils.hashOf(apiKey);
  }
}
