/*
 * An empty drawable handed to the TextView at once; it draws nothing until ImageLoadTask sets its
 * inner drawable, and then it delegates drawing to that.
 */
package com.ralnetix.service.android.ui.content;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends BitmapDrawable {

    public PlaceholderDrawable(HtmlImageGetter owner) {
        super();
        this.owner = owner;
    }

    final HtmlImageGetter owner;

    protected Drawable drawable;

    @Override
    public void draw(Canvas canvas) {

        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
