/*
 * Checks that avoUpload's Init, onNetUpload, onResume and onPause reach AVAnalytics in call order,
 * through the EVENTS list that records each call. The list is static, so it is cleared first.
 */
package m.avo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.avos.avoscloud.AVAnalytics;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvoUploadTest {

	@Test
	public void callsReachTheAnalytics() {
		AVAnalytics.EVENTS.clear();
		avoUpload.Init(Robolectric.buildActivity(Activity.class).setup().get());
		avoUpload.onNetUpload("buy", "gem");
		avoUpload.onResume();
		avoUpload.onPause();
		// Init alone accounts for the first two entries, before the event.
		assertEquals(Arrays.asList("initialize YOUR_APP_ID", "enableCrashReport true", "onEvent buy gem",
				"onResume", "onPause"), AVAnalytics.EVENTS);
	}
}
