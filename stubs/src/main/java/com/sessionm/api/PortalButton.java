// Stand-in for the SessionM SDK (not served by any registry): only the members this project calls.
// The portal button view; the portal itself is never available here (see SessionM).
package com.sessionm.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PortalButton extends View {

    public PortalButton(Context context) {
        super(context);
    }

    public PortalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
