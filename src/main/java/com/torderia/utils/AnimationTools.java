/*
 * Starts an endless spin on a view about its own center, or replaces that spin with a zero-angle
 * animation that leaves the view unrotated.
 */
package com.torderia.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationTools {

    public static void rotate(View v)
    {

        // The pivot is half the view's own width and height, so it turns about its center: one
        // full turn every 2000 ms, repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //设置动画时间
        rotateAnimation.setDuration(2000);
        //设置动画播放次数
         rotateAnimation.setRepeatCount(Animation.INFINITE);
        // Fill-after keeps the last transform applied once the animation ends.
        rotateAnimation.setFillAfter(true);
        //设置动画播放之前的延时
        rotateAnimation.setStartOffset(10);
        v.setAnimation(rotateAnimation);
    }

    public static void stopRotate(View v)
    {

        // The spin is stopped by replacing it: this animation turns 0 degrees over 0 ms, so the
        // view settles at its unrotated angle.
        RotateAnimation rotateAnimation = new RotateAnimation(0,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //设置动画时间
        rotateAnimation.setDuration(0);
        //设置动画播放次数

        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        //设置动画播放之前的延时
        rotateAnimation.setStartOffset(10);
        v.setAnimation(rotateAnimation);
    }



}
