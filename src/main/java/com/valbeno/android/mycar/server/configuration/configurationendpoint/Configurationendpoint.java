/*
 * Client for a configuration REST service built on google-api-client's JSON client. The Builder
 * fixes the default root URL, service path and batch path, and build() hands it to the
 * package-private constructor. Every factory method creates a request object and passes it through
 * initialize, which applies any request initializer set on the builder. It then returns the
 * request unsent, so the caller can set optional parameters and execute it. Each request class
 * binds an HTTP method, a path template, an optional body and the model class the response is
 * parsed into. The two entity conversion calls are grouped under the inner ConfigurationEndpoint
 * collection; the rest sit on the client itself.
 */
package com.valbeno.android.mycar.server.configuration.configurationendpoint;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

/**
 * Service definition for Configurationendpoint (v1).
 *
 * <p>
 * This service uses {@link ConfigurationendpointRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class Configurationendpoint extends AbstractGoogleJsonClient {

  static {
    // Runs once when the class loads; if the google-api-client on the classpath has a major
    // version other than 1 or a minor version below 15, checkState throws IllegalStateException
    // with the formatted message and the class cannot be initialised.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the configurationendpoint library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://configservice.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "configurationendpoint/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer
   */
  public Configurationendpoint(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // Convenience path that wraps the three arguments in a Builder with all defaults, the same as
    // new Builder(...).build().
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Configurationendpoint(Builder builder) {
    // Package-private, so instances come from the public constructor or Builder.build(), both of
    // which pass through a configured builder.
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    // Only delegates, so the builder's request initializer, if any, is still applied to every
    // request created below.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the ConfigurationEndpoint collection.
   *
   * @return the resource collection
   */
  public ConfigurationEndpoint configurationEndpoint() {
    // Returns a new accessor on each call; it holds no state of its own beyond the link to this
    // client.
    return new ConfigurationEndpoint();
  }

  /**
   * The "configurationEndpoint" collection of methods.
   */
  public class ConfigurationEndpoint {

    /**
     * Creates and initializes an "entitiesToConfigurations" request.
     *
     * @param content the {@link com.valbeno.android.mycar.server.configuration.configurationendpoint.model.QueryResultsEntity}
     * @return the request
     */
    public EntitiesToConfigurations entitiesToConfigurations(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.QueryResultsEntity content) throws java.io.IOException {
      // The request is constructed first and only then initialised, so the initializer sees the
      // method, path and body already set by the constructor.
      EntitiesToConfigurations result = new EntitiesToConfigurations(content);
      // Failures from the initializer surface here as IOException, before any network call.
      initialize(result);
      return result;
    }

    /**
     * POST that sends a QueryResultsEntity body and parses the reply into a
     * ConfigurationCollection.
     */
    public class EntitiesToConfigurations extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.ConfigurationCollection> {

      /**
       * Relative to the client's base URL, that is root URL plus service path.
       */
      private static final String REST_PATH = "entitiesToConfigurations";

      protected EntitiesToConfigurations(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.QueryResultsEntity content) {
        // Configurationendpoint.this ties the request to the enclosing client, so that client's
        // transport, JSON factory and base URL are used.
        super(Configurationendpoint.this, "POST", REST_PATH, content, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.ConfigurationCollection.class);
      }

      /**
       * The overrides below only narrow the return type to this class so parameter setters can be
       * chained without casts; the cast holds because the base setters return the same object.
       */
      @Override
      public EntitiesToConfigurations setAlt(String alt) {
        return (EntitiesToConfigurations) super.setAlt(alt);
      }

      @Override
      public EntitiesToConfigurations setFields(String fields) {
        return (EntitiesToConfigurations) super.setFields(fields);
      }

      @Override
      public EntitiesToConfigurations setKey(String key) {
        return (EntitiesToConfigurations) super.setKey(key);
      }

      @Override
      public EntitiesToConfigurations setOauthToken(String oauthToken) {
        return (EntitiesToConfigurations) super.setOauthToken(oauthToken);
      }

      @Override
      public EntitiesToConfigurations setPrettyPrint(Boolean prettyPrint) {
        return (EntitiesToConfigurations) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public EntitiesToConfigurations setQuotaUser(String quotaUser) {
        return (EntitiesToConfigurations) super.setQuotaUser(quotaUser);
      }

      @Override
      public EntitiesToConfigurations setUserIp(String userIp) {
        return (EntitiesToConfigurations) super.setUserIp(userIp);
      }

      @Override
      public EntitiesToConfigurations set(String parameterName, Object value) {
        // Generic setter for any named parameter, with the same narrowed return type.
        return (EntitiesToConfigurations) super.set(parameterName, value);
      }
    }
    /**
     * Creates and initializes an "entityToConfiguration" request.
     *
     * @param content the {@link com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Entity}
     * @return the request
     */
    public EntityToConfiguration entityToConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Entity content) throws java.io.IOException {
      // Same create-then-initialise pattern as entitiesToConfigurations, for a single Entity.
      EntityToConfiguration result = new EntityToConfiguration(content);
      initialize(result);
      return result;
    }

    /**
     * POST that sends one Entity and parses the reply into a single Configuration.
     */
    public class EntityToConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration> {

      private static final String REST_PATH = "entityToConfiguration";

      protected EntityToConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Entity content) {
        // The response class passed here is what the base request uses to parse the JSON reply.
        super(Configurationendpoint.this, "POST", REST_PATH, content, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration.class);
      }

      @Override
      public EntityToConfiguration setAlt(String alt) {
        return (EntityToConfiguration) super.setAlt(alt);
      }

      @Override
      public EntityToConfiguration setFields(String fields) {
        return (EntityToConfiguration) super.setFields(fields);
      }

      @Override
      public EntityToConfiguration setKey(String key) {
        return (EntityToConfiguration) super.setKey(key);
      }

      @Override
      public EntityToConfiguration setOauthToken(String oauthToken) {
        return (EntityToConfiguration) super.setOauthToken(oauthToken);
      }

      @Override
      public EntityToConfiguration setPrettyPrint(Boolean prettyPrint) {
        return (EntityToConfiguration) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public EntityToConfiguration setQuotaUser(String quotaUser) {
        return (EntityToConfiguration) super.setQuotaUser(quotaUser);
      }

      @Override
      public EntityToConfiguration setUserIp(String userIp) {
        return (EntityToConfiguration) super.setUserIp(userIp);
      }

      @Override
      public EntityToConfiguration set(String parameterName, Object value) {
        return (EntityToConfiguration) super.set(parameterName, value);
      }
    }

  }

  /**
   * Creates and initializes a "getConfiguration" request.
   *
   * @param id
   * @return the request
   */
  public GetConfiguration getConfiguration(String id) throws java.io.IOException {
    // The id is checked for null in the request constructor, so a null id fails here with
    // NullPointerException before initialisation.
    GetConfiguration result = new GetConfiguration(id);
    initialize(result);
    return result;
  }

  /**
   * GET that reads one Configuration by id.
   */
  public class GetConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration> {

    /**
     * The {id} placeholder is expanded from the Key-annotated field named id when the request URL
     * is built.
     */
    private static final String REST_PATH = "configuration/{id}";

    protected GetConfiguration(String id) {
      // A GET carries no body, hence the null content.
      super(Configurationendpoint.this, "GET", REST_PATH, null, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration.class);
      // Rejects a null id with NullPointerException carrying the given message; the field is
      // declared further down but assigned here.
      this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }

    /**
     * The base request keeps the HEAD variants protected; these overrides make them public, so a
     * caller can fetch only the headers of this GET.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetConfiguration setAlt(String alt) {
      return (GetConfiguration) super.setAlt(alt);
    }

    @Override
    public GetConfiguration setFields(String fields) {
      return (GetConfiguration) super.setFields(fields);
    }

    @Override
    public GetConfiguration setKey(String key) {
      return (GetConfiguration) super.setKey(key);
    }

    @Override
    public GetConfiguration setOauthToken(String oauthToken) {
      return (GetConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public GetConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (GetConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetConfiguration setQuotaUser(String quotaUser) {
      return (GetConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetConfiguration setUserIp(String userIp) {
      return (GetConfiguration) super.setUserIp(userIp);
    }

    /**
     * Key makes the field a URL parameter; its name must match the placeholder in REST_PATH.
     */
    @com.google.api.client.util.Key
    private String id;

    public String getId() {
      return id;
    }

    /**
     * Returns this for chaining; the new value replaces the one given to the constructor and is
     * read when the URL is built, so it takes effect only if set before execution.
     */
    public GetConfiguration setId(String id) {
      this.id = id;
      return this;
    }

    @Override
    public GetConfiguration set(String parameterName, Object value) {
      return (GetConfiguration) super.set(parameterName, value);
    }
  }
  /**
   * Creates and initializes an "initConfiguration" request.
   *
   * @return the request
   */
  public InitConfiguration initConfiguration() throws java.io.IOException {
    // Takes no arguments and sends no body; the server's reply becomes a Configuration.
    InitConfiguration result = new InitConfiguration();
    initialize(result);
    return result;
  }

  /**
   * POST with no content, answered by a Configuration.
   */
  public class InitConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration> {

    private static final String REST_PATH = "initConfiguration";

    protected InitConfiguration() {
      // Content is null, so no request body is serialised for this POST.
      super(Configurationendpoint.this, "POST", REST_PATH, null, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration.class);
    }

    @Override
    public InitConfiguration setAlt(String alt) {
      return (InitConfiguration) super.setAlt(alt);
    }

    @Override
    public InitConfiguration setFields(String fields) {
      return (InitConfiguration) super.setFields(fields);
    }

    @Override
    public InitConfiguration setKey(String key) {
      return (InitConfiguration) super.setKey(key);
    }

    @Override
    public InitConfiguration setOauthToken(String oauthToken) {
      return (InitConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public InitConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (InitConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InitConfiguration setQuotaUser(String quotaUser) {
      return (InitConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public InitConfiguration setUserIp(String userIp) {
      return (InitConfiguration) super.setUserIp(userIp);
    }

    @Override
    public InitConfiguration set(String parameterName, Object value) {
      return (InitConfiguration) super.set(parameterName, value);
    }
  }
  /**
   * Creates and initializes an "insertConfiguration" request.
   *
   * @param content the {@link com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration}
   * @return the request
   */
  public InsertConfiguration insertConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration content) throws java.io.IOException {
    // Creates a POST to the collection path carrying the given Configuration as JSON.
    InsertConfiguration result = new InsertConfiguration(content);
    initialize(result);
    return result;
  }

  public class InsertConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration> {

    /**
     * Shares its path with listConfiguration and updateConfiguration; only the HTTP method tells
     * them apart.
     */
    private static final String REST_PATH = "configuration";

    protected InsertConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration content) {
      // The content object is serialised to JSON with the client's JSON factory when the request
      // is executed.
      super(Configurationendpoint.this, "POST", REST_PATH, content, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration.class);
    }

    @Override
    public InsertConfiguration setAlt(String alt) {
      return (InsertConfiguration) super.setAlt(alt);
    }

    @Override
    public InsertConfiguration setFields(String fields) {
      return (InsertConfiguration) super.setFields(fields);
    }

    @Override
    public InsertConfiguration setKey(String key) {
      return (InsertConfiguration) super.setKey(key);
    }

    @Override
    public InsertConfiguration setOauthToken(String oauthToken) {
      return (InsertConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (InsertConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertConfiguration setQuotaUser(String quotaUser) {
      return (InsertConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertConfiguration setUserIp(String userIp) {
      return (InsertConfiguration) super.setUserIp(userIp);
    }

    @Override
    public InsertConfiguration set(String parameterName, Object value) {
      return (InsertConfiguration) super.set(parameterName, value);
    }
  }
  /**
   * Creates and initializes a "listConfiguration" request.
   *
   * @return the request
   */
  public ListConfiguration listConfiguration() throws java.io.IOException {
    // Builds a list request with no parameters; cursor and limit can be set on the result before
    // executing it.
    ListConfiguration result = new ListConfiguration();
    initialize(result);
    return result;
  }

  /**
   * GET on the collection path that parses a CollectionResponseConfiguration.
   */
  public class ListConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.CollectionResponseConfiguration> {

    private static final String REST_PATH = "configuration";

    protected ListConfiguration() {
      // No body is sent; the reply is parsed into the collection response model.
      super(Configurationendpoint.this, "GET", REST_PATH, null, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.CollectionResponseConfiguration.class);
    }

    /**
     * Same public HEAD access as on GetConfiguration.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws java.io.IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws java.io.IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public ListConfiguration setAlt(String alt) {
      return (ListConfiguration) super.setAlt(alt);
    }

    @Override
    public ListConfiguration setFields(String fields) {
      return (ListConfiguration) super.setFields(fields);
    }

    @Override
    public ListConfiguration setKey(String key) {
      return (ListConfiguration) super.setKey(key);
    }

    @Override
    public ListConfiguration setOauthToken(String oauthToken) {
      return (ListConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public ListConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (ListConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public ListConfiguration setQuotaUser(String quotaUser) {
      return (ListConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public ListConfiguration setUserIp(String userIp) {
      return (ListConfiguration) super.setUserIp(userIp);
    }

    /**
     * Sent as a query parameter named cursor; while null it is left out of the URL.
     */
    @com.google.api.client.util.Key
    private String cursor;

    public String getCursor() {
      return cursor;
    }

    public ListConfiguration setCursor(String cursor) {
      this.cursor = cursor;
      return this;
    }

    /**
     * Also an optional query parameter; Integer rather than int so that an unset value (null)
     * differs from 0.
     */
    @com.google.api.client.util.Key
    private Integer limit;

    public Integer getLimit() {
      return limit;
    }

    /**
     * Returns this so setLimit and setCursor can be chained in one expression.
     */
    public ListConfiguration setLimit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public ListConfiguration set(String parameterName, Object value) {
      return (ListConfiguration) super.set(parameterName, value);
    }
  }
  /**
   * Creates and initializes a "removeConfiguration" request.
   *
   * @param id
   * @return the request
   */
  public RemoveConfiguration removeConfiguration(String id) throws java.io.IOException {
    // As with getConfiguration, a null id throws NullPointerException during construction.
    RemoveConfiguration result = new RemoveConfiguration(id);
    initialize(result);
    return result;
  }

  /**
   * DELETE on configuration/{id}; the Void response type means no model is parsed from the reply.
   */
  public class RemoveConfiguration extends ConfigurationendpointRequest<Void> {

    private static final String REST_PATH = "configuration/{id}";

    protected RemoveConfiguration(String id) {
      // Void.class tells the base request that there is no response model to build.
      super(Configurationendpoint.this, "DELETE", REST_PATH, null, Void.class);
      // Same null check as in GetConfiguration; it runs only here, in the constructor.
      this.id = com.google.api.client.util.Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }

    @Override
    public RemoveConfiguration setAlt(String alt) {
      return (RemoveConfiguration) super.setAlt(alt);
    }

    @Override
    public RemoveConfiguration setFields(String fields) {
      return (RemoveConfiguration) super.setFields(fields);
    }

    @Override
    public RemoveConfiguration setKey(String key) {
      return (RemoveConfiguration) super.setKey(key);
    }

    @Override
    public RemoveConfiguration setOauthToken(String oauthToken) {
      return (RemoveConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public RemoveConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (RemoveConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RemoveConfiguration setQuotaUser(String quotaUser) {
      return (RemoveConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public RemoveConfiguration setUserIp(String userIp) {
      return (RemoveConfiguration) super.setUserIp(userIp);
    }

    /**
     * Expanded into the {id} placeholder of REST_PATH when the URL is built.
     */
    @com.google.api.client.util.Key
    private String id;

    public String getId() {
      return id;
    }

    public RemoveConfiguration setId(String id) {
      this.id = id;
      return this;
    }

    @Override
    public RemoveConfiguration set(String parameterName, Object value) {
      return (RemoveConfiguration) super.set(parameterName, value);
    }
  }
  /**
   * Creates and initializes an "updateConfiguration" request.
   *
   * @param content the {@link com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration}
   * @return the request
   */
  public UpdateConfiguration updateConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration content) throws java.io.IOException {
    // Sends the whole Configuration as the body of a PUT.
    UpdateConfiguration result = new UpdateConfiguration(content);
    initialize(result);
    return result;
  }

  /**
   * PUT to the collection path, not to configuration/{id}, so the configuration being updated is
   * identified only by what the body carries.
   */
  public class UpdateConfiguration extends ConfigurationendpointRequest<com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration> {

    private static final String REST_PATH = "configuration";

    protected UpdateConfiguration(com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration content) {
      // Method PUT with the configuration as body; the reply is parsed as a Configuration.
      super(Configurationendpoint.this, "PUT", REST_PATH, content, com.valbeno.android.mycar.server.configuration.configurationendpoint.model.Configuration.class);
    }

    @Override
    public UpdateConfiguration setAlt(String alt) {
      return (UpdateConfiguration) super.setAlt(alt);
    }

    @Override
    public UpdateConfiguration setFields(String fields) {
      return (UpdateConfiguration) super.setFields(fields);
    }

    @Override
    public UpdateConfiguration setKey(String key) {
      return (UpdateConfiguration) super.setKey(key);
    }

    @Override
    public UpdateConfiguration setOauthToken(String oauthToken) {
      return (UpdateConfiguration) super.setOauthToken(oauthToken);
    }

    @Override
    public UpdateConfiguration setPrettyPrint(Boolean prettyPrint) {
      return (UpdateConfiguration) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UpdateConfiguration setQuotaUser(String quotaUser) {
      return (UpdateConfiguration) super.setQuotaUser(quotaUser);
    }

    @Override
    public UpdateConfiguration setUserIp(String userIp) {
      return (UpdateConfiguration) super.setUserIp(userIp);
    }

    @Override
    public UpdateConfiguration set(String parameterName, Object value) {
      return (UpdateConfiguration) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link Configurationendpoint}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // Seeds the base builder with the default root URL and service path; the final false turns
      // off the legacy data wrapper for JSON bodies.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The batch path is set after the super call because the base constructor does not take it;
      // callers can still replace it.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Configurationendpoint}. */
    @Override
    public Configurationendpoint build() {
      // Passes this builder to the package-private constructor, which reads its settings.
      return new Configurationendpoint(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // Each builder override narrows the return type to Builder so configuration calls can be
      // chained before build().
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // This initializer configures each underlying HttpRequest, separate from the request
      // initializer that acts on the API request objects.
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      // Turns off both pattern checks and required-parameter checks in one call.
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link ConfigurationendpointRequestInitializer}.
     */
    public Builder setConfigurationendpointRequestInitializer(
        ConfigurationendpointRequestInitializer configurationendpointRequestInitializer) {
      // Stores the initializer through the generic setter, so it and
      // setGoogleClientRequestInitializer share one slot and the last call wins.
      return (Builder) super.setGoogleClientRequestInitializer(configurationendpointRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      // Accepts any GoogleClientRequestInitializer, not only the service-specific type.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
