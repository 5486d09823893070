/*
 * Subclass of Volley's NetworkImageView that adds only the constructor XML inflation calls.
 */
package com.solrefen.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MyNetworkImageView extends NetworkImageView {

	public MyNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
