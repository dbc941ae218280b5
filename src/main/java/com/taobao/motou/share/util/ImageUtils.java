/*
 * Thin layer over Glide request builders that loads an image from a string, byte array or file
 * into either an ImageView or a Glide Target. Most string overloads fill in defaults and funnel
 * into the eleven-argument loadImage. That method chooses a bitmap or drawable request and applies
 * placeholder, crop, GIF, transformations, disk cache strategy and signature only when they are
 * given. The Object parameter named url is the destination: when it is neither an ImageView nor a
 * Target, the request is configured but never started. Callers get a RequestManager from with and
 * pass it into the RequestManager overloads.
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageUtils {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
    /**
     * Glide ties requests made through this manager to the fragment's lifecycle, so loads pause
     * and clear along with it.
     */
    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
    /**
     * Passes -1 as the placeholder, which the later placeholder > 0 checks treat as none, and
     * turns center crop off.
     */
    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl) {
        loadImage(mRequestManager, url, imageUrl, -1, false);
    }

    /**
     * Does not join the main overload: it always builds a drawable request, applies no crop, cache
     * or transformation settings, and sets a Drawable placeholder only when one is given.
     */
    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl,
                                 Drawable placeholder) {
        DrawableTypeRequest<String> drawableTypeRequest = mRequestManager.load(imageUrl);
        if (placeholder != null) {
            drawableTypeRequest.placeholder(placeholder);
        }
        if (url instanceof ImageView) {
            drawableTypeRequest.crossFade().into((ImageView) url);
        } else if (url instanceof Target) {
            drawableTypeRequest.crossFade().into((Target) url);
        }
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder) {
        loadImage(mRequestManager, url, imageUrl, placeholder, false);
    }

    /**
     * Defaults asBitmap and asGif to false, so the result is a drawable request.
     */
    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop) {
        loadImage(mRequestManager, url, imageUrl, placeholder, centerCrop, false, false);
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop, boolean asBitmap) {
        // Passes centerCrop and asBitmap through in place, with asGif always false.
        loadImage(mRequestManager, url, imageUrl, placeholder, centerCrop, asBitmap, false);
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop, boolean asBitmap, boolean asGif) {
        // An empty array counts as no transformation, because the main overload applies
        // transformations only when the length is above zero.
        loadImage(mRequestManager, url, imageUrl, placeholder, centerCrop, asBitmap, asGif, new Transformation[0]);
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop, boolean asBitmap, boolean asGif, Transformation... transformation) {
        // A null strategy leaves Glide's default disk caching in place.
        loadImage(mRequestManager, url, imageUrl, placeholder, centerCrop, asBitmap, asGif, null, transformation);
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop, boolean asBitmap, boolean asGif, DiskCacheStrategy diskCacheStrategy, Transformation... transformation) {
        // A null key means no signature is set.
        loadImage(mRequestManager, url, imageUrl, placeholder, centerCrop, asBitmap, asGif, diskCacheStrategy, null, transformation);
    }

    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, boolean centerCrop, boolean asBitmap, boolean asGif, DiskCacheStrategy diskCacheStrategy, Key key, Transformation... transformation) {
        // placeholderDrawable is null here, so only the int placeholder can apply.
        loadImage(mRequestManager, url, imageUrl, placeholder, null, centerCrop, asBitmap, asGif, diskCacheStrategy, key, transformation);
    }

    /**
     * asBitmap takes precedence: when it is true the bitmap branch runs and asGif is never read.
     * Placeholder ids of zero or below are ignored. In the bitmap branch a Drawable placeholder is
     * used only when no positive id is given.
     */
    public static void loadImage(RequestManager mRequestManager, Object url, String imageUrl, int placeholder, Drawable placeholderDrawable, boolean centerCrop, boolean asBitmap, boolean asGif, DiskCacheStrategy diskCacheStrategy, Key key, Transformation... transformation) {
        if (asBitmap) {
            BitmapTypeRequest<String> bitmapTypeRequest = mRequestManager.load(imageUrl).asBitmap();
            if (placeholder > 0) {
                bitmapTypeRequest.placeholder(placeholder);
            } else if(placeholderDrawable != null) {
                bitmapTypeRequest.placeholder(placeholderDrawable);
            }
            if (centerCrop) {
                bitmapTypeRequest.centerCrop();
            }
            if (transformation != null && transformation.length > 0) {
                bitmapTypeRequest.transform(transformation);
            }
            if (diskCacheStrategy != null) {
                bitmapTypeRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (key != null) {
                bitmapTypeRequest.signature(key);
            }
            if (url instanceof ImageView) {
                bitmapTypeRequest.placeholder(placeholder).crossFade().into((ImageView) url);
            } else if (url instanceof Target){
                bitmapTypeRequest.placeholder(placeholder).crossFade().into((Target) url);
            }
        } else {
            DrawableTypeRequest<String> drawableTypeRequest = mRequestManager.load(imageUrl);
            if (placeholder > 0) {
                drawableTypeRequest.placeholder(placeholder);
            }
            if (centerCrop) {
                drawableTypeRequest.centerCrop();
            }
            // asGif restricts the drawable request to GIF decoding.
            if (asGif) {
                drawableTypeRequest.asGif();
            }
            if (transformation != null && transformation.length > 0) {
                drawableTypeRequest.transform(transformation);
            }
            if (diskCacheStrategy != null) {
                drawableTypeRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (key != null) {
                drawableTypeRequest.signature(key);
            }
            if (url instanceof ImageView) {
                drawableTypeRequest.crossFade().into((ImageView) url);
            } else if (url instanceof Target){
                drawableTypeRequest.crossFade().into((Target) url);
            }
        }
    }

    /**
     * Delegates with crop and bitmap both off, so the Target receives a drawable.
     */
    public static void loadImage(Context context, String url, int placeholder, Target target) {
        loadImage(context, url, placeholder, false, false, target);
    }

    /**
     * Builds its own request from the context rather than from a passed RequestManager, and always
     * delivers into the given Target. asBitmap switches to a bitmap request just before the
     * cross-fade.
     */
    public static void loadImage(Context context, String url, int placeholder, boolean centerCrop, boolean asBitmap, Target target) {
        DrawableTypeRequest<String> drawableTypeRequest = Glide.with(context).load(url);
        if (placeholder > 0) {
            drawableTypeRequest.placeholder(placeholder);
        }
        if (centerCrop) {
            drawableTypeRequest.centerCrop();
        }
        if (asBitmap) {
            drawableTypeRequest.asBitmap().crossFade().into(target);
        } else {
            drawableTypeRequest.crossFade().into(target);
        }
    }

    /**
     * Loads from an in-memory byte array instead of a URL string and offers no crop option.
     */
    public static void loadImage(Context context, byte url[], int placeholder, boolean asBitmap, Target target) {
        DrawableTypeRequest drawableTypeRequest = Glide.with(context).load(url);
        if (placeholder > 0) {
            drawableTypeRequest.placeholder(placeholder);
        }
        if (asBitmap) {
            drawableTypeRequest.asBitmap().crossFade().into(target);
        } else {
            drawableTypeRequest.crossFade().into(target);
        }
    }

    /**
     * Loads from a File. skipMemoryCache is always applied with the caller's value, so false
     * explicitly allows the memory cache. A positive id is set first and a non-null Drawable after
     * it.
     */
    public static void loadImage(RequestManager mRequestManager, Object url, File file, int placeholder, Drawable placeholderDrawable, boolean asBitmap,
                                 boolean skipMemoryCache, DiskCacheStrategy diskCacheStrategy) {
        DrawableTypeRequest<File> drawableTypeRequest = mRequestManager.load(file);
        if (file != null) {
            drawableTypeRequest.load(file);
        }
        if (placeholder > 0) {
            drawableTypeRequest.placeholder(placeholder);
        }
        if (placeholderDrawable != null) {
            drawableTypeRequest.placeholder(placeholderDrawable);
        }
        drawableTypeRequest.skipMemoryCache(skipMemoryCache);
        if (diskCacheStrategy != null) {
            drawableTypeRequest.diskCacheStrategy(diskCacheStrategy);
        }
        if (asBitmap) {
            if (url instanceof ImageView) {
                drawableTypeRequest.asBitmap().placeholder(placeholder).crossFade().dontAnimate().into((ImageView) url);
            } else if (url instanceof Target){
                drawableTypeRequest.asBitmap().placeholder(placeholder).crossFade().dontAnimate().into((Target) url);
            }
        } else {
            if (url instanceof ImageView) {
                drawableTypeRequest.crossFade().into((ImageView) url);
            } else if (url instanceof Target){
                drawableTypeRequest.crossFade().into((Target) url);
            }
        }
    }

    /**
     * ImageView destinations get override(720, 1280), which fixes the decode at that size, while
     * Target destinations get no override. The disk cache strategy is passed through as given on
     * both paths.
     */
    public static void loadImageForCast(RequestManager mRequestManager, Object url, File file, int placeholder,
                                 Drawable placeholderDrawable, DiskCacheStrategy diskCacheStrategy) {
        DrawableTypeRequest<File> drawableTypeRequest = mRequestManager.load(file);
        if (file != null) {
            drawableTypeRequest.load(file);
        }
        if (placeholder > 0) {
            drawableTypeRequest.placeholder(placeholder);
        }
        if (placeholderDrawable != null) {
            drawableTypeRequest.placeholder(placeholderDrawable);
        }
        if (url instanceof ImageView) {
            drawableTypeRequest.override(720, 1280).diskCacheStrategy(diskCacheStrategy).crossFade().into((ImageView) url);
        } else if (url instanceof Target){
            drawableTypeRequest.diskCacheStrategy(diskCacheStrategy).crossFade().into((Target) url);
        }
    }
}
