// Stand-in for the Kiip SDK (not served by any registry): only the members this project calls.
// A Poptart is the reward dialog; this stand-in never hands one out (see Kiip), so none is shown.
package me.kiip.sdk;

import android.content.Context;
import android.content.DialogInterface;

public class Poptart {

    private DialogInterface.OnShowListener onShowListener;
    private DialogInterface.OnDismissListener onDismissListener;

    Poptart() {
    }

    public void show(Context context) {
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }
}
