/*
 * Shows a themed dialog that lists saved interval templates in a reorderable RecyclerView, each
 * with its name, hh:mm:ss duration, colour and two flags. onCreate creates timerStore and
 * themeColors. Then onCreateDialog binds the views, sets up the sort spinner, applies the theme,
 * sets the spinner's visibility and builds the list. The TemplateAdapter receives this dialog and
 * whichever owner the constructor was given, a TimerEditorFragment or an IntervalOptionsDialog.
 * The public sort, scroll and spinner methods let outside code act on the list after creation.
 */
package com.norvefen.intervaltimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.IntervalOptionsDialog;
import options.ReorderCallback;
import app.intervaltimer.options.SortSpinnerAdapter;
import app.intervaltimer.options.ThemeResources;

public class TemplateSelectDialog extends DialogFragment implements View.OnClickListener {

    TextView headerText, dismissButton, saveButton;
    RecyclerView templateList;
    LinearLayoutManager layoutManager;
    private List templates;
    private TemplateAdapter adapter;
    ReorderCallback touchCallback;
    ItemTouchHelper itemTouchHelper;
    AppPreferences timerStore;
    private ThemeResources themeColors;
    LinearLayout holderHeader, topStrip, timeStrip, bottomStrip, background;
    Spinner sortSpinner;
    /**
     * Set only by its matching constructor; setupAdapter prefers it and falls back to
     * optionsDialog when it is null.
     */
    TimerEditorFragment host;
    IntervalOptionsDialog optionsDialog;

    /**
     * With this constructor both host and optionsDialog stay null, and the adapter is given a null
     * optionsDialog.
     */
    public TemplateSelectDialog() {}

    public TemplateSelectDialog(TimerEditorFragment host) {this.host = host;}

    public TemplateSelectDialog(IntervalOptionsDialog optionsDialog) {this.optionsDialog = optionsDialog;}

    private void loadTemplates() {
        // Rebuilds the list from scratch, one IntervalItem per stored template index from 0 up to
        // the capped count; with 15 stored templates, indices 0 to 11 are loaded.
        templates = new ArrayList<>();

        for (int i = 0; i < getTemplateCount(); i++) {
            long time = timerStore.getTemplateTime(i);
            templates.add(new IntervalItem(
                    timerStore.getTemplateName(i),
                    formatDuration(time),
                    timerStore.getTemplateColor(i),
                    timerStore.isTemplateRepsMode(i),
                    timerStore.isTemplateMidpoint(i)
                    )
            );
        }
    }

    // at most 12 templates are listed
    private int getTemplateCount() {
        int templateCount = timerStore.getTemplateCount();
        return templateCount > 12 ? 12 : templateCount;
    }

    /**
     * Splits a count of seconds into zero-padded hh:mm:ss. Example: 3725 gives 1 hour, 2 minutes
     * and 5 seconds, printed as "01:02:05".
     */
    private String formatDuration(long duration) {
        long hours, minutes, seconds;
        hours = duration / 3600;
        minutes = ((duration - (3600 * hours)) / 60);
        seconds = (duration - (minutes * 60)) % 60;
        // %02d pads to two digits but never truncates, so 360000 seconds prints as "100:00:00".
        return String.format("%02d" + ":" + "%02d" + ":" + "%02d", hours, minutes, seconds);
    }

    private void setupAdapter() {
        // Each constructor sets at most one owner, so this branch follows which constructor built
        // the dialog, with host winning if both are set.
        if (host == null) {
            adapter = new TemplateAdapter(getActivity(), this, templates, optionsDialog);
        } else {
            adapter = new TemplateAdapter(getActivity(), this, templates, host);
        }

        templateList.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        templateList.setLayoutManager(layoutManager);
        templateList.setHasFixedSize(false);
    }

    private void bindViews(View view) {
        holderHeader = view.findViewById(R.id.holder_header_interval_opt);
        headerText = view.findViewById(R.id.header);
        topStrip = view.findViewById(R.id.top_strip);
        timeStrip = view.findViewById(R.id.hldr_interval_time);
        bottomStrip = view.findViewById(R.id.bottom_strip);
        dismissButton = view.findViewById(R.id.dismiss);
        saveButton = view.findViewById(R.id.save);
        dismissButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        sortSpinner = view.findViewById(R.id.spinner_sort);

        templateList = view.findViewById(R.id.rv_dia_template_list);

        background = view.findViewById(R.id.background_test);
    }

    private void attachItemTouchHelper(){
        // Needs adapter to exist already, which is why setupList builds the adapter first.
        touchCallback = new ReorderCallback(adapter, false, false);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(templateList);
    }

    private void setupList() {
        // Order matters: templates are loaded before the adapter is built around them, and the
        // touch helper then wraps that adapter.
        setupLayoutManager();

        loadTemplates();

        setupAdapter();
        attachItemTouchHelper();
    }

    private void applyTheme() {
        // One stored theme index drives every colour and drawable set here.
        int pageColor = timerStore.getPageColor(0);

        holderHeader.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageColor)));
        topStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageColor)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageColor)));
        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageColor)));
        dismissButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageColor)));
        saveButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageColor)));
        dismissButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageColor)));
        saveButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageColor)));
        background.setBackgroundColor(getActivity().getResources().getColor(themeColors.getBackgroundColor(pageColor)));
    }

    private void refreshSortSpinner() {

        updateSortVisibility();
    }

    private void setupSortSpinner() {

        // The row layout and two icon lists from ThemeLists supply the spinner's entries.
        SortSpinnerAdapter spinnerAdapter = new SortSpinnerAdapter(
                getActivity(),
                R.layout.infl_row_sort,
                ThemeLists.toolbarIcons(getActivity()),
                ThemeLists.sortIcons(getActivity())
        );

        sortSpinner.setAdapter(spinnerAdapter);
        // Position 0 is the neutral entry, which the listener ignores, so this initial selection
        // sorts nothing.
        sortSpinner.setSelection(0);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

                // Positions come in pairs: 1 and 2 sort by name, 3 and 4 by duration, and 5 and 6
                // by colour, with the odd one of each pair ascending; any other position does
                // nothing.
                if(position != 0) {
                    if (position == 1) {
                        sortByName(true);
                    } else if(position == 2) {
                        sortByName(false);
                    }
                    else if (position == 3) {
                        sortByDuration(true);
                    }
                    else if(position == 4){
                        sortByDuration(false);
                    } else if (position == 5) {
                        sortByColor(true);
                    }
                    else if(position == 6){
                        sortByColor(false);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View templateView = getActivity().getLayoutInflater().inflate(R.layout.dia_selector_template, null);

        bindViews(templateView);
        setupSortSpinner();
        applyTheme();
        // Runs after setupSortSpinner so sortSpinner exists; timerStore comes from onCreate.
        refreshSortSpinner();
        // setupList creates the adapter that the sort, reorder and scroll methods work through.
        setupList();

        builder.setView(templateView);

        return builder.create();
    }

    /**
     * Sorting is delegated to the adapter, which holds the items shown; the two methods below work
     * the same way.
     */
    public void sortByColor(boolean ascending) {
        adapter.sortByColor(ascending);
    }

    public void sortByDuration(boolean ascending) {
        adapter.sortByDuration(ascending);
    }

    public void sortByName(boolean ascending) {
        adapter.sortByName(ascending);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onPause() {
        // Any pause closes the dialog instead of keeping it for restoration, and dismiss skips
        // onCancel.
        dismiss();
        super.onPause();
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void resetSortSpinner(){
        // Returns the spinner to the neutral entry; since the listener ignores position 0, the
        // current order is kept.
        sortSpinner.setSelection(0);
    }

    public void scrollToPosition(int position) {
        templateList.scrollToPosition(position);
    }

    public void updateSortVisibility() {
        // Uses the uncapped stored count: one template hides the spinner, two or more show it,
        // even when more than 12 exist.
        if (timerStore.getTemplateCount() >= 2) {
            sortSpinner.setVisibility(View.VISIBLE);
        } else {
            sortSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateDialog runs, because applyTheme, refreshSortSpinner and
        // loadTemplates all read them.
        timerStore = new AppPreferences(getActivity());
        themeColors = new ThemeResources(getContext());
    }

    @Override
    public void onClick(View v) {

        // Only the dismiss button has a branch here; cancelling closes the dialog.
        if (v == dismissButton) {
            getDialog().cancel();
        }
    }

}
