/*
 * Shows the stored templates, at most twelve, in a reorderable list under a header with a count
 * and a sort spinner. Once the view state is restored, views are bound, the spinner and header are
 * set up, colours are applied and the list is built from AppPreferences. Sorting rewrites the
 * stored template slots in place through swapTemplates and then redraws every row from storage;
 * the in-memory templates list is not re-sorted. A one-shot flag keeps the new-template dialog
 * from opening twice until allowDialog re-arms it.
 */
package com.norvefen.intervaltimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.IntervalOptionsDialog;
import options.ReorderCallback;
import app.intervaltimer.options.SortSpinnerAdapter;
import app.intervaltimer.options.ThemeResources;

public class AreaTemplatesFragment extends Fragment implements View.OnClickListener {


    /**
     * Holds the template slots; the sort methods read and write it directly, so templates only
     * reflects it as of the last loadTemplates.
     */
    private AppPreferences database;
    private ThemeResources themeHelper;
    private LinearLayout headerLayout;
    private Spinner sortSpinner;
    private TextView countText;
    RecyclerView templateList;
    LinearLayoutManager layoutManager;
    /**
     * Raw list of IntervalItem rows built by loadTemplates and handed to the adapter; sorting does
     * not reorder it.
     */
    private List templates;
    private TemplateAdapter adapter;
    BackPressListener backListener;


    /**
     * Built around the adapter, with swiping turned on or off by database.isSwipeable() when
     * setupItemTouch runs.
     */
    ReorderCallback itemTouchCallback;

    ItemTouchHelper itemTouchHelper;
    AreaTemplatesHost host;  // interface to communicate with activity

    /**
     * Starts true; openTemplateDialogOnce clears it and only allowDialog sets it again.
     */
    private boolean canOpenDialog = true;

    public interface BackPressListener {
        void onBackRequested(); // Method to handle back press
    }

    /**
     * Has no methods; host is assigned in onAttach but nothing is called on it here.
     */
    public interface AreaTemplatesHost {
    }

    // Lifecycle Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frag_area_templates, container, false);
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // All view setup runs here, so it repeats each time the view is recreated. bindViews must
        // come first because every later step uses the bound fields, and setupSortSpinner must
        // come before refreshHeader because updateSpinnerVisibility uses sortSpinner.
        super.onViewStateRestored(savedInstanceState);
        bindViews();
        setupSortSpinner();
        refreshHeader();
        applyColors();
        initRecycler();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // host is set only when the context is ActivityMain, and backListener only when the
        // context implements BackPressListener; otherwise each stays null.
        if(context instanceof ActivityMain){
            host = (AreaTemplatesHost) context;

        }
        if (context instanceof BackPressListener) {
            backListener = (BackPressListener) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, which runs after onAttach, so the back callback is in place
        // before any view exists.
        registerBackHandler();
        // database and themeHelper are created here, before onViewStateRestored uses them for
        // every view step.
        database = new AppPreferences(getContext());
        themeHelper = new ThemeResources(getContext());
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }
    @Override
    public void onClick(View v) {

    }

    public void openTemplateDialog(int newIndex){
        // Opens the options dialog in new mode for the "template" panel type and passes it the
        // adapter and this fragment.
        IntervalOptionsDialog intervalSettingsDialog = new IntervalOptionsDialog(
                // --- Core routing ---
                newIndex,                      // Index of the new template
                "template",                    // Panel type

                // --- Adapter interaction ---
                adapter,                       // Panel adapter

                // --- Dialog state ---
                IntervalOptionsDialog.modeNew, // Dialog mode

                this                           // Calling fragment
        );
        intervalSettingsDialog.show(requireActivity().getSupportFragmentManager(), "DialogIntervalOptions");
    }

    public void openTemplateDialogOnce() {
        // A quick double tap would otherwise open two dialogs; once cleared, the flag blocks every
        // later call until allowDialog runs.
        if (canOpenDialog) {
            canOpenDialog = false;  // block second call
            // The current template count is the index the new template will take.
            openTemplateDialog(database.getTemplateCount());
        }
    }

    public void allowDialog() {
        canOpenDialog = true;
    }

    // UI Setup Methods
    private void setupAdapter(){
        // The adapter wraps the list that loadTemplates has just built, so this has to run after
        // it.
        adapter = new TemplateAdapter(getActivity(), this, templates);
        templateList.setAdapter(adapter);
    }
    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        templateList.setLayoutManager(layoutManager);
        templateList.setHasFixedSize(false);
    }
    private void bindViews() {
        // getView() is not null here because this is only called from onViewStateRestored, which
        // runs after onCreateView.
        headerLayout = getView().findViewById(R.id.header_sort);
        countText = getView().findViewById(R.id.txt_num_templates);
        templateList = getView().findViewById(R.id.rv_template_list);
    }
    private void setupItemTouch() {
        // Must follow setupAdapter because the callback takes the adapter. The swipe preference is
        // read once here, so a change to it takes effect only on the next initRecycler.
        itemTouchCallback = new ReorderCallback(adapter, true, database.isSwipeable());
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(templateList);
    }
    private void initRecycler() {
        // Order matters: templates must exist before setupAdapter, and the adapter must exist
        // before setupItemTouch.
        setupLayoutManager();
        loadTemplates();
        setupAdapter();
        setupItemTouch();
    }


    // Visual Updates Methods
    private void applyColors() {
        // The page colour from getPageColor(0) is mapped by ThemeResources to colour resource ids,
        // which getResources().getColor turns into actual colours.
        int pageColor = database.getPageColor(0);
        headerLayout.setBackgroundColor(getResources().getColor(themeHelper.getPrimaryColor(pageColor)));
        countText.setTextColor(getResources().getColor(themeHelper.getTextPrimaryColorAlt(pageColor)));
    }

    private void refreshHeader() {
        // Updates the count text, and through it the FAB in ActivityMain, then shows or hides the
        // spinner.
        updateCount();
        updateSpinnerVisibility();
    }

    // Navigation Methods
    private void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Reads backListener when back is pressed, not when the callback is registered.
                backListener.onBackRequested();
            }
        };

        // Passing this as the lifecycle owner ties the callback to the fragment, so the dispatcher
        // drops it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }
    // Spinner Setup
    private void setupSortSpinner() {
        sortSpinner = getView().findViewById(R.id.spinner_sort);

        // Each row is built from the infl_row_sort layout, using icon lists from ThemeLists for
        // the toolbar and sort entries.
        SortSpinnerAdapter spinnerAdapter = new SortSpinnerAdapter(getActivity(),
                R.layout.infl_row_sort,
                ThemeLists.toolbarIcons(getActivity()),
                ThemeLists.sortIcons(getActivity()));

        sortSpinner.setAdapter(spinnerAdapter);
        // Entry 0 is the one that leaves the order unchanged.
        sortSpinner.setSelection(0);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 keeps the order; 1 and 2 sort by name, 3 and 4 by duration, 5 and 6
                // by colour, each pair ascending then descending. The banner is updated after
                // every selection, including 0.
                if (position == 0) {

                } else if (position == 1) {
                    sortByName(true);
                } else if (position == 2) {
                    sortByName(false);
                } else if (position == 3) {
                    sortByDuration(true);
                } else if (position == 4) {
                    sortByDuration(false);
                } else if (position == 5) {
                    sortByColor(true);
                } else if (position == 6) {
                    sortByColor(false);
                }
                ((ActivityMain)getActivity()).updateBanner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // Template Management
    private void loadTemplates() {

        // A fresh list is built on each call, so the adapter must be rebuilt to see it, as
        // initRecycler does.
        templates = new ArrayList<>();

        // Bounded by templateCount(), so no more than twelve rows are loaded whatever the stored
        // count is.
        for (int i = 0; i < templateCount(); i++) {
            long time = database.getTemplateTime(i);
            templates.add(new IntervalItem(
                    database.getTemplateName(i),
                    formatDuration(time),
                    database.getTemplateColor(i),
                    database.isTemplateRepsMode(i),
                    database.isTemplateMidpoint(i)
            ));
        }
    }


    // Template Queries
    private int templateCount() {
        // Caps at 12 to match the "/12" in updateCount; for example, a stored count of 15 gives
        // 12.
        int count = database.getTemplateCount();
        if (count > 12) count = 12;
        return count;
    }

    /**
     * For example, 3725 gives hours 1, minutes (3725 − 3600) / 60 = 2 and secs (3725 − 120) % 60 =
     * 5, so "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
     */
    private String formatDuration(long seconds) {
        long hours   = seconds / 3600;
        long minutes = (seconds - hours * 3600) / 60;
        long secs    = (seconds - minutes * 60) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    // Template Sorting

    private void swapTemplates(int a, int b) {

        // All five fields of both slots are read before any write, so neither slot's values are
        // overwritten before they are copied across.
        String nameA = database.getTemplateName(a);
        String nameB = database.getTemplateName(b);

        long timeA = database.getTemplateTime(a);
        long timeB = database.getTemplateTime(b);

        int colorA = database.getTemplateColor(a);
        int colorB = database.getTemplateColor(b);

        boolean repsA = database.isTemplateRepsMode(a);
        boolean repsB = database.isTemplateRepsMode(b);

        boolean midA = database.isTemplateMidpoint(a);
        boolean midB = database.isTemplateMidpoint(b);

        database.setTemplateName(a, nameB);
        database.setTemplateName(b, nameA);

        database.setTemplateTime(a, timeB);
        database.setTemplateTime(b, timeA);

        database.setTemplateColor(a, colorB);
        database.setTemplateColor(b, colorA);

        database.setTemplateRepsMode(a, repsB);
        database.setTemplateRepsMode(b, repsA);

        database.setTemplateMidpoint(a, midB);
        database.setTemplateMidpoint(b, midA);
    }

    private void refreshAllRows() {

        // Asks the adapter to redraw rows 0 through templateCount() − 1. The body runs at least
        // once, and the sort methods only call this when there are at least two templates.
        int i = 0;
        do {
            adapter.refreshItem(i);
            i++;
        } while (i <= templateCount() - 1);

    }

    /**
     * Sorts by the stored color value. Each pass puts the lowest (ascending) or
     * highest (descending) value still unsorted at pos1 by swapping stored slots in place.
     * Afterwards it redraws every row and scrolls to the top.
     */
    public void sortByColor(boolean ascending) {

        // Trace for colours 5, 2, 9 sorted ascending: with pos1 = 0, 2 < 5 so slots swap to 2, 5,
        // 9 and val1 becomes 2; then 9 is not smaller. With pos1 = 1, 9 is not smaller than 5, so
        // the result is 2, 5, 9.
        int pos1 = 0;
        int pos2 = 1;
        long val1;
        long val2;

        // With fewer than two templates there is nothing to sort, so the redraw and scroll are
        // skipped as well.
        if (database.getTemplateCount() > 1) {
            do {
                val1 = database.getTemplateColor(pos1);

                do {
                    val2 = database.getTemplateColor(pos2);

                    boolean shouldSwap = false;

                    // Ascending: smaller color values come first
                    // Descending: larger color values come first
                    if (ascending) {
                        if (val2 < val1) shouldSwap = true;
                    } else {
                        if (val2 > val1) shouldSwap = true;
                    }

                    if (shouldSwap) {

                        swapTemplates(pos1, pos2);

                        // Keep comparing from the new lowest item
                        val1 = database.getTemplateColor(pos1);
                        val2 = database.getTemplateColor(pos2);
                    }

                    pos2++;
                } while (pos2 < templateCount());

                pos1++;
                // Each new outer pass compares pos1 only with the slots after it, because the
                // slots before it are already final.
                pos2 = pos1 + 1;

            } while (pos1 < templateCount() - 1);

            // Rows are redrawn from storage because the swaps changed the stored slots, not the
            // adapter's list.
            refreshAllRows();
            scrollToPosition(0);
        }
    }

    /**
     * Same selection pass as sortByColor, but by duration. Reps-mode templates count as 0, so they
     * gather at the front when ascending and at the back when descending.
     */
    public void sortByDuration(boolean ascending) {

        // Trace ascending for 120, a reps item (counted as 0) and 60: with pos1 = 0, 0 < 120 gives
        // a swap, then 60 is not below 0. With pos1 = 1, 60 < 120 gives a swap, so the order is
        // reps, 60, 120.
        int pos1 = 0;
        int pos2 = 1;
        long time1;
        long time2;

        if (database.getTemplateCount() > 1) {
            do {
                // Reps mode items count as 0:00
                time1 = 0;
                if (!database.isTemplateRepsMode(pos1))
                    time1 = database.getTemplateTime(pos1);

                do {
                    time2 = 0;
                    if (!database.isTemplateRepsMode(pos2))
                        time2 = database.getTemplateTime(pos2);

                    boolean shouldSwap = false;

                    // Ascending: smaller value first
                    // Descending: larger value first
                    if (ascending) {
                        if (time2 < time1) shouldSwap = true;
                    } else {
                        if (time2 > time1) shouldSwap = true;
                    }

                    if (shouldSwap) {

                        // After the swap pos1 holds the former pos2 item, so time1 is read again
                        // with the same reps-as-zero rule; time2 is not needed again because pos2
                        // moves on next.
                        swapTemplates(pos1, pos2);
                        // Update based on reps/time
                        time1 = 0;
                        if (!database.isTemplateRepsMode(pos1))
                            time1 = database.getTemplateTime(pos1);
                    }

                    pos2++;
                } while (pos2 < templateCount());

                pos1++;
                pos2 = pos1 + 1;

            } while (pos1 < templateCount() - 1);

            refreshAllRows();
            scrollToPosition(0);
        }
    }

    public void sortByName(boolean ascending) {

        int pos1 = 0;
        int pos2 = 1;

        // Uses the default locale's ordering; canonical decomposition makes composed and
        // decomposed forms of the same accented letter compare equal.
        Collator collator = Collator.getInstance();
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

        String string1;

        if (database.getTemplateCount() > 1) {

            do {
                string1 = database.getTemplateName(pos1);

                do {
                    String string2 = database.getTemplateName(pos2);

                    // A negative result means string2 sorts before string1.
                    int comparison = collator.compare(string2, string1);

                    // Ascending: string2 before string1 means (string2 < string1)

                    // Descending: string2 after string1 means (string2 > string1)


                    boolean shouldSwap = false;

                    if (ascending) {
                        if (comparison < 0) shouldSwap = true;
                    } else {
                        if (comparison > 0) shouldSwap = true;
                    }

                    if (shouldSwap) {

                        swapTemplates(pos1, pos2);
                        // pos1 now holds the other name, so later comparisons in this pass are
                        // made against it.
                        string1 = database.getTemplateName(pos1);

                    }

                    pos2++;
                } while (pos2 < templateCount());

                pos1++;
                pos2 = pos1 + 1;

            } while (pos1 < templateCount() - 1);

            // Redraws from storage, as in the other sorts, then returns to the top of the list.
            refreshAllRows();

            scrollToPosition(0);

        }
    }

    // Template Operations
    public void resetSortSpinner() {
        // Moves back to the no-sort entry; an earlier sort is not undone, because it has already
        // rewritten storage.
        sortSpinner.setSelection(0);
    }
    public void scrollToPosition(int position) {
        templateList.scrollToPosition(position);
    }
    public void updateSpinnerVisibility() {
        // Uses the raw stored count rather than the capped one; with zero or one template there is
        // nothing to sort, so the spinner is removed from the layout.
        if (database.getTemplateCount() < 2) {
            sortSpinner.setVisibility(View.GONE);
        } else {
            sortSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void updateCount() {
        // Shows the capped count, so 15 stored templates read "12/12", then has ActivityMain
        // update its FAB.
        countText.setText(Integer.toString(templateCount()) + "/12");
        ((ActivityMain)getActivity()).updateFabVisibility();
    }

}
