/*
 * Robolectric tests of BaseActivity through PageActivity, whose content is a FrameLayout carrying
 * the id looked up by the name page_container, where the fragment methods are expected to place
 * pages. Each test starts a fresh activity and calls idle() before reading the FragmentManager,
 * because the commits only apply once the main looper runs.
 */
package com.vallaria.support.ui;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** An app's page activity: its content holds the view named page_container. */
    public static class PageActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(ResourceUtil.findViewIdByName(this, "page_container"));
            setContentView(container);
        }
    }

    private static PageActivity start() {
        // setup() runs create, start and resume, so BaseActivity's window setup has already
        // happened.
        return Robolectric.buildActivity(PageActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AutoUtils keeps its targets for the whole process: this is the only test that calls init.
    @Test
    public void densityIsAdaptedOnlyAfterInit() {
        // Started before init so the unadapted metrics serve as the baseline.
        DisplayMetrics before = start().getResources().getDisplayMetrics();
        assertEquals(1f, before.density, 0f);
        assertEquals(160, before.densityDpi);

        // Robolectric's screen is 320 x 470 px at density 1: init scales its shorter side, 320,
        // against templateHeight 160.
        AutoUtils.init(RuntimeEnvironment.getApplication(), 800, 160, 1.5f);
        // A new activity is needed to see the adaptation; 480 dpi is the expected density 3 times
        // the baseline 160.
        DisplayMetrics after = start().getResources().getDisplayMetrics();
        assertEquals(3f, after.density, 0f);
        assertEquals(480, after.densityDpi);
        assertEquals(3f, after.scaledDensity, 0f);
    }

    @Test
    public void windowIsFullScreenAndReturnsToImmersive() {
        Window window = start().getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Showing the bars and dispatching the change should make BaseActivity's listener restore
        // the decor flags to 5894.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertEquals(5894, decor.getSystemUiVisibility());
    }

    @Test
    public void addFragmentPutsThePageIntoPageContainerOnTheBackStack() {
        PageActivity activity = start();
        Fragment page = new Fragment();
        activity.addFragment(page, "home");
        idle();

        FragmentManager fm = activity.getSupportFragmentManager();
        // The page must sit in the container resolved by name, under its tag, with the tag also
        // used as its back-stack entry name.
        assertSame(page, fm.findFragmentById(ResourceUtil.findViewIdByName(activity, "page_container")));
        assertSame(page, fm.findFragmentByTag("home"));
        assertEquals("home", fm.getBackStackEntryAt(0).getName());
    }

    @Test
    public void addFragmentWithAnimateSetsDataAndEmptyDataKeepsAnEarlierOne() {
        PageActivity activity = start();
        Fragment page = new Fragment();
        activity.addFragmentWithAnimate(page, "first", "42");
        // Checked before idle(): the data argument is set when the call is made, not when the
        // transaction runs.
        assertEquals("42", page.getArguments().getString("data"));

        Fragment next = new Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("data", "earlier");
        next.setArguments(arguments);
        // An empty data string must leave the existing data argument untouched.
        activity.addFragmentWithAnimate(next, "second", "");
        idle();
        assertEquals("earlier", next.getArguments().getString("data"));
        assertSame(next, activity.getSupportFragmentManager().findFragmentByTag("second"));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void addFragmentForResultSetsTargetAndRequestCode() {
        PageActivity activity = start();
        Fragment list = new Fragment();
        activity.addFragment(list, "list");
        Fragment detail = new Fragment();
        // detail should carry list as its target fragment and 7 as its request code.
        activity.addFragmentForResult(detail, "detail", list, 7);
        idle();

        assertSame(detail, activity.getSupportFragmentManager().findFragmentByTag("detail"));
        assertSame(list, detail.getTargetFragment());
        assertEquals(7, detail.getTargetRequestCode());
    }

    @Test
    public void backPopsPagesAndFinishesWhenTheStackEmpties() {
        PageActivity activity = start();
        activity.addFragment(new Fragment(), "one");
        activity.addFragment(new Fragment(), "two");
        idle();

        activity.onBackPressed();
        // Read without idle(), so the pop is expected to take effect at once; with two pages, the
        // first back press removes one.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        // With one page left and isBack at its default, back finishes the activity instead of
        // popping that page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeepsTheFirstPageWhenIsBackIsFalse() {
        PageActivity activity = start();
        activity.setIsBack(false);
        activity.addFragment(new Fragment(), "one");
        idle();

        // With isBack false, back leaves the only page in place and keeps the activity open.
        activity.onBackPressed();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }
}
