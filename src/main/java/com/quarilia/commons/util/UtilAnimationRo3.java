/*
 * Rotates a view about the Y axis from 0 to -90 degrees as the interpolated time runs from 0 to 1,
 * using a Camera to build each frame's matrix.
 */
package com.quarilia.commons.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 * 实现一个简单的Y轴90度的旋转动画
 * 
 *
 */
public class UtilAnimationRo3 extends Animation {

    private Camera mc = new Camera();
    float mfRate;
    
    public UtilAnimationRo3(float f) {
        this.mfRate =  f;
    }
        
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 取得这个动画的百分比，开始的时候是0，结束的时候是100%。
        // Transformation是封装了动画中所使用到的矩阵Matrix和透明度的
        final Matrix matrix = t.getMatrix();
        mc.save();
        // 根据interpolatedTime来旋转，90度
        mc.rotateY(-interpolatedTime * 90);
        // 取得变换之后的矩阵
        mc.getMatrix(matrix);
        mc.restore();

        // 通过pre方法设置矩阵作用前的偏移量来改变旋转中心
        matrix.preTranslate(-90.0f, 0.0f);
        // The pre and post shifts of 90 pixels move the rotation pivot to x = 90 instead of the
        // view's left edge.
        matrix.postTranslate(90.0f, 0.0f);
    }

}
