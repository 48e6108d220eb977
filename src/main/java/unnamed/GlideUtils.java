/*
 * Wraps Glide calls for clearing ImageViews and loading static images or GIFs into them, caching
 * decoded resources on disk. loadImage first asks canLoad, which uses isContextAlive, whether the
 * context is usable and the target exists; the GIF loaders make no such check. loadGifWithListener
 * sets a loop count on the decoded GIF and sums its frame delays by reading Glide's private fields
 * through reflection. It then posts a callback on the target view to run once that total times the
 * loop count has passed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers around Glide.
 */
public class GlideUtils {

    /**
     * Clears each given view through the Glide request manager of the context, cancelling any
     * pending load for it; an empty array does nothing.
     */
    public static void clearImages(Context context, ImageView... views) {
        for (ImageView view : views) {
            Glide.with(context).clear(view);
        }
    }

    public static void loadImage(Context context, Object obj, ImageView target) {
        // Skips the load when the activity counts as destroyed or the target is null, since
        // Glide.with rejects a destroyed activity.
        if (!canLoad(context, target)) {
            return;
        }
        Glide.with(context)
                .load(obj)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);

    }

    /**
     * Returns false only when the context is an Activity, the API level is 17 or higher, the
     * activity is destroyed and the call runs on the main thread; any other context, an older
     * device or a call from a background thread counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                boolean destroyed = activity.isDestroyed();
                boolean invalid = destroyed && (Looper.myLooper() == Looper.getMainLooper());
                if (invalid) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean canLoad(Context context, View target) {
        return isContextAlive(context) && target != null;
    }

    // 按GIF方式加载
    public static void loadAsGif(Context context, Object obj, ImageView target) {
        // Unlike loadImage, this starts the request without checking the context or the target
        // first.
        Glide.with(context)
                .asGif()
                .load(obj)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(target);
    }

    public static void loadGif(Context context, Object obj, ImageView target) {
        // Plays the GIF once; with the null listener the delayed runnable is still posted but does
        // nothing when it runs.
        loadGifWithListener(context, obj, target, 1, null);
    }

    public static void loadGifWithListener(Context context, Object obj, ImageView target, int loopCount, final OnGifLoopListener listener) {
        final ImageView targetView = target;
        Glide.with(context)
                .asGif()
                .load(obj)
                .addListener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual, and no finish
                        // callback is posted for a failed load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // Frame delays are not exposed by GifDrawable, so the chain state,
                            // then frameLoader, then gifDecoder is read from private fields, and
                            // the decoder's getDelay(int) is then called for each frame index.
                            Field gifStateField = GifDrawable.class.getDeclaredField("state");
                            gifStateField.setAccessible(true);
                            Class gifStateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field gifFrameLoaderField = gifStateClass.getDeclaredField("frameLoader");
                            gifFrameLoaderField.setAccessible(true);

                            Class gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            Field gifDecoderField = gifFrameLoaderClass.getDeclaredField("gifDecoder");
                            gifDecoderField.setAccessible(true);
                            Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                            Object gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(gifStateField.get(resource)));
                            Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                            getDelayMethod.setAccessible(true);
                            //设置播放次数
                            resource.setLoopCount(loopCount);
                            //获得总帧数
                            int count = resource.getFrameCount();
                            // Holds the length of one pass in milliseconds; for example, 10 frames
                            // of 100 ms give 1000, and with loopCount 2 the callback runs 2000 ms
                            // after the resource is ready.
                            int delay = 0;
                            for (int i = 0; i < count; i++) {
                                // 累加每一帧的时间
                                delay += (int) getDelayMethod.invoke(gifDecoder, i);
                            }
                            // Posting on the target view runs the callback on the main thread,
                            // after the total delay counted from this moment.
                            targetView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 播放结束后回调
                                    if (null != listener) {
                                        listener.onFinish();
                                    }
                                }
                            }, delay * loopCount);
                        } catch (NoSuchFieldException e) {
                            // Any reflection failure is only printed, and no finish callback is
                            // posted, but the GIF still displays because the method returns false
                            // below.
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // False lets Glide go on to set the drawable on the target.
                        return false;
                    }
                })
                .into(target);

    }


    /**
     * Gets one call after the estimated playback time computed in loadGifWithListener has passed.
     */
    public interface OnGifLoopListener {
        void onFinish();
    }

}
