// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.expression;

import com.github.jknack.css.Expression;

/** A colour written as #rgb, #rrggbb or #rrggbbaa (the alpha part is ignored). */
public class HexColorExpression extends Expression {

    private final int rgb;

    /** @throws NumberFormatException when the text is not a hex colour */
    public HexColorExpression(String text) {
        super(text.trim());
        String hex = this.text.startsWith("#") ? this.text.substring(1) : this.text;
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        } else if (hex.length() == 8) {
            hex = hex.substring(0, 6);
        }
        if (hex.length() != 6) {
            throw new NumberFormatException("Not a hex colour: " + text);
        }
        rgb = Integer.parseInt(hex, 16);
    }

    public int red() {
        return (rgb >> 16) & 0xff;
    }

    public int green() {
        return (rgb >> 8) & 0xff;
    }

    public int blue() {
        return rgb & 0xff;
    }
}
