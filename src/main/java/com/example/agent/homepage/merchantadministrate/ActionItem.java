/*
 * Holds a title and a drawable resource id for one action entry; the context is only used to
 * resolve a title resource id, and mDrawable stays 0 unless it is given.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;

/**
 * 提示项的简单封装
 */
public class ActionItem {


	// 动作标题
	public CharSequence mTitle;
	// 动作图标

	public int mDrawable;


	/**
	 * 构造函数
	 *
	 */
	public ActionItem( Context context, CharSequence title, int resId ) {
		mTitle = title;
		mDrawable = resId;
	}

	/**
	 * 构造函数
	 *
	 */
	public ActionItem(Context context, int titleId) {
		mTitle = context.getResources().getText(titleId);
	}

	/**
	 * 构造函数
	 *
	 */
	public ActionItem(Context context, CharSequence title) {
		mTitle = title;
	}

}
