/*
 * Wraps Picasso so that a screen loads an image from a local file, an app resource or a string
 * path into an ImageView with one call, optionally resized to width by height pixels and with a
 * placeholder. String paths first pass through ServerSetting.apply, and Picasso loads what that
 * returns; File and resource loads go to Picasso directly. Loading is asynchronous, so each method
 * returns before the image appears.
 */
package com.dradetor.mobile.library.common;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dradetor.mobile.library.network.ServerSetting;
import com.squareup.picasso.Picasso;

import java.io.File;

public class LoadImageHelper {

    public static void load(File filePath, int width, int height, ImageView imageView){
        Picasso.get().load(filePath).resize(width, height).into(imageView);
    }

    public static void load(String filePath, int width, int height, ImageView imageView){
        Picasso.get().load(ServerSetting.apply(filePath)).resize(width, height).into(imageView);
    }

    /**
     * No resize here, so the resource is decoded at its own size.
     */
    public static void load(int resource, ImageView imageView){
        Picasso.get().load(resource).into(imageView);
    }

    public static void load(int resource, int width, int height, ImageView imageView){
        Picasso.get().load(resource).resize(width, height).into(imageView);
    }

    /**
     * The given resource goes to placeholder, so it is shown while the load runs.
     */
    public static void load(File filePath, int width, int height, ImageView imageView, int errResourceId){
        Picasso.get().load(filePath).placeholder(errResourceId).resize(width, height).into(imageView);
    }

    public static void load(String filePath, int width, int height, ImageView imageView, int errResourceId){
        Picasso.get().load(ServerSetting.apply(filePath)).placeholder(errResourceId).resize(width, height).into(imageView);
    }

    public static void load(File filePath, int width, int height, ImageView imageView, Drawable errDrawable){
        Picasso.get().load(filePath).placeholder(errDrawable).resize(width, height).into(imageView);
    }

    public static void load(String filePath, int width, int height, ImageView imageView, Drawable errDrawable){
        Picasso.get().load(ServerSetting.apply(filePath)).placeholder(errDrawable).resize(width, height).into(imageView);
    }
}
