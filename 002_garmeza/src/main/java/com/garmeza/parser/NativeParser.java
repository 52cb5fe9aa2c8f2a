package com.garmeza.parser;

import android.annotation.TargetApi;
import android.util.Log;

import com.github.jknack.css.CSS;
import com.github.jknack.css.CSSAnimationParam;
import com.github.jknack.css.Expression;
import com.github.jknack.css.Keyframe;
import com.github.jknack.css.KeyframeBlock;
import com.github.jknack.css.Rule;
import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.StyleSheet;
import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;
import com.garmeza.GarmezaManager;
import com.garmeza.render.AnimationSetting;
import com.garmeza.render.AnimationView;
import com.garmeza.render.AnimationViewSet;
import com.garmeza.render.NativeRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Turns an HTML layout and its CSS into CssElement objects and animation views for the
 * NativeRender; body rules set up the window, div rules become elements, and p rules become text.
 */
public class NativeParser {

	private Document doc = null;
	private Document docTemp = null;
	private int totalDivs;
	static final String TAG ="Native Parser";
	//-------------------------------------------------------------------------
	private StyleSheet styleSheet = null;
	//-------------------------------------------------------------------------
	private List<CssElement> cssElementList = null;
	private final Set<Element> nestedDivs = Collections.newSetFromMap(new IdentityHashMap<Element, Boolean>());
	static final String BODY_ELEMENT = "body";
	private static final String DIV_ELEMENT = "div";
	private NativeRender render;
	//-------------------------------------------------------------------------
	private NativeRenderManager nativeRenderManager;
	//-------------------------------------------------------------------------
	public NativeParser(NativeRenderManager manager)
	{
		nativeRenderManager = manager;
		totalDivs = 0;
	}
	//-------------------------------------------------------------------------
	public NativeRenderManager getNativeRenderManager()
	{
		return nativeRenderManager;
	}
	//-------------------------------------------------------------------------
	/* Get Reference  CSS which is embedded within html string in a style tag*/
	public void parseReference(String htmlStr)
	{
		DebugLog("NativeParser: parseReference: ");
		// The render is taken from the manager held by GarmezaManager, not from the manager passed
		// to the constructor, so that one must already have its render set up.
		render = GarmezaManager.getInstance().getNativeRenderManager().getNativeRender();
		parseHtmlContainingCSS(htmlStr);
	}
	//-------------------------------------------------------------------------
	/*added for debugging*/
	public void printAnimInfo(Rule rule, StyleSheet styleSheet)
	{
		for (int i = 0; i < rule.cssParameters.animations.size(); i++) {
			CSSAnimationParam p = rule.cssParameters.animations.get(i);
			List<KeyframeBlock> keyframeBlocks = styleSheet.getKeyframeBlocks();
			//now search for the keyframe block for this parameter
			for (KeyframeBlock b : keyframeBlocks) {
				//find the correct one
				if (b.name.equalsIgnoreCase(p.animationName.toString())) {
					DebugLog1("\t keyframeblock: %s", b.name);
					//we found the correct animation block, now get the keyframes
					for (Keyframe k : b.keyframes) {
						DebugLog1("\t\t %d%%", k.percentage);
						for (Map.Entry<String, List<Expression>> e : k.properties.entrySet()) {
							DebugLog1("\t\t %s : %s", e.getKey(), e.getValue().toString());
						}
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	private ArrayList<Keyframe> addInterpolatedKeyframes(ArrayList<Keyframe>intitialKeyframeList,CSSAnimationParam animparam){

		// Builds the frame list for a steps() timing function: the first and last input keyframes
		// plus evenly spaced frames between them. Input keyframes in between are not used. The
		// input list must not be empty. With N steps the result has N+1 frames, with 0 steps only
		// the first frame, and a negative count gives an empty list.
		ArrayList<Keyframe> tempkeyframes = new ArrayList<Keyframe>();
		//need to interpolate frames, based on the tooltiptiming for steps
		int totalsteps = animparam.animationStepsNum.number().intValue();
		//get the first keyframe
		Keyframe stepBeginKeyframe = intitialKeyframeList.get(0);
		//get the last keyframe
		Keyframe stepEndKeyframe = intitialKeyframeList.get(intitialKeyframeList.size() - 1);
		DebugLog1("addInterpolatedKeyframes: adding keyframes between %d and %d",
				stepBeginKeyframe.percentage, stepEndKeyframe.percentage);

		for (int s = 0; s <= totalsteps; s++) {
			if (s == 0) {
				//add the first keyframe
				DebugLog1("addInterpolatedKeyframes: adding keyframe: %d (keyframeBegin)", stepBeginKeyframe.percentage);
				// If the input holds one keyframe, the same object is both the first and the last
				// frame.
				tempkeyframes.add(stepBeginKeyframe);
			} else if(s == totalsteps) {
				DebugLog1("addInterpolatedKeyframes: adding keyframe: %d (keyframeEnd)", stepEndKeyframe.percentage);
				if(stepEndKeyframe.cssParameters.opacity != null){
					DebugLog1("addInterpolatedKeyframes: keyframe: %d opacity: %.2f",
							stepEndKeyframe.percentage, stepEndKeyframe.cssParameters.opacity.number().floatValue());
				}

				tempkeyframes.add(stepEndKeyframe);
			} else {
				//add the s'th interpolated keypframe
				Keyframe tmp = new Keyframe();
				// Fraction of the way through. With 4 steps, s=1 gives 0.25 and a percentage of
				// 25; the int cast truncates, so 3 steps give 33 and 66.
				float progress = 1.0f / animparam.animationStepsNum.number().floatValue()*(float)s;
				tmp.percentage = (int) (100 *progress);
				DebugLog1("addInterpolatedKeyframes: adding keyframe: %d", tmp.percentage);
				//now add all the properties
				if(stepBeginKeyframe.cssParameters.backgroundPositionX != null){
					int interpolatedX = (int) (((stepEndKeyframe.cssParameters.backgroundPositionX.number().intValue() - stepBeginKeyframe.cssParameters.backgroundPositionX.number().intValue() )) * progress) + stepBeginKeyframe.cssParameters.backgroundPositionX.number().intValue();
					// The parameter object is made when a property is present, or left empty
					// before the frame is added if the first keyframe has none of X, Y or opacity.
					if (tmp.cssParameters == null) {
						tmp.cssParameters = new RuleCSSParameters();
					}
					tmp.cssParameters.backgroundPositionX = new NumberExpression(String.valueOf(interpolatedX) + "px");
					DebugLog1("addInterpolatedKeyframes: keyframe: %d backgroundPositionX: %d",
							tmp.percentage, tmp.cssParameters.backgroundPositionX.number().intValue());
				}
				if(stepBeginKeyframe.cssParameters.backgroundPositionY != null){
					int interpolatedY = (int) (((stepEndKeyframe.cssParameters.backgroundPositionY.number().intValue() - stepBeginKeyframe.cssParameters.backgroundPositionY.number().intValue() )) * progress) + stepBeginKeyframe.cssParameters.backgroundPositionY.number().intValue();
					if (tmp.cssParameters == null) {
						tmp.cssParameters = new RuleCSSParameters();
					}
					tmp.cssParameters.backgroundPositionY = new NumberExpression(String.valueOf(interpolatedY) + "px");
					DebugLog1("addInterpolatedKeyframes: keyframe: %d backgroundPositionY: %d",
							tmp.percentage, tmp.cssParameters.backgroundPositionY.number().intValue());
				}
				if (stepBeginKeyframe.cssParameters.opacity != null) {
					// Opacity is the begin value plus the scaled difference: from 0.2 to 1.0 over
					// 4 steps, s=1 gives 0.2 + 0.8*0.25 = 0.4.
					float interpolatedOpacity = ((((stepEndKeyframe.cssParameters.opacity.number().floatValue() - stepBeginKeyframe.cssParameters.opacity.number().floatValue()))) * progress) + stepBeginKeyframe.cssParameters.opacity.number().floatValue();
					if (tmp.cssParameters == null) {
						tmp.cssParameters = new RuleCSSParameters();
					}
					tmp.cssParameters.opacity = new NumberExpression(String.valueOf(interpolatedOpacity));
					DebugLog1("addInterpolatedKeyframes: keyframe: %d opacity: %.2f",
							tmp.percentage, tmp.cssParameters.opacity.number().floatValue());
				}
				if (tmp.cssParameters == null) {
					tmp.cssParameters = new RuleCSSParameters();
				}
				tempkeyframes.add(tmp);
			}
		}

		DebugLog1("addInterpolatedKeyframes: total keyframes: %d", tempkeyframes.size());

		return tempkeyframes;

	} /* end addInterpolatedKeyframes */
	//-------------------------------------------------------------------------
	@TargetApi(9)
	private AnimationView parseAnimationsFromCSSParamToAnimView(Rule rule,StyleSheet styleSheet){
		// The returned view is never null; it holds no sets if no keyframe block name matches.
		AnimationView animView = null;

		//Based on the naming of the style sheet, we should see if we find a list of animations for each name
		animView = new AnimationView();
		//if we have animations, loop through them
		for (int i = 0; i < rule.cssParameters.animations.size(); i++) {
			CSSAnimationParam p = rule.cssParameters.animations.get(i);

			List<KeyframeBlock> keyframeBlocks = styleSheet.getKeyframeBlocks();

			//now search for the keyframe block for this parameter
			for (KeyframeBlock b : keyframeBlocks) {
				//find the correct one
				if (b.name.equalsIgnoreCase(p.animationName.toString())) {
					DebugLog1("\t keyframeblock: %s", b.name);

					// Names are matched without regard to case, and every matching block adds its
					// own set, so two blocks with one name give two sets.
					AnimationViewSet set = new AnimationViewSet();
					set.animationName = b.name;

					// Duration, delay and iteration count keep the AnimationViewSet defaults when
					// the CSS leaves them out.
					if (p.animationDurationNum != null) {
						set.duration = p.animationDurationNum.number().floatValue();
					}
					if (p.animationDelay != null) {
						set.delay = p.animationDelay.number().floatValue();
					}
					if (p.animationIterationCount != null) {
						set.iterationCount = p.animationIterationCount.number().intValue();
					}

					DebugLog("\t keyframeblock: %s duration: %f delay: %f iterationCount: %d",
							b.name, set.duration, set.delay, set.iterationCount);

					ArrayList<Keyframe> keyframes = b.keyframes;

					//steps timing function needs the intermediate keyframes generated
					if (keyframes.size() > 0) {
						// The size check above matters: addInterpolatedKeyframes reads the first
						// element and would throw on an empty block.
						if(p.animationTimingFunction == CSSAnimationTimingFunctionEnumType.STEPS) {
							keyframes = addInterpolatedKeyframes(keyframes, p);
						}
					}

					//we found the correct animation block, now get the keyframes
					for (Keyframe k : keyframes) {
						DebugLog1("\t\t %d%%", k.percentage);
						DebugLog1("%s", k.cssParameters.toString("\t\t"));
						AnimationSetting setting = new AnimationSetting();
						setting.percentage = k.percentage;
						// The setting keeps the keyframe's own parameter object, not a copy.
						setting.cssParam = k.cssParameters;
						//add the setting to the setting set
						set.keyframes.add(setting);
					}

					//add the setting set to the animation view
					animView.animationViewSetList.add(set);
				}
			}
		}	
		return animView;
	}
	//-------------------------------------------------------------------------
	/* Get CSS from html body and master.css and initiate parsing  */
	public void parse(String htmlStr,String masterCssStr)
	{
		// On null input nothing is reset; doc and styleSheet from an earlier run stay in place.
		if (htmlStr == null){
			Logs.e(TAG, "NativeParser: parse: Error htmlStr is invalid!");
			return;
		}

		if (masterCssStr == null){
			Logs.e(TAG, "NativeParser: parse: Error cssStr is invalid!");
			return;
		}

		DebugLog("NativeParser: parse: parsing html started ;htmlStrLength :%d cssStrLength:%d",
				htmlStr.length(),masterCssStr.length());

		render = GarmezaManager.getInstance().getNativeRenderManager().getNativeRender();

		try {
			// Layout comes from htmlStr. Styles come only from style tags in masterCssStr, which
			// Jsoup reads as HTML, so CSS outside a style tag is not found.
			doc =  Jsoup.parse(htmlStr);
			docTemp =  Jsoup.parse(masterCssStr,"www.google.com");
			Elements elements =docTemp.select("style");
			print("styles: (%d)", elements.size());
			for (Element element : elements) {

				for (Node node : element.childNodes()) {
					print("\t child: nodes: %d", node.childNodes().size());

					//parse the string into a stylesheet
					String css = node.toString();
					
					DebugLog("=======================================================================");
					DebugLog("If CSS parser debugging output is on, it will appear here.");
					//parse the CSS into a stylsheet with the CSS parser
					CSS.debug = false; //Change this if  want to see the logs from CSS parser
					// Each style node replaces the stylesheet, so only the last one found is kept.
					styleSheet = new CSS().parse(css);
					DebugLog("=======================================================================");
				}

			}
		} catch (Exception e) {
			Logs.e(TAG, "NativeParser: parse: Error " + e.getMessage());
			e.printStackTrace();
		}

		// Runs even after an exception; it stops on its own if no stylesheet exists.
		ParseHtmlCSSPost();
	}
	//----------------------------------------------------------------------------------
	/* Get CSS from html body and initiate parsing - used for testing functionality */ 
	private void parseHtmlContainingCSS(String htmlStr)
	{
		if (htmlStr == null) {
			Logs.e(TAG, "NativeParser: parseHtmlContainingCSS html string is null!");
			return;
		}

		DebugLog("NativeParser: parseHtmlContainingCSS: parsing html started htmlStrLength:%d",htmlStr.length());

		try {
			doc =  Jsoup.parse(htmlStr);
			// Here the styles are read from style tags inside the same HTML as the layout.
			Elements elements =doc.select("style");
			print("styles: (%d)", elements.size());
			for (Element element : elements) {

				for (Node node : element.childNodes()) {
					print("\t child: nodes: %d", node.childNodes().size());

					//parse the string into a stylesheet
					String css = node.toString();

					DebugLog("=======================================================================");
					DebugLog("If CSS parser debugging output is on, it will appear here.");
					//parse the CSS into a stylsheet with the CSS parser
					CSS.debug = false; //Change this if  want to see the logs from CSS parser
					styleSheet = new CSS().parse(css);
					DebugLog("=======================================================================");
				}

			}
		} catch (Exception e) {
			Logs.e(TAG, "NativeParser: parseHtmlContainingCSS: Error " + e.getMessage());
			e.printStackTrace();
		}

		ParseHtmlCSSPost();
	}
	//----------------------------------------------------------------------------------
	private void ParseHtmlCSSPost()
	{
		if (styleSheet == null) {
			Logs.e(TAG, "NativeParser: ParseHtmlCSSPost: Error stylesheet is uninitialized!");
			return;
		}

		if (render == null) {
			Logs.e(TAG, "NativeParser: ParseHtmlCSSPost: Error render is uninitialized!");
			return;
		}

		try {
			// Body goes first: the body rule is handed to render to build the window params, and
			// the div pass then sizes elements from that window's width and height.
			DebugLog("=========================Parsing==============================");

			//Update Main Window with screen resolution and background settings 
			updateMainwindowWith(doc.select(BODY_ELEMENT));
			
			//Update all CSS elements into list
			Elements divElements = doc.select(DIV_ELEMENT);
			// Must be set before the div pass, because creatCssElementFrom stops once render holds
			// this many elements.
			totalDivs = divElements.size();
			DebugLog("Total Div tags %d",totalDivs);
			updateCssDivSections(divElements);			
		} catch (Exception e) {
			Logs.e(TAG, "NativeParser: ParseHtmlCSSPost: Error " + e.getMessage());
			e.printStackTrace();
		}		
	}
	//----------------------------------------------------------------------------------
	/*Find all Urls and return as Json String*/
	public String getStuff()
	{
		//Update all CSS elements into list
		cssElementList = new ArrayList<CssElement>();

		//Update MainWindow 
		Elements bodyElements = doc.select(BODY_ELEMENT);
		// Requires doc from an earlier parse. Output is a JSON array of one-key objects keyed by
		// element name plus imageurl, maskurl or textelementN. For a duplicate key the first value
		// is kept, order follows the HashMap and is not fixed, and the result is null if building
		// the JSON fails. This body loop only logs and adds nothing to the result.
		for (Element element : bodyElements) {
			if (styleSheet != null) {
				for (Rule r : styleSheet.getRules()) {
					if (r.first().name().equalsIgnoreCase(element.tagName())) {
						//parse the css stuff
						CssElement cssObject = new CssElement(r.first().name(),r.cssParameters, 0, 0);

						//log the background image info of the css element
						if(cssObject.getBackground() != null) {
							DebugLog("NativeParser: getstuff: imageurl: %s", cssObject.getBackground().getImageUrl());
							DebugLog("NativeParser: getstuff: maskurl: %s", cssObject.getBackground().getMaskUrl());
						}
					}

				}

			}
		} //Update MainWindow
		
		//Update all CSS elements into list
		Elements divElements = doc.select(DIV_ELEMENT);
		totalDivs = divElements.size();
		DebugLog("Total Div tags %d",totalDivs);
		// Elements reach cssElementList only while render is null, so render is cleared for
		// this pass and restored afterwards.
		NativeRender savedRender = render;
		render = null;
		try {
			updateCssDivSections(divElements);
		} finally {
			render = savedRender;
		}

		Map<String, String> map = new HashMap<String, String>();

		for (CssElement cssObject : cssElementList) {
			if(cssObject.getBackground() != null) {
				if(cssObject.getBackground().getImageUrl() != null) {
					DebugLog1("NativeParser: getstuff: %s imageurl: %s",
							cssObject.getName(), cssObject.getBackground().getImageUrl());
					String key = cssObject.getName() + " " + "imageurl";
					if(!map.containsKey(key)){
						map.put(key, cssObject.getBackground().getImageUrl());
					}
				}

				if(cssObject.getBackground().getMaskUrl() != null) {
					DebugLog1("NativeParser: getstuff: %s maskurl: %s",
							cssObject.getName(), cssObject.getBackground().getMaskUrl());
					String key = cssObject.getName() + " " + "maskurl";
					if(!map.containsKey(key)){
						map.put(key, cssObject.getBackground().getMaskUrl());
					}
				}
			}
			
			//get the text elements
			List<CssText> elements = cssObject.getTextElementList();
			for (int i = 0; i < elements.size(); i++) {
				CssText el = elements.get(i);
				DebugLog1("NativeParser: getstuff: %s textelement%d: %s",
						cssObject.getName(),i,el.getText());
				String key = cssObject.getName() + " " + "textelement" + i;
				if(!map.containsKey(key)){
					map.put(key, el.getText());
				}
			}

		}

		String json = null;
		try {
			JSONArray mainObjectArray = new JSONArray();

			Set<Map.Entry<String, String>> set = map.entrySet();
			// Get an iterator
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while(it.hasNext()){ 
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();

				DebugLog("NativeParser: getstuff: %s : %s", key, value);

				JSONObject obj = new JSONObject();
				obj.put(key, value);
				mainObjectArray.put(obj);
			}
			
			json = mainObjectArray.toString();

			DebugLog("NativeParser: getstuff: json: %s", json);

		} catch (JSONException err) {
			Log.e(TAG,"MainActivity: GetAchievementsClick: Exception: "+err.getMessage());
			err.printStackTrace();
		}

		return json;
	}
	//-------------------------------------------------------------------------
	private  void  updateMainwindowWith(Elements bodyElements)
	{
		for (Element element : bodyElements) {
			if (styleSheet != null) {
				for (Rule r : styleSheet.getRules()) {
					// Every rule whose first selector names the tag is applied, in stylesheet
					// order.
					if (r.first().name().equalsIgnoreCase(element.tagName())) {

						//Following parameters have to be provided = tag name css parameters with width, height device screen resolution
						int DeviceWidth  = 0;
						int DeviceHeight = 0;
						if(render != null) {
							// The body is sized by the device screen, while divs are later sized
							// by the window; without a render both are 0.
							DeviceWidth  = render.getWindowParams().getDeviceWidth();
							DeviceHeight = render.getWindowParams().getDeviceHeight();
						}

						DebugLog("NativeParser: screen dimensions: %d x %d ",DeviceWidth,DeviceHeight);

						CssElement cssObject = new CssElement(BODY_ELEMENT,r.cssParameters,DeviceWidth,DeviceHeight);
						render.createWindowParamsFromCssElement(cssObject, r.cssParameters);
						
						if( r.cssParameters.paddingBottom != null) {
							DebugLog("\t\t paddingBottom: %s",r.cssParameters.paddingBottom.toString());
						}
						
						if (r.cssParameters.animations != null && r.cssParameters.animations.size() > 0) {
							AnimationView animView = parseAnimationsFromCSSParamToAnimView(r, styleSheet);					
							render.setBodyAnimationView(animView);
							cssObject.setAnimationView(animView);
						} //Animation View
					} //Main Window
				}
			}
		}//Update MainWindow 
	}
	//-------------------------------------------------------------------------
	private void updateCssDivSections(Elements divElements)
	{
		nestedDivs.clear();
		for (Element element : divElements) {	  
			if (nestedDivs.contains(element)) {
				continue;
			}
			creatCssElementFrom(element, null);				
		}
	}

	//-------------------------------------------------------------------------
	//Recursively go up and down 
	private void creatCssElementFrom(Element element, CssElement cssParentObject)
	{					  						
		// Handles one div and, through updateChildElements, its div and p children. Jsoup's select
		// also returns nested divs; the top-level loop skips those already reached through their
		// parent. The count check below ends work once render holds one element
		// per div; without a render there is no such limit.
		String shortTagName = "";
		String tagName = "";
		String idTagName = "";

		//If there are already equal to number of div tags is parsed, return

		if (styleSheet == null) {
			return;
		}

		if (render != null && totalDivs == render.getCssElementList().size()) {
			DebugLogWarn("NativeParser: creatCssElementFrom: " +
					"All div tags has been converted to css Elements already.");
			return;
		}

		shortTagName = idTagName = element.attr("id");
		tagName = "#" + shortTagName;

		// Each div with onClick overwrites the window's function, so the last one processed wins.
		String onclickFn = element.attr("onClick");
		print("\t tagName: %s text: %s id: %s onClick: %s", element.tagName(), element.text(), shortTagName, onclickFn);

		//if the div has an onClick method defined, pass it on to the window parameters
		if(onclickFn !=null && onclickFn.length() > 0 && render != null
				&& render.getWindowParams() != null) {
			render.getWindowParams().setOnClickFunction(onclickFn);
		}

		//------------------------------------------------------------
		//Select the exact tag name

		for (Rule r : styleSheet.getRules()) 
		{
			// A rule matches by the bare id or by "#id", ignoring case; each matching rule creates
			// its own element and its own child pass.
			if ((r.first().name().equalsIgnoreCase(idTagName)) ||
					(r.first().name().equalsIgnoreCase(tagName))){	
				//Following parameters have to be provided = tag name css parameters with width, height of the window
				int windowWidth  = 0;
				int windowHeight = 0;

				if (render != null) {
				
					// Divs are sized by the window params, not the screen; without a render both
					// are 0.
					windowWidth  = render.getWindowParams().getWidth();
					windowHeight = render.getWindowParams().getHeight();
				}
				CssElement cssObject = new CssElement(r.first().name(),r.cssParameters,windowWidth,windowHeight);

				if (render != null) {
				
					render.getCssElementList().add(cssObject);
				} else {
				
					if (cssElementList != null) {
						
						//List exists already, add the element to the list 
						cssElementList.add(cssObject);
					}
				}
				DebugLog("created CSS Element for " + r.first().name() );
				DebugLog("for parent %s", element.parent().tagName());


				//Set animation view for eac css element
				if (r.cssParameters.animations != null && r.cssParameters.animations.size() > 0) {
					AnimationView animView = parseAnimationsFromCSSParamToAnimView(r, styleSheet);					

					//set the animation view for the current css element
					cssObject.setAnimationView(animView);					
				} //Animation View				

				//add child view to this current css parent object which is now essentially the child of cssParentObject
				if (cssParentObject != null) {
					
					cssParentObject.addThisChild(cssObject);
				}
				
				//add this childs children to the current child
				//Indicates parent tag has atleast one other child inside it
				if (element.children().size() > 0) {
					
					//Keep recursion going until element.children().size() equals zero, 
					//by that time each child and parent css elements must have been set 
					updateChildElements(element,cssObject);
				} 
			} //Find out CssElement name in Rules  		 	
		} //Find out CssElement name in Rules

		//------------------------------------------------------------

	} // All Div Elements 
	//-------------------------------------------------------------------------
	private void updateChildElements(Element element,CssElement cssParentObject)
	{
		// Only direct p and div children are handled; other tags are skipped along with anything
		// inside them.
		for (Element child : element.children()) {

			if(child.tagName().equalsIgnoreCase("p")){
				
				DebugLog("Paragraph div found for " + cssParentObject.getName());
				// Paragraph rules are looked up as "p." plus the class attribute.
				String pTagname = child.tagName() +"."+child.attr("class");
				// ownText leaves out the text of nested elements.
				String ptext = child.ownText();
				updateParagraphElement(cssParentObject,pTagname,ptext);
			}

			if(child.tagName().equalsIgnoreCase(DIV_ELEMENT)){
				
				nestedDivs.add(child);
				creatCssElementFrom(child, cssParentObject);
			}
		}
	}
	//-------------------------------------------------------------------------
	private void updateParagraphElement(CssElement cssObject,String elementName,String elementValue)
	{		
		if (styleSheet != null) {
			for (Rule r : styleSheet.getRules()) {				 
				// Every matching rule adds a text entry, so two rules with one name add the text
				// twice.
				if (r.first().name().equalsIgnoreCase(elementName)) {
					cssObject.addViewText(r.cssParameters,elementValue);
				} 
			}      		   			   
		}
		else
		{			
			Logs.e(TAG, "StyleSheet cannot be null ");
		}

	}
	//-------------------------------------------------------------------------
	private void print(String msg, Object... args) {
		DebugLog(String.format(msg, args));
	}

	private static String trim(String s, int width) {
		if (s.length() > width)
			return s.substring(0, width-1) + ".";
		else
			return s;
	}
	//-------------------------------------------------------------------------
	private void DebugLog(String msg, Object... args) {

		// Level 1 enables this and the warnings; level 2 also enables the per-keyframe detail from
		// DebugLog1. Nothing is formatted when logging is off.
		if(GarmezaGlobals.debugParserLevel > 0) {
			Logs.v("Native Parser", String.format(msg, args));
		}
	}
	//-------------------------------------------------------------------------
	private void DebugLogWarn(String msg, Object... args) {

		if(GarmezaGlobals.debugParserLevel > 0) {
			Logs.w("Native Parser", String.format(msg, args));
		}
	}
	//-------------------------------------------------------------------------
	private void DebugLog1(String msg, Object... args) {

		if(GarmezaGlobals.debugParserLevel > 1) {
			Logs.i("Native Parser", String.format(msg, args));
		}
	}
	//-------------------------------------------------------------------------
}
