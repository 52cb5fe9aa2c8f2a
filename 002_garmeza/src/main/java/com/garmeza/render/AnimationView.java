package com.garmeza.render;

import android.view.View;
import android.view.Window;

import com.garmeza.parser.CssElement;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * AnimationView
 *
 * -One struct AnimationViewSet per Object-Property. AnimationView combines these structs together
 * -This object contains all the data regarding current status of the animations in ONE View
 * -main property is a list of animationViewSet, each with an
 * -animationIndex which indicates from which position of its keyframes array should be used
 *
 *
 */

public class AnimationView {

    private static String TAG = AnimationView.class.getName();

    //
    // list of animations for this view
    // need to be one instance of animationViewSet per Object-Property
    // for example ONE animationViewSet for opacity ONE for rotate and ONE for width
    public List<AnimationViewSet> animationViewSetList = new ArrayList<>();

    // the couple of following fields are reference to associate this AnimationView with view/window should be the same
    public View view = null;
    public Window window = null;
    public CssElement cssElement = null;

    /**
     * Smallest animationIndex over all sets, which is the keyframe position of the set furthest
     * behind. Returns -1 when the list is empty. -1 also marks "not yet set", which works because
     * indices start at 0.
     */
    public int findCurrentMinAnimationIndex( ) {

        int minIndex = -1;
        List<AnimationSetting> keyframes = null;
        int animationIndex;
        AnimationViewSet animationViewSet;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            animationViewSet = animationViewSetList.get(i);
            keyframes = animationViewSet.keyframes;
            animationIndex = animationViewSet.animationIndex;

            if (minIndex == -1) {

                minIndex = animationIndex;

            } else {

                minIndex = Math.min(minIndex, animationIndex);
            }

            // keyframes.size() is evaluated even when logging is off, so every set needs a
            // non-null keyframes list.
            DebugLog("AnimationView[%d][%d] keyframes: %d", ((view != null) ? view.getTag() : -1), animationIndex, keyframes.size());

        }
        return minIndex;

    }

    /**
     * Rewinds every set to its first keyframe.
     */
    public void resetAnimationIndex() {

        AnimationViewSet animationViewSet;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            animationViewSet = animationViewSetList.get(i);
            animationViewSet.animationIndex = 0;

        }
    }

    /**
     * Keyframe count of the shortest set, or -1 when the list is empty. Sets with 3 and 5
     * keyframes give 3.
     */
    public int findLastAnimationFrame() {

        int minKeyFrames = -1;

        List<AnimationSetting> keyframes;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            keyframes = animationViewSetList.get(i).keyframes;

            if (minKeyFrames == -1) {

                minKeyFrames = keyframes.size();

            } else {

                minKeyFrames = Math.min(minKeyFrames, keyframes.size());
            }

        }

        return minKeyFrames;

    }

    /**
     * Smallest iterationCount over the sets, or -1 when the list is empty.
     */
    public int findMinIterationCount() {

        int minIterationCount = -1;
        AnimationViewSet animationViewSet;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            animationViewSet = animationViewSetList.get(i);
            if (minIterationCount == -1) {

                minIterationCount = animationViewSet.iterationCount;

            } else {

                minIterationCount = Math.min(minIterationCount, animationViewSet.iterationCount);
            }

        }

        return minIterationCount;
    }

    /**
     * True when any set's keyframe count equals animationIndex exactly. With sets of 3 and 5
     * keyframes, indices 3 and 5 match but 4 and 6 do not.
     */
    public boolean reachedLastAnimationFrame(int animationIndex) {

        boolean animationFrameReached = false;
        for (int i = 0; i < animationViewSetList.size(); i++) {

            if (animationIndex == animationViewSetList.get(i).keyframes.size()) {

                animationFrameReached = true;

                break;
            }
        }

        return animationFrameReached;
    }

    /**
     * Shortest current keyframe segment across the sets, never above the first set's full
     * duration. Returns 0 when the list is empty.
     */
    public float calculateAnimationDuration() {

        float duration = (animationViewSetList.size() > 0) ? animationViewSetList.get(0).duration : 0;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            duration = Math.min(duration, animationViewSetList.get(i).calculateAnimationDuration());
        }

        return duration;
    }

    /**
     * Longest run over the sets, computed as duration * iterationCount + delay, and never below
     * the first set's duration. Duration 1.5, iterationCount 2 and delay 0.5 give 3.5.
     */
    public float calculateAnimationDurationTotal() {

        float durTotal = (animationViewSetList.size() > 0) ? animationViewSetList.get(0).duration : 0;

        for (int i = 0; i < animationViewSetList.size(); i++) {

            AnimationViewSet animationViewSet;

            animationViewSet = animationViewSetList.get(i);

            float animDur = animationViewSet.duration * animationViewSet.iterationCount;
            animDur += animationViewSet.delay;

            durTotal = Math.max(durTotal, animDur);
        }

        return durTotal;
    }


    private void DebugLog(String format, Object... args) {

        if (GarmezaGlobals.debugAnimationLevel > 0) {

            Logs.v(TAG, String.format(format, args));
        }
    }

}
