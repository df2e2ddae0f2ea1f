/*
 * Backs an expandable list of store-type groups. Each group's JSON text is parsed once in the
 * constructor, and a group's children are looked up in the map by its typeName. groupStatus holds
 * the expanded state that picks each group row's arrow; the group click listener keeps it in step
 * with the list. The constructor attaches the group and child click listeners to the list it is
 * given, so that must be the list this adapter is set on. bindHeader fills the header that
 * PinnedHeaderExpandableListView pins over the rows.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Groups are store types, each given as its JSON text (typeName, storeType, redBagList...); the
 * children of a group are listed under its typeName and are red-bag JSONObjects followed by a
 * "see more" String. Tapping any child opens GuideActivity for that group's store type.
 */
public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Marks the title TextView inside the pinned header, so the first bind creates it and later
	 * binds find and reuse it.
	 */
	private static final String HEADER_TITLE = "pinned_header_title";

	/**
	 * Keyed by typeName, so groups with the same typeName show the same children. A typeName with
	 * no entry gives the group zero children.
	 */
	private final Map<String, List<Object>> childList;
	private final JSONObject[] groups;
	private final Context context;
	/** Per group: 1 = expanded, 0 = collapsed. */
	private final int[] groupStatus;

	public PinnedHeaderExpandableAdapter(Map<String, List<Object>> childList, String[] groupData,
			Context context, final ExpandableListView listView) {
		this.childList = childList;
		this.context = context;
		groups = new JSONObject[groupData.length];
		for (int i = 0; i < groupData.length; i++) {
			try {
				groups[i] = new JSONObject(groupData[i]);
			} catch (JSONException e) {
				// Text that fails to parse becomes an empty object. optString then yields "" and
				// optInt yields 0, so the group shows an empty title.
				groups[i] = new JSONObject();
			}
		}
		// Every group starts at 0, so every row first shows the ▶ arrow.
		groupStatus = new int[groupData.length];
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The list toggles the group itself; keep the status in step.
				setGroupClickStatus(groupPosition, listView.isGroupExpanded(groupPosition) ? 0 : 1);
				// Returning false lets the list do the expand or collapse itself. The status is
				// derived from the state before that toggle, so an expanded group is set to 0.
				return false;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				openGuide(groupPosition);
				// true marks the click as handled.
				return true;
			}
		});
	}

	public void setGroupClickStatus(int group, int status) {
		// group must be a valid group index or this throws. notifyDataSetChanged redraws the group
		// rows with the new arrow.
		groupStatus[group] = status;
		notifyDataSetChanged();
	}

	/** Shows the store type's red bags in GuideActivity. */
	private void openGuide(int group) {
		Bundle bundle = new Bundle();
		bundle.putString("typeName", groups[group].optString("typeName"));
		bundle.putInt("storeType", groups[group].optInt("storeType"));
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra("guide", bundle);
		if (!(context instanceof android.app.Activity)) {
			// An Activity started from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private List<Object> children(int group) {
		// Returns null when the map has no entry for the group's typeName.
		return childList.get(groups[group].optString("typeName"));
	}

	private String groupTitle(int group) {
		return groups[group].optString("typeName");
	}

	/** Puts the group's title into the pinned header view. */
	void bindHeader(View header, int group) {
		TextView title = (TextView) header.findViewWithTag(HEADER_TITLE);
		// The title row is created only on the first bind and only when the header can hold
		// children. A header that is not a ViewGroup and has no tagged child stays blank.
		if (title == null && header instanceof ViewGroup) {
			title = newRow(16);
			title.setTag(HEADER_TITLE);
			title.setBackgroundColor(Color.parseColor("#F2F2F2"));
			((ViewGroup) header).addView(title, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (title != null) {
			// Always ▼, because the list view pins a header only for an expanded group.
			title.setText(groupTitle(group) + "  ▼");
		}
	}

	private TextView newRow(int paddingLeftDp) {
		TextView view = new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		// With density 3 and paddingLeftDp 16, the padding is 48 px on the left, 48 px on the
		// right and 36 px on the top and bottom.
		view.setPadding((int) (paddingLeftDp * density), (int) (12 * density), (int) (16 * density),
				(int) (12 * density));
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setTextColor(Color.parseColor("#333333"));
		return view;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Object> list = children(groupPosition);
		// A missing list counts as zero, so the list never calls getChild for that group.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returns false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Padding is set only when a row is created, so a new group row gets 16 dp.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newRow(16);
		view.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// The arrow comes from groupStatus, not from the isExpanded argument.
		view.setText(groupTitle(groupPosition) + (groupStatus[groupPosition] == 1 ? "  ▼" : "  ▶"));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : newRow(32);
		Object child = getChild(groupPosition, childPosition);
		// The child's type picks the layout. Any child that is not a JSONObject is printed through
		// String.valueOf, so a null child shows "null".
		if (child instanceof JSONObject) {
			// A red bag: its name and amount.
			JSONObject redBag = (JSONObject) child;
			// {"bounsName":"A","account":"5"} shows as "A   ￥5". A missing key prints as "".
			view.setText(redBag.optString("bounsName") + "   ￥" + redBag.optString("account"));
			// The colour is reset on every bind because recycled rows alternate between red-bag
			// rows and the red "see more" row.
			view.setTextColor(Color.parseColor("#333333"));
		} else {
			// The trailing "see more" row.
			view.setText(String.valueOf(child));
			view.setTextColor(Color.parseColor("#EB5E5E"));
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Must be true for child taps to reach the OnChildClickListener.
		return true;
	}
}
