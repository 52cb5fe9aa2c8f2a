// Stand-in for the com.github.jknack.css CSS parser fork (not served by any registry): only the members this project calls.
package com.github.jknack.css.expression;

import com.github.jknack.css.Expression;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A number with an optional unit, such as "12px", "50%", "1.5s" or "0.3". */
public class NumberExpression extends Expression {

    public enum Unit {
        NONE(""), PX("px"), PERCENTAGE("%"), EM("em"), REM("rem"), PT("pt"), VW("vw"), VH("vh"),
        S("s"), MS("ms"), DEG("deg");

        private final String suffix;

        Unit(String suffix) {
            this.suffix = suffix;
        }

        static Unit of(String suffix) {
            for (Unit u : values()) {
                if (u.suffix.equalsIgnoreCase(suffix)) {
                    return u;
                }
            }
            return null;
        }
    }

    private static final Pattern NUMBER =
            Pattern.compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)([a-zA-Z%]*)");

    private final Number number;
    private final Unit unit;

    /** @throws NumberFormatException when the text is not a number with a known unit */
    public NumberExpression(String text) {
        super(text.trim());
        Matcher m = NUMBER.matcher(this.text);
        if (!m.matches() || Unit.of(m.group(2)) == null) {
            throw new NumberFormatException("Not a CSS number: " + text);
        }
        String digits = m.group(1);
        if (digits.indexOf('.') < 0 && digits.indexOf('e') < 0 && digits.indexOf('E') < 0 && digits.length() < 10) {
            number = Integer.valueOf(digits.startsWith("+") ? digits.substring(1) : digits);
        } else {
            number = Double.valueOf(digits);
        }
        unit = Unit.of(m.group(2));
    }

    public Number number() {
        return number;
    }

    public Unit unit() {
        return unit;
    }
}
