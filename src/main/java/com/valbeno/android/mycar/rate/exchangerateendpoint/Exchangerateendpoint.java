/*
 * Google API client for the exchange rate service. The Builder sets the transport, JSON factory
 * and root URL, and build() yields the client. getExchangeRate and getExchangeRates each create a
 * typed GET request, pass it through the client's initialize, and return it unsent for the caller
 * to execute. The id or ids string is kept in an @Key field and expanded into the REST path
 * template. Responses are parsed into ExchangeRate or CollectionResponseExchangeRate.
 */
package com.valbeno.android.mycar.rate.exchangerateendpoint;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.valbeno.android.mycar.rate.exchangerateendpoint.model.CollectionResponseExchangeRate;
import com.valbeno.android.mycar.rate.exchangerateendpoint.model.ExchangeRate;

/**
 * Service definition for Exchangerateendpoint (v1). The root URL comes from {@link Builder#setRootUrl}
 * (string resource {@code exchange_rate_server_root_url}).
 */
public class Exchangerateendpoint extends AbstractGoogleJsonClient {

  /**
   * Loopback address used only while the Builder's setRootUrl has not replaced it.
   */
  public static final String DEFAULT_ROOT_URL = "http://127.0.0.1:18081/_ah/api/";

  /**
   * Appended to the root URL before each request's REST path.
   */
  public static final String DEFAULT_SERVICE_PATH = "exchangerateendpoint/v1/";

  /**
   * Package-private, so callers must go through Builder.build().
   */
  Exchangerateendpoint(Builder builder) {
    super(builder);
  }

  /**
   * Creates and initializes a "getExchangeRate" request.
   *
   * @param id rate id: from currency + to currency + rate date
   */
  public GetExchangeRate getExchangeRate(String id) throws java.io.IOException {
    GetExchangeRate result = new GetExchangeRate(id);
    // Applies the client's request initializer to the new request; nothing goes over the network
    // until the caller executes it.
    initialize(result);
    return result;
  }

  public class GetExchangeRate extends AbstractGoogleJsonClientRequest<ExchangeRate> {

    private static final String REST_PATH = "exchangerate/{id}";

    @com.google.api.client.util.Key
    private String id;

    protected GetExchangeRate(String id) {
      super(Exchangerateendpoint.this, "GET", REST_PATH, null, ExchangeRate.class);
      // A null id throws NullPointerException with this message, before any request exists.
      this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }
  }

  /**
   * Creates and initializes a "getExchangeRates" request: one item per id, in the same order.
   *
   * @param ids comma separated rate ids
   */
  public GetExchangeRates getExchangeRates(String ids) throws java.io.IOException {
    GetExchangeRates result = new GetExchangeRates(ids);
    // Initialized like getExchangeRate; the request is returned unsent.
    initialize(result);
    return result;
  }

  public class GetExchangeRates extends AbstractGoogleJsonClientRequest<CollectionResponseExchangeRate> {

    /**
     * The whole ids string fills one path segment; commas are not split here.
     */
    private static final String REST_PATH = "exchangerates/{ids}";

    @com.google.api.client.util.Key
    private String ids;

    protected GetExchangeRates(String ids) {
      super(Exchangerateendpoint.this, "GET", REST_PATH, null, CollectionResponseExchangeRate.class);
      // Null is rejected here with NullPointerException.
      this.ids = com.google.api.client.util.Preconditions.checkNotNull(ids, "Required parameter ids must be specified.");
    }
  }

  /**
   * Builder for {@link Exchangerateendpoint}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy data wrapper, so response JSON is parsed as is.
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public Exchangerateendpoint build() {
      return new Exchangerateendpoint(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Narrows the return type so calls like setRootUrl(...).build() chain on this Builder.
      return (Builder) super.setRootUrl(rootUrl);
    }
  }
}
