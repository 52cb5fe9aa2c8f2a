package com.garmeza.render;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * AnimationViewSet
 *
 * Object Contains the data and information regarding ONE Object-Property for one View
 * The data struct. of this object is for example rotate animation of the button with its according keyframes
 * 1- list of the keyframes for animationName
 * 2- index of the current keyframe
 *
 */

public class AnimationViewSet {

    private static String TAG = AnimationViewSet.class.getName();

    // AnimationIndex for given set of animations
    public int animationIndex = 0;

    public List<AnimationSetting> keyframes = new ArrayList<>();

    public float duration = 0;
    public int iterationCount = 0;
    public int iterationIndex = 0;
    public float delay = 0;

    public String animationName = "";


    /**
     * Time span from the current keyframe to the next one, with percentage read as 0-100 of
     * duration. With duration 2 and keyframes at 25 and 75, index 0 gives 1.5 - 0.5 = 1.0. Index 1
     * is the last keyframe, so it runs to the end: 2 - 1.5 = 0.5. Once animationIndex reaches
     * keyframes.size(), the result is 0.
     */
    public float calculateAnimationDuration() {

        float duration = 0;
        float startTime = 0, endTime;

        List<AnimationSetting> keyframes = this.keyframes;
        int animationIndex = this.animationIndex;
        AnimationSetting startKeyframe, nextKeyframe;

        if (animationIndex < keyframes.size()) {


            startKeyframe = keyframes.get(animationIndex);
            startTime = startKeyframe.percentage * 0.01f * this.duration;

            if ((animationIndex + 1) < keyframes.size()) {

                nextKeyframe = keyframes.get((animationIndex + 1));
                endTime = nextKeyframe.percentage * 0.01f * this.duration;

                LogPrint1("AnimationViewSet: calculateAnimationDuration: %.2f to %.2f = %.2f - %.2f = %.2f",
                        startKeyframe.percentage,
                        nextKeyframe.percentage,
                        endTime, startTime, (endTime - startTime));

            } else {

                endTime = this.duration;
            }

            duration = endTime - startTime;
        }

        return duration;
    }

    private void LogPrint1(String format, Object... args) {

        if (GarmezaGlobals.debugAnimationLevel > 1) {

            Logs.v(TAG, String.format(format, args));
        }
    }

}
