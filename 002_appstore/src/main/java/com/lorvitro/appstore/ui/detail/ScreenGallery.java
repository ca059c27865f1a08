package com.lorvitro.appstore.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The row of an app's screenshots on the detail page.
 */
public class ScreenGallery extends Gallery {

	/**
	 * This two-argument constructor is the one used when the view is inflated from XML.
	 */
	public ScreenGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
