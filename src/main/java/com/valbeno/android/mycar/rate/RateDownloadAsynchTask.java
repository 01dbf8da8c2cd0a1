/*
 * Fetches an exchange rate between two currencies for a date from the default online provider on a
 * background thread and writes it into a numeric text field. onPreExecute disables the download
 * button and currency spinner, and onPostExecute re-enables them whatever the outcome, so no
 * second request or currency change can start while one is running. A null or zero rate ends with
 * a toast instead of a value.
 */
package com.valbeno.android.mycar.rate;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.MyCarsSpinner;
import com.valbeno.android.mycar.rate.provider.ExchangeRateProvider;
import com.valbeno.android.mycar.rate.provider.ExchangeRateProviderFactory;
import com.valbeno.android.mycar.view.EditTextViewDoubleValue;

import java.util.Date;

/**
 * {@link AsyncTask} to download a current ForEx rate from Internet.
 *
 */
public class RateDownloadAsynchTask extends AsyncTask<Void, Void, Double> {

    private final String fromCurrency;
    private final String toCurrency;
    private boolean isBuy;
    private final Date rateDate;
    private final EditTextViewDoubleValue editText;
    private final Context ctx;

    private final ImageButton downloadRateButton;
    private final MyCarsSpinner currencySpinner;

    public RateDownloadAsynchTask(String fromCurrency, String toCurrency, boolean isBuy,
                                  Date rateDate, EditTextViewDoubleValue editText,
                                  Context ctx,
                                  ImageButton downloadRateButton,
                                  MyCarsSpinner currencySpinner) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        this.isBuy = isBuy;
        this.rateDate = rateDate;
        this.editText = editText;
        this.ctx = ctx;
        this.downloadRateButton = downloadRateButton;
        this.currencySpinner = currencySpinner;
    }

    @Override
    protected Double doInBackground(Void... params) {
        // A fresh provider is created for each run; the buy flag and DEFAULT mode are passed
        // through, and only the rate from the returned result is handed to onPostExecute.
        return ExchangeRateProviderFactory.defaultProvider.createProvider()
                .getRate(fromCurrency, toCurrency, rateDate, isBuy,
                        ExchangeRateProvider.Mode.DEFAULT).rate;
    }

    @Override
    protected void onPostExecute(Double rate) {
        // Zero is treated like null as a failed download, so the field keeps its previous value.
        if (rate == null || rate == 0d) {
            // an error happened
            String msg = ctx.getString(R.string.cannot_load_forex_rate, fromCurrency, toCurrency);
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            editText.setValue(rate);
        }

        // Runs after both branches so a failed download does not leave the controls disabled; the
        // null checks let callers omit either control.
        View button = downloadRateButton;
        if (button != null) {
            button.setEnabled(true);
        }
        if (currencySpinner != null){
            currencySpinner.setEnabled(true);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // no progress bar
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the controls are disabled before the
        // request starts.
        super.onPreExecute();

        View button = downloadRateButton;
        if (button != null) {
            button.setEnabled(false);
        }
        if (currencySpinner != null){
            currencySpinner.setEnabled(false);
        }
    }
}
