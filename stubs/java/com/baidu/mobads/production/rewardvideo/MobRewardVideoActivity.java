// Stand-in for the Baidu ad SDK: its reward video activity (only referenced by the app).
package com.baidu.mobads.production.rewardvideo;

import android.app.Activity;

public class MobRewardVideoActivity extends Activity {
}
