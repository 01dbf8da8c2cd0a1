package com.valbeno.android.mycar.server.license.licenseendpoint.model;

/**
 * Model definition for LicenseInfo.
 */
public final class LicenseInfo extends com.google.api.client.json.GenericJson {

  /**
   * The licence key found on the server; {@code null} when the key is unknown.
   */
  @com.google.api.client.util.Key
  private String key;

  public String getKey() {
    return key;
  }

  public LicenseInfo setKey(String key) {
    this.key = key;
    return this;
  }

  @Override
  public LicenseInfo set(String fieldName, Object value) {
    // Narrows the return type for chained calls; a name that is not a declared field is kept as a
    // generic JSON entry.
    return (LicenseInfo) super.set(fieldName, value);
  }

  @Override
  public LicenseInfo clone() {
    return (LicenseInfo) super.clone();
  }
}
