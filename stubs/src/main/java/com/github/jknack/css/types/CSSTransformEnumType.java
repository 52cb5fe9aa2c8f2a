// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.types;

/** The transform functions the parser reads. */
public enum CSSTransformEnumType {
    ROTATE, SCALE, SCALE_X, SCALE_Y, TRANSLATE, TRANSLATE_3D, TRANSLATE_X, TRANSLATE_Y
}
