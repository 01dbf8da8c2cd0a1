// Stands in for the My Cars licence server (Google Cloud Endpoints "licenseendpoint" v1, not available):
// a loopback HTTP server that refuses every key (answers GET .../licenseinfo/{key} with a LicenseInfo without key).
package com.valbeno.android.mycar.server.license;

import com.valbeno.android.mycar.server.LoopbackServerStandIn;

import java.io.IOException;

public class LicenseServerStandIn extends LoopbackServerStandIn {

    private LicenseServerStandIn(int port) throws IOException {
        super(port);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) in a daemon thread. */
    public static LicenseServerStandIn start(int port) throws IOException {
        return start(new LicenseServerStandIn(port));
    }

    @Override
    protected String answer(String method, String path) {
        return "GET".equals(method) && path.startsWith("/_ah/api/licenseendpoint/v1/licenseinfo/") ? "{}" : null;
    }

    public static void main(String[] args) throws Exception {
        LicenseServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Licence server stand-in (refuses every key) at " + server.getRootUrl());
        Thread.currentThread().join();
    }
}
