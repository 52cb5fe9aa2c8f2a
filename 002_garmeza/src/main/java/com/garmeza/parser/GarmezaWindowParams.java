package com.garmeza.parser;

import android.app.Application;

import com.garmeza.GarmezaManager;
import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of one notification window, taken from the CSS body rule, plus the parsed div
 * elements and the JavaScript to run when the window is tapped.
 */
public class GarmezaWindowParams {

	/** Window size used when the body rule gives none, as GarmezaWindow does. */
	private static final int DEFAULT_WIDTH = 600;
	private static final int DEFAULT_HEIGHT = 400;

	private List<CssElement> cssElementList = new ArrayList<CssElement>();
	private CssElement bodyElement = null;
	private int width = 0;
	private int height = 0;
	private int top = 0;
	private int bottom = 0;
	private int left = 0;
	private int right = 0;
	private String onClickFunction = null;

	/**
	 * The list the parser fills with the div elements, in document order (not a copy).
	 */
	public List<CssElement> getCssElementList() {
		return cssElementList;
	}

	/**
	 * Screen width in pixels, what the body rule's sizes are resolved against.
	 */
	public int getDeviceWidth() {
		Application app = GarmezaManager.getApp();
		return (app == null) ? 0 : app.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDeviceHeight() {
		Application app = GarmezaManager.getApp();
		return (app == null) ? 0 : app.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Takes the window size and offsets from the parsed body. The body element turns a bottom
	 * offset into a top coordinate and a right offset into a left coordinate, so where those are
	 * given the top and left offsets are resolved again from the rule (percentages of the body's
	 * own height and width, as for the body element). Top, bottom, left and right are the
	 * distances from the matching screen edge.
	 */
	public void setWindowDimensions(CssElement body, RuleCSSParameters cssParameters) {
		bodyElement = body;
		width = (body.getWidth() == 0) ? DEFAULT_WIDTH : body.getWidth();
		height = (body.getHeight() == 0) ? DEFAULT_HEIGHT : body.getHeight();
		bottom = body.getBottom();
		right = body.getRight();
		top = body.bottomElementExist() ? offset(cssParameters.top, body.getHeight()) : body.getTop();
		left = body.rightElementExist() ? offset(cssParameters.left, body.getWidth()) : body.getLeft();
	}

	private static int offset(NumberExpression value, int percentBase) {
		if (value == null) {
			return 0;
		}
		if (value.unit() == NumberExpression.Unit.PERCENTAGE) {
			return (int) (percentBase * value.number().floatValue() / 100);
		}
		return value.number().intValue();
	}

	public CssElement getBodyElement() {
		return bodyElement;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public String getOnClickFunction() {
		return onClickFunction;
	}

	public void setOnClickFunction(String onClickFunction) {
		this.onClickFunction = onClickFunction;
	}
}
