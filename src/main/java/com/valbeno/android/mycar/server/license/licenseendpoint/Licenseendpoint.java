/*
 * Google API client for the licence service. The Builder sets the transport, JSON factory and root
 * URL, and build() yields the client. Requests are reached through licenseEndpoint(), which
 * returns the collection object. Its getLicenseInfo creates a GET request for one key, runs it
 * through the client's initialize, and returns it unsent; executing it yields a LicenseInfo.
 */
package com.valbeno.android.mycar.server.license.licenseendpoint;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.valbeno.android.mycar.server.license.licenseendpoint.model.LicenseInfo;

/**
 * Service definition for Licenseendpoint (v1). The root URL comes from {@link Builder#setRootUrl}
 * (string resource {@code license_server_root_url}).
 */
public class Licenseendpoint extends AbstractGoogleJsonClient {

  /**
   * Loopback address used only while the Builder's setRootUrl has not replaced it.
   */
  public static final String DEFAULT_ROOT_URL = "http://127.0.0.1:18080/_ah/api/";

  /**
   * Appended to the root URL before each request's REST path.
   */
  public static final String DEFAULT_SERVICE_PATH = "licenseendpoint/v1/";

  Licenseendpoint(Builder builder) {
    super(builder);
  }

  /**
   * An accessor for creating requests from the LicenseEndpoint collection.
   */
  public LicenseEndpoint licenseEndpoint() {
    // A new collection object on each call; as an inner class it is bound to this client, so its
    // requests use this client's settings.
    return new LicenseEndpoint();
  }

  /**
   * The "licenseEndpoint" collection of methods.
   */
  public class LicenseEndpoint {

    /**
     * Creates and initializes a "getLicenseInfo" request.
     *
     * @param key the licence key
     */
    public GetLicenseInfo getLicenseInfo(String key) throws java.io.IOException {
      GetLicenseInfo result = new GetLicenseInfo(key);
      // Applies this client's request initializer; nothing goes over the network until execute.
      initialize(result);
      return result;
    }

    public class GetLicenseInfo extends AbstractGoogleJsonClientRequest<LicenseInfo> {

      private static final String REST_PATH = "licenseinfo/{key}";

      @com.google.api.client.util.Key
      private String key;

      protected GetLicenseInfo(String key) {
        super(Licenseendpoint.this, "GET", REST_PATH, null, LicenseInfo.class);
        // A null key throws NullPointerException here, before any request is built.
        this.key = com.google.api.client.util.Preconditions.checkNotNull(key, "Required parameter key must be specified.");
      }
    }
  }

  /**
   * Builder for {@link Licenseendpoint}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy data wrapper, so response JSON is parsed as is.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public Licenseendpoint build() {
      return new Licenseendpoint(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Narrows the return type so setRootUrl(...).build() chains on this Builder.
      return (Builder) super.setRootUrl(rootUrl);
    }
  }
}
