/*
 * Builds a Fresco request for a URL, resized to a fixed size when one is given, and sets it on the
 * view through a new controller that replaces the old one.
 */
package com.jm.joyme.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Loads images into Fresco views, decoded at the cell size given to the constructor. */
public class ImageLoader {
    private final int width;
    private final int height;

    public ImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load(SimpleDraweeView view, String url) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // A width or height of 0 or less skips resizing, so the image decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        // Passing the old controller lets Fresco reuse it instead of building a fresh one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
