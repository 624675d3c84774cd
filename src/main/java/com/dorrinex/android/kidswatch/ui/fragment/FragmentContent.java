/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

public class FragmentContent {
}
