// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import java.util.ArrayList;

/** A @keyframes block; its keyframes are ordered by percentage. */
public class KeyframeBlock {

    public String name;
    public ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();
}
