package com.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Small badge text; only held as a field type.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}
}
