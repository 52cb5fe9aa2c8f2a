// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import java.util.ArrayList;
import java.util.List;

/** The rules and @keyframes blocks of one parsed style sheet, in source order. */
public class StyleSheet {

    private final List<Rule> rules = new ArrayList<Rule>();
    private final List<KeyframeBlock> keyframeBlocks = new ArrayList<KeyframeBlock>();

    public List<Rule> getRules() {
        return rules;
    }

    public List<KeyframeBlock> getKeyframeBlocks() {
        return keyframeBlocks;
    }
}
