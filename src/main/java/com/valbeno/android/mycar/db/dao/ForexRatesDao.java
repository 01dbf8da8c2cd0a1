/*
 * Keeps the currency data of items, services_records, bills and the three money values of cars
 * consistent, where each value has a currency code, a rate to the default currency and a cost in
 * the default currency. Several static methods realign codes, rates and converted costs with plain
 * UPDATE statements. getClosestForexRate reads the stored rate from items that lies nearest to a
 * date. refreshAllForexRates collects every value not in a target currency and sends it to an
 * exchange-rate provider in chunks of 50, then writes each answer back through updateItemRate,
 * keyed by a type code 1 to 6 shared by the SELECT and the switch. Methods taking a Context open
 * and close their own adapter; those taking an adapter expect it open and leave it open.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.rate.model.ExchangeRate;
import com.valbeno.android.mycar.rate.provider.DefaultRateProvider;
import com.valbeno.android.mycar.rate.provider.ExchangeRateProvider;
import com.valbeno.android.mycar.rate.provider.ExchangeRateProviderFactory;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.MessageHandlerUtil;
import com.valbeno.android.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class (dao to simplify) for operations with exchange rates in the database
 */
public class ForexRatesDao implements DatabaseModel, TrackerEvents {
    private static final String TAG = "ForexRatesDao";

    // Fix cost fields of positions in the default currency whose costs or rates are not consistent
    public static void fixCostWithDiffDefPos(Context context) {
        // The default currency is read once, before the adapter opens; every statement below only
        // touches rows stored in that currency.
        String defaultCurrency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();

        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.open();

            // Each pair first copies the position cost into the default-currency cost, then sets
            // the rate to 1; the two statements filter on different columns, so each rewrites only
            // rows out of line, e.g. a row in the default currency with cost 50 and cost_def_curr
            // 45 gets 45 replaced by 50.
            myCarDbAdapter.getMDb().execSQL("update items set cost_def_curr=cost_pos_curr where pos_curr=? and cost_def_curr<>cost_pos_curr", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update items set pos_curr_rate=1 where pos_curr=? and pos_curr_rate<>1", new Object[]{defaultCurrency});

            myCarDbAdapter.getMDb().execSQL("update services_records set cost_def_curr=cost where pos_curr=? and cost_def_curr<>cost", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr_rate=1 where pos_curr=? and pos_curr_rate<>1", new Object[]{defaultCurrency});

            myCarDbAdapter.getMDb().execSQL("update bills set cost_def_curr=cost where pos_curr=? and cost_def_curr<>cost", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update bills set pos_curr_rate=1 where pos_curr=? and pos_curr_rate<>1", new Object[]{defaultCurrency});

            // Cars hold three independent money values (price, sell price, initial cost), each
            // with its own currency, rate and default-currency cost column, so each needs its own
            // pair of updates.
            myCarDbAdapter.getMDb().execSQL("update cars set price_cost_def_curr=price where price_pos_curr=? and price_cost_def_curr<>price", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr_rate=1 where price_pos_curr=? and price_pos_curr_rate<>1", new Object[]{defaultCurrency});

            myCarDbAdapter.getMDb().execSQL("update cars set sell_price_cost_def_curr=sellPrice where sell_price_pos_curr=? and sell_price_cost_def_curr<>sellPrice", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update cars set sell_price_pos_curr_rate=1 where sell_price_pos_curr=? and sell_price_pos_curr_rate<>1", new Object[]{defaultCurrency});

            myCarDbAdapter.getMDb().execSQL("update cars set init_cost_cost_def_curr=initial_cost where init_cost_pos_curr=? and init_cost_cost_def_curr<>initial_cost", new Object[]{defaultCurrency});
            myCarDbAdapter.getMDb().execSQL("update cars set init_cost_pos_curr_rate=1 where init_cost_pos_curr=? and init_cost_pos_curr_rate<>1", new Object[]{defaultCurrency});

        } finally {
            // Closing in finally releases the adapter even when one of the UPDATEs throws.
            myCarDbAdapter.close();
        }
    }

    // Fix the car price cost in default currency for cars bought in the default currency
    public static void fixCostWithDiffDefPos2(Context context) {
        String defaultCurrency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();

        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.open();

            // Only the purchase price is realigned here, and only its cost column; the rate
            // column, the other car values and the other tables are left as they are.
            myCarDbAdapter.getMDb().execSQL("update cars set price_cost_def_curr=price where price_pos_curr=? and price_cost_def_curr<>price", new Object[]{defaultCurrency});

        } finally {
            myCarDbAdapter.close();
        }
    }

    // Change `oldCurrency` to be `newCurrency` wherever `oldCurrency` appears into the database.
    public static void fixCurrencyCode(String oldCurrency, String newCurrency, Context context) {
        // Check if default currency is the "wrong" one
        if (oldCurrency.equals(PreferencesHelper.getInstance().getHolder().getDefaultCurrency())) {
            // The preference is switched before the database is touched, so a stored default equal
            // to the old code follows the rename; if the old code is not the default, preferences
            // stay unchanged.
            PreferencesHelper.getInstance().getHolder().setDefaultCurrency(newCurrency);
        }

        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        try {
            myCarDbAdapter.open();

            // Only currency codes are rewritten; rates and converted costs keep their values, so a
            // rename triggers no reconversion, and rows already holding newCurrency are not
            // matched.
            myCarDbAdapter.getMDb().execSQL("update items set pos_curr=? where pos_curr=?", new Object[]{newCurrency, oldCurrency});
            myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr=? where pos_curr=?", new Object[]{newCurrency, oldCurrency});
            myCarDbAdapter.getMDb().execSQL("update bills set pos_curr=? where pos_curr=?", new Object[]{newCurrency, oldCurrency});

            // Each of the three car currency columns is renamed on its own, since a car may mix
            // currencies across its price, sell price and initial cost.
            myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr=? where price_pos_curr=?", new Object[]{newCurrency, oldCurrency});
            myCarDbAdapter.getMDb().execSQL("update cars set sell_price_pos_curr=? where sell_price_pos_curr=?", new Object[]{newCurrency, oldCurrency});
            myCarDbAdapter.getMDb().execSQL("update cars set init_cost_pos_curr=? where init_cost_pos_curr=?", new Object[]{newCurrency, oldCurrency});

        } finally {
            myCarDbAdapter.close();
        }
    }

    /**
     * Method to retrieve the *closest* exchange rate from a specific currency to position currency
     *
     * @param currencyCode Foreign currency code
     * @param cost_date    Target exchange rate date  (If null, today is taken by default)
     * @return if there is not any rate, 1 is returned
     */
    public static double getClosestForexRate(Context context, String currencyCode, Date cost_date) {
        MyCarDbAdapter dbAdapter = new MyCarDbAdapter(context);

        double result = 1;
        try {
            dbAdapter.openWriteable();

            // Take current date if cost_date is not defined
            if (cost_date == null) {
                // A null date means the rate nearest to now.
                cost_date = new Date();
            }

            // Variables for distances
            double exchange_rate_before = 1;
            long time_diff_before = Integer.MAX_VALUE;
            double exchange_rate_after = 1;
            long time_diff_after = Integer.MAX_VALUE;

            // First check rates *before* the date
            List<String> arguments = new ArrayList<String>(2);
            // Rates are looked up only in items (refuel records), filtered by the position
            // currency code; the other tables are not consulted.
            arguments.add(currencyCode);
            StringBuilder lastRateSql = new StringBuilder()
                    .append("SELECT pos_curr_rate, refuelDate ")
                    .append("FROM items WHERE pos_curr=?")
                    .append(" and refuelDate<=?");

            arguments.add(DateUtils.formatDBDate(cost_date));
            // Newest row on or before the date, i.e. the last known rate up to that day.
            lastRateSql.append(" ORDER BY refuelDate DESC LIMIT 1");
            Cursor lastExchangeRate = null;
            try {
                lastExchangeRate = dbAdapter.mDb.rawQuery(lastRateSql.toString(), arguments.toArray(new String[arguments.size()]));
                if (lastExchangeRate.moveToFirst()) {
                    exchange_rate_before = lastExchangeRate.getDouble(0);
                    // Distance in whole days from that row to the target date; 0 means a rate was
                    // recorded on the same day.
                    time_diff_before = DateUtils.daysBetweenIgnoreHour(DateUtils.parseDBDate(lastExchangeRate.getString(1)), cost_date);
                }
            } finally {
                if (lastExchangeRate != null) {
                    lastExchangeRate.close();
                }
            }

            // Now check rates *after* the date if first check was not exact
            if (time_diff_before > 0) {
                arguments.clear();
                arguments.add(currencyCode);
                lastRateSql = new StringBuilder()
                        .append("SELECT pos_curr_rate, refuelDate ")
                        .append("FROM items WHERE pos_curr=?")
                        .append(" and refuelDate>?");

                arguments.add(DateUtils.formatDBDate(cost_date));
                // Earliest row strictly after the date, the mirror of the first query.
                lastRateSql.append(" ORDER BY refuelDate ASC LIMIT 1");

                lastExchangeRate = null;
                try {
                    lastExchangeRate = dbAdapter.mDb.rawQuery(lastRateSql.toString(), arguments.toArray(new String[arguments.size()]));
                    if (lastExchangeRate.moveToFirst()) {
                        exchange_rate_after = lastExchangeRate.getDouble(0);
                        time_diff_after = DateUtils.daysBetweenIgnoreHour(cost_date, DateUtils.parseDBDate(lastExchangeRate.getString(1)));
                    }
                } finally {
                    if (lastExchangeRate != null) {
                        lastExchangeRate.close();
                    }
                }

            }
            // Ties go to the later rate. Example: 3 days before and 2 days after gives the later
            // rate; 2 and 2 also gives the later one; only an earlier row found (say 3 days)
            // compares MAX_VALUE against 3, so the earlier rate wins.
            result = time_diff_after <= time_diff_before ? exchange_rate_after : exchange_rate_before;
        } finally {
            dbAdapter.close();
        }

        return result;
    }

    /**
     * Method ro check if fx rates are used anywhere
     *
     * @param defaultCurrency the short name for the currency (i.e. USD)
     * @return true if any position uses a currency other than the given one
     */
    public static boolean isForexRateUsed(MyCarDbAdapter myCarDbAdapter, String defaultCurrency) {
        // The adapter must already be open; it is neither opened nor closed here.
        final long tracesStartTime = System.currentTimeMillis();

        // The four counts are stacked with UNION ALL and summed into one number; a car counts once
        // even when several of its three currency columns differ, and rows whose currency is NULL
        // are not counted because NULL<>? is never true in SQL.
        StringBuilder sql = new StringBuilder()
                .append("select sum(idx) from (")
                .append("select count(*) as idx from items where pos_curr<>? ")
                .append("union all select count(*) as idx from services_records where pos_curr<>? ")
                .append("union all select count(*) as idx from cars ")
                .append("where price_pos_curr<>? or sell_price_pos_curr<>? or init_cost_pos_curr<>? ")
                .append("union all select count(*) as idx from bills where pos_curr<>?")
                .append(");");

        long count = 0;
        Cursor cursor = null;
        try {
            // Six placeholders, all bound to the same currency, in query order.
            cursor = myCarDbAdapter.mDb.rawQuery(sql.toString(), new String[]{defaultCurrency, defaultCurrency, defaultCurrency, defaultCurrency, defaultCurrency, defaultCurrency});
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "Number of FX rates=" + count + " in " + (System.currentTimeMillis() - tracesStartTime));

        // Any non-zero total means at least one value is held in another currency.
        return (0 != count);
    }

    /**
     * Fetches rates for one chunk from a new provider instance and writes each successful rate to
     * its row. A null answer counts as a failed request and returns false without touching the
     * database. Answers are paired with requests by index, so entry pos must belong to
     * chunk.get(pos); null entries are skipped uncounted. Failed entries go to the handler with
     * code 200 and are counted, and code 701 then carries the number of answers received for this
     * chunk.
     */
    private static boolean processRateLoad(MyCarDbAdapter adapter, String destCurrency, List<ExchangeRateProvider.RateItem> chunk, Handler handler) {
        ExchangeRateProvider exchangeRateProvider = ExchangeRateProviderFactory.defaultProvider.createProvider();
        List<ExchangeRate> ratesDoc = exchangeRateProvider.getRates(chunk, handler);
        if (ratesDoc == null) {
            return false;
        }

        int ratesUpdatedCount = 0;
        int ratesErrorCount = 0;
        for (int pos = 0; pos < ratesDoc.size(); ++pos) {
            ExchangeRate rate = ratesDoc.get(pos);
            if (rate != null) {
                ExchangeRateProvider.RateItem rateItem = chunk.get(pos);
                String id = rateItem.id.toString();
                if (rate.isOk()) {
                    // The rate travels as text from Double.toString and is bound as an SQL
                    // argument in updateItemRate.
                    updateItemRate(adapter, rateItem, id, Double.toString(rate.rate));
                    ++ratesUpdatedCount;
                } else {
                    if (handler != null) {
                        MessageHandlerUtil.pushMessage(handler,
                                DefaultRateProvider.getRateId(rateItem.fromCurrency, rateItem.toCurrency, rateItem.date) + " " + rate.error,
                                200);
                    }
                    ++ratesErrorCount;
                }
            }
        }
        Log.i("MyCarDbAdapter", "Number of ratesUpdatedCount=" + ratesUpdatedCount);
        Log.i("MyCarDbAdapter", "Number of ratesErrorCount=" + ratesErrorCount);

        if (handler != null) {
            MessageHandlerUtil.pushMessage(handler, ratesDoc.size(),
                    701);
        }
        return true;
    }

    /**
     * Wrapper used by the batching loop: processes the chunk, then empties the same list so the
     * caller can keep filling it for the next chunk; the list is cleared even when the load fails.
     */
    private static boolean processRateLoad(String destCurrency, Handler handler, MyCarDbAdapter adapter, List<ExchangeRateProvider.RateItem> requestItems) {
        boolean result = processRateLoad(adapter, destCurrency, requestItems, handler);
        Log.i("MyCarDbAdapter", "Updated chunk with numnber of rates=" + requestItems.size());
        requestItems.clear();
        return result;
    }

    /**
     * Method to refresh all FX rates filling out the complete database
     *
     * @param destCurrencyCode new currency to convert rates
     * @param handler          Progress bar handler
     */
    public static int refreshAllForexRates(String destCurrencyCode, Context context, Handler handler) {
        // Without a connection nothing is queried: the handler gets a total of 0 (code 700) and
        // the no_network text (code 200), and 0 is returned.
        if (!NetworkHelper.isOnline(context)) {
            Log.i(TAG, "Cannot refresh rates without network");

            if (handler != null) {
                MessageHandlerUtil.pushMessage(handler, 0,
                        700);
                MessageHandlerUtil.pushMessage(handler, context.getString(R.string.no_network),
                        200);
            }
            return 0;
        }

        final long tracesStartTime = System.currentTimeMillis();

        // updatedCount counts rows handed to the provider, including those whose rate comes back
        // with an error, and is the value returned.
        MyCarDbAdapter myCarDbAdapter = new MyCarDbAdapter(context);
        int updatedCount = 0;
        try {
            myCarDbAdapter.open();

            // One copy of the target currency for each of the six WHERE clauses below.
            List<String> arguments = new ArrayList<String>(6);
            for (int i = 0; i < 6; ++i) {
                arguments.add(destCurrencyCode);
            }
            // Each branch selects one money value not already in the target currency and tags it
            // with a type code 1 to 6; updateItemRate switches on that same code to pick table and
            // columns, so codes and switch must change together. The three car branches read the
            // same rows, using buyDate for price and initial cost and sellDate for the sale.
            StringBuilder query = new StringBuilder()
                    .append("SELECT 1 as type,_id as id, pos_curr as pos_curr, refuelDate as date, cost_pos_curr as amount ")
                    .append("FROM items ")
                    .append("WHERE pos_curr<>? ")
                    .append(" UNION ALL ")
                    .append("SELECT 2 as type,_id as id, pos_curr as pos_curr, date as date, cost as amount ")
                    .append("FROM services_records ")
                    .append("WHERE pos_curr<>? ")
                    .append(" UNION ALL ")
                    .append("SELECT 3 as type,_id as id, pos_curr as pos_curr, date as date, cost as amount ")
                    .append("FROM bills ")
                    .append("WHERE pos_curr<>? ")
                    .append(" UNION ALL ")
                    .append("SELECT 4 as type,_id as id, price_pos_curr as pos_curr, buyDate as date, price as amount ")
                    .append("FROM cars ")
                    .append("WHERE price_pos_curr<>? ")
                    .append(" UNION ALL ")
                    .append("SELECT 5 as type,_id as id, init_cost_pos_curr as pos_curr, buyDate as date, initial_cost as amount ")
                    .append(" FROM cars ")
                    .append("WHERE init_cost_pos_curr<>? ")
                    .append(" UNION ALL ")
                    .append("SELECT 6 as type,_id as id, sell_price_pos_curr as pos_curr, sellDate as date, sellPrice as amount ")
                    .append("FROM cars ")
                    .append("WHERE sell_price_pos_curr<>? ");

            Cursor currencyNotUpdated = null;
            try {
                currencyNotUpdated = myCarDbAdapter.mDb.rawQuery(query.toString(), arguments.toArray(new String[arguments.size()]));
                // The row count is sent as the progress total with code 700 before any request
                // goes out.
                if (currencyNotUpdated != null && handler != null) {
                    MessageHandlerUtil.pushMessage(handler, currencyNotUpdated.getCount(),
                            700);
                }
                Log.i("MyCarDbAdapter", "Number of elements to update=" + updatedCount);

                List<ExchangeRateProvider.RateItem> requestItems = new ArrayList<ExchangeRateProvider.RateItem>();
                boolean hasError = false;

                // Once a chunk fails, no further rows are read.
                while (currencyNotUpdated.moveToNext() && !hasError) {
                    ++updatedCount;

                    ExchangeRateProvider.RateItem item = new ExchangeRateProvider.RateItem();
                    item.type = currencyNotUpdated.getInt(0);
                    item.id = currencyNotUpdated.getLong(1);
                    item.fromCurrency = currencyNotUpdated.getString(2);
                    item.toCurrency = destCurrencyCode;
                    // Column 3 is the date alias, parsed back to a Date for the provider.
                    item.date = DateUtils.parseDBDate(currencyNotUpdated.getString(3));
                    // isBuy is true for amounts of zero or more, false for negative ones.
                    item.isBuy = currencyNotUpdated.getDouble(4) >= 0;
                    requestItems.add(item);

                    // Check if we need to send a request
                    if (requestItems.size() >= 50) {
                        // Chunks go out at 50 items and the wrapper empties the list afterwards; a
                        // false result sets hasError, which ends the loop. Example: 120 rows send
                        // 50, 50, then the remaining 20 below.
                        hasError |= !processRateLoad(destCurrencyCode, handler, myCarDbAdapter, requestItems);
                    }
                }

                // Process unfinished loads
                if (!hasError && !requestItems.isEmpty()) {
                    // Leftover rows, fewer than 50, are sent once the cursor is exhausted, unless
                    // an earlier chunk failed.
                    processRateLoad(destCurrencyCode, handler, myCarDbAdapter, requestItems);
                }

                // A single generic message reports any failed chunk.
                if (hasError && handler != null) {
                    // There was an error
                    MessageHandlerUtil.pushMessage(handler, "Error when connection to server",
                            200);
                }
            } finally {
                if (currencyNotUpdated != null) {
                    currencyNotUpdated.close();
                }
            }
        } finally {
            myCarDbAdapter.close();
        }

        // Listeners are notified only after the adapter is closed, so every rate write has already
        // been issued when they reload.
        MyCarDbAdapter.notifyDataChangeAll();

        long totalTime = System.currentTimeMillis() - tracesStartTime;
        Log.i("MyCarDbAdapter", "Time to refresh all FX Rates:" + totalTime);
        // Total duration is reported to the tracker under RefreshFxRates.
        MyCarTracker.getInstance().sendTiming("RefreshFxRates", totalTime, "Cost", "N/A");

        return updatedCount;
    }

    /**
     * Method to fill cost attributes that are not set, using the default currency
     */
    public static void refreshCostFields(MyCarDbAdapter myCarDbAdapter) {
        // Uses the caller's open adapter and leaves it open.
        final long tracesStartTime = System.currentTimeMillis();

        // Resets cost attributes that are not set
        String destCurrencyCode = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();

        // Fill empty pos currency rates
        myCarDbAdapter.getMDb().execSQL("update items set pos_curr=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{destCurrencyCode});
        // The currency reset above must run before this rate reset: both select rows by a zero or
        // null rate, so once the rate is 1 the currency update would no longer match them.
        myCarDbAdapter.getMDb().execSQL("update items set pos_curr_rate=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{1d});
        // Missing item costs are rebuilt from the two price and quantity pairs, e.g. price 1.5 ×
        // 40 plus price_2 2 × 10 gives 80; this runs before the next line so the copied
        // default-currency cost is the rebuilt one.
        myCarDbAdapter.getMDb().execSQL("update items set cost_pos_curr=price*quantity+price_2*quantity_2 where cost_pos_curr=0 or cost_pos_curr is null");
        // Any row lacking a default-currency cost gets the position cost copied, whatever its
        // rate.
        myCarDbAdapter.getMDb().execSQL("update items set cost_def_curr=cost_pos_curr where cost_def_curr=0 or cost_def_curr is null");

        // Bills, services and the three car values follow the same order: currency, then rate,
        // then copy of the cost.
        myCarDbAdapter.getMDb().execSQL("update bills set pos_curr=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update bills set pos_curr_rate=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{1d});
        myCarDbAdapter.getMDb().execSQL("update bills set cost_def_curr=cost where cost_def_curr=0 or cost_def_curr is null");

        myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr_rate=? where pos_curr_rate=0 or pos_curr_rate is null", new Object[]{1d});
        myCarDbAdapter.getMDb().execSQL("update services_records set cost_def_curr=cost where cost_def_curr=0 or cost_def_curr is null");

        // Each car value checks its own rate and cost columns, so one value of a car may be filled
        // in while the others stay as they are.
        myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr=? where price_pos_curr_rate=0 or price_pos_curr_rate is null", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr_rate=? where price_pos_curr_rate=0 or price_pos_curr_rate is null", new Object[]{1d});
        myCarDbAdapter.getMDb().execSQL("update cars set price_cost_def_curr=price where price_cost_def_curr=0 or price_cost_def_curr is null");

        myCarDbAdapter.getMDb().execSQL("update cars set sell_price_pos_curr=? where sell_price_pos_curr_rate=0 or sell_price_pos_curr_rate is null", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update cars set sell_price_pos_curr_rate=? where sell_price_pos_curr_rate=0 or sell_price_pos_curr_rate is null", new Object[]{1d});
        myCarDbAdapter.getMDb().execSQL("update cars set sell_price_cost_def_curr=sellPrice where sell_price_cost_def_curr=0 or sell_price_cost_def_curr is null");

        myCarDbAdapter.getMDb().execSQL("update cars set init_cost_pos_curr=? where init_cost_pos_curr_rate=0 or init_cost_pos_curr_rate is null", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update cars set init_cost_pos_curr_rate=? where init_cost_pos_curr_rate=0 or init_cost_pos_curr_rate is null", new Object[]{1d});
        myCarDbAdapter.getMDb().execSQL("update cars set init_cost_cost_def_curr=initial_cost where init_cost_cost_def_curr=0 or init_cost_cost_def_curr is null");

        long totalTime = System.currentTimeMillis() - tracesStartTime;

        Log.i("MyCarDbAdapter", "Time to update cost attributes:" + totalTime);
        // Duration is reported to the tracker under ComputeCostAttributes.
        MyCarTracker.getInstance().sendTiming("ComputeCostAttributes", totalTime, "Cost", "N/A");
    }

    /**
     * Method to reset position currency to default (Cost in position currency is not modified)
     *
     * @param destCurrencyCode Currency to reset
     */
    public static void resetPositionCurrency(MyCarDbAdapter myCarDbAdapter, String destCurrencyCode) {
        // Every row in all four tables is switched to destCurrencyCode with rate 1, with no
        // filter; both position costs and default-currency costs keep their stored numbers.
        final long tracesStartTime = System.currentTimeMillis();

        myCarDbAdapter.getMDb().execSQL("update items set pos_curr=?,pos_curr_rate=1", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update bills set pos_curr=?,pos_curr_rate=1", new Object[]{destCurrencyCode});
        myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr=?,pos_curr_rate=1", new Object[]{destCurrencyCode});
        // All three car currency columns and their rates are reset in one statement; the three
        // placeholders take the same code.
        myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr=?,sell_price_pos_curr=?,init_cost_pos_curr=?,price_pos_curr_rate=1,sell_price_pos_curr_rate=1,init_cost_pos_curr_rate=1", new Object[]{destCurrencyCode, destCurrencyCode, destCurrencyCode});

        long totalTime = System.currentTimeMillis() - tracesStartTime;

        Log.i("MyCarDbAdapter", "Time to reset pos currency:" + totalTime);
        MyCarTracker.getInstance().sendTiming("ResetPosCurrency", totalTime, "Cost", "N/A");

        // Unlike the other methods here that take an adapter, this one notifies listeners itself.
        MyCarDbAdapter.notifyDataChangeAll();
    }

    /**
     * Method to set rate 1 and the default currency cost for positions in the given currency
     */
    public static void setPositionsWithDefaultForexRate(MyCarDbAdapter myCarDbAdapter, String positionCurrency) {
        // Only rows whose currency equals positionCurrency change: the rate becomes 1 and the
        // default-currency cost becomes the position cost, e.g. a bill of 30 at rate 1.2 with
        // cost_def_curr 36 ends at rate 1 and 30. Listeners are not notified here.
        final long tracesStartTime = System.currentTimeMillis();

        myCarDbAdapter.getMDb().execSQL("update items set pos_curr_rate=1,cost_def_curr=cost_pos_curr where pos_curr=?", new Object[]{positionCurrency});
        myCarDbAdapter.getMDb().execSQL("update bills set pos_curr_rate=1,cost_def_curr=cost where pos_curr=?", new Object[]{positionCurrency});
        myCarDbAdapter.getMDb().execSQL("update services_records set pos_curr_rate=1,cost_def_curr=cost where pos_curr=?", new Object[]{positionCurrency});
        myCarDbAdapter.getMDb().execSQL("update cars set price_pos_curr_rate=1,price_cost_def_curr=price where price_pos_curr=?", new Object[]{positionCurrency});
        myCarDbAdapter.getMDb().execSQL("update cars set init_cost_pos_curr_rate=1,init_cost_cost_def_curr=initial_cost where init_cost_pos_curr=?", new Object[]{positionCurrency});
        myCarDbAdapter.getMDb().execSQL("update cars set sell_price_pos_curr_rate=1,sell_price_cost_def_curr=sellPrice where sell_price_pos_curr=?", new Object[]{positionCurrency});

        long totalTime = System.currentTimeMillis() - tracesStartTime;
        Log.i("MyCarDbAdapter", "Time to reset default rates:" + totalTime);
        MyCarTracker.getInstance().sendTiming("cleanDefaultForexRate", totalTime, "Cost", "N/A");
    }

    /**
     * Writes one fetched rate to the row named by item.type and id: the rate column is set and the
     * default-currency cost is recomputed as position cost times rate, e.g. 100 at rate 1.1 gives
     * 110. The last condition skips rows whose stored rate already equals the new one, leaving
     * their cost untouched. All four arguments are bound as strings, and a type outside 1 to 6
     * writes nothing.
     */
    private static void updateItemRate(MyCarDbAdapter myCarDbAdapter, ExchangeRateProvider.RateItem item, String id, String rateValue) {
        switch (item.type) {
            case 1: {
                // Item Pos rates
                StringBuilder updateQuery = new StringBuilder()
                        .append("update items set ")
                        .append("pos_curr_rate=?,")
                        .append("cost_def_curr=cost_pos_curr*? ")
                        .append("where _id=? ")
                        .append("and pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            case 2: {
                // Services pos rate
                StringBuilder updateQuery = new StringBuilder()
                        .append("update services_records set ")
                        .append("pos_curr_rate=?,")
                        .append("cost_def_curr=cost*? ")
                        .append("where _id=? ")
                        .append("and pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            case 3: {
                // Bills pos rate
                StringBuilder updateQuery = new StringBuilder()
                        .append("update bills set ")
                        .append("pos_curr_rate=?,")
                        .append("cost_def_curr=cost*? ")
                        .append("where _id=? ")
                        .append("and pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            // Types 4 to 6 address the same cars row but different column sets, matching the three
            // car branches of the refresh query.
            case 4: {
                // Car buy rate
                StringBuilder updateQuery = new StringBuilder()
                        .append("update cars set ")
                        .append("price_pos_curr_rate=?,")
                        .append("price_cost_def_curr=price*? ")
                        .append("where _id=? ")
                        .append("and price_pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            case 5: {
                // Car init cost rate
                StringBuilder updateQuery = new StringBuilder()
                        .append("update cars set ")
                        .append("init_cost_pos_curr_rate=?,")
                        .append("init_cost_cost_def_curr=initial_cost*? ")
                        .append("where _id=? ")
                        .append("and init_cost_pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            case 6: {
                // Car sell rate
                StringBuilder updateQuery = new StringBuilder()
                        .append("update cars set ")
                        .append("sell_price_pos_curr_rate=?,")
                        .append("sell_price_cost_def_curr=sellPrice*? ")
                        .append("where _id=? ")
                        .append("and sell_price_pos_curr_rate<>?");
                myCarDbAdapter.getMDb().execSQL(updateQuery.toString(), new String[]{rateValue, rateValue, id, rateValue});
            }
            break;
            default:
                break;
        }

    }

}
