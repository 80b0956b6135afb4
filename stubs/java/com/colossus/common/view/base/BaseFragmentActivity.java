// Stand-in for the company library com.colossus.common: the base activity of the app's screens.
package com.colossus.common.view.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
