/*
 * Supplies images for Html text: each image source gets an empty placeholder returned at once, and
 * an ImageLoadTask fills it in the background.
 */
package com.ralnetix.service.android.ui.content;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class HtmlImageGetter implements Html.ImageGetter {

    public HtmlImageGetter(TextView target, Activity activity, String host) {
        this.activity = activity;
        this.textView = target;
        this.baseUrl = host;
    }

    Activity activity;
    private String baseUrl;
    TextView textView;

    @Override
    public Drawable getDrawable(String source) {

        PlaceholderDrawable placeholder = new PlaceholderDrawable(this);
        // The host given to the constructor becomes ImageLoadTask's second argument, which that
        // task reads as the request id.
        new ImageLoadTask(this, placeholder).execute(source, baseUrl);

        return placeholder;
    }
}
