// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** float values. */
public enum CSSFloatEnumType {
    NONE("none"), LEFT("left"), RIGHT("right"), INHERIT("inherit");

    private final String param;

    CSSFloatEnumType(String param) {
        this.param = param;
    }

    /** The keyword as written in CSS. */
    public String param() {
        return param;
    }

    /** The constant for a keyword, or null when the keyword is not known. */
    public static CSSFloatEnumType of(String keyword) {
        for (CSSFloatEnumType t : values()) {
            if (t.param.equalsIgnoreCase(keyword)) {
                return t;
            }
        }
        return null;
    }
}
