// Stand-in for the CSJ (Pangle) ad SDK: its reward video activity (only referenced by the app).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardVideoActivity extends Activity {
}
