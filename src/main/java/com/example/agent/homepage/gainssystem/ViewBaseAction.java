/*
 * Show and hide hooks shared by the filter views.
 */
package com.example.agent.homepage.gainssystem;

public interface ViewBaseAction {
	public void show();
	public void hide();
}
