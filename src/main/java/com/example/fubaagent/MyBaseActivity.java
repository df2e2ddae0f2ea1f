/*
 * Empty FragmentActivity subclass that adds nothing to its parent.
 */
package com.example.fubaagent;

import android.support.v4.app.FragmentActivity;

public class MyBaseActivity extends FragmentActivity {
}
