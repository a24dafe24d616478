/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.example.pagercontainer;

import android.app.Activity;

public class PagerActivity extends Activity
{

}
