/*
 * Scores camera preview sizes against a container and stretches the chosen preview to fill the
 * whole container, ignoring its aspect ratio. getScore rewards previews close in size and shape to
 * the container, and scalePreview always returns the full container rectangle.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.PreviewScalingStrategy;

/** Preview scaling strategy that stretches the camera preview to fill the container both horizontally and vertically.*/

public class FitXYStrategy extends PreviewScalingStrategy {

    private static final String TAG = FitXYStrategy.class.getSimpleName();

    @Override
    public float getScore(Size pre, Size container) {
        // A preview with no positive width or height scores zero, so it ranks below any real size.
        if(pre.width <= 0 || pre.height <= 0) return 0.0f;
        float widthRatio = (float)pre.width/ container.width;
        float heightRatio = (float)pre.height/ container.height;
        float ratio1 = absRatio(widthRatio);
        float ratio2 = absRatio(heightRatio);
        // Each ratio is first folded to at least 1, so the score falls whether the preview is
        // larger or smaller. For example, 1280x720 in 1920x1080 gives 1.5 and 1.5, so the score is
        // 1/2.25 ≈ 0.44.
        float sizeScore = 1.0f/ ratio1/ ratio2;
        float previewAspect = (float) pre.width / pre.height;
        float containerAspect = (float) container.width / container.height;
        float aspectScore =  absRatio(previewAspect/ containerAspect);
        // The aspect mismatch is cubed, so a shape mismatch costs far more than a size mismatch.
        // Equal aspects give 1.
        aspectScore = 1.0f / aspectScore / aspectScore / aspectScore;

        return sizeScore * aspectScore;

    }

    @Override
    public Rect scalePreview(Size pre, Size container) {
        return new Rect(0,0, container.width, container.height);
    }

    private static float absRatio(float ratio) {

        // Folds a ratio to at least 1. For example, 0.5 becomes 2 and 2 stays 2.
        return (ratio < 1.0f) ? (1.0f/ratio):(ratio) ;

    }


}
