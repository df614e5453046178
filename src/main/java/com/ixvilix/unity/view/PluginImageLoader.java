/*
 * Adapts Glide to the preview library's IZoomMediaLoader interface. Static images and GIFs each
 * load through their own Glide request, and success or failure is reported back through
 * MySimpleTarget. The remaining two methods pass fragment stop and memory trimming on to Glide.
 */
package com.ixvilix.unity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class PluginImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment fragment, String url, ImageView imageView,  MySimpleTarget simpleTarget) {
        // Static images decode to a Bitmap and are set on the ImageView by hand; success and
        // failure both reach simpleTarget.
        Glide.with(fragment)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().fitCenter())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Notifies the target before the bitmap is set, so any listener code runs
                        // while the ImageView still shows its previous content.
                        simpleTarget.onResourceReady();
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Passes along whatever error drawable Glide supplies, which may be null
                        // when no error image was configured.
                        simpleTarget.onLoadFailed(errorDrawable);
                    }
                });
    }

    @Override
    public void displayGifImage(Fragment fragment, String url, final ImageView view, final MySimpleTarget simpleTarget) {
        Glide.with(fragment)
                .asGif()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // No error drawable exists on this path, so null is passed.
                        simpleTarget.onLoadFailed(null);
                        // Returning false leaves the failure to Glide's normal handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        // Returning false lets Glide go on to place the GIF into view. Returning
                        // true would mean the listener had handled the resource itself.
                        return false;
                    }
                })
                .into(view);
    }

    @Override
    public void onStop(Fragment fragment) {
        // Pauses the requests tied to this fragment's request manager.
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context context) {
        // Glide only allows clearing its memory cache on the main thread.
        Glide.get(context).clearMemory();
    }
}
