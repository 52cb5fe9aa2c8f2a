package com.garmeza.render;

import com.github.jknack.css.RuleCSSParameters;

/**
 * One keyframe of a CSS animation: its position in percent of the duration and the properties
 * it sets.
 */
public class AnimationSetting {
	public float percentage;
	public RuleCSSParameters cssParam;
}
