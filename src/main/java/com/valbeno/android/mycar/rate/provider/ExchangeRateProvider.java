/*
 * Contract for looking up currency rates one at a time or in a batch; RateItem describes one batch
 * request and Mode chooses between cache and server.
 */
package com.valbeno.android.mycar.rate.provider;

import android.os.Handler;

import com.valbeno.android.mycar.rate.model.ExchangeRate;

import java.util.Date;
import java.util.List;

public interface ExchangeRateProvider {

    class RateItem {
        public String fromCurrency;
        public String toCurrency;
        public Date date;
        public boolean isBuy;
        public Long id;

        public int type;
    }

    enum Mode {
        DEFAULT, CACHE_ONLY, SERVER_ONLY
    }

    ExchangeRate getRate(String fromCurrencyId, String toCurrencyId, Date date, boolean isBuy, Mode mode);

    List<ExchangeRate> getRates(List<RateItem> rateItems, Handler uiHandler);
}
