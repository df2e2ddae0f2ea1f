/*
 * Empty support Fragment subclass with no members of its own.
 */
package com.example.fubaagent;

import android.support.v4.app.Fragment;

public class MyBaseFragment extends Fragment {
}
