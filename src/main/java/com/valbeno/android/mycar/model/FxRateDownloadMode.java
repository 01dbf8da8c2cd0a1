package com.valbeno.android.mycar.model;

/**
 * The mode of downloading the exchange rate from a currency to the default currency. MANUAL: The
 * user enters the exchange Rate manually. AUTOMATED: MyCar downloads the exchange rate
 * automatically.
 */
public enum FxRateDownloadMode {
  /** Manual download mode. The user enters the exchange rate manually. */
  MANUAL,

  /** Automated download mode. MyCar downloads the exchange rate automatically. */
  AUTOMATED;
}
