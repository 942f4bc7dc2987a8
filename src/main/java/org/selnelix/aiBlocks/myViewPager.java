/*
 * A ViewPager subclass that adds no behaviour of its own: both constructors only pass their
 * arguments on to ViewPager.
 */
package org.selnelix.aiBlocks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the main screen (R.id.pager).
 */
public class myViewPager extends ViewPager {

	public myViewPager(Context context) {
		super(context);
	}

	public myViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
