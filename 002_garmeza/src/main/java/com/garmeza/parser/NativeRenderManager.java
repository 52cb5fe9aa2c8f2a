/*
 * Owns one parse-and-render session. It keeps the HTML and CSS strings set by callers, a context,
 * a window manager made once at construction, and the window parameters, render and parser that
 * startParsing rebuilds on each call. startParsing feeds the parser either a caller-given HTML
 * string or the HTML and CSS stored earlier through setHtml and setCSS. destroy drops the parser,
 * render and window parameters, while the context, activity, strings and window manager stay.
 * Other accessors hand these objects to the render and parser, and reach the engine and callback
 * handlers through GarmezaManager.
 */
package com.garmeza.parser;

import android.app.Activity;
import android.content.Context;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.handlers.AchievementReachedHandler;
import com.garmeza.render.NativeRender;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.window.GarmezaWindowManager;

public class NativeRenderManager {

	private static final String TAG ="Native Render Manager";

	private String htmlStr = null;
	private String cssStr = null;
	private Context ctx = null;
	private NativeParser parser;
	private NativeRender render;
	private GarmezaWindowManager lwm;
	private GarmezaWindowParams windowParams;

	private Activity activityContext;

	public NativeRenderManager(Context ctx)
	{
		this.ctx = ctx;
		// This window manager is not replaced by startParsing or cleared by destroy, so it lasts
		// as long as this manager.
		lwm = new GarmezaWindowManager();
		DebugLog("Parsemanager inited");
	}

	/**
	 * Returns null before the first startParsing and after killParsing or destroy.
	 */
	public NativeParser getNativeParser() { return parser; }

	public NativeRender getNativeRender() { return render; }

	public GarmezaWindowManager getLootiseWindowManager() { return lwm; }

	public void setNativeParser(NativeParser np) { parser = np; }

	public void setCtx(Context ctx) {this.ctx = ctx;}

	public Activity getActivityContext() {return activityContext;}

	public void setActivityContext(Activity activity) {activityContext = activity;}

	public void setHtml(String htmlStr) { this.htmlStr = htmlStr; }

	public void setCSS(String cssStr) { this.cssStr = cssStr; }

	public void startParsing(String inputHtmlStr)
	{
		DebugLog("NativeRenderManager: startRendering");

		if ((parser != null) ||
				(render != null) ||
				(windowParams != null) ) {

			windowParams = null;
			parser = null;
			render = null;
		}

		// Order matters: the render is built with these window params, and the parser comes last
		// because parsing reads the render through GarmezaManager.
		windowParams = new GarmezaWindowParams();
		render = new NativeRender(this,windowParams);
		parser = new NativeParser(this);

		if (inputHtmlStr != null) {
			DebugLog("NativeRenderManager: startRendering: inputHtmlStr is from testing suite");
			// parseReference takes its CSS from the style tags inside this HTML, so no separate
			// CSS string is used.
			parser.parseReference(inputHtmlStr);
		} else {
			DebugLog("NativeRenderManager: startRendering: inputHtmlStr is from the Webapp!");
			// If setHtml or setCSS was never called, parse gets null, logs an error and returns,
			// leaving the new render with no elements.
			parser.parse(this.htmlStr, this.cssStr);
		}
	}

	//-----------------------------------------------------------------------------
	public void killParsing() {
		
		if ( parser != null ) {
			
			parser = null ;
		}
	}

	//-----------------------------------------------------------------------------
	public void killRender() {
		
		if ( render != null ) {
			
			render = null ;
		}
	}
	//-----------------------------------------------------------------------------
	public void destroy() {
		
		killParsing();
		
		killRender() ;
		
		windowParams = null;
	}
	//-----------------------------------------------------------------------------
	public GarmezaWindowParams getGarmezaWindowParameters()
	{
		// Null before the first startParsing and after destroy, so callers must check the result.
		if ( windowParams == null) {
		
			Logs.e(TAG, "Window parameters structure is null, At this moment No action is taken !!!");
			
			return null ;
		}
		
		return windowParams;
	}
	//----------------------------------------------------------------------------
	public AchievementReachedHandler getAchievementReachedCBHandler() {
		
		// Returns null while GarmezaManager is not running.
		if (!GarmezaManager.isRunning()) {
			return null ;
		}
		
		return GarmezaManager.getInstance().getGarmeza().getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler() ;
	}

	public Context getContext() {
		
		return ctx;
	}

	//-----------------------------------------------------------------------------
	private static void DebugLog(String msg, Object... args) {
	
		// String.format runs only when debugRenderLevel is above zero.
		if (GarmezaGlobals.debugRenderLevel > 0) {
			
			Logs.v("Native Render Manager", String.format(msg, args));
		}
	}
	//-------------------------------------------------------------------------
	public GarmezaEngine getGarmeza() {
		
		return GarmezaManager.getInstance().getGarmeza();
	}
}
