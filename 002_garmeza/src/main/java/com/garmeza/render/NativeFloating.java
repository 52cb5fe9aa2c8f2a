/*
 * Tracks float placement for CSS elements within a fixed-width frame, one element at a time. Left
 * floats push a left cursor rightward and right floats pull a right cursor leftward. An element
 * that no longer fits between the two cursors wraps to a new row that starts at nextTop. Callers
 * place an element with handleLeftFloating or handleRightFloating and then read its position from
 * the getters. Each call moves the shared cursors, so the order of calls decides the layout.
 */
package com.garmeza.render;

import com.garmeza.parser.CssElement;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

public class NativeFloating {

    private static final String TAG = "NativeFloating";
    int windowFrameHeight , windowFrameWidth ;
    private int currentLeft =0;
    private int currentRight ;
    private int currentTop = 0;
    private int nextLeft = 0;
    private int nextRight ;
    private int nextTop = 0;

    /**
     * Both cursors start at the frame edges, with the top at 0.
     */
    public NativeFloating(int windowFrameWidth_,int windowFrameHeight_ )
    {
        windowFrameWidth = windowFrameWidth_;
        windowFrameHeight = windowFrameHeight_;
        currentRight = windowFrameWidth;
        currentTop = 0;
        currentLeft = 0;
        nextLeft = 0;
        nextRight = windowFrameWidth ;
        nextTop = 0;

    }

    public void handleLeftFloating (CssElement child_element)
    {
        currentLeft = nextLeft ;

        // Wraps when the element would pass the right cursor or the left cursor has met the
        // right one. With a frame of 300 and a first element of 120, nextLeft becomes 120. A
        // 200-wide element then gives 320 > 300 and wraps to left 0.
        if (( currentLeft + child_element.getWidth() > nextRight) || (currentLeft == nextRight) )
        {
           handleFloatingOverflow(child_element);
        }
        else
        {
            DebugLog("NativeFloating: left Space available for "+child_element.getName()+" nextTop: "+nextTop+" currentTop: "+
                    currentTop+" leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight);
            // The row's bottom grows to the bottom of the tallest element placed in it.
            if(currentTop + child_element.getHeight() > nextTop)
                nextTop = currentTop + child_element.getHeight();

        }

        nextLeft = currentLeft + child_element.getWidth();
    }


    public void handleRightFloating (CssElement child_element)
    {
        currentRight = nextRight;

        // With a frame of 300 and nextLeft at 120, a 200-wide element gives 100 < 120 and wraps.
        if ((currentRight -child_element.getWidth() < nextLeft) || (currentRight == nextLeft) )
        {
           handleFloatingOverflow(child_element);
        }
        else
        {
            if(currentTop + child_element.getHeight() > nextTop)
                nextTop = currentTop + child_element.getHeight();
            DebugLog("NativeFloating: right Space available for "+child_element.getName()+" nextTop: "+nextTop+" currentTop: "+
                    currentTop+" leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight);
        }

        // currentRight becomes the element's left edge, for example 300 - 80 = 220, and also the
        // right cursor for the next right float.
        currentRight = currentRight - child_element.getWidth();
        nextRight = currentRight;
    }


    /**
     * Starts a new row at the old nextTop with both cursors reset, and extends nextTop by the
     * wrapping element's height in advance.
     */
    private void handleFloatingOverflow (CssElement child_element)
    {
        currentTop = nextTop;
        nextTop +=child_element.getHeight();
        currentRight = windowFrameWidth;
        nextRight = windowFrameWidth;
        currentLeft = 0;
        nextLeft = 0;
        DebugLog("NativeFloating: Overflow detected for "+child_element.getName()+" updated nextTop: "+nextTop+" currentTop: "+currentTop+" leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight);
    }

    /**
     * Read these after a handle call; the right value is the left x of the last right float.
     */
    public int getUpdatedTop() {
        return currentTop;
    }

    public int getUpdatedLeft() {
        return currentLeft;
    }

    public int getUpdatedRight() {
        return currentRight;
    }


    private void DebugLog (String s_, Object... args_)
    {
        if(GarmezaGlobals.debugRenderLevel >0)
            Logs.v(TAG,String.format(s_,args_));
    }

}
