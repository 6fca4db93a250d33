/*
 * Robolectric tests of NotchUtil.getNotchInfo. A Calls recorder turns each callback into a text
 * line, and notchInfo runs the lookup and then idles the main looper, so callbacks posted there
 * are recorded before the list is read.
 */
package com.vallaria.support.utils;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilTest {

    /** Records each callback as a line. */
    private static class Calls implements NotchUtil.NotchInfoCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onGetRectAboveP(Rect rect) {
            calls.add("rect " + rect.flattenToString());
        }

        @Override
        public void onGetWidthAndHeightAboutP(int width, int height, String tag) {
            calls.add("size " + width + " " + height + " " + tag);
        }

        @Override
        public void onFail(String error) {
            calls.add("fail " + error);
        }
    }

    private static List<String> notchInfo(Activity activity) {
        Calls calls = new Calls();
        NotchUtil.getNotchInfo(activity, calls);
        shadowOf(Looper.getMainLooper()).idle();
        return calls.calls;
    }

    @Test
    public void reportsTheFirstCutoutRect() {
        // isNotch is expected to be true even for an activity that was built but never set up.
        assertTrue(NotchUtil.isNotch(Robolectric.buildActivity(Activity.class).get()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // The controller's current insets state is copied, given a cutout with a 40 px top safe
        // inset and a top bounding rect from 100,0 to 200,40, and pushed back as the new state.
        InsetsState state = new InsetsState(insets.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 0),
                null, new Rect(100, 0, 200, 40), null, null));
        insets.onStateChanged(state);

        // flattenToString writes a Rect as left top right bottom, so exactly one rect callback is
        // expected.
        assertEquals("[rect 100 0 200 40]", notchInfo(activity).toString());
    }

    @Test
    public void givesNoCallbackWithoutACutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a cutout, none of the rect, size or fail callbacks runs.
        assertTrue(notchInfo(activity).isEmpty());
    }
}
