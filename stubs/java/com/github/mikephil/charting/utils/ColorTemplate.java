// Stand-in for MPAndroidChart (not served here): a ready-made set of data set colors.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
	public static final int[] COLORFUL_COLORS = {
			Color.rgb(220, 60, 90), Color.rgb(250, 150, 40), Color.rgb(245, 210, 70),
			Color.rgb(90, 180, 100), Color.rgb(60, 130, 200)
	};
}
