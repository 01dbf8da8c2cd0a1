/*
 * Holds one preference as a name/value pair for remote storage. isRemotePref decides which
 * preference names may be synced, and toMap turns the pair into a single-entry map keyed by the
 * preference name.
 */
package com.valbeno.android.mycar.db.remote;

import com.valbeno.android.mycar.model.AbstractRemoteVO;

import java.util.HashMap;
import java.util.Map;

public class RemotePref extends AbstractRemoteVO {

    String prefName;
    String prefValue;

    public RemotePref(final String prefName, final String prefValue) {
        super();
        this.prefName = prefName;
        this.prefValue = prefValue;
    }

    /**
     * Rejects null names, names starting with "xx_" or "drt", and names containing a space. For
     * example, "my pref" gives false and "units" gives true.
     */
    public static boolean isRemotePref(final String prefName) {
        return prefName != null && !prefName.startsWith("xx_") && !prefName.startsWith("drt") && !prefName.contains(" ");
    }

    public String getPrefName() {
        return prefName;
    }

    public String getPrefValue() {
        return prefValue;
    }

    public void setPrefName(final String prefName) {
        this.prefName = prefName;
    }

    public void setPrefValue(final String prefValue) {
        this.prefValue = prefValue;
    }

    @Override
    public Map toMap() {
        final Map result = new HashMap();
        result.put(prefName, prefValue);
        return result;
    }

}
