// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;

/**
 * One animation of an animation list. Duration and delay are held in seconds (ms values are
 * converted); an iteration count of "infinite" is held as -1. The name is "none" until one is given.
 */
public class CSSAnimationParam {

    public String animationName = "none";
    public NumberExpression animationDurationNum;
    public NumberExpression animationDelay;
    public NumberExpression animationIterationCount;
    public CSSAnimationTimingFunctionEnumType animationTimingFunction;
    public NumberExpression animationStepsNum;

    @Override
    public String toString() {
        return animationName + " duration:" + animationDurationNum + " delay:" + animationDelay
                + " iterations:" + animationIterationCount + " timing:" + animationTimingFunction
                + (animationStepsNum != null ? "(" + animationStepsNum + ")" : "");
    }
}
