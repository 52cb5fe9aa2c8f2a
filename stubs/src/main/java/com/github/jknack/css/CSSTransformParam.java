// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSTransformEnumType;

/** One transform function; only the fields of its type are set. */
public class CSSTransformParam {

    public CSSTransformEnumType transformType;
    public NumberExpression rotate;
    public NumberExpression scaleX;
    public NumberExpression scaleY;
    public NumberExpression translateX;
    public NumberExpression translateY;
    public NumberExpression translate3dX;
    public NumberExpression translate3dY;

    public String toString(String indent) {
        switch (transformType) {
            case ROTATE:
                return indent + "rotate(" + rotate + ")";
            case SCALE:
                return indent + "scale(" + scaleX + ", " + scaleY + ")";
            case SCALE_X:
                return indent + "scaleX(" + scaleX + ")";
            case SCALE_Y:
                return indent + "scaleY(" + scaleY + ")";
            case TRANSLATE:
                return indent + "translate(" + translateX + ", " + translateY + ")";
            case TRANSLATE_3D:
                return indent + "translate3d(" + translate3dX + ", " + translate3dY + ")";
            case TRANSLATE_X:
                return indent + "translateX(" + translateX + ")";
            default:
                return indent + "translateY(" + translateY + ")";
        }
    }

    @Override
    public String toString() {
        return toString("");
    }
}
