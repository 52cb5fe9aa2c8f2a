// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import com.github.jknack.css.expression.HexColorExpression;
import com.github.jknack.css.expression.NumberExpression;

/**
 * A parsed colour. colorR, colorG and colorB (0-255) are set for every colour read; colorHex is
 * set as well when the colour was written in hex or by name.
 */
public class CSSColorParam {

    public NumberExpression colorR;
    public NumberExpression colorG;
    public NumberExpression colorB;
    public HexColorExpression colorHex;

    @Override
    public String toString() {
        return colorHex != null ? colorHex.toString() : "rgb(" + colorR + "," + colorG + "," + colorB + ")";
    }
}
