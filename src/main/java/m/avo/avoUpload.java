/*
 * Passes analytics calls to AVOSCloud on behalf of one stored Activity. Init has to run first,
 * because the event, resume and pause methods all pass mAct, which stays null until then.
 */
package m.avo;

import android.app.Activity;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;

public class avoUpload {
    static Activity mAct;

    public static void Init(Activity act) {

        mAct = act;
        AVOSCloud.initialize(mAct, "YOUR_APP_ID", "YOUR_APP_KEY");
        AVAnalytics.enableCrashReport(mAct, true);
    }

    public static void onNetUpload(String event, String label) {
        AVAnalytics.onEvent(mAct, event, label);
    }

    public static void onResume() {
        AVAnalytics.onResume(mAct);
    }

    public static void onPause() {
        AVAnalytics.onPause(mAct);
    }
}
