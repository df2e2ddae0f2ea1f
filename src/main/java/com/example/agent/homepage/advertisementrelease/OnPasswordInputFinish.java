package com.example.agent.homepage.advertisementrelease;

/**
 * Called by {@link PasswordView} once all six digits have been typed.
 */
public interface OnPasswordInputFinish {
	void inputFinish();
}
