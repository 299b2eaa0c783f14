/*
 * Builds the navigation drawer's content. It binds the four destination panels and the rate,
 * share, help and developer rows, colours them from the theme stored for page 0, and turns taps
 * into NavigationListener calls on the host activity. The host must call setupDrawer with its
 * DrawerLayout and Toolbar before closeDrawer, isDrawerOpen or any tap, because drawer and
 * drawerView are only set there. A back-press callback created in onCreate is enabled only while
 * the drawer is open, so Back closes the drawer first. highlightPanel marks one of the four
 * destination panels as selected and clears the rest.
 */
package com.norvefen.intervaltimer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.HelpDialog;
import app.intervaltimer.options.ThemeResources;

public class FragNavigationDrawer extends Fragment implements View.OnClickListener {
    //Variables
    AppPreferences preferences;
    ThemeLists themeLists;
    ThemeResources themeResources;
    boolean firstRun = false;
    /**
     * Area ids passed to onNavigate and matched by selectPanel and restoreSelection; each one maps
     * to exactly one of the four destination panels.
     */
    public static String NAV_TIMERS = "nav_ID_timers";
    public static String NAV_TIMER_EDITOR = "nav_ID_timer_editor";
    public static String NAV_TEMPLATES = "nav_ID_templates";
    public static String NAV_SETTINGS = "nav_ID_Settings";
    /**
     * Created in setupBackPress during onCreate, before the saved enabled flag is applied to it,
     * and switched on and off by the drawer's open and close events.
     */
    private OnBackPressedCallback backPressCallback;
    private DrawerLayout drawer;
    private View drawerView;
    private ActionBarDrawerToggle drawerToggle;
    NavigationListener navListener;
    LinearLayout timersPanel, timerEditorPanel,
            templatesPanel, settingsPanel, ratePanel,
            recommendPanel, helpPanel,
            versionPanel, developerPanel,
            panelHolder;
    TextView divider0, divider1, divider2, divider3, divider4;
    /**
     * Holds only the four destination panels, in drawer order. highlightPanel walks it by index,
     * so the rate, share, help and developer rows are never marked selected.
     */
    private List panelList;
    boolean stateRestored = false;
    private ImageView profileImage;

    /**
     * Implemented by the host activity. onNavigate receives one of the NAV_ constants, and the
     * opened and closed callbacks fire after the back-press callback has already been switched.
     */
    public interface NavigationListener {
        void onNavigate(String panelId);
        void onDrawerOpened();
        void onDrawerClosed();
    }

    /**
     * Shows the developer-page alert (type 4, no speech helper). Each int argument is a string
     * resource id that is resolved here.
     */
    private void showAlertDialog(int header, int body, int btnNo, int btnYes) {
        DefaultAlertDialogFragment developerPageDialog = new DefaultAlertDialogFragment(getActivity(),
                null, 4,
                getString(header),
                getString(body),
                getString(btnNo),
                getString(btnYes));
        developerPageDialog.show(getParentFragmentManager(), "DialogAlertDeDevPage");
    }

    /**
     * Must run after the panel fields are bound, otherwise the list would hold nulls when
     * highlightPanel reads children from its entries.
     */
    private void initPanelList() {
        panelList = new ArrayList();
        panelList.add(timersPanel);
        panelList.add(timerEditorPanel);
        panelList.add(templatesPanel);
        panelList.add(settingsPanel);

    }

    /**
     * Looks views up in this fragment's own view, so it can only run once onCreateView has
     * returned. onActivityCreated calls it before theming and selection, which both read these
     * fields.
     */
    private void bindViews() {
        profileImage = getView().findViewById(R.id.im_profile_area);

        panelHolder = getView().findViewById(R.id.nav_holder_panels);
        timersPanel = getView().findViewById(R.id.nav_pnl_timers);
        timerEditorPanel = getView().findViewById(R.id.nav_pnl_timer_editor);
        templatesPanel = getView().findViewById(R.id.nav_panel_templates);
        settingsPanel = getView().findViewById(R.id.nav_panel_settings);
        ratePanel = getView().findViewById(R.id.nav_panel_rate);
        recommendPanel = getView().findViewById(R.id.nav_panel_recommend);
        helpPanel = getView().findViewById(R.id.nav_panel_help);
        versionPanel = getView().findViewById(R.id.nav_panel_version);
        developerPanel = getView().findViewById(R.id.nav_developer_page);


        divider0 = getView().findViewById(R.id.nav_divider_0);
        divider1 = getView().findViewById(R.id.nav_divider_1);
        divider2 = getView().findViewById(R.id.nav_divider_2);
        divider3 = getView().findViewById(R.id.nav_divider_3);
        divider4 = getView().findViewById(R.id.nav_divider_4);

        // Every row reports to this fragment's onClick, which tells the rows apart by reference
        // equality with these fields.
        timersPanel.setOnClickListener(this);
        timerEditorPanel.setOnClickListener(this);
        templatesPanel.setOnClickListener(this);
        settingsPanel.setOnClickListener(this);
        ratePanel.setOnClickListener(this);
        recommendPanel.setOnClickListener(this);
        helpPanel.setOnClickListener(this);
        developerPanel.setOnClickListener(this);

        initPanelList();
    }

    private void rateApp() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // The store address is the rate_page_google string with the running app's package name
        // appended, the same prefix and name that shareApp puts into its message.
        marketIntent.setData(Uri.parse(getString(R.string.rate_page_google) + getActivity().getPackageName()));
        startActivity(marketIntent);
    }

    private void shareApp() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String appName = getString(R.string.app_name);
        String googlePlay = "Google Playstore\n"
                + getString(R.string.rate_page_google);

        String shareSubject = getString(R.string.share_subject_1) + " "
                + getString(R.string.app_name);
        // The body is share_body_1, a space, the app name and an exclamation mark, then a blank
        // line, a Google Playstore line, and the store prefix followed by the package name.
        String shareBody = getString(R.string.share_body_1) + " " + appName + "!"
                + "\n\n" + googlePlay
                + getActivity().getPackageName();

        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapping the intent in a chooser makes the system list the apps that accept plain text
        // rather than picking one silently.
        startActivity(Intent.createChooser(intent, getString(R.string.share_header_via)));
    }

    private void restoreSelection() {
        LinearLayout selectablePanel = null;

        // The host must be an ActivityMain, or the cast throws. Its current area id is compared
        // with each NAV_ constant, and an id matching none of them returns without touching the
        // selection.
        if (((ActivityMain) getActivity()).getCurrentAreaId().equals(NAV_TIMERS)) {
            selectablePanel = timersPanel;
        } else if (((ActivityMain) getActivity()).getCurrentAreaId().equals(NAV_TIMER_EDITOR)) {
            selectablePanel = timerEditorPanel;
        } else if (((ActivityMain) getActivity()).getCurrentAreaId().equals(NAV_TEMPLATES)) {
            selectablePanel = templatesPanel;
        } else if (((ActivityMain) getActivity()).getCurrentAreaId().equals(NAV_SETTINGS)) {
            selectablePanel = settingsPanel;
        } else return;
        highlightPanel(selectablePanel);
    }

    /**
     * Each row is expected to hold its icon ImageView at child 0 and its label TextView at child
     * 1, and the version panel holds two TextViews. Any other child order in the layout makes the
     * casts below throw ClassCastException.
     */
    private void applyTheme() {
        // The theme index of page 0 selects every colour and icon below.
        int selectedTheme = preferences.getPageColor(0);

        // The theme getters return resource ids, which getColor resolves into colour values before
        // they are applied.
        panelHolder.setBackgroundColor(getResources().getColor(themeResources.getPanelsColor(selectedTheme)));
        profileImage.setBackgroundColor(getResources().getColor(themeResources.getPrimaryOverlayColor(selectedTheme)));

        ((ImageView) timersPanel.getChildAt(0)).setImageResource(themeResources.getNavIcon(selectedTheme));
        ((ImageView) timerEditorPanel.getChildAt(0)).setImageResource(themeResources.getNavTimerEditorIcon(selectedTheme));
        ((ImageView) templatesPanel.getChildAt(0)).setImageResource(themeResources.getNavTemplateIcon(selectedTheme));
        ((ImageView) settingsPanel.getChildAt(0)).setImageResource(themeResources.getNavSettingsIcon(selectedTheme));

        ((ImageView) ratePanel.getChildAt(0)).setImageResource(themeResources.getNavRateIcon(selectedTheme));
        ((ImageView) recommendPanel.getChildAt(0)).setImageResource(themeResources.getNavShareIcon(selectedTheme));
        ((ImageView) helpPanel.getChildAt(0)).setImageResource(themeResources.getNavHelpIcon(selectedTheme));

        ((TextView) timersPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));
        ((TextView) timerEditorPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));
        ((TextView) templatesPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));
        ((TextView) settingsPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));

        ((TextView) ratePanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));
        ((TextView) recommendPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));
        ((TextView) helpPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getPrimaryTextSelector(selectedTheme)));

        ((TextView) versionPanel.getChildAt(0)).setTextColor(getResources().getColorStateList(themeResources.getTextSecondaryColor(selectedTheme)));
        ((TextView) versionPanel.getChildAt(1)).setTextColor(getResources().getColorStateList(themeResources.getTextSecondaryColor(selectedTheme)));

        // Background drawables are resource ids as well. The primary background goes on the seven
        // tappable rows, while the version panel is not given one here.
        timersPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));
        timerEditorPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));
        templatesPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));
        settingsPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));

        ratePanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));
        recommendPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));
        helpPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(selectedTheme));

        // All five dividers take the alternate divider colour of the same theme index.
        divider0.setBackgroundColor(getResources().getColor(themeResources.getDividerColorAlt(selectedTheme)));
        divider1.setBackgroundColor(getResources().getColor(themeResources.getDividerColorAlt(selectedTheme)));
        divider2.setBackgroundColor(getResources().getColor(themeResources.getDividerColorAlt(selectedTheme)));
        divider3.setBackgroundColor(getResources().getColor(themeResources.getDividerColorAlt(selectedTheme)));
        divider4.setBackgroundColor(getResources().getColor(themeResources.getDividerColorAlt(selectedTheme)));
    }

    /**
     * Only flips the flag. While the callback is disabled the dispatcher skips it, and Back
     * reaches the next enabled handler or the activity.
     */
    private void setBackPressEnabled(boolean enabled) {
        backPressCallback.setEnabled(enabled);
    }

    private void showVersion() {
        String version = getString(R.string.versionNumber) + " " + getString(R.string.store_id_play);
        TextView versionNum = getView().findViewById(R.id.txt_version);
        versionNum.setText(version);
    }

    private void setupBackPress() {
        // The callback is created enabled and then disabled at once, so Back is not intercepted
        // until the drawer opens. Registering it with this fragment as lifecycle owner ties its
        // removal to the fragment's destruction.
        backPressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open drawer consumes the press by closing. Otherwise the callback turns
                // itself off, so the following presses are no longer intercepted.
                if (drawer.isDrawerOpen(drawerView)) {
                    drawer.closeDrawer(drawerView);
                } else setBackPressEnabled(false);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        setBackPressEnabled(false);
    }

    private void showTutorial() {
        new HelpDialog().show(getParentFragmentManager(),"tutorial");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment keeps intercepting Back if the drawer was open;
        // onCreate reads the same key.
        outState.putBoolean("onBackPressedStatus", backPressCallback.isEnabled());
    }

    public void closeDrawer() {
        drawer.closeDrawer(drawerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. bindViews fills the fields and panelList, applyTheme and
        // restoreSelection read them, and showVersion then writes the version label.
        bindViews();
        applyTheme();
        restoreSelection();
        showVersion();
    }

    /**
     * Needs setupDrawer to have run, since drawer and drawerView are null before it.
     */
    public boolean isDrawerOpen() {
        if (drawer.isDrawerOpen(drawerView)) {
            return true;
        } else return false;
    }

    /**
     * Lets the host mark a destination without a tap. For example, NAV_TEMPLATES resolves to
     * templatesPanel, which highlightPanel marks while clearing the other three; an unknown id
     * changes nothing.
     */
    public void selectPanel(String panelId) {
        LinearLayout panelToHighlight = null;

        if (panelId.equals(NAV_TIMERS)) {
            panelToHighlight = timersPanel;
        } else if (panelId.equals(NAV_TIMER_EDITOR)) {
            panelToHighlight = timerEditorPanel;
        } else if (panelId.equals(NAV_TEMPLATES)) {
            panelToHighlight = templatesPanel;
        } else if (panelId.equals(NAV_SETTINGS)) {
            panelToHighlight = settingsPanel;
        } else return;

        highlightPanel(panelToHighlight);
    }

    /**
     * Walks panelList by index and compares references. The matching panel, its icon and its label
     * are set selected, and every other entry is cleared. A panel that is not in the list, such as
     * ratePanel, clears all four.
     */
    public void highlightPanel(LinearLayout panel) {
        int counter = 0;
        do {
            // Index 0 is timers, 1 the timer editor, 2 templates and 3 settings. Passing
            // templatesPanel selects index 2 and clears 0, 1 and 3.
            if (panelList.get(counter) == panel) {
                ((LinearLayout) panelList.get(counter)).setSelected(true);
                ((ImageView) ((LinearLayout) panelList.get(counter)).getChildAt(0)).setSelected(true);
                ((LinearLayout) panelList.get(counter)).setSelected(true);
                ((TextView) ((LinearLayout) panelList.get(counter)).getChildAt(1)).setSelected(true);
            } else {
                ((LinearLayout) panelList.get(counter)).setSelected(false);
                ((ImageView) ((LinearLayout) panelList.get(counter)).getChildAt(0)).setSelected(false);
                ((LinearLayout) panelList.get(counter)).setSelected(false);
                ((TextView) ((LinearLayout) panelList.get(counter)).getChildAt(1)).setSelected(false);
            }
            counter++;
        } while (counter <= panelList.size() - 1);
    }

    public void setupDrawer(int drawerViewId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // drawerView is looked up in the activity rather than in this fragment's view, because it
        // is the drawer child that the DrawerLayout opens and closes.
        drawerView = getActivity().findViewById(drawerViewId);
        drawer=drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawer,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Back interception is enabled before the listener hears of the open, so any Back
                // press from then on closes the drawer.
                setBackPressEnabled(true);
                super.onDrawerOpened(drawerView);
                navListener.onDrawerOpened();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Mirrors onDrawerOpened: Back interception stops once the drawer reports closed,
                // before the listener is told.
                setBackPressEnabled(false);
                super.onDrawerClosed(drawerView);
                navListener.onDrawerClosed();
            }

        };

        drawer.addDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the pending layout pass, when the drawer's
        // open state is settled and the toggle icon can match it.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // On first boot the drawer is opened and the tutorial dialog is shown over it. preferences
        // must already exist here, so onCreate has to have run.
        if (preferences.isFirstBootUp()) {
            drawer.openDrawer(drawerView);
            showTutorial();
        }
    }

    // Child 1 of the timers panel is its label; every change of the timer count comes here.
    public void setTimersItemTitle(String title) {
        ((TextView) timersPanel.getChildAt(1)).setText(title);
        ((ActivityMain) getActivity()).updateFabVisibility();
    }

    public void openTimerEditor() {
        if (timerEditorPanel != null) {
            // performClick goes through onClick, so the editor panel is highlighted, the drawer
            // closed and NAV_TIMER_EDITOR sent just as for a tap. Before bindViews the field is
            // null and nothing happens.
            timerEditorPanel.performClick();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an ActivityMain host becomes the listener, and it must implement NavigationListener
        // or the cast throws ClassCastException. Any other host leaves navListener null.
        if (context instanceof ActivityMain) {
            navListener = (NavigationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupBackPress runs first so that the callback exists before the restored flag is
        // applied below.
        setupBackPress();
        preferences = new AppPreferences(getContext());
        themeLists = new ThemeLists(getActivity());
        themeResources = new ThemeResources(getContext());
        firstRun = preferences.isFirstBootUp();

        // A non-null bundle means the fragment is being recreated, and the saved flag replaces the
        // disabled state that setupBackPress left.
        if (savedInstanceState != null) {
            stateRestored = true;
            backPressCallback.setEnabled(savedInstanceState.getBoolean("onBackPressedStatus"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_nav_drawer, container, false);
    }


    @Override
    public void onClick(View v) {

        //timers
        if (v == timersPanel) {
            // Each destination row follows the same order: highlight the row, close the left
            // drawer, then notify the host with its NAV_ id.
            highlightPanel((LinearLayout) v);
            drawer.closeDrawer(Gravity.LEFT);
            navListener.onNavigate(NAV_TIMERS);
        }

        //timer editor
        else if (v == timerEditorPanel) {
            highlightPanel((LinearLayout) v);
            drawer.closeDrawer(Gravity.LEFT);
            navListener.onNavigate(NAV_TIMER_EDITOR);
        }

        //templates
        else if (v == templatesPanel) {
            highlightPanel((LinearLayout) v);
            drawer.closeDrawer(Gravity.LEFT);
            navListener.onNavigate(NAV_TEMPLATES);
        }

        //settings
        else if (v == settingsPanel) {
            highlightPanel((LinearLayout) v);
            drawer.closeDrawer(Gravity.LEFT);
            navListener.onNavigate(NAV_SETTINGS);
        }

        //rate
        else if (v == ratePanel) {
            // Rate and share neither close the drawer nor change the selection.
            rateApp();
        }

        //recommend to friends
        else if (v == recommendPanel) {
            shareApp();
        }

        //help
        else if (v == helpPanel) {
            // Help shows the tutorial and closes the drawer, unlike first boot, where the drawer
            // is opened behind the dialog.
            showTutorial();
            drawer.closeDrawer(Gravity.LEFT);
        }

        //version
        else if (v == versionPanel) {

        }

        //developer page
        else if (v == developerPanel) {

            showAlertDialog(R.string.dialog_header_developer_page,
                    R.string.dialog_body_developer_page,
                    R.string.dialog_cancel,
                    R.string.go);
        }
    }
}
