// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** font-style values. */
public enum CSSFontStyleEnumType {
    NORMAL("normal"), ITALIC("italic"), OBLIQUE("oblique"), INHERIT("inherit");

    private final String param;

    CSSFontStyleEnumType(String param) {
        this.param = param;
    }

    /** The keyword as written in CSS. */
    public String param() {
        return param;
    }

    /** The constant for a keyword, or null when the keyword is not known. */
    public static CSSFontStyleEnumType of(String keyword) {
        for (CSSFontStyleEnumType t : values()) {
            if (t.param.equalsIgnoreCase(keyword)) {
                return t;
            }
        }
        return null;
    }
}
