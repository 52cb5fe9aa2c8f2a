// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

/** One selector of a rule, such as "body", "#tooltip" or "p.title". */
public class Selector {

    private final String name;

    Selector(String name) {
        this.name = name;
    }

    /** The selector text, with runs of white space made single spaces. */
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
