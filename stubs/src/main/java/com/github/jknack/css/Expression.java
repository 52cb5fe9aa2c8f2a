// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

/** One term of a declaration value, kept as its text. */
public class Expression {

    protected final String text;

    public Expression(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
