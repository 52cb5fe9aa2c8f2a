/*
 * EditText built from layout attributes that holds on to keyboard focus. After gaining focus, it
 * checks again 200 ms later and asks for focus back if something took it. A touch requests focus
 * before normal touch handling runs.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class GarmezaEditText extends EditText
{
	private static String TAG = "Garmeza GarmezaEditText";

	private static void DebugLog(String formatedString, Object... formatArgs)
	{
			if (GarmezaGlobals.debugLevel > 0)
			{
				String text = String.format(formatedString, formatArgs);
				Logs.v(TAG, text);
			}
	}
    public GarmezaEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Setting this listener here means a caller's later setOnFocusChangeListener replaces it,
        // along with the refocus behaviour.
        this.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Re-request focus shortly after gaining it in case it was taken away
                    v.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!v.hasFocus())
                            {
                                v.requestFocus();
                            }
                        }
                    }, 200L);
                }
            }
        });

        this.setOnTouchListener(new View.OnTouchListener()
        {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.requestFocusFromTouch();
				// Returning false lets the EditText still handle the touch itself, for cursor
				// placement and the keyboard.
				return false;
			}
		});
    }
}
