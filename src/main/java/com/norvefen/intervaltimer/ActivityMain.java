/*
 * Sets the page theme from the stored page colour, then, once consent is given, lays out the main
 * screen; without consent it shows only the welcome dialog. currentAreaId is the shared state:
 * onNavigate sets it and replaces the area in container_area, and showAreaControls and
 * updateFabVisibility read it to show the editor rows and the add button. Clicks, drawer events
 * and dialog answers come back here and go to whichever area is shown, found through area().
 * Speech is optional and runs through speechHelper, whose voice-data check answers in
 * onActivityResult.
 */
package com.norvefen.intervaltimer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.intervaltimer.options.AdConsentManager;
import app.intervaltimer.options.AdManager;
import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.IntervalOptionsDialog;
import app.intervaltimer.options.LanguageSourceDialog;
import app.intervaltimer.options.RateDialog;
import app.intervaltimer.options.WelcomeDialog;

/**
 * The launcher. After consent it hosts the navigation drawer, the banner, one area at a time
 * (timers, timer editor, templates, settings) with its add button and, in the editor, the rows
 * for rounds, warm-up, round break and cool-down. It is the listener of the areas and dialogs.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener,
        FragSmartBanner.BannerHost, FragNavigationDrawer.NavigationListener,
        SettingsFragment.SettingsListener, SettingsFragment.BackPressListener,
        TimerEditorFragment.TimerEditorHost, TimerEditorFragment.TimerBackListener,
        AreaTemplatesFragment.BackPressListener, AreaTemplatesFragment.AreaTemplatesHost,
        AreaTimersFragment.TimerListListener, TimerSelectDialog.OnTimerSelectListener,
        EditTimerNameDialog.OnTimerNameSavedListener, EditRoundsDialog.OnRoundsSavedListener,
        TimerNameDialogFragment.TimerNameSaveListener, IntervalTimeDialogFragment.IntervalTimeSaveListener,
        DefaultAlertDialogFragment.DialogActionListener, IntervalAdapter.OnIntervalsChangedListener,
        TemplateAdapter.IntervalDeleteListener {

    /**
     * Created first in onCreate, before super.onCreate, because the theme is read from it; it also
     * holds the current timer, the counts and the section values.
     */
    AppPreferences preferences;
    AdManager adManager;
    /**
     * Null until startSpeech or initSpeech creates it and again after shutdownSpeech, so speakText
     * and onActivityResult check it before use.
     */
    AdConsentManager speechHelper;
    FragNavigationDrawer navDrawer;
    FragSmartBanner smartBanner;
    DrawerLayout drawerLayout;
    FloatingActionButton addButton;
    /**
     * Editor rows. Each child's tag ("rounds", "warm_up", "round_break", "cool_down") decides what
     * onClick does and which row updateSectionRow fills.
     */
    LinearLayout sectionRows;
    // Set before the drawer fragment reads it, also on the consent path.
    private String currentAreaId = FragNavigationDrawer.NAV_TIMERS;
    // One section dialog at a time; the dialog re-arms it when it closes.
    private boolean sectionDialogAllowed = true;
    /**
     * True only when a saved bundle was restored, so that a rotation or recreate neither counts as
     * a start-up nor brings back the rate prompt.
     */
    private boolean stateRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        // The theme has to be set before the views are created.
        int[] themes = {R.style.ThemeAppTranquil, R.style.ThemeAppDarkHot, R.style.ThemeAppDarkCool,
                R.style.ThemeAppLightHot, R.style.ThemeAppLightCool};
        // Colours 2 to 6 map to themes[0] to themes[4]; for example 4 gives ThemeAppDarkCool. Any
        // other value keeps the activity's theme.
        int pageColor = preferences.getPageColor(0);
        if (pageColor >= 2 && pageColor <= 6) setTheme(themes[pageColor - 2]);
        super.onCreate(savedInstanceState);

        // Without consent no layout is set. The tag lookup keeps a recreate from stacking a second
        // welcome dialog on the one the fragment manager brought back.
        if (preferences.hasConsent()) {
            restoreState(savedInstanceState);
            initMainContent();
        } else if (getFragmentManager().findFragmentByTag("DialogWelcome") == null) {
            new WelcomeDialog().show(getFragmentManager(), "DialogWelcome");
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // A null bundle is a fresh start, so the timers area set in the field stays.
        if (savedInstanceState != null) {
            stateRestored = true;
            currentAreaId = savedInstanceState.getString("currentAreaId", FragNavigationDrawer.NAV_TIMERS);
        }
    }

    /**
     * Must run after restoreState so that onNavigate opens the saved area rather than the default
     * one.
     */
    public void initMainContent() {
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        addButton = findViewById(R.id.fab_add);
        sectionRows = findViewById(R.id.hldr_sections);
        addButton.setOnClickListener(this);
        // Every row in the container, whatever its tag, reports to onClick.
        for (int i = 0; i < sectionRows.getChildCount(); i++) {
            sectionRows.getChildAt(i).setOnClickListener(this);
        }

        smartBanner = (FragSmartBanner) getFragmentManager().findFragmentById(R.id.frag_smart_banner_holder);
        navDrawer = (FragNavigationDrawer) getFragmentManager().findFragmentById(R.id.nav_drawer);
        navDrawer.setupDrawer(R.id.nav_drawer, drawerLayout, (Toolbar) findViewById(R.id.toolbar));
        // The drawer opens with the help only on the very first start.
        preferences.setFirstBootUp(false);
        // Exists only after this point, which is why onResume and onDestroy check it for null.
        adManager = new AdManager(this);

        // An empty container means nothing was restored. An area the fragment manager kept is not
        // replaced; only its rows and add button are redone.
        if (getFragmentManager().findFragmentById(R.id.container_area) == null) {
            onNavigate(currentAreaId);
        } else {
            showAreaControls();
        }
        // The drawer binds its panels only once the activity is created.
        drawerLayout.post(this::updateTimersTitle);

        if (!stateRestored) {
            // The count is raised before the check; for example, with 5 start-ups needed, the
            // prompt appears on the fifth counted start as long as prompting is still allowed.
            preferences.setTotalStartups(preferences.getTotalStartups() + 1);
            if (preferences.isOkToPromptForReview()
                    && preferences.getTotalStartups() >= preferences.getNoOfStartupsNeeded()) {
                new RateDialog().show(getFragmentManager(), "DialogRate");
            }
        }
        // Speech starts only when edits are announced; otherwise speakText has no helper and stays
        // silent.
        if (preferences.isAnnounceEdits()) startSpeech();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // restoreState reads this key back after a recreate.
        outState.putString("currentAreaId", currentAreaId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An interstitial the countdown left pending is shown here.
        if (adManager != null && preferences.isPreShowInterstitial()) adManager.showAd();
    }

    @Override
    protected void onDestroy() {
        // The engine is shut down before the activity goes away, and a pending ad retry is
        // cancelled.
        shutdownSpeech();
        if (adManager != null) adManager.cancelRetry();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the voice-data check the speech helper starts.
        if (requestCode == 0 && speechHelper != null) {
            // Any result other than a passed check, a cancel included, goes to onDeclined, which
            // offers the install.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) speechHelper.onAccepted();
            else speechHelper.onDeclined();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The area shown now, if it is of the given type.
     */
    private <T> T area(Class<T> type) {
        Fragment area = getFragmentManager().findFragmentById(R.id.container_area);
        // Gives null for an empty container and for an area of another type, so callers can test
        // the area shown now.
        return type.isInstance(area) ? type.cast(area) : null;
    }

    public String getCurrentAreaId() {
        return currentAreaId;
    }

    public FragNavigationDrawer getNavDrawer() {
        return navDrawer;
    }

    public android.app.FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onNavigate(String panelId) {
        // Set before the new area is built so that showAreaControls and the new fragment see the
        // new id. An unknown id falls through to the timers area.
        currentAreaId = panelId;
        Fragment area;
        if (panelId.equals(FragNavigationDrawer.NAV_TIMER_EDITOR)) area = new TimerEditorFragment();
        else if (panelId.equals(FragNavigationDrawer.NAV_TEMPLATES)) area = new AreaTemplatesFragment();
        else if (panelId.equals(FragNavigationDrawer.NAV_SETTINGS)) area = new SettingsFragment();
        else area = new AreaTimersFragment();
        // commitNow attaches the area at once, so area() already finds it in the controls update
        // that follows.
        getFragmentManager().beginTransaction().replace(R.id.container_area, area).commitNow();
        showAreaControls();
    }

    private void showAreaControls() {
        // The section rows exist only in the editor; in every other area they take no space.
        boolean editor = currentAreaId.equals(FragNavigationDrawer.NAV_TIMER_EDITOR);
        sectionRows.setVisibility(editor ? View.VISIBLE : View.GONE);
        if (editor) {
            updateRoundsRow();
            updateWarmUpRow();
            updateRoundBreakRow();
            updateCoolDownRow();
        }
        updateFabVisibility();
    }

    /**
     * Timers stop at 5 and templates at 12; settings have nothing to add.
     */
    public void updateFabVisibility() {
        // With 4 timers the button shows and with 5 it hides; the editor always shows it, and
        // settings or any other id hide it.
        boolean show;
        if (currentAreaId.equals(FragNavigationDrawer.NAV_TIMERS)) show = preferences.getTimerCount() < 5;
        else if (currentAreaId.equals(FragNavigationDrawer.NAV_TEMPLATES)) show = preferences.getTemplateCount() < 12;
        else show = currentAreaId.equals(FragNavigationDrawer.NAV_TIMER_EDITOR);
        if (show) addButton.show();
        else addButton.hide();
    }

    private void updateTimersTitle() {
        // Shows the count against the limit, for example "(3/5)" after the item name.
        navDrawer.setTimersItemTitle(getString(R.string.nav_txt_item_0) + " (" + preferences.getTimerCount() + "/" + 5 + ")");
    }

    @Override
    public void onClick(View v) {
        // The add button acts on the area shown. In the timers area the list is refreshed only
        // while under the limit, but the title is updated either way.
        if (v == addButton) {
            if (area(AreaTimersFragment.class) != null) {
                if (preferences.getTimerCount() < 5) area(AreaTimersFragment.class).refreshAdapter();
                updateTimersTitle();
            } else if (area(TimerEditorFragment.class) != null) {
                area(TimerEditorFragment.class).openDialogOnce();
            } else if (area(AreaTemplatesFragment.class) != null) {
                area(AreaTemplatesFragment.class).openTemplateDialogOnce();
            }
        } else if ("rounds".equals(v.getTag())) {
            // The rounds row opens its own dialog with the current timer id as "timerID"; it is
            // not guarded by sectionDialogAllowed.
            EditRoundsDialog dialog = new EditRoundsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("timerID", preferences.getCurrentTimerId());
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "DialogEditRounds");
        } else if (sectionDialogAllowed) {
            // The row's tag is its section: warm_up, round_break or cool_down.
            sectionDialogAllowed = false;
            new IntervalOptionsDialog(preferences.getCurrentTimerId(), (String) v.getTag())
                    .show(getSupportFragmentManager(), "DialogSectionOptions");
        }
    }

    private void updateRoundsRow() {
        // The second child of the rounds row shows the stored repeat count.
        LinearLayout row = sectionRows.findViewWithTag("rounds");
        ((TextView) row.getChildAt(1)).setText(Integer.toString(preferences.getRepeatNumber(preferences.getCurrentTimerId())));
    }

    /**
     * Name, then the time of a timed section or the weights icon of a reps one; a section that is
     * off shows its name disabled.
     */
    private void updateSectionRow(String section) {
        int timerId = preferences.getCurrentTimerId();
        boolean on = preferences.isSectionOn(section, timerId);
        boolean reps = preferences.isSectionRepsMode(section, timerId);
        LinearLayout row = sectionRows.findViewWithTag(section);
        row.getChildAt(0).setEnabled(on);
        ((TextView) row.getChildAt(0)).setText(preferences.getSectionName(section, timerId));
        ((TextView) row.getChildAt(1)).setText(on && !reps ? DateUtils.formatElapsedTime(preferences.getSectionTime(section, timerId)) : "");
        // The third child, the weights icon, shows only for a reps section that is on.
        row.getChildAt(2).setVisibility(on && reps ? View.VISIBLE : View.GONE);
    }

    public void updateWarmUpRow() {
        updateSectionRow("warm_up");
    }

    public void updateRoundBreakRow() {
        updateSectionRow("round_break");
    }

    public void updateCoolDownRow() {
        updateSectionRow("cool_down");
    }

    public void refreshIntervalList() {
        // The total is refreshed only while the editor is shown; in other areas nothing happens.
        if (area(TimerEditorFragment.class) != null) area(TimerEditorFragment.class).refreshTotal();
    }

    public void resetDialogGuard() {
        sectionDialogAllowed = true;
    }

    public void selectTimer(int position) {
        // The current timer is stored before the editor opens so that it loads this timer.
        preferences.setCurrentTimerId(position);
        navDrawer.openTimerEditor();
    }

    public void updateBanner() {
        if (smartBanner != null) smartBanner.reloadBanner();
    }

    // user events count toward the transition interstitial
    public void notifyNavigation(int n) {
        adManager.onCountdownTick(n);
    }

    public void speakText(String text) {
        if (preferences.isAnnounceEdits() && speechHelper != null && speechHelper.isTtsReady()) {
            // QUEUE_FLUSH drops any text still being spoken, so only the latest edit is heard.
            speechHelper.getTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    public void startSpeech() {
        // Each call makes a new helper. Its init may open the source dialog or start the
        // voice-data check answered in onActivityResult.
        speechHelper = new AdConsentManager(this);
        speechHelper.init();
    }

    public void shutdownSpeech() {
        if (speechHelper != null) {
            speechHelper.release();
            // Clearing the field after release makes speakText and onActivityResult skip speech
            // until it starts again.
            speechHelper = null;
        }
    }

    public AdConsentManager getSpeechHelper() {
        return speechHelper;
    }

    // the settings panel that picks the speech source
    public void initSpeech() {
        // An existing helper is reused, so a running engine is handed to the dialog rather than
        // replaced.
        if (speechHelper == null) speechHelper = new AdConsentManager(this);
        new LanguageSourceDialog(speechHelper).show(getSupportFragmentManager(), "DialogLangSource");
    }

    @Override
    public void onBannerContainerReady() {
        // After consent the banner is ready while the layout is still being set.
        ((FragSmartBanner) getFragmentManager().findFragmentById(R.id.frag_smart_banner_holder)).initBanner();
    }

    @Override
    public void onDrawerOpened() {
        // The banner stays hidden for as long as the drawer is open, and onDrawerClosed shows it
        // again.
        smartBanner.hideBanner();
    }

    @Override
    public void onDrawerClosed() {
        smartBanner.showBanner();
    }

    // the page theme comes from the preferences before the views are created
    @Override
    public void onThemeChanged() {
        // recreate passes currentAreaId through onSaveInstanceState, so the same area comes back
        // under the new theme.
        recreate();
    }

    @Override
    public void onLayoutChanged() {
        updateBanner();
    }

    /**
     * Back inside an area: an open drawer closes first, otherwise the timers area comes back.
     */
    @Override
    public void onBackRequested() {
        if (navDrawer.isDrawerOpen()) {
            navDrawer.closeDrawer();
        } else {
            // The drawer highlight is moved as well as the area, so the two agree.
            navDrawer.selectPanel(FragNavigationDrawer.NAV_TIMERS);
            onNavigate(FragNavigationDrawer.NAV_TIMERS);
        }
    }

    @Override
    public void onSettingsBackPressed() {
        onBackRequested();
    }

    @Override
    public void onTimerHeaderClicked() {
        new TimerSelectDialog().show(getSupportFragmentManager(), "DialogSelectTimer");
    }

    @Override
    public void onTimerListChanged() {
        // The editor reloads its timer before the rows are redrawn, so they show the timer's
        // current values.
        if (area(TimerEditorFragment.class) != null) area(TimerEditorFragment.class).reloadTimer();
        showAreaControls();
        updateTimersTitle();
    }

    @Override
    public void saveTimerName(int timerId, String name) {
        area(TimerEditorFragment.class).renameTimer(timerId, name);
    }

    @Override
    public void saveRounds(int timerId, String rounds) {
        // The text is parsed as a whole number; after storing it, the rounds row, the round-break
        // row and the editor total are redrawn.
        preferences.setRepeatNumber(timerId, Integer.parseInt(rounds));
        updateRoundsRow();
        updateRoundBreakRow();
        refreshIntervalList();
    }

    // position -1 is the default name of the settings page
    @Override
    public void onTimerNameSaved(int timerId, int position, String name) {
        // Any other position is an interval of the timer shown in the editor.
        if (position == -1) area(SettingsFragment.class).setDefaultName(name);
        else area(TimerEditorFragment.class).renameInterval(timerId, position, name);
    }

    @Override
    public void onTimeSaved(int timerId, int position, String hours, String minutes, String seconds) {
        if (position == -1) area(SettingsFragment.class).setDefaultTime(hours, minutes, seconds);
        else area(TimerEditorFragment.class).updateIntervalTime(timerId, position, hours, minutes, seconds);
    }

    // the user kept the notification controls, so the box is checked again
    @Override
    public void onNotificationSettingsRequested() {
        area(SettingsFragment.class).syncNotifCheckBox();
    }

    // type 5 belongs to the countdown screen and is not opened here
    @Override
    public void onActionRequested(int actionType) {
    }

    @Override
    public void onIntervalsChanged() {
        // A change in the intervals refreshes the editor total and reloads the banner.
        refreshIntervalList();
        updateBanner();
    }

    @Override
    public void onIntervalDeleted(int position) {
        // A deletion may bring a list back under its limit, so the add button is checked again.
        updateFabVisibility();
        updateBanner();
    }
}
