// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** text-align values. */
public enum CSSTextAlignEnumType {
    LEFT("left"), RIGHT("right"), CENTER("center"), JUSTIFY("justify"), START("start"), END("end"), INHERIT("inherit");

    private final String param;

    CSSTextAlignEnumType(String param) {
        this.param = param;
    }

    /** The keyword as written in CSS. */
    public String param() {
        return param;
    }

    /** The constant for a keyword, or null when the keyword is not known. */
    public static CSSTextAlignEnumType of(String keyword) {
        for (CSSTextAlignEnumType t : values()) {
            if (t.param.equalsIgnoreCase(keyword)) {
                return t;
            }
        }
        return null;
    }
}
