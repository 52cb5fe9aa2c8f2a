// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** animation-timing-function values; steps(n) is STEPS with the count kept on the animation. */
public enum CSSAnimationTimingFunctionEnumType {
    LINEAR, EASE, EASE_IN, EASE_OUT, EASE_IN_OUT, STEP_START, STEP_END, STEPS, CUBIC_BEZIER
}
