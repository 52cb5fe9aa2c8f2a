// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css;

import com.github.jknack.css.expression.HexColorExpression;
import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.expression.URLExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;
import com.github.jknack.css.types.CSSFloatEnumType;
import com.github.jknack.css.types.CSSFontStyleEnumType;
import com.github.jknack.css.types.CSSFontWeightEnumType;
import com.github.jknack.css.types.CSSTextAlignEnumType;
import com.github.jknack.css.types.CSSTransformEnumType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads declaration values into RuleCSSParameters. Vendor prefixes are dropped from property
 * names (-webkit-mask-image and mask-image both fill webkitMaskImage). A value that cannot be
 * read leaves its field null; properties not listed here are ignored.
 */
final class Declarations {

    static final String SPACE = " \t\r\n\f";

    private static final List<String> GENERIC_FAMILIES =
            Arrays.asList("serif", "sans-serif", "monospace", "cursive", "fantasy", "system-ui");
    private static final List<String> ANIMATION_KEYWORDS = Arrays.asList("normal", "reverse", "alternate",
            "alternate-reverse", "forwards", "backwards", "both", "running", "paused");
    private static final List<String> POSITION_KEYWORDS = Arrays.asList("left", "center", "right", "top", "bottom");
    private static final Map<String, String> NAMED_COLORS = new HashMap<String, String>();

    static {
        String[] names = {"black", "#000000", "silver", "#c0c0c0", "gray", "#808080", "grey", "#808080",
                "white", "#ffffff", "maroon", "#800000", "red", "#ff0000", "purple", "#800080",
                "fuchsia", "#ff00ff", "green", "#008000", "lime", "#00ff00", "olive", "#808000",
                "yellow", "#ffff00", "navy", "#000080", "blue", "#0000ff", "teal", "#008080",
                "aqua", "#00ffff", "orange", "#ffa500"};
        for (int i = 0; i < names.length; i += 2) {
            NAMED_COLORS.put(names[i], names[i + 1]);
        }
    }

    private Declarations() {
    }

    static void apply(RuleCSSParameters p, String name, String value) {
        List<String> words = split(value, SPACE);
        if (words.isEmpty()) {
            return;
        }
        String first = words.get(0);
        if (name.equals("-webkit-mask-image") || name.equals("mask-image")) {
            p.webkitMaskImage = url(first);
            return;
        }
        if (name.startsWith("-") && name.indexOf('-', 1) > 0) {
            name = name.substring(name.indexOf('-', 1) + 1);
        }
        switch (name) {
            case "top": p.top = number(first); break;
            case "bottom": p.bottom = number(first); break;
            case "left": p.left = number(first); break;
            case "right": p.right = number(first); break;
            case "width": p.width = number(first); break;
            case "height": p.height = number(first); break;
            case "margin-top": p.marginTop = number(first); break;
            case "margin-bottom": p.marginBottom = number(first); break;
            case "margin-left": p.marginLeft = number(first); break;
            case "margin-right": p.marginRight = number(first); break;
            case "padding-top": p.paddingTop = number(first); break;
            case "padding-bottom": p.paddingBottom = number(first); break;
            case "padding-left": p.paddingLeft = number(first); break;
            case "padding-right": p.paddingRight = number(first); break;
            case "margin": {
                NumberExpression[] box = box(words);
                p.marginTop = box[0];
                p.marginRight = box[1];
                p.marginBottom = box[2];
                p.marginLeft = box[3];
                break;
            }
            case "padding": {
                NumberExpression[] box = box(words);
                p.paddingTop = box[0];
                p.paddingRight = box[1];
                p.paddingBottom = box[2];
                p.paddingLeft = box[3];
                break;
            }
            case "border-width": p.borderWidth = number(first); break;
            case "border-radius": p.borderRadius = number(first); break;
            case "border-color": p.borderColor = color(first); break;
            case "border":
                for (String w : words) {
                    if (number(w) != null) {
                        p.borderWidth = number(w);
                    } else if (color(w) != null) {
                        p.borderColor = color(w);
                    }
                }
                break;
            case "font-size": p.fontSize = number(first); break;
            case "opacity": p.opacity = number(first); break;
            case "color": p.color = color(first); break;
            case "background-color": p.backgroundColor = color(first); break;
            case "background-image": p.backgroundImage = url(first); break;
            case "background-position": position(p, words); break;
            case "background-position-x": p.backgroundPositionX = number(positionKeyword(first)); break;
            case "background-position-y": p.backgroundPositionY = number(positionKeyword(first)); break;
            case "background": background(p, words); break;
            case "float": p.cssFloat = CSSFloatEnumType.of(first); break;
            case "text-align": p.textAlign = CSSTextAlignEnumType.of(first); break;
            case "font-style": p.fontStyle = CSSFontStyleEnumType.of(first); break;
            case "font-weight": p.fontWeight = CSSFontWeightEnumType.of(first); break;
            case "font-variant": p.fontVariant = value; break;
            case "font-family": fontFamily(p, value); break;
            case "font": font(p, words); break;
            case "animation":
                p.animations.clear();
                for (String part : split(value, ",")) {
                    p.animations.add(animation(part));
                }
                break;
            case "animation-name":
            case "animation-duration":
            case "animation-delay":
            case "animation-iteration-count":
            case "animation-timing-function":
                animationLonghand(p, name, split(value, ","));
                break;
            case "transform": p.transforms = transforms(words); break;
            default: break;
        }
    }

    /** The terms of a value as expressions, as kept in Keyframe.properties. */
    static List<Expression> terms(String value) {
        List<Expression> terms = new ArrayList<Expression>();
        for (String t : split(value, SPACE + ",")) {
            if (number(t) != null) {
                terms.add(number(t));
            } else if (url(t) != null) {
                terms.add(url(t));
            } else if (hex(t) != null) {
                terms.add(hex(t));
            } else {
                terms.add(new Expression(t));
            }
        }
        return terms;
    }

    /** Splits s at any of seps outside parentheses and quotes; the parts are trimmed, empty ones dropped. */
    static List<String> split(String s, String seps) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == '\\') {
                    i++;
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth = Math.max(0, depth - 1);
            } else if (depth == 0 && seps.indexOf(c) >= 0) {
                addPart(parts, s.substring(start, i));
                start = i + 1;
            }
        }
        addPart(parts, s.substring(start));
        return parts;
    }

    private static void addPart(List<String> parts, String part) {
        part = part.trim();
        if (part.length() > 0) {
            parts.add(part);
        }
    }

    static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    static NumberExpression number(String s) {
        try {
            return s == null ? null : new NumberExpression(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static HexColorExpression hex(String s) {
        try {
            return s.startsWith("#") ? new HexColorExpression(s) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static URLExpression url(String s) {
        return s.toLowerCase().startsWith("url(") ? new URLExpression(s) : null;
    }

    /** The text between the first '(' and the last ')'. */
    private static String inner(String s) {
        int open = s.indexOf('(');
        int close = s.lastIndexOf(')');
        return s.substring(open + 1, close > open ? close : s.length());
    }

    /** A colour from #hex, a basic colour name, rgb(r,g,b) or rgba(r,g,b,a); null otherwise. */
    private static CSSColorParam color(String s) {
        String l = s.toLowerCase();
        if (NAMED_COLORS.containsKey(l)) {
            l = NAMED_COLORS.get(l);
        }
        CSSColorParam c = new CSSColorParam();
        int[] rgb = new int[3];
        if (l.startsWith("#")) {
            c.colorHex = hex(l);
            if (c.colorHex == null) {
                return null;
            }
            rgb[0] = c.colorHex.red();
            rgb[1] = c.colorHex.green();
            rgb[2] = c.colorHex.blue();
        } else if (l.startsWith("rgb(") || l.startsWith("rgba(")) {
            List<String> args = split(inner(l), "," + SPACE + "/");
            if (args.size() < 3) {
                return null;
            }
            for (int i = 0; i < 3; i++) {
                NumberExpression n = number(args.get(i));
                if (n == null) {
                    return null;
                }
                float f = n.number().floatValue();
                if (n.unit() == NumberExpression.Unit.PERCENTAGE) {
                    f = f * 2.55f;
                }
                rgb[i] = Math.max(0, Math.min(255, Math.round(f)));
            }
        } else {
            return null;
        }
        c.colorR = new NumberExpression(String.valueOf(rgb[0]));
        c.colorG = new NumberExpression(String.valueOf(rgb[1]));
        c.colorB = new NumberExpression(String.valueOf(rgb[2]));
        return c;
    }

    /** One to four values as top, right, bottom, left. */
    private static NumberExpression[] box(List<String> words) {
        NumberExpression top = number(words.get(0));
        NumberExpression right = words.size() > 1 ? number(words.get(1)) : top;
        NumberExpression bottom = words.size() > 2 ? number(words.get(2)) : top;
        NumberExpression left = words.size() > 3 ? number(words.get(3)) : right;
        return new NumberExpression[] {top, right, bottom, left};
    }

    private static String positionKeyword(String s) {
        switch (s.toLowerCase()) {
            case "left":
            case "top":
                return "0%";
            case "center":
                return "50%";
            case "right":
            case "bottom":
                return "100%";
            default:
                return s;
        }
    }

    private static void position(RuleCSSParameters p, List<String> words) {
        String x = words.get(0);
        String y = words.size() > 1 ? words.get(1) : null;
        if (x.equalsIgnoreCase("top") || x.equalsIgnoreCase("bottom")
                || "left".equalsIgnoreCase(y) || "right".equalsIgnoreCase(y)) {
            String t = x;
            x = y;
            y = t;
        }
        if (x != null) {
            p.backgroundPositionX = number(positionKeyword(x));
        }
        if (y != null) {
            p.backgroundPositionY = number(positionKeyword(y));
        }
    }

    /** The background shorthand: image, colour and position (a size after '/' is skipped). */
    private static void background(RuleCSSParameters p, List<String> words) {
        List<String> position = new ArrayList<String>();
        boolean size = false;
        for (String w : words) {
            if (url(w) != null) {
                p.backgroundImage = url(w);
            } else if (color(w) != null) {
                p.backgroundColor = color(w);
            } else if (w.startsWith("/")) {
                size = true;
            } else if (!size && (number(w) != null || POSITION_KEYWORDS.contains(w.toLowerCase()))) {
                position.add(w);
            }
        }
        if (!position.isEmpty()) {
            position(p, position);
        }
    }

    /** The first family listed; the generic family listed (or "") goes to genericFontFamily. */
    private static void fontFamily(RuleCSSParameters p, String value) {
        List<String> families = split(value, ",");
        if (families.isEmpty()) {
            return;
        }
        p.fontFamily = unquote(families.get(0));
        p.genericFontFamily = "";
        for (String f : families) {
            if (GENERIC_FAMILIES.contains(f.toLowerCase())) {
                p.genericFontFamily = f.toLowerCase();
                break;
            }
        }
    }

    /** The font shorthand: style, variant and weight keywords, then size[/line-height] and the families. */
    private static void font(RuleCSSParameters p, List<String> words) {
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i);
            NumberExpression size = number(w.indexOf('/') > 0 ? w.substring(0, w.indexOf('/')) : w);
            if (size != null) {
                p.fontSize = size;
                int next = i + 1;
                if (next < words.size() && words.get(next).startsWith("/")) {
                    next += words.get(next).equals("/") ? 2 : 1;
                }
                StringBuilder families = new StringBuilder();
                for (int j = next; j < words.size(); j++) {
                    families.append(words.get(j)).append(' ');
                }
                fontFamily(p, families.toString());
                return;
            }
            if (w.equalsIgnoreCase("small-caps")) {
                p.fontVariant = w;
            } else if (CSSFontStyleEnumType.of(w) != null && !w.equalsIgnoreCase("normal")) {
                p.fontStyle = CSSFontStyleEnumType.of(w);
            } else if (CSSFontWeightEnumType.of(w) != null && !w.equalsIgnoreCase("normal")) {
                p.fontWeight = CSSFontWeightEnumType.of(w);
            }
        }
    }

    /** One entry of the animation shorthand; the first time is the duration, the second the delay. */
    private static CSSAnimationParam animation(String value) {
        CSSAnimationParam a = new CSSAnimationParam();
        boolean haveDuration = false;
        for (String w : split(value, SPACE)) {
            if (timingFunction(a, w)) {
                continue;
            }
            NumberExpression time = seconds(w);
            if (time != null) {
                if (haveDuration) {
                    a.animationDelay = time;
                } else {
                    a.animationDurationNum = time;
                    haveDuration = true;
                }
            } else if (iterations(w) != null) {
                a.animationIterationCount = iterations(w);
            } else if (!ANIMATION_KEYWORDS.contains(w.toLowerCase())) {
                a.animationName = unquote(w);
            }
        }
        return a;
    }

    /** animation-* longhands: the n-th value of the list goes to the n-th animation. */
    private static void animationLonghand(RuleCSSParameters p, String name, List<String> values) {
        for (int i = 0; i < values.size(); i++) {
            while (p.animations.size() <= i) {
                p.animations.add(new CSSAnimationParam());
            }
            CSSAnimationParam a = p.animations.get(i);
            String v = values.get(i);
            switch (name) {
                case "animation-name": a.animationName = unquote(v); break;
                case "animation-duration": a.animationDurationNum = seconds(v); break;
                case "animation-delay": a.animationDelay = seconds(v); break;
                case "animation-iteration-count": a.animationIterationCount = iterations(v); break;
                default: timingFunction(a, v); break;
            }
        }
    }

    /** A time in seconds (ms converted), or null. */
    private static NumberExpression seconds(String s) {
        NumberExpression n = number(s);
        if (n == null) {
            return null;
        }
        if (n.unit() == NumberExpression.Unit.MS) {
            return new NumberExpression(n.number().doubleValue() / 1000 + "s");
        }
        return n.unit() == NumberExpression.Unit.S ? n : null;
    }

    /** A unitless count, or -1 for infinite; null otherwise. */
    private static NumberExpression iterations(String s) {
        if (s.equalsIgnoreCase("infinite")) {
            return new NumberExpression("-1");
        }
        NumberExpression n = number(s);
        return n != null && n.unit() == NumberExpression.Unit.NONE ? n : null;
    }

    /** Sets the timing function when s is one; steps(n) also sets the step count. */
    private static boolean timingFunction(CSSAnimationParam a, String s) {
        String l = s.toLowerCase();
        if (l.startsWith("steps(")) {
            List<String> args = split(inner(l), ",");
            NumberExpression steps = args.isEmpty() ? null : number(args.get(0));
            if (steps != null) {
                a.animationTimingFunction = CSSAnimationTimingFunctionEnumType.STEPS;
                a.animationStepsNum = steps;
            }
            return true;
        }
        if (l.startsWith("cubic-bezier(")) {
            a.animationTimingFunction = CSSAnimationTimingFunctionEnumType.CUBIC_BEZIER;
            return true;
        }
        switch (l) {
            case "linear":
            case "ease":
            case "ease-in":
            case "ease-out":
            case "ease-in-out":
            case "step-start":
            case "step-end":
                a.animationTimingFunction = CSSAnimationTimingFunctionEnumType.valueOf(l.toUpperCase().replace('-', '_'));
                return true;
            default:
                return false;
        }
    }

    /** The transform functions of a value; functions the parser does not know, or with bad arguments, are left out. */
    private static List<CSSTransformParam> transforms(List<String> words) {
        List<CSSTransformParam> list = new ArrayList<CSSTransformParam>();
        for (String w : words) {
            int open = w.indexOf('(');
            if (open <= 0) {
                continue;
            }
            List<NumberExpression> args = new ArrayList<NumberExpression>();
            for (String a : split(inner(w), "," + SPACE)) {
                args.add(number(a));
            }
            if (args.isEmpty() || args.contains(null)) {
                continue;
            }
            NumberExpression a0 = args.get(0);
            NumberExpression a1 = args.size() > 1 ? args.get(1) : null;
            CSSTransformParam t = new CSSTransformParam();
            switch (w.substring(0, open).trim().toLowerCase()) {
                case "rotate":
                    t.transformType = CSSTransformEnumType.ROTATE;
                    t.rotate = a0;
                    break;
                case "scale":
                    t.transformType = CSSTransformEnumType.SCALE;
                    t.scaleX = a0;
                    t.scaleY = a1 != null ? a1 : a0;
                    break;
                case "scalex":
                    t.transformType = CSSTransformEnumType.SCALE_X;
                    t.scaleX = a0;
                    break;
                case "scaley":
                    t.transformType = CSSTransformEnumType.SCALE_Y;
                    t.scaleY = a0;
                    break;
                case "translate":
                    t.transformType = CSSTransformEnumType.TRANSLATE;
                    t.translateX = a0;
                    t.translateY = a1 != null ? a1 : new NumberExpression("0px");
                    break;
                case "translate3d":
                    if (a1 == null) {
                        continue;
                    }
                    t.transformType = CSSTransformEnumType.TRANSLATE_3D;
                    t.translate3dX = a0;
                    t.translate3dY = a1;
                    break;
                case "translatex":
                    t.transformType = CSSTransformEnumType.TRANSLATE_X;
                    t.translateX = a0;
                    break;
                case "translatey":
                    t.transformType = CSSTransformEnumType.TRANSLATE_Y;
                    t.translateY = a0;
                    break;
                default:
                    continue;
            }
            list.add(t);
        }
        return list;
    }
}
