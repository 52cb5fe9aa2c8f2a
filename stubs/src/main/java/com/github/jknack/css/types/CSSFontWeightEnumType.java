// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** font-weight values. */
public enum CSSFontWeightEnumType {
    NORMAL("normal"), BOLD("bold"), BOLDER("bolder"), LIGHTER("lighter"), W100("100"), W200("200"), W300("300"), W400("400"), W500("500"), W600("600"), W700("700"), W800("800"), W900("900"), INHERIT("inherit");

    private final String param;

    CSSFontWeightEnumType(String param) {
        this.param = param;
    }

    /** The keyword as written in CSS. */
    public String param() {
        return param;
    }

    /** The constant for a keyword, or null when the keyword is not known. */
    public static CSSFontWeightEnumType of(String keyword) {
        for (CSSFontWeightEnumType t : values()) {
            if (t.param.equalsIgnoreCase(keyword)) {
                return t;
            }
        }
        return null;
    }
}
