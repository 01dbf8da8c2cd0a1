// Stands in for the My Cars exchange-rate server (Google Cloud Endpoints "exchangerateendpoint" v1, not available):
// a loopback HTTP server answering getExchangeRate / getExchangeRates from an in-memory table of rates per currency pair.
package com.valbeno.android.mycar.server.rate;

import com.valbeno.android.mycar.server.LoopbackServerStandIn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExchangeRateServerStandIn extends LoopbackServerStandIn {
    private static final String PATH = "/_ah/api/exchangerateendpoint/v1/";
    private final Map<String, Double> mRates = new ConcurrentHashMap<>();

    private ExchangeRateServerStandIn(int port) throws IOException {
        super(port);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) in a daemon thread, with no rate. */
    public static ExchangeRateServerStandIn start(int port) throws IOException {
        return start(new ExchangeRateServerStandIn(port));
    }

    /** Sets the rate of a pair (1 fromCurrency = rate toCurrency) for every date; the inverse pair gets 1/rate. */
    public void setRate(String fromCurrency, String toCurrency, double rate) {
        mRates.put(fromCurrency + toCurrency, rate);
    }

    public void clearRates() {
        mRates.clear();
    }

    /** A rate id is FROM + TO + optional yyyyMMdd date; rate is left out when unknown. */
    private String rateJson(String id) {
        String pair = id.length() >= 6 ? id.substring(0, 6) : id;
        Double rate = mRates.get(pair);
        Double inverse = pair.length() == 6 ? mRates.get(pair.substring(3) + pair.substring(0, 3)) : null;
        if (rate == null && inverse != null && inverse != 0.) {
            rate = 1. / inverse;
        }
        String d = id.length() >= 14 ? id.substring(6, 14) : new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return "{\"key\":" + q(id) + ",\"fromCurrency\":" + q(pair.substring(0, Math.min(3, pair.length())))
                + ",\"toCurrency\":" + q(pair.length() > 3 ? pair.substring(3) : "")
                + ",\"rateDate\":" + q(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6))
                + (rate == null ? "" : ",\"rate\":" + rate) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    protected String answer(String method, String path) {
        int i = path.indexOf('?');
        String p = i < 0 ? path : path.substring(0, i);
        if (!"GET".equals(method) || !p.startsWith(PATH)) {
            return null;
        }
        p = p.substring(PATH.length());
        try {
            if (p.startsWith("exchangerate/")) {
                return rateJson(URLDecoder.decode(p.substring(13), "UTF-8"));
            }
            if (p.startsWith("exchangerates/")) {
                StringBuilder sb = new StringBuilder("{\"items\":[");
                for (String id : URLDecoder.decode(p.substring(14), "UTF-8").split(",", -1)) {
                    sb.append(sb.length() > 10 ? "," : "").append(rateJson(id));
                }
                return sb.append("]}").toString();
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** By hand: [port] [PAIR=rate ...], e.g. 18081 EURUSD=1.09 */
    public static void main(String[] args) throws Exception {
        ExchangeRateServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=");
            server.setRate(kv[0].substring(0, 3), kv[0].substring(3), Double.parseDouble(kv[1]));
        }
        System.out.println("Exchange-rate server stand-in at " + server.getRootUrl());
        Thread.currentThread().join();
    }
}
