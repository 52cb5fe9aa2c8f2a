// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.expression.URLExpression;
import com.github.jknack.css.types.CSSFloatEnumType;
import com.github.jknack.css.types.CSSFontStyleEnumType;
import com.github.jknack.css.types.CSSFontWeightEnumType;
import com.github.jknack.css.types.CSSTextAlignEnumType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The declarations of a rule or keyframe that the parser understands; null where absent. */
public class RuleCSSParameters implements Cloneable {

    public NumberExpression top;
    public NumberExpression bottom;
    public NumberExpression left;
    public NumberExpression right;
    public NumberExpression width;
    public NumberExpression height;
    public NumberExpression marginTop;
    public NumberExpression marginBottom;
    public NumberExpression marginLeft;
    public NumberExpression marginRight;
    public NumberExpression paddingTop;
    public NumberExpression paddingBottom;
    public NumberExpression paddingLeft;
    public NumberExpression paddingRight;
    public NumberExpression borderWidth;
    public NumberExpression borderRadius;
    public CSSColorParam borderColor;
    public CSSColorParam backgroundColor;
    public URLExpression backgroundImage;
    public NumberExpression backgroundPositionX;
    public NumberExpression backgroundPositionY;
    public URLExpression webkitMaskImage;
    public NumberExpression opacity;
    public CSSFloatEnumType cssFloat = CSSFloatEnumType.NONE;
    public CSSColorParam color;
    public String fontFamily;
    /** Set whenever fontFamily is: the generic family listed, or "" when none is. */
    public String genericFontFamily;
    public NumberExpression fontSize;
    public CSSFontStyleEnumType fontStyle;
    public CSSFontWeightEnumType fontWeight;
    public String fontVariant;
    public CSSTextAlignEnumType textAlign;
    public List<CSSAnimationParam> animations = new ArrayList<CSSAnimationParam>();
    public List<CSSTransformParam> transforms = new ArrayList<CSSTransformParam>();

    /** A shallow copy: the values are shared, the two lists are new. */
    public RuleCSSParameters copy() {
        try {
            RuleCSSParameters c = (RuleCSSParameters) super.clone();
            c.animations = new ArrayList<CSSAnimationParam>(animations);
            c.transforms = new ArrayList<CSSTransformParam>(transforms);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** One line per value that is set, each starting with indent. */
    public String toString(String indent) {
        StringBuilder sb = new StringBuilder();
        for (Field f : RuleCSSParameters.class.getFields()) {
            Object value;
            try {
                value = f.get(this);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            if (value == null || (value instanceof List && ((List<?>) value).isEmpty())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(indent).append(f.getName()).append(": ").append(value);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString("");
    }
}
