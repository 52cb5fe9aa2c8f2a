// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import java.util.List;

/** A style rule: its selectors and the parameters read from its declarations. */
public class Rule {

    private final List<Selector> selectors;
    public RuleCSSParameters cssParameters;

    Rule(List<Selector> selectors, RuleCSSParameters cssParameters) {
        this.selectors = selectors;
        this.cssParameters = cssParameters;
    }

    public Selector first() {
        return selectors.get(0);
    }
}
