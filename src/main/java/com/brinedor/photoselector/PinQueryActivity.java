/*
 * Declares a fragment activity that adds no members or behavior of its own.
 */
package com.brinedor.photoselector;

import android.support.v4.app.FragmentActivity;

public class PinQueryActivity extends FragmentActivity {
}
