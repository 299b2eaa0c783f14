/*
 * Drives ActivityMain under Robolectric as a user meets it: the welcome consent dialog, the
 * startup-counted review prompt, the first-boot drawer with help, the drawer panels and their
 * intents, back handling, and the banner and interstitial fallbacks. Each test writes
 * AppPreferences through prefs before launching, then starts the activity with launch() or
 * AppTestSupport.startMain(). Clicks find views by id under a window's decor view and idle the
 * main looper so posted work settles before assertions. Dialogs are located through their
 * fragment's tag, and a missing fragment reads as a null dialog.
 */
package com.norvefen.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.HelpDialog;

/**
 * The start of the app, its navigation drawer, the banner and the interstitial, as a user meets
 * them from ActivityMain.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The same preference store the activity reads, so values written here before a launch shape
     * that launch.
     */
    private final AppPreferences prefs = AppTestSupport.prefs();

    private static Dialog dialog(Activity activity, String tag) {
        // Null when no fragment has the tag, so assertNull can check that a dialog was not shown.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        // Idling after the click lets handlers and fragment transactions the click posted finish.
        root.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private static ActivityMain launch() {
        // Builds the activity with whatever preferences the test has written, without further
        // preparation.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppTestSupport.idle();
        return main;
    }

    @Test
    public void themeFollowsStoredPageColour() {
        prefs.setPageColor(0, 3);
        ActivityMain main = AppTestSupport.startMain().get();
        int toolbar = ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor();
        // Stored page colour 3 gives the toolbar the primary colour of theme 3.
        assertEquals(main.getColor(R.color.primary_theme3), toolbar);
    }

    @Test
    public void agreeingToWelcomeStoresConsentAndBuildsMainScreen() {
        prefs.setFirstBootUp(false);
        ActivityMain main = launch();
        // Before agreeing, the timers list is not built at all.
        assertNull(main.findViewById(R.id.rv_timer_list));
        click(dialog(main, "DialogWelcome"), R.id.btn_agree);
        assertTrue(prefs.hasConsent());
        assertNotNull(main.findViewById(R.id.rv_timer_list));
        assertFalse(main.isFinishing());
    }

    @Test
    public void disagreeOrBackOnWelcomeClosesTheApp() {
        ActivityMain main = launch();
        click(dialog(main, "DialogWelcome"), R.id.btn_do_not_agree);
        // Disagreeing finishes the activity and stores no consent.
        assertTrue(main.isFinishing());
        assertFalse(prefs.hasConsent());

        main = launch();
        // Back on the welcome dialog closes the app the same way.
        dialog(main, "DialogWelcome").onBackPressed();
        AppTestSupport.idle();
        assertTrue(main.isFinishing());
    }

    /** Starts count; at the needed number the review prompt shows, each answer as RateDialog says. */
    @Test
    public void startsCountTowardReviewPrompt() {
        AppTestSupport.startMain();
        // startMain counts one startup; the next launch still shows no review prompt.
        assertEquals(1, prefs.getTotalStartups());
        assertNull(dialog(launch(), "DialogRate"));

        // A stored count of 4 makes the next launch reach the needed number; dismissing raises the
        // needed number to 10 and keeps prompting allowed.
        prefs.setTotalStartups(4);
        Dialog rate = dialog(launch(), "DialogRate");
        click(rate, R.id.dismiss);
        assertEquals(10, prefs.getNoOfStartupsNeeded());
        assertTrue(prefs.isOkToPromptForReview());

        // 9 stored reaches the new threshold of 10; Rate now opens the store page and stops
        // further prompts.
        prefs.setTotalStartups(9);
        ActivityMain main = launch();
        rate = dialog(main, "DialogRate");
        click(rate, R.id.rate_now);
        assertFalse(prefs.isOkToPromptForReview());
        assertEquals("market://details?id=com.norvefen.intervaltimer",
                shadowOf(main).getNextStartedActivity().getDataString());

        prefs.setOkToPromptForReview(true);
        rate = dialog(launch(), "DialogRate");
        // The whole panel toggles the checkbox, and dismissing with it checked stops prompts for
        // later launches.
        click(rate, R.id.pnl_dont_show);
        assertTrue(((CheckBox) rate.findViewById(R.id.dialog_checkbox_dont_show_again)).isChecked());
        click(rate, R.id.dismiss);
        assertFalse(prefs.isOkToPromptForReview());
        assertNull(dialog(launch(), "DialogRate"));
    }

    @Test
    public void firstBootOpensDrawerWithHelp() {
        prefs.setConsent(true);
        ActivityMain main = launch();
        // With consent given but first boot still set, the launch opens the drawer and the help
        // dialog, and clears first boot.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_drawer).getVisibility());
        Dialog help = dialog(main, "tutorial");
        assertTrue(help.isShowing());
        assertFalse(prefs.isFirstBootUp());
        click(help, R.id.dismiss);
        assertFalse(help.isShowing());
    }

    /** Each area panel swaps the content area and takes the highlight. */
    @Test
    public void drawerPanelsSwitchAreaAndHighlight() {
        ActivityMain main = AppTestSupport.startMain().get();
        // Parallel arrays: panel i must put area i in the container, and only panel i may be
        // selected afterwards.
        int[] panels = {R.id.nav_pnl_timer_editor, R.id.nav_panel_templates, R.id.nav_panel_settings, R.id.nav_pnl_timers};
        Class<?>[] areas = {TimerEditorFragment.class, AreaTemplatesFragment.class, SettingsFragment.class, AreaTimersFragment.class};
        for (int i = 0; i < panels.length; i++) {
            click(main, panels[i]);
            assertTrue(areas[i].isInstance(main.getFragmentManager().findFragmentById(R.id.container_area)));
            for (int panel : panels) assertEquals(panel == panels[i], main.findViewById(panel).isSelected());
        }
    }

    @Test
    public void drawerRateAndShareStartTheirIntents() {
        ActivityMain main = AppTestSupport.startMain().get();
        click(main, R.id.nav_panel_rate);
        assertEquals("market://details?id=com.norvefen.intervaltimer", shadowOf(main).getNextStartedActivity().getDataString());

        click(main, R.id.nav_panel_recommend);
        // Recommend opens a chooser; its wrapped send intent's text ends with the store link.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.norvefen.intervaltimer"));
    }

    @Test
    public void drawerHelpDeveloperPageAndVersion() {
        ActivityMain main = AppTestSupport.startMain().get();
        assertEquals("Version 1.0 (store build)", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());
        click(main, R.id.nav_panel_help);
        assertTrue(main.getFragmentManager().findFragmentByTag("tutorial") instanceof HelpDialog);

        click(main, R.id.nav_developer_page);
        // The developer page asks first; nothing starts until the dialog's first action.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(dialog(main, "DialogAlertDeDevPage"), R.id.action_1);
        assertEquals("market://search?q=pub:Example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        ActivityMain main = AppTestSupport.startMain().get();
        View drawer = main.findViewById(R.id.nav_drawer);
        android.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is the navigation button that opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // The first Back only closes the open drawer; the second finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The ad stand-in fails, the manager retries once after 11 s, then the house banner shows
     * under the timers. This is the README's start command: it draws target/screens/main.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedBannerFallsBackToHouseBanner() throws Exception {
        // Two timers, the first with a name, repeat count and warm up, give the list content for
        // the screenshot.
        prefs.setTimerCount(2);
        prefs.setTimerName(0, "Run");
        prefs.setRepeatNumber(0, 3);
        prefs.setSectionOn("warm_up", 0, true);
        ActivityMain main = AppTestSupport.startMain().get();
        View house = main.findViewById(R.id.my_banner);
        // At 10 s the retry has not run, so the house banner is still hidden; one more second
        // passes the 11 s retry's failure.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, house.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, house.getVisibility());
        AppTestSupport.screenshot(main, "main");
        click(main, R.id.btn_download);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    /** Navigation events add up; past the threshold, with no ad loaded, the house interstitial opens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // windows count as visible, so the countdown ticks
    public void navigationCounterOpensHouseInterstitial() {
        ActivityMain main = AppTestSupport.startMain().get();
        // A count of 13 stays below the threshold, and 12 idle seconds open nothing; one more
        // event crosses it, opens the interstitial and resets the counter to 0.
        main.notifyNavigation(13);
        assertEquals(13, prefs.getShowEventCounter());
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.notifyNavigation(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMyInterstitial.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, prefs.getShowEventCounter());

        ActivityMyInterstitial ad = Robolectric.buildActivity(ActivityMyInterstitial.class, intent).setup().get();
        // The close control starts hidden and Back is ignored; after 6 s it shows and closing
        // finishes the activity.
        assertEquals(View.GONE, ad.findViewById(R.id.hldr_close).getVisibility());
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.hldr_close).getVisibility());
        click(ad, R.id.btn_close);
        assertTrue(ad.isFinishing());
    }
}
