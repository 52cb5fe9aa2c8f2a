package com.garmeza.render;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.github.jknack.css.CSSTransformParam;
import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression.Unit;
import com.github.jknack.css.types.CSSTransformEnumType;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Animation capable of moving and manipulating background images around.
 */
public class AnimationManager {
	// a map of view tags to the AnimationView for a given view
	private Map<Integer, AnimationView> animationDictionary = null;
	/**
	 * Per view tag, whether that view's thread has reached the current sync point.
	 * setAnimationDictionary fills it with false for each key.
	 */
	private Map<Integer, Boolean> animationThreadStatus = null;
	// map of view tag to thread for all children in those views
	private Map<Integer, Thread> animationThreadMap = null;
	// the activity context
	private Activity activityContext = null;	
	private final String TAG = AnimationManager.class.getName();
	/**
	 * The lock and condition back syncAnimationThreads: threads that are not last wait, and the
	 * last ready thread signals all.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	private IAnimationManagerCallback callback = null;
	/**
	 * Both callbacks are invoked on the parent view's worker thread.
	 */
	public interface IAnimationManagerCallback {
		public void onAnimationStart();
		public void onAnimationFinish();
	}
	
	/**
	 * Resets every status to false. A null map throws NullPointerException.
	 */
	public void setAnimationDictionary(Map<Integer, AnimationView> animationDictionary) {
		this.animationDictionary = animationDictionary;
		
		// populate animationThreadStatus with status for each AnimationView thread
		this.animationThreadStatus = new HashMap<Integer, Boolean>();
    	for (Map.Entry<Integer, AnimationView> entry : this.animationDictionary.entrySet()) {
    		Integer key = entry.getKey();
    		animationThreadStatus.put(key, false);
    	}		    	
	}
	
	/**
	 * True only when every tag is ready; an empty map counts as ready.
	 */
	private boolean allAnimationThreadsReady() {		
		boolean result = true;
    	for (Map.Entry<Integer, Boolean> entry : this.animationThreadStatus.entrySet()) {
    		Integer key = entry.getKey();
    		if ( entry.getValue() == false ) {
    			result = false;
    			DebugLog("allAnimationThreadsReady: thread for view:%d isn't ready.",key);
    			break;
    		}
    	}		    			
		return result;
	}

	private void resetAnimationThreadStatus() {		
    	for (Map.Entry<Integer, Boolean> entry : this.animationThreadStatus.entrySet()) {
    		Integer key = entry.getKey();
    		DebugLog("resetAnimationThreadStatus: reset for view:%d", key);
    		entry.setValue(false);
    	}		    			
	}
	
	public void setActivityContext(Activity context) {
		this.activityContext = context;
	}
	
	public void resetAnimationState() {
		for (Map.Entry<Integer, AnimationView> entry : this.animationDictionary.entrySet()) {
    		AnimationView animationView = entry.getValue();
    		DebugLog("resetAnimationState: "+entry.getKey()+" = "+animationView.cssElement.getName());
			for ( int i=0; i < animationView.animationViewSetList.size(); i++ ) {
				AnimationViewSet animationViewSet = animationView.animationViewSetList.get(i);
				// rewind the animation set to its first keyframe and iteration
				animationViewSet.animationIndex = 0;
				animationViewSet.iterationIndex = 0;
			}
    	}			
	}

	/**
	 * Starts one worker thread per tagged view except tag 0, then recurses into children. A view
	 * with no tag, or with a tag missing from the dictionary, is skipped together with its whole
	 * subtree.
	 */
	private void animateAllChildrenOfView(View view, int depth) {
		String indent = "";
		if (depth > 0) {
			for (int i=0; i < depth; i++) {
				indent += "\t";
			}
		}
		
		if ( view == null ) {
			Logs.e(TAG,"animateView: ERROR: view is invalid!");
		} else {
	    	Object tagObj = view.getTag();
	    	if (tagObj == null) {
	    		Logs.e(TAG,"animateView: ERROR: view TAG is invalid!");
	    	} else {   
	    		// Tags must be Integer; any other tag type throws ClassCastException.
	    		int viewTag = (Integer) view.getTag();
	    		AnimationView animationView = this.animationDictionary.get(viewTag);
	    		if ( animationView == null ) {
	    			WarnLog("animateAllChildrenOfView: ERROR: animationDictionary doesn't contain key: %s",viewTag);
	    		} else {	    			
	    			// the view with tag 0 is animated by animateParentView
	    			if ( view != null && (Integer) view.getTag() != 0 ) { 
			        	DebugLog("%s animateAllChildrenOfView: %s tag:%d"
			        			,indent
			        			,view.getClass().getName()
			        			,(Integer) view.getTag()
			        			);
			        	Runnable runnable = new Runnable() {
			        		public void run() {
			        			animateView(view);
			        		}
			        	};
			        	Thread thread = new Thread(runnable);
			        	thread.start();
			        	// Threads are keyed by tag. If two views share a tag, only the last thread
			        	// is kept here.
			        	this.animationThreadMap.put((Integer) view.getTag(), thread);
	    			}
	    			
	    			if ( view instanceof ViewGroup ) {
	    				ViewGroup viewGroup = (ViewGroup) view;
						for ( int i=0; i < viewGroup.getChildCount(); i++ ) {
							View childView = viewGroup.getChildAt(i);
							this.animateAllChildrenOfView(childView, depth+1);
						}
	    			}	    			
	    			
	    		}
	    	}
		}
	}		

	/**
	 * Runs on a worker thread. It builds a timeline of unrolled keyframes, marks itself ready,
	 * waits for all threads, plays the timeline against the wall clock, then syncs again when
	 * finished.
	 */
	private void animateView(View view) {
		if ( view == null ) {
			Logs.e(TAG,"animateView: ERROR: view is invalid!");
		} else {
	    	Object tagObj = view.getTag();
	    	if (tagObj == null) {
	    		Logs.e(TAG,"animateView: ERROR: view TAG is invalid!");
	    	} else {   
	    		int viewTag = (Integer) view.getTag();
	    		AnimationView animationView = this.animationDictionary.get(viewTag);
	    		if ( animationView == null ) {
	    			Logs.e(TAG,"animateView: ERROR: animationDictionary doesn't contain key: "+viewTag);
	    		} else {
	    			DebugLog1("animateView viewTag:%d animationViewSetList.size:%d",(Integer) view.getTag(),animationView.animationViewSetList.size());
	    			List<AnimationUnrolledKeyframe> unrolledAnimationList = new ArrayList<AnimationUnrolledKeyframe>();
					for ( int i=0; i < animationView.animationViewSetList.size(); i++ ) {
						AnimationViewSet animationViewSet = animationView.animationViewSetList.get(i);
						List<AnimationSetting> keyframes = animationViewSet.keyframes;
						
						DebugLog1("animateView viewTag:%d animationViewSet[%d] %s",(Integer) view.getTag(),i,animationViewSet.animationName);
						// Times start at the set's delay and grow by one duration per keyframe;
						// the last keyframe gets no entry of its own. With delay 0.5 s, duration 1
						// s, 3 keyframes and 2 iterations, the entries are keyframes 0, 1, 0, 1 at
						// 0.5, 1.5, 2.5 and 3.5 s.
						float animationTime = animationViewSet.delay;
						// An iterationCount of 0 or less, including -1, adds no entries for this
						// set.
						for ( int iteration=0; iteration < animationViewSet.iterationCount; iteration++ ) {
							// unroll all the keyframes (except the last one)
							for ( int j=0; j < keyframes.size()-1; j++ ) {
								DebugLog1("animateView ParseAnimation viewTag:%d set:%d keyframe:%d/%d iteration:%d/%d time:%.2fs"
										,(Integer) view.getTag(),i,j,keyframes.size(),iteration,animationViewSet.iterationCount,animationTime);
								
								AnimationUnrolledKeyframe unrolledKeyframe = new AnimationUnrolledKeyframe();
								unrolledKeyframe.animationTime = animationTime;
								// copy the css parameters so the original keyframe stays untouched
								unrolledKeyframe.cssParam = animationViewSet.keyframes.get(j).cssParam.copy();
								// increase the time offset for the next frame
								animationTime += animationViewSet.duration;
								unrolledAnimationList.add(unrolledKeyframe);
							}
						}
					}

					// sort all the unrolled keyframes
					List<AnimationUnrolledKeyframe> sortedAnimationList = this.sortAnimationUnrolledKeyframes(unrolledAnimationList);

					DebugLog("animateView viewTag:%d unrolledAnimationList keyframes:%d",(Integer) view.getTag(),unrolledAnimationList.size());
					DebugLog("animateView viewTag:%d sorted keyframes:%d",(Integer) view.getTag(),sortedAnimationList.size());
					
					// min and max animation times 
					float maxAnimationTime = 0.0f;
					float minAnimationTime = 0.0f;
					// An empty list leaves both times at 0.
					if (sortedAnimationList.size() > 0) {
						minAnimationTime = sortedAnimationList.get(0).animationTime;
						maxAnimationTime = sortedAnimationList.get(sortedAnimationList.size()-1).animationTime;
					}
					DebugLog1("animateView minAnimationTime:%.2f",minAnimationTime);
					DebugLog1("animateView maxAnimationTime:%.2f",maxAnimationTime);
					
					// aggregate all the animations which have the same keyframe interval
					List<AnimationUnrolledKeyframe> aggregatedAnimationList = this.aggregateSortedAnimationUnrolledKeyframes(sortedAnimationList);
					
					DebugLog("animateView: thread for view %d is ready", view.getTag());
					// The status is marked before syncing. The thread whose mark completes the set
					// signals the others instead of waiting.
					this.animationThreadStatus.put((Integer) view.getTag(), true);
					
					// sync all the other threads with this one
					if ( this.syncAnimationThreads(view) == true ) {
					
						// loop to process the keyframes and their delays
						DebugLog("animateView viewTag:%d START keyframes:%d",(Integer) view.getTag(),aggregatedAnimationList.size());
											
						// The start time is taken after the sync, so every thread measures its
						// offsets from about the same moment.
						final long startTimeMs = System.currentTimeMillis();
											
						if ( aggregatedAnimationList.size() > 0 ) {
							boolean stop = false;
							for ( int keyframeIndex = 0; keyframeIndex <= aggregatedAnimationList.size() && stop == false; keyframeIndex++ ) {			
								// wait until the next loop iteration is meant to occur
								DebugLog1("animateView: animate waiting for next time index");
								long elapsedTimeMs = System.currentTimeMillis() - startTimeMs;
								// Sleeps until the absolute offset from the start rather than for
								// a fixed interval, so delays do not add up and late frames skip
								// the sleep. At 1.5 s with 400 ms elapsed, it sleeps 1100 ms.
								while ( elapsedTimeMs < minAnimationTime * 1000.f ) {
									try {
										Thread.sleep((long)(minAnimationTime * 1000.f - elapsedTimeMs));
									} catch (InterruptedException e) {
										// thread was interrupted
										DebugLog("animateView viewTag:%d thread interrupted at %d",(Integer) view.getTag(),keyframeIndex);
										// On interrupt, the thread returns without the finish
										// status update and sync below.
										return;
									}
									elapsedTimeMs = System.currentTimeMillis() - startTimeMs;
								}				
								
								// find any keyframes that are exactly at this animationTime and animate them
								for ( int i=0; i < aggregatedAnimationList.size(); i++ ) {
									AnimationUnrolledKeyframe unrolledKeyframe = aggregatedAnimationList.get(i);
									// Exact float equality is used because minAnimationTime is
									// only ever assigned from keyframe times, never computed.
									if ( unrolledKeyframe.animationTime == minAnimationTime ) {
										String frameDebugString = String.format("animateView[%d] animate unrolledKeyframe[%d] time:%.2fs ",(Integer) view.getTag(),i,unrolledKeyframe.animationTime);
										DebugLog(frameDebugString);
										// only the first animation set is used here
										AnimationViewSet animationViewSet = animationView.animationViewSetList.get(0);									
										// animate the position to this exact time offset (last parameter is for diagnostic purposes only)
										this.animateKeyframeWithCSSParam(unrolledKeyframe.cssParam,view,animationView,animationViewSet,frameDebugString);
									}
								}

								// calculate the next time index to animate another set of keyframes
								float nextAnimationTime = maxAnimationTime;								
								// The next time is the smallest keyframe time strictly after the
								// current one. When there is none, it stays at maxAnimationTime.
								for ( int i=0; i < aggregatedAnimationList.size(); i++ ) {
									AnimationUnrolledKeyframe unrolledKeyframe = aggregatedAnimationList.get(i);
									if ( unrolledKeyframe.animationTime > minAnimationTime ) {										
										if ( unrolledKeyframe.animationTime <= nextAnimationTime )
											nextAnimationTime = unrolledKeyframe.animationTime;
									}
								}
								DebugLog1("animateView keyframe:%d nextAnimationTime:%.2f",keyframeIndex,nextAnimationTime);

								// are we at the end of the animation
								if ( minAnimationTime == maxAnimationTime ) {
									stop = true;
								} else {
									// set the time for the next keyframe
									minAnimationTime = nextAnimationTime;
								}
							}						
						} else {
							DebugLog("animateView["+view.getTag()+"] has no animations.");
						}
					
						DebugLog("animateView["+view.getTag()+"] FINISHED");
						// The last ready thread cleared all statuses when the start sync completed,
						// so this second sync waits until every thread has finished.
						this.animationThreadStatus.put((Integer) view.getTag(), true);
						// sync all the other threads with this one
						this.syncAnimationThreads(view);
					
					}
	    		}
	    	}
		}
	}		
	
	/**
	 * Merges a keyframe with the one right after it when they are less than 0.01 s apart. Non-null
	 * position and opacity values from the later one overwrite the earlier one's cssParam in
	 * place, which is why animateView works on copies. Only pairs are merged: for times 1.0, 1.0,
	 * 1.0 the result is a merged 1.0 followed by a separate 1.0.
	 */
	private List<AnimationUnrolledKeyframe> aggregateSortedAnimationUnrolledKeyframes(List<AnimationUnrolledKeyframe> unrolledKeyframes)
	{
		List<AnimationUnrolledKeyframe> aggregatedUnrolledKeyframes = new ArrayList<AnimationUnrolledKeyframe>();

		// Aggregate only if two keyframes are at the same time interval.
		// If the animation.count is > 1 then it will be ignored because
		// of the assumption that they always create modulo keyframes
		// so that odd and even keyframes are the same set of animations.
		
		DebugLog1("animateView aggregate unrolledKeyframes:%d",unrolledKeyframes.size());
		
		for ( int i=0; i < unrolledKeyframes.size(); i++ ) {
			AnimationUnrolledKeyframe unrolledKeyframe = unrolledKeyframes.get(i);
			
			DebugLog1("animateView aggregate unrolledKeyframe[%d] time:%.2f x:%d y:%d",i,unrolledKeyframe.animationTime
					,(unrolledKeyframe.cssParam.backgroundPositionX != null) ? unrolledKeyframe.cssParam.backgroundPositionX.number().intValue() : -1
					,(unrolledKeyframe.cssParam.backgroundPositionY != null) ? unrolledKeyframe.cssParam.backgroundPositionY.number().intValue() : -1
					);
			
			// check if the elapsed animation time is 0.0 between this and the next frame
			if ( i < unrolledKeyframes.size()-1 ) {
				AnimationUnrolledKeyframe nextUnrolledKeyframe = unrolledKeyframes.get(i+1);
				// the array has been sorted, so the keyframes always increase their time interval
				float elapsedTime = nextUnrolledKeyframe.animationTime - unrolledKeyframe.animationTime;
				// if the elapsed time is almost 0 then simply aggregate the animation!
				if ( elapsedTime < .01f ) {
					// copy the values and ignore the duplicate
					if ( nextUnrolledKeyframe.cssParam.backgroundPositionX != null )
						unrolledKeyframe.cssParam.backgroundPositionX = nextUnrolledKeyframe.cssParam.backgroundPositionX;					
					
					if ( nextUnrolledKeyframe.cssParam.backgroundPositionY != null )
						unrolledKeyframe.cssParam.backgroundPositionY = nextUnrolledKeyframe.cssParam.backgroundPositionY;					
					
					if ( nextUnrolledKeyframe.cssParam.opacity != null )
						unrolledKeyframe.cssParam.opacity = nextUnrolledKeyframe.cssParam.opacity;					
					
					DebugLog1("animateView aggregate unrolledKeyframe2[%d] duplicate time:%.2f x:%d y:%d opacity:%f",i+1,nextUnrolledKeyframe.animationTime
							,(nextUnrolledKeyframe.cssParam.backgroundPositionX != null) ? nextUnrolledKeyframe.cssParam.backgroundPositionX.number().intValue() : -1
							,(nextUnrolledKeyframe.cssParam.backgroundPositionY != null) ? nextUnrolledKeyframe.cssParam.backgroundPositionY.number().intValue() : -1
							,(nextUnrolledKeyframe.cssParam.opacity != null) ? nextUnrolledKeyframe.cssParam.opacity.number().floatValue() : -1.0f
							);
					
					aggregatedUnrolledKeyframes.add(unrolledKeyframe);
					// increase the index to skip over the dupe !
					i++;
				} else {
					// simply add this one without modification
					aggregatedUnrolledKeyframes.add(unrolledKeyframe);					
				}
			} else {
				// simply add this one without modification
				aggregatedUnrolledKeyframes.add(unrolledKeyframe);
			}						
		}
		return aggregatedUnrolledKeyframes;
	}

	// Sort animation unrolled keyframes ! in terms of time from 0.0 to duration settings
	private List<AnimationUnrolledKeyframe> sortAnimationUnrolledKeyframes(List<AnimationUnrolledKeyframe> unrolledKeyframes)
	{
		List<AnimationUnrolledKeyframe> sortedUnrolledKeyframes = new ArrayList<AnimationUnrolledKeyframe>();
		// sort the keyframes by animation time from 0.0 to duration for ease of execution
		Collections.sort(unrolledKeyframes, new Comparator<AnimationUnrolledKeyframe>() {

			@Override
			public int compare(AnimationUnrolledKeyframe lhs,
					AnimationUnrolledKeyframe rhs) {
				// Keyframes with equal times compare as 0. Collections.sort is stable, so they
				// keep their set and iteration order, and that order decides which values win
				// during aggregation.
				return (lhs.animationTime == rhs.animationTime ? 0 : lhs.animationTime < rhs.animationTime ? -1 : 1);
			}
			
		});
		// copy the sorted list into a new list
		sortedUnrolledKeyframes.addAll(unrolledKeyframes);
		return (sortedUnrolledKeyframes);
	}
	
	/**
	 * setAnimationDictionary must be called first. Every dictionary key needs a view with that tag
	 * in this tree, because a key whose thread never starts never turns ready, and the other
	 * threads stay blocked until stopAllAnimations interrupts them. The root view is expected to
	 * carry tag 0.
	 */
	public void animateAll(final View view, IAnimationManagerCallback callback) {
		this.callback = callback;
		// Each call replaces the thread map, so threads from an earlier call can no longer be
		// interrupted by stopAllAnimations.
		this.animationThreadMap = new HashMap<Integer, Thread>();
		Runnable runnable = new Runnable() {
			public void run() {
				animateParentView(view);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		this.animationThreadMap.put(0, thread); 
		
		this.animateAllChildrenOfView(view, 0);
	}
	
	public void stopAllAnimations() {
		DebugLog("AnimationManger: stopAllAnimations");
		if ( this.animationThreadMap != null ) {
	    	for (Map.Entry<Integer, Thread> entry : this.animationThreadMap.entrySet()) {
	    		Integer key = entry.getKey();
	    		Thread thread = entry.getValue();
	    		DebugLog("AnimationManger: stopAllAnimations: stopping thread for view:%d",key);
	    		thread.interrupt();	    		
	    	}
		}
    	
	}
	
	/**
	 * A thread that finds some status still false waits on the condition; a thread that finds all
	 * true clears the statuses and signals every waiter, and a thread whose own mark was already
	 * cleared returns at once. This returns false only when the wait is interrupted, and callers
	 * then skip playback.
	 */
	private boolean syncAnimationThreads(View view) {
		boolean bResult = true;
		this.lock.lock();
		try {
			// force this animation thread to wait until all AnimationViewSet's
			// are correctly setup as viewTag dictionary entries
			if ( Boolean.FALSE.equals(this.animationThreadStatus.get((Integer) view.getTag())) ) {
				// this thread's mark was already cleared, so its sync point has completed
				DebugLog("syncAnimationThreads viewTag:%d sync point already completed",(Integer) view.getTag());
			} else if ( allAnimationThreadsReady() == false ) {
				try {
					// wait for a signal from the last thread that becomes ready
					this.condition.await();
				} catch (InterruptedException e) {
					bResult = false;
					// thread was interrupted
					DebugLog("syncAnimationThreads viewTag:%d thread interrupted",(Integer) view.getTag());
				}
			} else {
				// clear the statuses for the next sync point, then signal the other threads
				this.resetAnimationThreadStatus();
				this.condition.signalAll();
			}
		} finally {
			this.lock.unlock();
		}
		return bResult;
	}
	
	
	// Animate the parent view, which animates the windows size
	private void animateParentView(View view) {
		// don't animate any of the children, just animate this window (will be tag = 0)
		if ( view == null ) {
			Logs.e(TAG,"animateParentView: ERROR: view is invalid!");
		} else {
	    	Object tagObj = view.getTag();
	    	if (tagObj == null) {
	    		Logs.e(TAG,"animateParentView: ERROR: view TAG is invalid!");
	    	} else {   
	    		int viewTag = (Integer) view.getTag();
	    		AnimationView animationView = this.animationDictionary.get(viewTag);
	    		if ( animationView == null ) {
	    			Logs.e(TAG,"animateParentView: ERROR: animationDictionary doesn't contain key: "+viewTag);
	    		} else {
	    			// if we have another animation view set
	    			if ( animationView.animationViewSetList.size() > 0 ) {
	    				// get the current min and max animation indexes
	    				int animationIndex = animationView.findCurrentMinAnimationIndex();
	    				int maxAnimationIndex = animationView.findLastAnimationFrame();

	    				// Only a start from index 0 takes part in the start sync and fires
	    				// onAnimationStart.
	    				if ( animationIndex == 0 ) {
		    				DebugLog("animateParentView: thread for view %d is ready", view.getTag());
		    				this.animationThreadStatus.put((Integer) view.getTag(), true);
		    				// sync all the other threads with this one		    	
		    				if ( this.syncAnimationThreads(view) == false ) {
		    					// threads were interrupted!
		    					return;
		    				}
		    				
							// invoke the onAnimationStart of the callback
							if (this.callback != null)
								this.callback.onAnimationStart();
		    				
		    				// the thread sync status was reset by the last ready thread of the start sync
		    			
		    				// Statuses were cleared when the start sync completed, so the finish sync
		    				// waits for every thread again.
		    				DebugLog("animateParentView[%d][%d:%d] START keyframes:xx",view.getTag(),animationIndex,maxAnimationIndex);
				    
		    			}
	    				// get the next animation percentage with sub keyframes
	    				float animationTime = 0.0f;
	    				// start time, used to skip the Thread.sleep(...) if the time has already elapsed
	    				final long startTimeMs = System.currentTimeMillis();
	    				int minIterationCount = animationView.findMinIterationCount();
	    				// -1 animates endlessly; compatible notification mode limits it to one iteration
	    				if ( GarmezaGlobals.webapp_3_0_compatible_notification_mode == true ) 
	    					if ( minIterationCount < 0 ) minIterationCount = 1;
	    				
	    				DebugLog("animateParentView[%d][%d:%d] minIterationCount[%d]",view.getTag(),animationIndex,maxAnimationIndex,minIterationCount);
	    				// -1 loops until the thread is interrupted. With 0 no keyframe is posted
	    				// and the finish block below runs only if maxAnimationIndex is 0 or less.
	    				for ( int iteration = 0; iteration < minIterationCount || minIterationCount == -1; iteration++) {
		    				// Each step posts one keyframe advance to the UI thread, then sleeps
		    				// until animationTime + duration after the start. With a 0.5 s
		    				// duration, the third step ends 1.5 s in. The index is read again
		    				// after the sleep, so it reflects the work the UI thread did.
		    				while ( animationIndex < maxAnimationIndex ) {					
		    					// get the duration, which is just the animation duration, not its repeat index settings
		    					float animationDuration = animationView.calculateAnimationDuration();
		    					DebugLog("animateParentView[%d][%d:%d] time%.2f sec duration:%.2f sec",view.getTag(),animationIndex,maxAnimationIndex,animationTime,animationDuration);
		    					
		    					// schedule the keyframe on the view's UI thread
		    					view.post(new Runnable() {
			    					public void run() {
			    						animateViewKeyframe(view,1);
			    					}		    					
		    					});
		    					// wait until the next loop iteration is meant to occur
		    					float elapsedTimeSec = (System.currentTimeMillis() - startTimeMs)/1000.f;
		    					// A late step skips the sleep, and the offset stays absolute so
		    					// delays do not accumulate.
		    					if ( elapsedTimeSec < animationTime + animationDuration ) {
		    						try {
										Thread.sleep((long) ((animationTime + animationDuration - elapsedTimeSec) * 1000.f));
									} catch (InterruptedException e) {
										// thread was interrupted
										DebugLog("animateParentView viewTag:%d thread interrupted at %d",(Integer) view.getTag(),animationIndex);
										return;
									}
		    					}				
		    					
		    					// get the animation delta
		    					animationTime += animationDuration;
		    					
		    					// find another index
		    					animationIndex = animationView.findCurrentMinAnimationIndex();
		    				}

		    				// if min iteration count is >1 or == -1 then animate with another iteration starting at animationIndex = 0
	    					if ( (iteration+1) < minIterationCount || minIterationCount == -1 ) { 
	    						animationView.resetAnimationIndex();
	    						  // The local index is kept in step with the rewind of the view's
	    						  // sets.
	    						  animationIndex = 0;
	    					}
	    					
	    				}
	    				
	    				// is the animation view finished
	    				if ( animationIndex >= maxAnimationIndex ) {
	    					// log and notify the callback that the animation is finished
	    					DebugLog("animateParentView["+view.getTag()+"]["+animationIndex+"] FINISHED");
	    					// The finish status is marked before the final sync; onAnimationFinish
	    					// then runs on this worker thread, not the UI thread.
	    					this.animationThreadStatus.put((Integer) view.getTag(), true);
	    					// sync all the other threads with this one
	    		    		this.syncAnimationThreads(view);
	    		    		// invoke the onAnimationFinish of the callback
							if (this.callback != null)
								this.callback.onAnimationFinish();
	    				}										
	    			} else {
	    				Logs.e(TAG,"animateParentView: ERROR: animateParentView AnimationView for key: "+viewTag+" doesn't have animations!");
	    			}
	    		}
	    	}
		}
	}		

	/**
	 * Runs on the UI thread through view.post. Every set that still has keyframes advances by
	 * exactly one; sets already at the end are left alone.
	 */
	private void animateViewKeyframe(View view, int level) {
		// Start the animations
		int viewTag = (Integer) view.getTag();
		AnimationView animationView = this.animationDictionary.get(viewTag);
		if ( animationView == null ) {
			Logs.e(TAG,"animateViewKeyframe: ERROR: animationDictionary doesn't contain key: "+viewTag);
		} else {
			String indent = "";
			for (int i=0; i < level; i++) {
				indent += "\t";
			}
			
			if ( animationView.animationViewSetList.size() <= 0 ) {
				Logs.e(TAG,indent+"animateViewKeyframe["+view.getTag()+"]: ERROR: animateViewKeyframe AnimationView for key: "+viewTag+" doesn't have animations!");
			} else {
				for ( int i=0; i < animationView.animationViewSetList.size(); i++ ) {
					AnimationViewSet animationViewSet = animationView.animationViewSetList.get(i);
					List<AnimationSetting> keyframes = animationViewSet.keyframes;
					int viewAnimationIndex = animationViewSet.animationIndex;
					DebugLog(indent+"animateViewKeyframe["+view.getTag()+"]["+viewAnimationIndex+"] keyframes:"+keyframes.size());
					// animate the next keyframe, if any are left
					if ( viewAnimationIndex != keyframes.size() ) {
						this.animateKeyframe(keyframes.get(viewAnimationIndex), view, animationView, animationViewSet, level+1);
						// The index is advanced only after the keyframe is applied, because
						// animateKeyframeWithCSSParam checks animationIndex == 0 to place the
						// window at once instead of interpolating. Advancing first would make the
						// first keyframe animate.
						animationViewSet.animationIndex = viewAnimationIndex + 1;
					}
				}
			}
		}
	}
	
	private void animateKeyframe(AnimationSetting animationSetting, View view, AnimationView animationView, AnimationViewSet animationViewSet, int level) {
		String indent = "";
		for (int i=0; i < level; i++) {
			indent += "\t";
		}
		String frameDebugString = String.format("%sanimateKeyframe[%d][%.1f] ",indent,(Integer) view.getTag(),animationSetting.percentage);
		// dispatch the animation to the animation with the parameters
		this.animateKeyframeWithCSSParam(animationSetting.cssParam, view, animationView, animationViewSet, frameDebugString);
	}
	
	/**
	 * Scales are computed from the original size, so they do not compound across transforms, while
	 * translations add up on the target x and y. Percentages are relative to the original size:
	 * translateX 50% of width 400 gives 200 px. A translate3d value replaces a translate value of
	 * the same axis.
	 */
	private LayoutParams animateKeyframeWithCSSParamTransforms(RuleCSSParameters cssParams, View view, AnimationView animationView, AnimationViewSet animationViewSet, String frameDebugString, boolean layoutParamsChanged, LayoutParams originalLayoutParams, LayoutParams targetLayoutParams) {
		for ( int t=0; t < cssParams.transforms.size(); t++ ) {
			CSSTransformParam transform = cssParams.transforms.get(t);
			String transformDesc = transform.toString("");
			
			DebugLog("%stransform[%d]: %s",frameDebugString,t,transformDesc);

			float transformRotate = 0.f;
			float transformScaleX = 1.f;
			float transformScaleY = 1.f;
			int transformTranslateX = 0;
			int transformTranslateY = 0;
			
			if ( transform.transformType == CSSTransformEnumType.ROTATE ) {
				transformRotate = transform.rotate.number().floatValue();
				DebugLog("%srotate:%f",frameDebugString,transformRotate);
			}
			// the scale is either 1:1 or it can be a separate X or Y value !
			if ( transform.transformType == CSSTransformEnumType.SCALE || transform.transformType == CSSTransformEnumType.SCALE_X )
				transformScaleX = transform.scaleX.number().floatValue(); 
			if ( transform.transformType == CSSTransformEnumType.SCALE || transform.transformType == CSSTransformEnumType.SCALE_Y )
				transformScaleY = transform.scaleY.number().floatValue();

			boolean isTranslateX = (transform.transformType == CSSTransformEnumType.TRANSLATE || transform.transformType == CSSTransformEnumType.TRANSLATE_3D || transform.transformType == CSSTransformEnumType.TRANSLATE_X);
			boolean isTranslateY = (transform.transformType == CSSTransformEnumType.TRANSLATE || transform.transformType == CSSTransformEnumType.TRANSLATE_3D || transform.transformType == CSSTransformEnumType.TRANSLATE_Y);
	
			// translations only move the main window (tag 0)
			if ( isTranslateX == true && (Integer) view.getTag() == 0 && animationView.window != null ) {
				if ( transform.translateX != null ) {
					if ( transform.translateX.unit() == Unit.PERCENTAGE ) {
						transformTranslateX = (int) ((originalLayoutParams.width) * (transform.translateX.number().floatValue() * 0.01f));
						DebugLog("%stransform[%d] translateX %d",frameDebugString,t,transformTranslateX);
					} else if ( transform.translateX.unit() == Unit.PX ) {
						transformTranslateX = transform.translateX.number().intValue();
						DebugLog("%stransform[%d] translateX %d",frameDebugString,t,transformTranslateX);					
					}
				}
				if ( transform.translate3dX != null ) {
					if ( transform.translate3dX.unit() == Unit.PERCENTAGE ) {
						transformTranslateX = (int) ((originalLayoutParams.width) * (transform.translate3dX.number().floatValue() * 0.01f));
						DebugLog("%stransform[%d] translate3dX %d",frameDebugString,t,transformTranslateX);
					} else if ( transform.translate3dX.unit() == Unit.PX ) {
						transformTranslateX = transform.translate3dX.number().intValue();
						DebugLog("%stransform[%d] translate3dX %d",frameDebugString,t,transformTranslateX);						
					}
				}
			}
	
			if ( isTranslateY == true && (Integer) view.getTag() == 0 && animationView.window != null ) {
				if ( transform.translateY != null ) {
					if ( transform.translateY.unit() == Unit.PERCENTAGE ) {
						transformTranslateY = (int) ((originalLayoutParams.height) * (transform.translateY.number().floatValue() * 0.01f));
						DebugLog("%stransform[%d] translateY %d",frameDebugString,t,transformTranslateY);
					} else if ( transform.translateY.unit() == Unit.PX ) {
						transformTranslateY = transform.translateY.number().intValue();
						DebugLog("%stransform[%d] translateY %d",frameDebugString,t,transformTranslateY);
					}
				}
				if ( transform.translate3dY != null ) {
					if ( transform.translate3dY.unit() == Unit.PERCENTAGE ) {
						transformTranslateY = (int) ((originalLayoutParams.height) * (transform.translate3dY.number().floatValue() * 0.01f));
						DebugLog("%stransform[%d] translate3dY %d",frameDebugString,t,transformTranslateY);
					} else if ( transform.translate3dY.unit() == Unit.PX ) {
						transformTranslateY = transform.translate3dY.number().intValue();
						DebugLog("%stransform[%d] translate3dY %d",frameDebugString,t,transformTranslateY);						
					}
				}
			}

			if ( (transformScaleX != 1.f || transformScaleY != 1.f) && targetLayoutParams != null ) {
				DebugLog("%stransform[%d] scale:%f x %f",frameDebugString,t,transformScaleX,transformScaleY);
				if ( transformScaleX != 1.0f )
					targetLayoutParams.width = (int) (originalLayoutParams.width * transformScaleX);
				if ( transformScaleY != 1.0f )
					targetLayoutParams.height = (int) (originalLayoutParams.height * transformScaleY);
			}
	
			if ( transformTranslateX != 0 || transformTranslateY != 0 ) {
				DebugLog("%stransform[%d] translate:%d x %d frame:",frameDebugString,t,transformTranslateX,transformTranslateY);

				// move the window according to its gravity
				if ( transformTranslateX != 0 ) {
					// WindowManager measures x from the right edge when gravity is RIGHT, so the
					// offset is subtracted there. LEFT (0x03) and RIGHT (0x05) both contain the
					// CENTER_HORIZONTAL bit (0x01), so the center test has to come last.
					if ( (originalLayoutParams.gravity & Gravity.LEFT) == Gravity.LEFT ) {
						targetLayoutParams.x += transformTranslateX;
					} else if ( (originalLayoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT ) {
						targetLayoutParams.x -= transformTranslateX;
					} else if ( (originalLayoutParams.gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL ) {
						targetLayoutParams.x += transformTranslateX;
					}
				}
				if ( transformTranslateY != 0 ) {
					// Same rule as for x: with BOTTOM gravity, y is measured from the bottom edge,
					// and CENTER_VERTICAL is tested last because TOP and BOTTOM both contain its
					// bit.
					if ( (originalLayoutParams.gravity & Gravity.TOP) == Gravity.TOP ) {
						targetLayoutParams.y += transformTranslateY;
					} else if ( (originalLayoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ) {
						targetLayoutParams.y -= transformTranslateY;
					} else if ( (originalLayoutParams.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL ) {
						targetLayoutParams.y += transformTranslateY;
					}
				}
			}
		}
		return ( targetLayoutParams );
	}
	
	/**
	 * Only the tag 0 view with a window changes the layout. top is added to the current y and
	 * skipped when 0, while left replaces x.
	 */
	private void animateKeyframeWithCSSParam(RuleCSSParameters cssParams, View view, AnimationView animationView, AnimationViewSet animationViewSet, String frameDebugString) {
		LayoutParams layoutParams = null;
		LayoutParams originalLayoutParams = null;
		if ( (Integer) view.getTag() == 0  && animationView.window != null  ) {
			// copy the window's layout parameters and use them as the starting target for our changes to the layout
			originalLayoutParams = animationView.window.getAttributes();
			layoutParams = new LayoutParams();
			layoutParams.copyFrom(originalLayoutParams);
		}

		// if we have destination top/left and we're the main window, then move the window to the new destination
    	boolean layoutChanged = false;
		if ( (cssParams.top != null || cssParams.left != null) && (Integer) view.getTag() == 0  && animationView.window != null  ) {
			
			if ( cssParams.top != null ) {
				int y = cssParams.top.number().intValue();
				if ( y != 0 ) {
					layoutParams.y += y;
					DebugLog("%s top:%d topOffset:%d",frameDebugString,layoutParams.y,y);
					layoutChanged = true;
				}
			}
			if ( cssParams.left != null ) {
				layoutParams.x = cssParams.left.number().intValue();
				DebugLog("%sleft:%d",frameDebugString,layoutParams.x);
				layoutChanged = true;
			}
		}
			
		if ( cssParams.transforms.size() > 0 ) {
			layoutParams = animateKeyframeWithCSSParamTransforms(cssParams, view, animationView, animationViewSet, frameDebugString, layoutChanged, originalLayoutParams, layoutParams);
			if ( layoutParams != originalLayoutParams )
				layoutChanged = true;
		}

		if ( layoutParams != null ) {
			DebugLog("%stargetLayoutParams: x:%d y:%d width:%d height:%d",frameDebugString,layoutParams.x,layoutParams.y,layoutParams.width,layoutParams.height);
		}
		
		if (layoutChanged == true) {
			// The first keyframe is applied at once. Later ones interpolate over
			// calculateAnimationDuration in 62.5 ms steps, so a 0.5 s duration takes about 8
			// steps.
			if (animationViewSet.animationIndex == 0) {
				// apply the target layout immediately for the first keyframe
				animationView.window.setAttributes(layoutParams);
			} else {
				float duration = animationView.calculateAnimationDuration();
				// The original params are the window's own attributes object, which every
				// interpolation step changes through window.setAttributes. This copy keeps a fixed
				// starting point for the whole interpolation.
				LayoutParams layoutParamsCopy = new LayoutParams();
				layoutParamsCopy.copyFrom(originalLayoutParams); 
				
			    animateWindowLinearInterpolation(animationView.window, layoutParamsCopy, layoutParams, duration*1000.f, 0.0f, 62.5f);
			}
		}
		
		if ( cssParams.backgroundPositionX != null && cssParams.backgroundPositionY != null ) {
			// Positions are negated before being passed on: backgroundPositionX 40 becomes offset
			// -40.
			int y = -1 * (cssParams.backgroundPositionY.number()).intValue();
			int x = -1 * (cssParams.backgroundPositionX.number()).intValue();
			// update the position of the inner AnimationElement image which animates an image based on a fixed content rect.
			animationView.cssElement.getBackground().getImageRender().updateBackgroundOffset(x,y);
			DebugLog("%sbackgroundPositionXY: %d %d",frameDebugString, x,y);
		} else if ( cssParams.backgroundPositionX != null ) {
			int x = -1 * (cssParams.backgroundPositionX.number()).intValue();
			animationView.cssElement.getBackground().getImageRender().updateBackgroundOffsetX(x);
			DebugLog("%sbackgroundPositionX: %d",frameDebugString, x);
		} else if ( cssParams.backgroundPositionY != null ) {
			int y = -1 * (cssParams.backgroundPositionY.number()).intValue();
			animationView.cssElement.getBackground().getImageRender().updateBackgroundOffsetY(y);
			DebugLog("%sbackgroundPositionY: %d",frameDebugString, y);
		}

		if ( cssParams.opacity != null ) {
			final float opacity = cssParams.opacity.number().floatValue();
			DebugLog("%sopacity: %f",frameDebugString, opacity);
			// Opacity is rendered through view.post because this method can run on a worker
			// thread.
			view.post(new Runnable(){
				public void run() {
					animationView.cssElement.renderWithOpacity(opacity);
				}					
			});
		}
	}
	
	// To avoid blocking the UI thread, this method works using a Timed Runnable, which uses
	// Handler.postDelayed() to re-run the handler periodically until the requested animationTime
	// has elapsed. 

	
	// linear interpolation between two windows within a given period of time
	private void animateWindowLinearInterpolation(Window window,
			LayoutParams originLayoutParams,
			LayoutParams targetLayoutParams, float durationMSec, float startProgress,
			float stepDurationMSec)
	{
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the UI thread; otherwise it throws RuntimeException.
		final long startTime = System.currentTimeMillis();

		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() { 
	          @Override
			public void run() { 
	        	  animateWindowLinearInterpolationHandler(window,originLayoutParams,targetLayoutParams,durationMSec,stepDurationMSec, startTime);
	        }
	    }, (int) stepDurationMSec);
	}
	
	private void animateWindowLinearInterpolationHandler(Window window,
			LayoutParams originLayoutParams,
			LayoutParams targetLayoutParams, float allotedTimeMSec, float timerStepMSec, long startTime)
	{
		LayoutParams attributes = window.getAttributes();
		
		long currentTime = System.currentTimeMillis();
		// Elapsed time is clamped to the allotted time, so progress never exceeds 1. At 250 of 500
		// ms progress is 0.5, and y moving from 100 to 300 becomes 200.
		float elapsedTimeMs = Math.min(currentTime - startTime, allotedTimeMSec);
		// the progress of the window animation is calculated from the elapsed time
		float percChange = (elapsedTimeMs/allotedTimeMSec) * 1.f;

		DebugLog1("animateWindowLinearInterpolation: elapsedTimeMs:%.1f x:%d y:%d",elapsedTimeMs,attributes.x, attributes.y);

		// The last step sets the target values exactly, so truncation in the intermediate steps
		// leaves no remainder.
		boolean finishedAnimation = (percChange >= 1.0);
		if ( finishedAnimation == false ) {
			boolean layoutChanged = false;
			
			int diff = ((targetLayoutParams.y - originLayoutParams.y));
			if ( diff != 0 ) {
				// y = y0 + percentage * (y1-y0)
				attributes.y = originLayoutParams.y + ((int)((float)diff*percChange));
				layoutChanged = true;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f yO:%d yC:%d yT:%d",percChange,originLayoutParams.y,attributes.y,targetLayoutParams.y);
			}
			
			diff = ((targetLayoutParams.x - originLayoutParams.x));
			if ( diff != 0 ) {
				attributes.x = originLayoutParams.x + ((int)((float)diff*percChange));			
				layoutChanged = true;
				
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f xDiff:%d xStep:%d",percChange,diff,attributes.x);
			}

			diff = ((targetLayoutParams.width - originLayoutParams.width));
			if ( diff != 0 ) {
				attributes.width = originLayoutParams.width + ((int)((float)diff*percChange));			
				layoutChanged = true;
				
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f wDiff:%d wStep:%d",percChange,diff,attributes.width);
			}

			diff = ((targetLayoutParams.height - originLayoutParams.height));
			if ( diff != 0 ) {
				attributes.height = originLayoutParams.height + ((int)((float)diff*percChange));			
				layoutChanged = true;
				
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f hDiff:%d hStep:%d",percChange,diff,attributes.height);
			}
			
			if ( layoutChanged == true )
				window.setAttributes(attributes);
			
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() { 
		          @Override
				public void run() { 
		        	  animateWindowLinearInterpolationHandler(window,originLayoutParams,targetLayoutParams,allotedTimeMSec,timerStepMSec, startTime);
		        }
		    }, (long) timerStepMSec);
		} else {
			boolean layoutChanged = false;
			
	    	int diff = ((targetLayoutParams.y - originLayoutParams.y));
			if ( diff != 0 ) {
				attributes.y = originLayoutParams.y + diff;
				layoutChanged = true;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f yO:%d yC:%d yT:%d",1.0f,originLayoutParams.y,attributes.y,targetLayoutParams.y);
			}
			
			diff = ((targetLayoutParams.x - attributes.x));
			if ( diff != 0 ) {
				attributes.x = targetLayoutParams.x;			
				layoutChanged = true;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f xDiff:%d xStep:%d",1.0f,diff,attributes.x);
			}

			diff = ((targetLayoutParams.width - attributes.width));
			if ( diff != 0 ) {
				attributes.width = targetLayoutParams.width;			
				layoutChanged = true;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f wDiff:%d wStep:%d",1.0f,diff,attributes.width);
			}

			diff = ((targetLayoutParams.height - attributes.height));
			if ( diff != 0 ) {
				attributes.height = targetLayoutParams.height;			
				layoutChanged = true;
				DebugLog1("animateWindowLinearInterpolation: percChange:%.2f hDiff:%d hStep:%d",1.0f,diff,attributes.height);
			}
			
			if ( layoutChanged == true )
				window.setAttributes(attributes);

			
			// the window animation has finished 
			DebugLog1("animateWindowLinearInterpolation: finished animation at timediff:%d",currentTime-startTime);
		}
	}
	
	/**
	 * Messages are formatted only when the debug level is above 0; DebugLog1 needs a level above
	 * 1.
	 */
	private void DebugLog( String format, Object... args) {
		if ( GarmezaGlobals.debugAnimationLevel > 0 )
			Logs.v(this.TAG,String.format(format, args));
	}
	private void DebugLog1( String format, Object... args) {
		if ( GarmezaGlobals.debugAnimationLevel > 1 )
			Logs.v(this.TAG,String.format(format, args));
	}
	private void WarnLog( String format, Object... args) {
		if ( GarmezaGlobals.debugAnimationLevel > 0 )
			Logs.w(this.TAG,String.format(format, args));
	}	
}
