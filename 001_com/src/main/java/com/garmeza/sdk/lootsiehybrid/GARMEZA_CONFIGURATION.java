package com.garmeza.sdk.lootsiehybrid;

/**
 * Settings for GarmezaEngine.setConfiguration: whether settings, app and rewards answers are
 * reused from the preferences cache while they are younger than the cache duration.
 */
public enum GARMEZA_CONFIGURATION {
	ENABLE_CACHE,
	DISABLE_CACHE
}
