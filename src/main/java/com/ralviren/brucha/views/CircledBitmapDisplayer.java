/*
 * Wraps one of the image loader's displayers, picked by which constructor is used, and forwards
 * every display call to it unchanged, so callers can pass either shape as one type.
 */
package com.ralviren.brucha.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows avatars as circles, or, given a margin and a corner radius in pixels, with rounded corners.
 */
public class CircledBitmapDisplayer implements BitmapDisplayer {

    private final BitmapDisplayer displayer;

    public CircledBitmapDisplayer() {
        displayer = new CircleBitmapDisplayer();
    }

    public CircledBitmapDisplayer(int margin, int cornerRadius) {
        // The rounded displayer takes the corner radius first and the margin second, the reverse
        // of this constructor's parameter order.
        displayer = new RoundedBitmapDisplayer(cornerRadius, margin);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        displayer.display(bitmap, imageAware, loadedFrom);
    }
}
