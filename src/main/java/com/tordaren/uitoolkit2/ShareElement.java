package com.tordaren.uitoolkit2;

import android.view.View;

/**
 * A view shared with the next fragment, and the transition name it takes there.
 */
public class ShareElement {
	public View mView;
	public String mName;

	public ShareElement(View view, String name) {
		mView = view;
		mName = name;
	}
}
