/*
 * A TextView whose styled setTypeface ignores the given typeface and uses the font that FontCache
 * returns for the requested style.
 */
package com.solrefen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrefen.utilis.FontCache;

public class TextViewWithCustomFont extends TextView {

	public TextViewWithCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewWithCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithCustomFont(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// The style alone picks the font, and the one-argument overload keeps that style from
		// being passed on to TextView.
		super.setTypeface(FontCache.get(style, getContext()));
	}
}
