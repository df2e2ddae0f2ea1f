/*
 * Another empty FragmentActivity subclass that adds nothing to its parent.
 */
package com.example.fubaagent;

import android.support.v4.app.FragmentActivity;

public class MyFragActivity extends FragmentActivity {
}
