// Stand-in for the Android-PickerView library (not served here): collects the options picker's settings, then builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
	public final Context context;
	public final OnOptionsSelectListener optionsSelectListener;
	public int layoutRes;
	public CustomListener customListener;
	public String titleText = "";
	public int textSizeContent = 18;
	public int dividerColor = Color.LTGRAY;
	public int textColorCenter = Color.BLACK;
	public int bgColor = Color.WHITE;
	public int backgroundId = 0x80000000;
	public int option1;
	public int option2;
	public int option3;
	public boolean restoreItem;
	public boolean centerLabel = true;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.optionsSelectListener = listener;
	}

	/** Uses the app's layout; it should hold WheelViews with ids options1..options3. */
	public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
		layoutRes = res;
		customListener = listener;
		return this;
	}

	public OptionsPickerBuilder setTitleText(String text) {
		titleText = text;
		return this;
	}

	public OptionsPickerBuilder setContentTextSize(int sizeSp) {
		textSizeContent = sizeSp;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int color) {
		dividerColor = color;
		return this;
	}

	public OptionsPickerBuilder setTextColorCenter(int color) {
		textColorCenter = color;
		return this;
	}

	public OptionsPickerBuilder setBgColor(int color) {
		bgColor = color;
		return this;
	}

	/** Color of the area around the picker. */
	public OptionsPickerBuilder setBackgroundId(int color) {
		backgroundId = color;
		return this;
	}

	public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
		this.option1 = option1;
		this.option2 = option2;
		return this;
	}

	/** When true, a change of an upper level puts the levels below back on their first item. */
	public OptionsPickerBuilder isRestoreItem(boolean restore) {
		restoreItem = restore;
		return this;
	}

	public OptionsPickerBuilder isCenterLabel(boolean center) {
		centerLabel = center;
		return this;
	}

	public <T> OptionsPickerView<T> build() {
		return new OptionsPickerView<T>(this);
	}
}
