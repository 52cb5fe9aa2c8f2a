/*
 * Turns one parsed CSS rule into the layout values of a single element: size, offsets, margins,
 * padding, border, background and text runs, with percentages resolved against the parent's size
 * or the element's own size. The main constructor does all of this in a fixed order. Width and
 * height are resolved first because the later steps read them. Elements are linked into a tree
 * through addThisChild, which also records the back-link to the parent. The renderer stores its
 * views, layout and bitmap on the element through setters and reads them back later.
 * renderWithOpacity passes the element to OpacityRendering.
 */
package com.garmeza.parser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression;
import com.garmeza.GarmezaManager;
import com.garmeza.render.AnimationView;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

public class CssElement {

	/**
	 * Used as the log tag by both debug helpers at the end of the class.
	 */
	private static final String TAG = CssElement.class.getName();
	private String tagName;
	private int marginTop;
	private int marginLeft;
	private int marginRight;
	private int marginBottom;
	private int height;
	private int width;
	private int top;
	private int left;
	private int bottom;
	private int right;
	private String cssFloat;
	private int paddingBottom;
	private int paddingTop;
	private int paddingLeft;
	private int paddingRight;
	private int borderWidth;
	private CssColor borderColor;
	private int borderRadius;
	private String position;
	private CssBackground bg;

	/**
	 * Each flag is set only when the rule itself supplies that offset, so callers can tell an
	 * explicit 0 from an absent value.
	 */
	private boolean topExist=false,leftExist=false,bottomExist=false,rightExist=false;
	/**
	 * Set to true by addThisChild; setParentElemt can overwrite it either way.
	 */
	private boolean isParentElemt;
	private ViewGroup parentLayout=null;
	private ImageView imageView=null;
	private AnimationView animView = null;
	private Bitmap renderedBitmap=null;
	private CssElement parentCSS = null;
	private List<TextView> textViewList;
	private List<CssElement> childDivElementList;
	private List<CssText> txtElementList;
	/**
	 * The no-argument Android Handler binds to the Looper of the constructing thread, so an
	 * element must be created on a thread that has a Looper, or construction throws.
	 */
	Handler handler = new Handler();
	
	final Runnable loadImage =  new Runnable() {
        public void run() { 
        }
    } ;
	
    /**
     * Generates a default css object.
     */
	CssElement(){
		// The lists and the background are left null here, so the list, text and background
		// methods work only on elements built by the public constructor.
		this.tagName = "";
		this.height = 0;
		this.width = 0;
		this.top = 0;
		this.left = 0;
		this.bottom = 0;
		this.right = 0;
		this.cssFloat = "";
		this.paddingBottom = 0;
		this.paddingTop = 0;
		this.paddingLeft = 0;
		this.paddingRight = 0;
		this.borderWidth = 0;
		this.borderColor = null;
		this.borderRadius = 0;
	}
	
	/**
	 * Builds the element from the parsed CSS rule, resolving percentage
	 * values against the parent's size.
	 */
	public CssElement(String name, RuleCSSParameters rp, int parentWidth, int parentHeight) {
		// The lists are created before any property is read, so later calls such as addViewText
		// and addThisChild can append to them.
		this.textViewList = new ArrayList<TextView>();
		this.childDivElementList = new ArrayList<CssElement>();
		this.txtElementList = new ArrayList<CssText>();
		this.tagName = name;
		// Only a tag named "body", compared without case, counts as the root; every other name is
		// treated as a child.
		boolean isChild = !this.tagName.equalsIgnoreCase("body");
		if (isChild)
			this.childDivElementList = new ArrayList<CssElement>();

		// Percentages are taken as whole numbers, multiplied first and then divided. For example,
		// 50% of a 320 parent gives 160, and 33.5% is read as 33, giving 105.
		if (rp.width != null) {
			// caluclate width properly
			if (rp.width.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.width = Math.abs(parentWidth * rp.width.number().intValue() / 100);
				if (isChild)
					DebugLog1("Childelement " + this.tagName + " Width adjusted to " + this.width);
				else
					DebugLog1("Parentelement " + this.tagName + " Width adjusted to " + this.width);
			} else {
				// A value in any non-percentage unit is used as a raw number and its unit is
				// dropped, so 12em becomes 12.
				this.width = rp.width.number().intValue();
				DebugLog1("CSSElement "+ this.tagName + " Width adjusted to " + this.width);
			}
		}  else
			DebugLog1("CSSElement " + this.tagName + " width is null!");
		
		if (rp.height != null) {
			if (rp.height.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				// Height percentages always use parentHeight, for both body and child elements, in
				// the same integer form as width.
				this.height = Math.abs(parentHeight * rp.height.number().intValue() / 100);
				if (isChild)
					DebugLog1("Childelement " + this.tagName + " Height adjusted to " + this.height);
				else
					DebugLog1("Parentelement " + this.tagName + " Height adjusted to " + this.height);
			} else {
				this.height = rp.height.number().intValue();
				DebugLog1("CSSElement " + this.tagName + " Height adjusted to " + this.height);
			}
		} else
			DebugLog1("CSSElement " + this.tagName + " height is null!");
		
		// If top is absent it stays 0 and topExist stays false.
		if (rp.top != null) {
			if (rp.top.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				if (isChild) {
					// A child's top percentage is taken from the parent height, e.g. 10% of 480
					// gives 48.
					this.top = Math.abs(parentHeight * rp.top.number().intValue() / 100);
					DebugLog1("Childelement " + this.tagName + " top adjusted to " + this.top);
				} else {
					// For body, the percentage is applied to its own height, resolved just above,
					// using float math so fractions count. For example, 12.5% of 480 gives 60.
					float percent = rp.top.number().floatValue();
					this.top = (int) (((float) this.height) * percent / 100);
					DebugLog1("Parentelement " + this.tagName + " top " + percent + " adjusted to " + this.top);
				}
			} else {
				this.top = rp.top.number().intValue();
				DebugLog1("CSSElement " + this.tagName + " top adjusted to " + this.top);
			}
			this.topExist = true;
		} else
			DebugLog1("CSSElement " + this.tagName + " top is null!");
		
		// For body, bottom percentages use its own height; for a child they use parentHeight,
		// following the same split as top.
		if (rp.bottom != null) {
			if (rp.bottom.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				if (isChild) {
					this.bottom = Math.abs(parentHeight * rp.bottom.number().intValue() / 100);
					DebugLog1("Childelement " + this.tagName + " Bottomelement length adjusted to " + this.bottom);
				} else {
					this.bottom = (int) (((float) this.height) * rp.bottom.number().floatValue()/100);
					DebugLog1("Parentelement " + this.tagName + " Bottomelement length adjusted to " + this.bottom);
				}
			} else {
				this.bottom = rp.bottom.number().intValue();
				DebugLog1("CSSElement " + this.tagName + " Bottomelement length adjusted to " + this.bottom);
			}
			// A given bottom is turned into a top offset measured from the parent's top edge,
			// overwriting any top set above. For example, parentHeight 480 and bottom 30 give top
			// 450, and both topExist and bottomExist can end up true.
			this.top = parentHeight - this.bottom;
			this.bottomExist = true;
			DebugLog1("CSSElement " + this.tagName + " bottomMargin adjusted as topMargin "+ this.top);
		} else
			DebugLog1("CSSElement " + this.tagName + " bottom is null!");
		
		// Left mirrors top on the horizontal axis: a child uses parentWidth, while body uses its
		// own resolved width.
		if (rp.left != null) {
			if (rp.left.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				if (isChild) {
					this.left = Math.abs(parentWidth * rp.left.number().intValue() / 100);
					DebugLog1("Childelement " + this.tagName + " left adjusted to " + this.left);
				} else {
					float percent = rp.left.number().floatValue();
					// For example, a body width of 320 with left 12.5% gives 40.
					this.left = (int) (((float) this.width) * percent / 100);
					DebugLog1("Parentelement " + this.tagName + " left " + percent +" adjusted to "+ this.left);
				}
			} else {
				this.left = rp.left.number().intValue();
				DebugLog1("CSSElement " + this.tagName + " left adjusted to " + this.left);
			}
			this.leftExist = true;
		} else
			DebugLog1("CSSElement " + this.tagName + " left is null!");
		
		// Right follows the same rules as left, but the result is stored only in right before it
		// is turned into left below.
		if (rp.right != null) {
			if (rp.right.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				if (isChild) {
					this.right = Math.abs(parentWidth * rp.right.number().intValue() / 100);
					DebugLog1("Childelement " + this.tagName + " right adjusted to " + this.right);
				} else {
					this.right = (int) (((float) this.width) * rp.right.number().floatValue()/100);
					DebugLog1("Parentelement " + this.tagName + " right " + rp.right.number().floatValue() + " adjusted to " + this.right);
				}
			} else {
				this.right = rp.right.number().intValue();
				DebugLog1("Parentelement " + this.tagName + " right adjusted to " + this.right);
			}
			// The right offset becomes a left offset from the parent's left edge, overwriting any
			// left set above. For example, parentWidth 320 and right 20 give left 300.
			this.left = parentWidth - this.right;
			this.rightExist = true;
			DebugLog1("Childelement " + this.tagName + " rightMargin adjusted as leftMargin "+ this.left);
		} else
			DebugLog1("CSSElement "+ this.tagName + " right is null!");
		
		// check float value
		if (rp.cssFloat != null) {
			// "none" and "inherit" both become "left". When the rule has no float, this
			// constructor leaves cssFloat null, unlike the default constructor, which uses "".
			this.cssFloat = rp.cssFloat.toString();
			if (this.cssFloat.equalsIgnoreCase("none")
					|| this.cssFloat.equalsIgnoreCase("inherit")) {
				this.cssFloat = "left";
			}
		} 
		// These run after width and height on purpose: margin and border percentages and the
		// background's parent size all read this.width and this.height.
		this.setPaddingParameters(rp);
		this.setMarginParameters(name, rp, parentWidth, parentHeight);
		this.setBorderParameters(name, rp, parentWidth, parentHeight);			
		this.setBackground(rp);
		// The log text is built by concatenation and then passed to String.format, so a '%' in a
		// tag name would be read as a format specifier.
		DebugLog("\t CSSElement[" + this.tagName + "]: top:" + top + " bottom:" + bottom + " left:" +left + " right:" + right);
	}
	/*
	 * Set Padding Parameters
	 * */
	private void setPaddingParameters(RuleCSSParameters rp){
		//set padding parameters
		if(rp.paddingTop != null){
			// Padding values are taken as raw numbers, with no percentage handling, so any unit is
			// ignored. Absent sides keep their current value.
			this.paddingTop = rp.paddingTop.number().intValue();
		}
		if(rp.paddingBottom != null){
			this.paddingBottom = rp.paddingBottom.number().intValue();
		}
		if(rp.paddingLeft != null){
			this.paddingLeft = rp.paddingLeft.number().intValue();
		}
		if(rp.paddingRight != null){
			this.paddingRight = rp.paddingRight.number().intValue();
		}
	}
	
	/*
	 * Set margin parameters for positioning elements
	 * */
	private void setMarginParameters(String name,RuleCSSParameters rp, int parentWidth, int parentHeight){
		// Margin percentages for a child use the element's own resolved width, and for body use
		// parentWidth. This holds for top and bottom too. For example, a child 200 wide with
		// margin-top 5% gets 10.
		int value = 0;
		boolean isChild = !name.equalsIgnoreCase("body");
		// Each side is set only when present, so an absent side keeps its current value, which is
		// 0 in a fresh element.
		if(rp.marginTop !=null){
			value = isChild ? this.width : parentWidth;
			if (rp.marginTop.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.marginTop = Math.abs(value * rp.marginTop.number().intValue() / 100);
			} else {
				this.marginTop = rp.marginTop.number().intValue();
			}
		}
		if(rp.marginBottom !=null){
			value = isChild ? this.width : parentWidth;
			if (rp.marginBottom.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.marginBottom = Math.abs(value * rp.marginBottom.number().intValue() / 100);
			} else {
				this.marginBottom = rp.marginBottom.number().intValue();
			}
		}
		if(rp.marginLeft !=null){
			value = isChild ? this.width : parentWidth;
			if (rp.marginLeft.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.marginLeft = Math.abs(value * rp.marginLeft.number().intValue() / 100);
			} else {
				this.marginLeft = rp.marginLeft.number().intValue();
			}
		}
		if(rp.marginRight != null){
			value = isChild ? this.width : parentWidth;
			if (rp.marginRight.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.marginRight = Math.abs(value * rp.marginRight.number().intValue() / 100);
			} else {
				this.marginRight = rp.marginRight.number().intValue();
			}
		}
	}
	
	/*
	 * Set Border parameters for all elements
	 * */
	private void setBorderParameters(String name,RuleCSSParameters rp, int parentWidth, int parentHeight){
		int value = 0;
		boolean isChild = !name.equalsIgnoreCase("body");
		// Border width uses the same percentage base as the margins: the element's own width for a
		// child and parentWidth for body.
		if(rp.borderWidth != null){
			value = isChild ? this.width : parentWidth;
			if (rp.borderWidth.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.borderWidth = Math.abs(value * rp.borderWidth.number().intValue() / 100);
			} else {
				this.borderWidth = rp.borderWidth.number().intValue();
			}
		}
		
		if(rp.borderColor != null){
			this.borderColor = new CssColor();
			// A color is copied only when all three RGB channels are present; otherwise the new
			// CssColor keeps whatever state its constructor gives it.
			if((rp.borderColor.colorR != null) && (rp.borderColor.colorG != null) && (rp.borderColor.colorB != null)){
				this.borderColor.setRed(rp.borderColor.colorR.number().intValue());
				this.borderColor.setGreen(rp.borderColor.colorG.number().intValue());
				this.borderColor.setBlue(rp.borderColor.colorB.number().intValue());
			}
			DebugLog("CssElement: border color exists for "+ this.tagName);
		}
		else {
			// When there is no border color, it becomes black with opacity 0 and colorExist false,
			// so getBorderColor never returns null after this method runs.
			this.borderColor = new CssColor();
			this.borderColor.setBlue(0);
			this.borderColor.setGreen(0);
			this.borderColor.setRed(0);
			this.borderColor.setOpacity(0);
			this.borderColor.setColorExist(false);
		}
		if(rp.borderRadius != null){
			// Border radius is resolved like the border width, e.g. 10% of a 200-wide child gives
			// 20.
			value = isChild ? this.width : parentWidth;
			if (rp.borderRadius.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
				this.borderRadius = Math.abs(value * rp.borderRadius.number().intValue() / 100);
			} else {
				this.borderRadius = rp.borderRadius.number().intValue();
			}
		}
		// The log is written only when a border width or radius was actually set to a non-zero
		// value.
		if (this.borderWidth != 0 || this.borderRadius != 0) {
			DebugLog("CssElement: %s borderWidth:%d %d", name, this.borderWidth, this.borderRadius);
		}
	}
	
	/*
	 *  ****  getter methods to use object values  ****
	 *  *****************************************************************************
	 *  *****************************************************************************
	 */
	
	/***VariableName: this.tagName */
	public String getName() {
		return tagName;
	}

	/***VariableName:this.tagName */
	public void setName(String tagName) {
		this.tagName = tagName;
	}

	/** VariableName:this.bg */
	public CssBackground getBackground() {
		return bg;
	}

	/**
	 * Image and mask URLs not starting with http are prefixed with the web app base. A web app URL
	 * without "index.html" throws here.
	 */
	private static String webAppRelative(String url) {
		// Only a URL that begins with "http" is left as it is; this covers https too. Any other
		// URL, even one starting with "//", gets the web app's path before "index.html" put in
		// front of it. For example, "img/a.png" with a base ending in "/app/index.html" becomes
		// ".../app/img/a.png".
		if (url.indexOf("http") != 0) {
			String webAppURL = GarmezaManager.getInstance().getGarmeza().getWebAppURL();
			int indexOf = webAppURL.indexOf("index.html");
			url = webAppURL.substring(0, indexOf) + url;
		}
		return url;
	}

	/**
	 * Writes into bg, so bg must already exist; setBackground creates it before calling this.
	 */
	public void setBackgroundColor(RuleCSSParameters rp) {
		if (rp.backgroundColor != null) {
			CssColor color = new CssColor();
			// RGB channels win over a hex value. If neither is fully given, the color keeps its
			// constructed state.
			if ((rp.backgroundColor.colorR != null) && (rp.backgroundColor.colorG != null) && (rp.backgroundColor.colorB != null)) {
				color.setBlue(rp.backgroundColor.colorB.number().intValue());
				color.setGreen(rp.backgroundColor.colorG.number().intValue());
				color.setRed(rp.backgroundColor.colorR.number().intValue());
			} else if (rp.backgroundColor.colorHex != null) {
				color.setBlue(rp.backgroundColor.colorHex.blue());
				color.setGreen(rp.backgroundColor.colorHex.green());
				color.setRed(rp.backgroundColor.colorHex.red());
			}
			bg.setColor(color);
		} 
		// else if color is not present in the CSS: 0,0,0 with 0 opacity
		else {
			CssColor color = new CssColor();
			color.setBlue(0);
			color.setGreen(0);
			color.setRed(0);
			color.setOpacity(0);
			color.setColorExist(false);
			bg.setColor(color);
		}
	}

	/*
	 * Creates the background and configures its backgroundColor, backgroundImage, maskImage,
	 * opacity and background position values respectively.
	 */
	public void setBackground(RuleCSSParameters rp) {
		// A fresh background replaces any earlier one on each call. Its parent size is this
		// element's own resolved width and height, not the parent's size.
		bg = new CssBackground();
		bg.setParentWidth(this.width);
		bg.setParentHeight(this.height);
		// The color must be set before opacity is applied, because opacity() checks whether the
		// color exists.
		setBackgroundColor(rp);
		if (rp.backgroundImage != null) {
			String srcName = webAppRelative(rp.backgroundImage.parseURL().toString());
			DebugLog("CSSElement[%s]: backgroundImage: %s", this.tagName, srcName);
			bg.setImageUrl(srcName);
		}
		// add mask attribute
		if (rp.webkitMaskImage != null) {
			String mUrl = webAppRelative(rp.webkitMaskImage.parseURL().toString());
			DebugLog("CSSElement[%s]: backgroundImage: (mask)%s", this.tagName, mUrl);
			bg.setMaskUrl(mUrl);
		}
		// for setting opacity
		if (rp.opacity != null) {
			// Runs after the color is set, so a CSS opacity reaches the background color only when
			// that color was given.
			this.opacity(rp.opacity.number().floatValue());
		}
		// for settint background position in x-direction
		if (rp.backgroundPositionX != null) {
			// Position values are stored as raw integers, and any unit is dropped.
			bg.setBackgroundPositionX(rp.backgroundPositionX.number().intValue());
		}
		// for settint background position in y-direction
		if (rp.backgroundPositionY != null) {
			bg.setBackgroundPositionY(rp.backgroundPositionY.number().intValue());
		}
	}

	/*
	 * opacity will specify the opacity of the background image, text and color.
	 */
	private void opacity(float opacity) {
		// Image and text opacity are always set. The color is changed only when it exists, so a
		// missing background color keeps opacity 0.
		bg.setImageOpacity(opacity);
		bg.setTextOpacity(opacity);
		if (bg.getColor().isColorExist()){
			bg.getColor().setOpacity(opacity);
			DebugLog("bg Colour exists ??? " + bg.getColor().isColorExist());
		}
	}

	/**
	 * Returns the stored list itself, so anything a caller adds or removes changes this element's
	 * text runs.
	 */
	public List<CssText> getTextElementList() {
		return txtElementList;
	}

	/**
	 * Same shared list that addThisChild appends to.
	 */
	public List<CssElement> getChildDivElements() {
		return childDivElementList;
	}

	/**
	 * set Font values for text element.
	 */
	private void setTextFont(CssText text, RuleCSSParameters rp) {
		// A new font is made for each text. Properties the rule leaves out stay at CssFont's
		// defaults, and fontVariant is only logged, never stored.
		CssFont font = new CssFont();
		if (rp.fontFamily != null) {
			// Family and generic family are passed as a pair, so this branch reads
			// genericFontFamily whenever fontFamily is set.
			font.setFontFamily(rp.fontFamily.toString(), rp.genericFontFamily.toString());
		}
		if (rp.fontSize != null) {
			float value = rp.fontSize.number().floatValue();
			font.setFontsize(value);
		}
		if (rp.fontStyle != null) {
			font.setFontStyle(rp.fontStyle.param().toString());
		}
		if (rp.fontVariant != null) {
			DebugLog1(rp.fontVariant.toString());
		}
		if (rp.fontWeight != null) {
			font.setFontWeight(rp.fontWeight.param().toString());
		}
		// The same rule opacity applies both to the font here and to the text color in
		// addViewText.
		if (rp.opacity != null) {
			font.setOpacity(rp.opacity.number().floatValue());
		}
		text.setFont(font);
	}

	/**
	 * sets the value with default assignments. configure its color, fontFamily,
	 * fontSize, fontStyle, fontWeight, fontVariant values respectively.
	 */
	public void addViewText(RuleCSSParameters rp, String content) {
		// The text is added to the list before it is configured, so it appears in order even
		// though its settings come later.
		CssText text = new CssText();
		txtElementList.add(text);
		text.setText(content);
		// the text align parameter, Left, center, right
		if (rp.textAlign != null) {
			text.setAlign(rp.textAlign.param().toString());
		}
		// Set color
		if (rp.color != null) {
			CssColor color = new CssColor();
			// sets the color specified in RGB
			if ((rp.color.colorR != null) && (rp.color.colorG != null) && (rp.color.colorB != null)) {
				// sets blue, green, red, values respectively.
				color.setBlue(rp.color.colorB.number().intValue());
				color.setGreen(rp.color.colorG.number().intValue());
				color.setRed(rp.color.colorR.number().intValue());
			}
			// sets the color hex value
			else if (rp.color.colorHex != null) {
				// sets blue, green, red, values respectively.
				color.setBlue(rp.color.colorHex.blue());
				color.setGreen(rp.color.colorHex.green());
				color.setRed(rp.color.colorHex.red());
			}
			// The opacity is applied to the color only inside this branch, so with no color the
			// opacity reaches the text only through the font.
			if (rp.opacity != null) {
				color.setOpacity(rp.opacity.number().floatValue());
			}
			text.setColor(color);
		}
		// The font is attached last, after alignment and color.
		setTextFont(text, rp);
	}

	/**
	 * Setting a size does not redo values that were derived from it, such as percentage margins or
	 * the background's parent size.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** VariableName: this.height */
	public int getHeight() {
		return height;
	}

	/** VariableName: this.width */
	public int getWidth() {
		return width;
	}

	/** VariableName: this.cssFloat */
	public String getCssFloat() {
		return cssFloat;
	}

	/** VariableName:this.top */
	public int getTop() {
		return top;
	}

	/**
	 * VariableName: this.left
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * VariableName: this.bottom
	 */
	public int getBottom() {
		return bottom;
	}

	/**
	 * VariableName: this.right
	 */
	public int getRight() {
		return right;
	}

	/**
	 * VariableName: this.position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * VariableName: this.marginBottom
	 */
	public int getMarginBottom() {
		// The stored margins are kept in all cases. The margin getters report them only when
		// GARMEZA_ENABLE_RENDERER_MARGINS is on, and 0 otherwise.
		return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? marginBottom : 0;
	}

	/**
	 * VariableName: this.marginTop
	 */
	public int getMarginTop() {
		return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? marginTop : 0;
	}

	/**
	 * VariableName:this.marginLeft
	 */
	public int getMarginLeft() {
		return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? marginLeft : 0;
	}

	/**
	 * VariableName:this.marginRight
	 */
	public int getMarginRight() {
		return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? marginRight : 0;
	}

	/**
	 * VariableName:this.paddingBottom
	 */
	public int getPaddingBottom() {
		return paddingBottom;
	}

	/**
	 * VariableName: this.paddingTop
	 */
	public int getPaddingTop() {
		return paddingTop;
	}

	/**
	 * VariableName: this.paddingLeft
	 */
	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * VariableName: this.paddingRight
	 */
	public int getPaddingRight() {
		return paddingRight;
	}

	/*Set padding right*/
	public void setPaddingRight(int pr) {
		// This is the only padding setter; the other sides can be set only by the constructor.
		this.paddingRight = pr;
	}
	
	/*
	 * border width
	 */
	public int getBorderWidth(){
		return borderWidth;
	}
	/*
	 * border radius
	 */
	public int getBorderRadius(){
		return borderRadius;
	}
	/*
	 * Border Color
	 */
	public CssColor getBorderColor(){
		return borderColor;
	}
	
	/*
	 * Return true if element has top exist
	 */
	public boolean topElementExist(){
		// True only when the rule set top directly. After a bottom value, top holds a derived
		// offset, and that is shown by bottomElementExist instead.
		return this.topExist;
	}
	/*
	 * Return true if element has left exist
	 */
	public boolean leftElementExist(){
		return this.leftExist;
	}
	/*
	 * Return true if element has bottom exist
	 */
	public boolean bottomElementExist(){
		return this.bottomExist;
	}
	/*
	 * Return true if element has right exist
	 */
	public boolean rightElementExist(){
		return this.rightExist;
	}
	
	/*
	 * Add a child element and mark this element as its parent
	 */
	public void addThisChild(CssElement e){
		// Adding the same element twice appends it twice. Adding it to a second parent leaves it
		// in both lists, but its back-link points to the last one.
		this.isParentElemt = true;
		this.childDivElementList.add(e);
		e.addParentCSS(this);
		DebugLog1(e.getName()+" is added as the child element to "+this.tagName);
		
	}
	/*
	 * private method to add the parent css to child element
	 */
	private void addParentCSS(CssElement parentCSS){
		// The back-link is set here and nowhere else, so it is written only through addThisChild.
		this.parentCSS = parentCSS;
	}
	/*
	 * Returns the parent css reference
	 */
	public CssElement getParentCSS(){
		// Null for body and for any element never passed to addThisChild.
		return this.parentCSS;
	}
	
	public boolean isParentElemt() {
		return isParentElemt;
	}

	public void setParentElemt(boolean isParentElemt) {
		this.isParentElemt = isParentElemt;
	}
	
	/*
	 * Set rendered bitmap
	 * */
	public void setRenderedBitmap(Bitmap bitmap){
		// The element only keeps the reference for the renderer; nothing in this class reads or
		// changes the bitmap.
		this.renderedBitmap = bitmap;
	}
	/*
	 * Get the rendered bitmap
	 * */
	public Bitmap getRenderedBitmap(){
		return this.renderedBitmap;
	}
	/**
	 * Sets the animation view
	 */
	public void setAnimationView(AnimationView view) {
		this.animView = view;
	}
	/**
	 * Gets the animation view
	 */
	public AnimationView getAnimationView() {
		return this.animView ;
	}
	/**
	 * Set the layout
	 */
	public void setParentLayout(ViewGroup parentLayout){
		this.parentLayout = parentLayout;
	}
	/**
	 * To get the parent layout
	 */
	public ViewGroup getParentLayout(){
		return this.parentLayout;
	}
	/**
	 * Set the image view
	 */
	public void setImageView(ImageView iv){
		this.imageView = iv;
	}
	/*
	 * Get the image view
	 */
	public ImageView getImageView(){
		return this.imageView;
	}
	/**
	 * To keep the list of Text views containing the the text
	 */
	public void addTextView(TextView value){
		// Fails on elements built by the default constructor, because their list is null.
		this.textViewList.add(value);
	}
	/**
	 * To get the list of Text views containing the the text
	 */
	public List<TextView> getTextViewList(){
		return this.textViewList;
	}
	
	/**
	 * Renders this particular element with the given opacity
	 */
	public void renderWithOpacity(float opacity){
		// A new OpacityRendering is created for every call, so nothing carries over between calls.
		OpacityRendering rendering = new OpacityRendering(this);
		rendering.applywith(opacity);
	}
	
	private void DebugLog(String format, Object... args) {
		// Level 1 and above enables DebugLog, and level 2 and above also enables DebugLog1.
		// String.format runs only when the level passes, but callers build the concatenated text
		// before the check.
		if (GarmezaGlobals.debugParserLevel > 0) { 
			Logs.v(TAG, String.format(format, args));
		}
	}
	private void DebugLog1(String format, Object... args) {
		if (GarmezaGlobals.debugParserLevel > 1) { 
			Logs.v(TAG, String.format(format, args));
		}
	}
}
