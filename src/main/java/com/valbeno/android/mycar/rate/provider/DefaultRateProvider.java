/*
 * Fetches currency rates through a Cloud Endpoints client and keeps server results in the shared
 * MyCarsCacheManager cache. getRateId builds one id that keys both the cache and the server
 * request, so a rate stored after a fetch is found again for the same pair and date. Single and
 * batched lookups both end in processRateResult, which turns a missing result into an error-marked
 * rate and scales the spot rate by the spread preference for buying or selling.
 */
package com.valbeno.android.mycar.rate.provider;

import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.cache.MyCarsCacheManager;
import com.valbeno.android.mycar.rate.exchangerateendpoint.Exchangerateendpoint;
import com.valbeno.android.mycar.rate.exchangerateendpoint.model.CollectionResponseExchangeRate;
import com.valbeno.android.mycar.rate.model.ExchangeRate;
import com.valbeno.android.utils.DateUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultRateProvider implements ExchangeRateProvider {

    private static final String TAG = "DefaultRateProvider";

    private Exchangerateendpoint mService;

    public DefaultRateProvider() {
        // The root URL is read from a string resource, so the application context must exist
        // before this provider is built.
        mService = new Exchangerateendpoint.Builder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl(MyCarsApplication.getAppContext().getString(R.string.exchange_rate_server_root_url))
                .build();
    }


    /**
     * Sets only the currency pair and today's short date; callers add the value or the error text.
     */
    private ExchangeRate createRate(String fromCurrencyId, String toCurrencyId) {
        ExchangeRate rate = new ExchangeRate();
        rate.fromCurrencyId = fromCurrencyId;
        rate.toCurrencyId = toCurrencyId;
        rate.date = DateUtils.getNowShort();
        return rate;
    }

    private ExchangeRate getLocalCacheRate(String fromCurrencyId, String toCurrencyId, Date date) {
        ExchangeRate res = null;
        String rateId = getRateId(fromCurrencyId, toCurrencyId, date);
        // Uses the same id that getServerRate and getServerRates store under.
        res = (ExchangeRate)MyCarsCacheManager.getInstance().get(rateId);
        if (res != null) {
            Log.i(TAG,"Rate loaded from local cache: " + rateId);
        }
        return res;
    }

    /**
     * Concatenates the two currency ids and, if a date is given, its formatted form: EUR and USD
     * with no date give EURUSD.
     */
    public static String getRateId(String fromCurrencyId, String toCurrencyId, Date date) {
        String rateId = fromCurrencyId + toCurrencyId;
        if (date != null) {
            rateId += DateUtils.formatRateDate(date);
        }
        return rateId;
    }

    private ExchangeRate getServerRate(String fromCurrencyId, String toCurrencyId, Date date) {
        ExchangeRate res = null;
        String rateId = getRateId(fromCurrencyId, toCurrencyId, date);
        // Network failures are logged and turned into a null result instead of being thrown, so
        // callers can still build an error rate.
        try {
            com.valbeno.android.mycar.rate.exchangerateendpoint.model.ExchangeRate responseRate =
                    mService.getExchangeRate(rateId).execute();
            if (responseRate != null && responseRate.getRate() != null) {
                res = new ExchangeRate();
                res.fromCurrencyId = responseRate.getFromCurrency();
                res.toCurrencyId = responseRate.getToCurrency();
                res.rate = responseRate.getRate();
                res.date = responseRate.getRateDate();
            } else {
                Log.i(TAG,"Cannot get rate from server provider:" + rateId);
            }
        } catch (IOException e) {
            Log.i(TAG,"Cannot get rate from provider:" + rateId,e);
        }

        // Only successful results are cached, so a failed lookup is tried again on the next call.
        if (res != null) {
            Log.i(TAG,"Rate loaded from server: " + rateId);
            MyCarsCacheManager.getInstance().put(rateId,res);
        }

        return res;
    }

    private List<ExchangeRate> getServerRates(List<String> rateIds) {
        List<ExchangeRate> res = new ArrayList<ExchangeRate>();

        StringBuilder sb = new StringBuilder();
        try {
            // Joins the ids with commas for one batched request, e.g. EURUSD and GBPUSD become
            // EURUSD,GBPUSD.
            for (int i = 0; i < rateIds.size(); i++) {
                sb.append(rateIds.get(i));
                if (i < rateIds.size() - 1) {
                    sb.append(',');
                }
            }
            CollectionResponseExchangeRate responseRates =
                    mService.getExchangeRates(sb.toString()).execute();
            List<com.valbeno.android.mycar.rate.exchangerateendpoint.model.ExchangeRate> items = responseRates.getItems();
            if (items != null) {
                // Items are matched to ids by position, so item i is cached under id i; a missing
                // rate keeps its slot as null to keep later positions aligned.
                for (int i = 0; i < items.size(); i++) {
                    com.valbeno.android.mycar.rate.exchangerateendpoint.model.ExchangeRate responseRate = items.get(i);
                    if (responseRate != null && responseRate.getRate() != null) {
                        ExchangeRate rate = new ExchangeRate();
                        rate.fromCurrencyId = responseRate.getFromCurrency();
                        rate.toCurrencyId = responseRate.getToCurrency();
                        rate.rate = responseRate.getRate();
                        rate.date = responseRate.getRateDate();
                        res.add(rate);
                        MyCarsCacheManager.getInstance().put(rateIds.get(i),rate);
                    } else {
                        res.add(null);
                        Log.i(TAG,"Cannot get rate from server provider:" + rateIds.get(i));
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG,"Cannot get rate from provider for ids:" + sb.toString(),e);
            // Null means the whole batch failed, which is distinct from an empty or partial list.
            return null;
        }
        return res;
    }

    @Override
    public ExchangeRate getRate(String fromCurrencyId, String toCurrencyId, Date date, boolean isBuy, Mode mode) {
        // Identical currencies give a rate of exactly 1 without using cache or server and without
        // the spread.
        if (fromCurrencyId != null && fromCurrencyId.equals(toCurrencyId)) {
            ExchangeRate rate = createRate(fromCurrencyId, toCurrencyId);
            rate.rate = 1.;
            return rate;
        }

        ExchangeRate res = null;

        // DEFAULT or a null mode tries the cache and then the server; CACHE_ONLY never calls the
        // server and SERVER_ONLY skips the cache.
        if (!Mode.SERVER_ONLY.equals(mode)) {
            res = getLocalCacheRate(fromCurrencyId, toCurrencyId, date);
        }
        if (res == null && !Mode.CACHE_ONLY.equals(mode)) {
            res = getServerRate(fromCurrencyId, toCurrencyId, date);
        }
        return processRateResult(fromCurrencyId, toCurrencyId, isBuy, res);
    }

    @Override
    public List<ExchangeRate> getRates(List<RateItem> rateItems, Handler uiHandler) {
        List<ExchangeRate> rates;
        List<String> rateIds = new ArrayList<>();
        for (RateItem item : rateItems) {
            rateIds.add(getRateId(item.fromCurrency, item.toCurrency, item.date));
        }
        rates = getServerRates(rateIds);
        // A failed batch returns null; otherwise nulls are appended so every requested item has a
        // slot, as when the server returns no items.
        if (rates == null) return null;
        while (rates.size() < rateItems.size()) rates.add(null);
        for (int i = 0; i < rateItems.size(); i++) {
            RateItem item = rateItems.get(i);
            ExchangeRate exchangeRate = processRateResult(item.fromCurrency, item.toCurrency, item.isBuy, rates.get(i));
            rates.set(i,exchangeRate);
        }
        return rates;
    }

    private ExchangeRate processRateResult(String fromCurrencyId, String toCurrencyId, boolean isBuy, ExchangeRate rate) {
        // A missing rate becomes a new rate with error text and no value; a zero rate keeps its
        // fields but is flagged as not found.
        if (rate == null) {
            rate = createRate(fromCurrencyId, toCurrencyId);
            rate.error = "Cannot download rate";
        } else if (rate.rate == 0.) {
            rate.error = "Rate not found";
        }
        ExchangeRate res = new ExchangeRate(rate);
        Log.i(TAG, "Rate spot= " + res.rate);
        // The spread is a percentage: with a spread of 2 a spot of 1.10 gives 1.10 × 1.02 = 1.122
        // for a buy and 1.10 × 0.98 = 1.078 for a sell, and error rates are scaled too.
        float rateSpread = PreferencesHelper.getInstance().getHolder().getFxRateSpread();
        if (isBuy) {
            res.rate = res.rate * (1f + rateSpread/100f);
            Log.i(TAG, "Rate with spread of " + rateSpread + "= " + res.rate);
        } else {
            res.rate = res.rate * (1f - rateSpread/100f);
            Log.i(TAG, "Rate with spread of -" + rateSpread + "= " + res.rate);
        }
        return res;
    }
}
