// Plain stand-in for the ElasticViews library's layout: a FrameLayout holding the button's child
// views from XML and taking clicks, without the press animation.
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ElasticLayout extends FrameLayout {
    public ElasticLayout(Context context) {
        super(context);
    }

    /**
     * Elastic attributes in attrs go unread.
     */
    public ElasticLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElasticLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
