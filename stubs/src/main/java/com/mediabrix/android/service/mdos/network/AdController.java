// Stand-in for the MediaBrix SDK (not served by any registry): only the members this project calls.
// A controller for one ad request. No ad ever loads here, so show has nothing to display.
package com.mediabrix.android.service.mdos.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdController {

    private final HashMap<String, String> targets;
    private HashMap<String, String> mbrixVars = new HashMap<String, String>();

    public AdController(Map<String, String> targets) {
        this.targets = new HashMap<String, String>(targets);
    }

    public Map<String, String> getTargets() {
        return targets;
    }

    public void setMbrixVars(HashMap<String, String> vars) {
        mbrixVars = new HashMap<String, String>(vars);
    }

    public void show(Context context) {
    }
}
