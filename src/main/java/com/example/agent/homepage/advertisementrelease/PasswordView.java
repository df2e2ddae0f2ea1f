/*
 * A six-digit password pad that inflates its layout into itself and keeps the typed digits in one
 * buffer. The constructor takes the first six children of the box row as the digit boxes and fills
 * a grid with the twelve KEYS, restyling each cell. A tap on a cell passes that cell's key to
 * pressKey. pressKey edits the buffer, redraws every box from the buffer's length and calls the
 * listener when the sixth digit lands. getStrPassword reads the same buffer, so it always matches
 * what the boxes show.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fubaagent.R;

/**
 * Six-digit pay password pad: six boxes that show a dot per typed digit, a close icon, a
 * "forgot password" link and a number pad. The listener fires when the sixth digit is typed.
 */
public class PasswordView extends RelativeLayout {

	/**
	 * Bounds both the buffer and the box array. The box row in the layout needs a TextView child
	 * at each of the first six indexes.
	 */
	private static final int LENGTH = 6;
	/** Pad keys in grid order; "" is an empty cell, "删除" deletes the last digit. */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

	/**
	 * Only pressKey changes it, and its length stays between 0 and LENGTH.
	 */
	private final StringBuilder password = new StringBuilder();
	private final TextView[] boxes = new TextView[LENGTH];
	private final ImageView cancelImageView;
	private final TextView forgetTextView;
	private OnPasswordInputFinish onPasswordInputFinish;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_password_pad, this, true);
		cancelImageView = (ImageView) view.findViewById(R.id.img_pwd_cancel);
		forgetTextView = (TextView) view.findViewById(R.id.tv_pwd_forget);
		LinearLayout boxLayout = (LinearLayout) view.findViewById(R.id.lin_pwd_boxes);
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = (TextView) boxLayout.getChildAt(i);
		}
		// 50 dp in pixels: a density of 2.0 gives a minimum key height of 100 px.
		final int keyHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		GridView keyboard = (GridView) view.findViewById(R.id.gv_pwd_keyboard);
		keyboard.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, KEYS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast holds because simple_list_item_1 has a TextView as its root. All
				// styling is applied on every call because the grid recycles cells.
				TextView key = (TextView) super.getView(position, convertView, parent);
				key.setGravity(Gravity.CENTER);
				key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				key.setMinHeight(keyHeight);
				key.setBackgroundColor(0xffffffff);
				key.setTextColor(0xff333333);
				return key;
			}
		});
		keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows KEYS in the same order, so the grid position indexes KEYS
				// directly.
				pressKey(KEYS[position]);
			}
		});
	}

	/**
	 * Delete drops the last digit if there is one. A non-empty key is appended only while fewer
	 * than six digits are held. Anything else, such as the blank cell or a seventh digit, returns
	 * before the redraw. For example, with "12345" held, "6" fills the last box and fires the
	 * listener, and a following "7" changes nothing.
	 */
	private void pressKey(String key) {
		if ("删除".equals(key)) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
		} else if (key.length() > 0 && password.length() < LENGTH) {
			password.append(key);
		} else {
			return;
		}
		for (int i = 0; i < LENGTH; i++) {
			boxes[i].setText(i < password.length() ? "●" : "");
		}
		// "删除" is two characters long, so a delete never fires the listener. Retyping the sixth
		// digit after a delete fires it again.
		if (key.length() == 1 && password.length() == LENGTH && onPasswordInputFinish != null) {
			onPasswordInputFinish.inputFinish();
		}
	}

	public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
		this.onPasswordInputFinish = onPasswordInputFinish;
	}

	/** The close icon in the title bar. */
	public ImageView getCancelImageView() {
		return cancelImageView;
	}

	/** The "forgot password" link. */
	public TextView getForgetTextView() {
		return forgetTextView;
	}

	/** The digits typed so far. */
	public String getStrPassword() {
		// toString builds a new String, so later key presses do not change the value already
		// returned.
		return password.toString();
	}
}
