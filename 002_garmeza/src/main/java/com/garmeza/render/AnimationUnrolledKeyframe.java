package com.garmeza.render;

import com.github.jknack.css.RuleCSSParameters;

/**
 * A keyframe placed on the absolute timeline: the time in seconds from the animation start and
 * the properties it sets.
 */
public class AnimationUnrolledKeyframe {
	public float animationTime;
	public RuleCSSParameters cssParam;
}
