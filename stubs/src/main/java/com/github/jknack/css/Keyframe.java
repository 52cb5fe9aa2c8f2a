// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One keyframe of a @keyframes block: every declaration in properties, the known ones also in cssParameters. */
public class Keyframe {

    public int percentage;
    public Map<String, List<Expression>> properties = new LinkedHashMap<String, List<Expression>>();
    public RuleCSSParameters cssParameters;
}
