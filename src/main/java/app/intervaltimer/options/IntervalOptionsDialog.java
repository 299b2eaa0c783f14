/*
 * Shows an options dialog for editing one interval, a template, or a timer's warm up, round break
 * or cool down section, and saves the choices to AppPreferences. The constructor used fixes
 * intervalType, the target ids, the mode and which caller gets notified when the dialog closes.
 * onCreate loads the preferences and theme first, then onCreateDialog inflates the layout, binds
 * views, applies the theme and fills the fields from stored values in that order. Switch changes
 * drive the enabled and disabled looks of the fields and panels. Save validates the name and,
 * unless reps mode is on, the duration, writes the values, tells the relevant list or the activity
 * to refresh, and closes the dialog.
 */
package app.intervaltimer.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.AreaTemplatesFragment;
import com.norvefen.intervaltimer.IntervalAdapter;
import com.norvefen.intervaltimer.TemplateAdapter;
import com.norvefen.intervaltimer.R;
import com.norvefen.intervaltimer.TemplateSelectDialog;
import com.norvefen.intervaltimer.ThemeLists;
import com.norvefen.intervaltimer.TimerEditorFragment;

// Opens the options screen for intervals, warm up, round break, cool down, and templates.

public class IntervalOptionsDialog extends DialogFragment implements View.OnClickListener,
								       AdapterView.OnItemSelectedListener,
								       CompoundButton.OnCheckedChangeListener
{
	/**
	 * Ignored on template paths, which key everything by listPosition alone.
	 */
	private int timerId; 			// timer whose interval or section is modified
	/**
	 * Unused for warm up, round break and cool down, which are keyed by intervalType and timerId
	 * instead.
	 */
	private int listPosition;  			// list position of the interval or template being modified
	/**
	 * Compared against the literal strings "regular", "template", "warm_up", "round_break" and
	 * "cool_down" throughout; any other value matches none of the branches and gets no header
	 * text, no error message and no save.
	 */
	private String intervalType; 		// warm up, round break, cool down, regular, or template
	private IntervalAdapter intervalListener;	// listener to refresh interval list
	/**
	 * Stays 0 when the section constructor is used; saveInterval only checks mode on the regular
	 * and template paths.
	 */
	private int mode = 0; 				// Either modeNew or modeEdit
	public static int modeNew = 1;
	public static int modeEdit = 2;
	private TemplateAdapter templateListener; 	// listener to refresh template list
	/**
	 * Set once in onCreate from page color 0, so it always equals settings.getPageColor(0);
	 * applyTheme and the panel icons use it.
	 */
	int colorIndex; 				// color value stored in preferences
	private TimerEditorFragment dialogListener;		// listener to allow dialog to open after dismissal
	private AreaTemplatesFragment sessionListener;		// listener to allow dialog to open after dismissal
	AppPreferences settings; 			// reference to user preferences
	private ThemeResources themeResources; 	// Theme/color resources
	/**
	 * Only written by validateInput, so it holds a fresh value only after validation has run; the
	 * reps-mode save path never reads it.
	 */
	long totalDuration; 				// Length of the interval in seconds
	
	// UI layouts, views, and buttons
	LinearLayout backgroundLayout;
	LinearLayout headerHolder;
	TextView headerText;
	LinearLayout topStrip;
	LinearLayout timerIntPanel;
	LinearLayout timerIntHolder;
	ImageView timerIntImage;
	Switch timerIntCheck;
	TextInputLayout nameWrapper;
	EditText nameEdit;
	LinearLayout timeHolder;
	ImageView clockIcon;
	EditText hourEdit;
	TextView colon0;
	EditText minuteEdit;
	TextView colon1;
	EditText secondEdit;
	ImageView importButton;
	LinearLayout allPanelsHolder;
	LinearLayout intervalColorPanel;
	Spinner colorSpinner;
	LinearLayout repsPanel;
	Switch repsCheck;
	LinearLayout midpointPanel;
	Switch midpointCheck;
	LinearLayout bottomStrip;
	TextView dismissButton;
	TextView saveButton;
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Methods to configure locked and unlocked states and primary setup
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private void disableNameField()
	{
		// Disabled fields use the tertiary text color so they read as greyed out.
		nameEdit.setEnabled(false);
		nameEdit.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
	}
	
	private void disableImportButton()
	{
		// The disabled import icon tells the user templates can't be pulled in while the section
		// is switched off.
		importButton.setEnabled(false);
		importButton.setImageResource(themeResources.getImportDisabledIcon(colorIndex));
	}
	
	/**
	 * Used both when a section is switched off and when reps mode is on, since either way the
	 * duration is not edited.
	 */
	private void disableTimeFields()
	{
		// The clock icon swaps to its disabled form along with the three fields, and the colons
		// are greyed too so the whole time row reads as one unit.
		clockIcon.setImageResource(themeResources.getClockDisabledIcon(settings.getPageColor(0)));
		hourEdit.setEnabled(false);
		minuteEdit.setEnabled(false);
		secondEdit.setEnabled(false);
		hourEdit.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
		colon0.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
		minuteEdit.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
		colon1.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
		secondEdit.setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(settings.getPageColor(0))));
	}
	
	/**
	 * Child 0 of each panel is its icon and child 1 its label; the layout has to keep that order
	 * or these casts will fail.
	 */
	private void disablePanels()
	{
		((ImageView) intervalColorPanel.getChildAt(0)).setImageResource(themeResources.getPaletteDisabledIcon(colorIndex));
		((ImageView) repsPanel.getChildAt(0)).setImageResource(themeResources.getWeightsDisabledIcon(colorIndex));
		((ImageView) midpointPanel.getChildAt(0)).setImageResource(themeResources.getMidpointDisabledIcon(colorIndex));
		((TextView) intervalColorPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(colorIndex)));
		((TextView) repsPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(colorIndex)));
		((TextView) midpointPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextThirdaryColor(colorIndex)));
		// Both the panel and the control inside it are disabled, since tapping a panel otherwise
		// forwards the tap to its control in onClick.
		intervalColorPanel.setEnabled(false);
		colorSpinner.setEnabled(false);
		repsPanel.setEnabled(false);
		repsCheck.setEnabled(false);
		midpointPanel.setEnabled(false);
		midpointCheck.setEnabled(false);
	}
	
	/**
	 * Reverses disableNameField with the alternate primary text color.
	 */
	private void enableNameField()
	{
		nameEdit.setEnabled(true);
		nameEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
	}
	
	private void enableImportButton()
	{
		importButton.setEnabled(true);
		importButton.setImageResource(themeResources.getImportIcon(colorIndex));
	}
	
	/**
	 * Mirror of disableTimeFields; callers check reps mode first, because reps mode must keep
	 * these fields disabled.
	 */
	private void enableTimeFields()
	{
		clockIcon.setImageResource(themeResources.getClockIcon(settings.getPageColor(0)));
		hourEdit.setEnabled(true);
		minuteEdit.setEnabled(true);
		secondEdit.setEnabled(true);
		hourEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
		colon0.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
		minuteEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
		colon1.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
		secondEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(settings.getPageColor(0))));
	}
	
	/**
	 * Restores the color and reps panels unconditionally, but the midpoint panel only when reps
	 * mode is off, because updateRepsState keeps midpoint unchecked and disabled while reps is on.
	 */
	private void enablePanels()
	{
		((ImageView) intervalColorPanel.getChildAt(0)).setImageResource(themeResources.getPaletteIcon(colorIndex));
		((ImageView) repsPanel.getChildAt(0)).setImageResource(themeResources.getWeightsIconAlt(colorIndex));
		((TextView) intervalColorPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
		((TextView) repsPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
		intervalColorPanel.setEnabled(true);
		colorSpinner.setEnabled(true);
		repsPanel.setEnabled(true);
		repsCheck.setEnabled(true);
		if (!repsCheck.isChecked())
		{
			((ImageView) midpointPanel.getChildAt(0)).setImageResource(themeResources.getMidpointIcon(colorIndex));
			((TextView) midpointPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
			midpointPanel.setEnabled(true);
			midpointCheck.setEnabled(true);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's space so the time row doesn't shift when no
	 * templates exist.
	 */
	private void updateImportVisibility() { importButton.setVisibility(settings.getTemplateCount() < 1 ? View.INVISIBLE : View.VISIBLE); }
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Methods for user updates
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private void updateTimerIntState()
	{
		// Only section types show this switch; it turns the whole section on or off and every
		// other control follows it.
		if (timerIntCheck.isChecked())
		{
			// enable items
			if (intervalType.equals("warm_up")) 				timerIntImage.setImageResource(themeResources.getRevMeterLowIcon(settings.getPageColor(0)));
			else if (intervalType.equals("round_break")) 		timerIntImage.setImageResource(themeResources.getWaterCanteenIcon(settings.getPageColor(0)));
			else if (intervalType.equals("cool_down")) 			timerIntImage.setImageResource(themeResources.getFanIcon(settings.getPageColor(0)));
			// Time fields are left disabled when reps mode is on, matching updateRepsState.
			enableNameField();
			if (!repsCheck.isChecked()) 						enableTimeFields();
			enableImportButton();
			enablePanels();
		}
		else
		{
			// disable items
			if (intervalType.equals("warm_up")) 				timerIntImage.setImageResource(themeResources.getRevMeterLowDisabledIcon(settings.getPageColor(0)));
			else if (intervalType.equals("round_break")) 		timerIntImage.setImageResource(themeResources.getWaterBottleDisabledIcon(settings.getPageColor(0)));
			else if (intervalType.equals("cool_down")) 			timerIntImage.setImageResource(themeResources.getFanDisabledIcon(settings.getPageColor(0)));
			// When the section is off, everything is disabled, including the time fields
			// regardless of reps mode.
			disableNameField();
			disableTimeFields();
			disableImportButton();
			disablePanels();
		}
	}

	/**
	 * Runs when the reps switch changes; it recomputes the time field state from both the reps
	 * switch and, for sections, the on/off switch.
	 */
	private void updateRepsState()
	{
		// Regular intervals and templates have no on/off switch, so only reps mode decides whether
		// the duration can be edited.
		if (intervalType.equals("regular") || intervalType.equals("template")) 
		{
			if (repsCheck.isChecked()) disableTimeFields();
			else enableTimeFields();
		}
		else 
		{
			// For a section, the time fields are editable only when the section is on and reps
			// mode is off; for example on plus reps off enables them, while off disables them
			// whatever reps says.
			if (timerIntCheck.isChecked()) 
			{
				if (repsCheck.isChecked()) disableTimeFields();
				else enableTimeFields();
			}
			else disableTimeFields();
		}
		// Reps mode and midpoint exclude each other: turning reps on clears and locks the midpoint
		// switch, so a saved reps interval always has midpoint false.
		if (repsCheck.isChecked())
		{
			// Clearing the midpoint switch here fires no handler of its own, because
			// onCheckedChanged ignores the midpoint switch.
			midpointPanel.setEnabled(false);
			midpointCheck.setChecked(false);
			midpointCheck.setEnabled(false);
			((ImageView) midpointPanel.getChildAt(0)).setImageResource(themeResources.getMidpointDisabledIcon(colorIndex));
			((TextView) midpointPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextThirdaryColorAlt2(settings.getPageColor(0))));
		}
		else
		{
			// Turning reps off re-enables midpoint but leaves it unchecked; the user has to switch
			// it on again.
			midpointPanel.setEnabled(true);
			midpointCheck.setEnabled(true);
			((ImageView) midpointPanel.getChildAt(0)).setImageResource(themeResources.getMidpointIcon(colorIndex));
			((TextView) midpointPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(settings.getPageColor(0))));
		}
	}
	
	/**
	 * Saves when the Save button is pressed, then refreshes the right list and closes; with an
	 * empty name it shows a toast and keeps the dialog open.
	 */
	private void saveInterval()
	{
		// The name is checked before the duration, so an empty name with an empty duration reports
		// only the name error.
		if (isNameValid())
		{
			// Two near-identical branches: without reps mode the duration is validated and stored,
			// with reps mode the duration is neither validated nor written, so the previously
			// stored time stays as it was.
			if (!repsCheck.isChecked())
			{
				// validateInput shows its own toast and fills totalDuration; returning here keeps
				// the dialog open without writing anything.
				if (!validateInput()) return;
				// A regular interval is written under timerId and listPosition; new ones are
				// appended to the list through the adapter, and edited ones redraw just their row.
				if (intervalType.equals("regular"))
				{
					// The title, time, color index, reps and midpoint values are all written
					// before the list is told to refresh, so the adapter reads the new values.
					settings.setTitle(timerId, listPosition, readName());
					settings.setIntervalTime(timerId, listPosition, totalDuration);
					settings.setIntervalColorId(timerId, listPosition, colorSpinner.getSelectedItemPosition());
					settings.setIntervalRepsMode(timerId, listPosition, repsCheck.isChecked());
					settings.setIntervalMidpoint(timerId, listPosition, midpointCheck.isChecked());
					// With mode 0 neither branch runs, so the preferences change but the list is
					// not told.
					if (mode == modeEdit) intervalListener.refreshItem(listPosition);
					else if (mode == modeNew) intervalListener.addNewInterval(timerId);
					((ActivityMain) getActivity()).speakText(readName());
				}
				else if (intervalType.equals("template"))
				{
					// Templates are stored by position alone; in edit mode the adapter redraws the
					// row and also notifies its host.
					settings.setTemplateName(listPosition, readName());
					settings.setTemplateTime(listPosition, totalDuration);
					settings.setTemplateColor(listPosition, colorSpinner.getSelectedItemPosition());
					settings.setTemplateRepsMode(listPosition, repsCheck.isChecked());
					settings.setTemplateMidpoint(listPosition, midpointCheck.isChecked());
					// A new template is appended with addNewItem and needs no position.
					if (mode == modeEdit)
					{
						// The edited row is redrawn first, then the host is notified so anything
						// built from the template list sees the change.
						templateListener.refreshItem(listPosition);
						templateListener.notifyHostDataChanged(); 
					}
					else if (mode == modeNew) templateListener.addNewItem();
					((ActivityMain) getActivity()).speakText(readName());
				}
				else
				{
					// The on/off flag is always saved, but the details only when on, so switching
					// a section off keeps its old name, time and color for when it is turned back
					// on.
					settings.setSectionOn(intervalType, timerId, timerIntCheck.isChecked());
					if (timerIntCheck.isChecked())
					{
						// The section's details are written under both intervalType and timerId.
						settings.setSectionName(intervalType, timerId, readName());
						settings.setSectionTime(intervalType, timerId, totalDuration);
						settings.setSectionColorId(intervalType, timerId, colorSpinner.getSelectedItemPosition());
						settings.setSectionReps(intervalType, timerId, repsCheck.isChecked());
						settings.setSectionMidpoint(intervalType, timerId, midpointCheck.isChecked());
					}
					// Each section type has its own row in the activity to redraw; the interval
					// list is refreshed afterwards in all three cases.
					if (intervalType.equals("warm_up")) ((ActivityMain) getActivity()).updateWarmUpRow();
					else if (intervalType.equals("round_break")) ((ActivityMain) getActivity()).updateRoundBreakRow();
					else if (intervalType.equals("cool_down")) ((ActivityMain) getActivity()).updateCoolDownRow();
					((ActivityMain) getActivity()).refreshIntervalList();
				}
			}
			else
			{
				// reps mode is on
				if (intervalType.equals("regular"))
				{
					// Same as the non-reps branch minus the time write.
					settings.setTitle(timerId, listPosition, readName());
					settings.setIntervalColorId(timerId, listPosition, colorSpinner.getSelectedItemPosition());
					settings.setIntervalRepsMode(timerId, listPosition, repsCheck.isChecked());
					settings.setIntervalMidpoint(timerId, listPosition, midpointCheck.isChecked());
					if (mode == modeEdit) intervalListener.refreshItem(listPosition);
					else if (mode == modeNew) intervalListener.addNewInterval(timerId);
					((ActivityMain) getActivity()).speakText(readName());
				}
				else if (intervalType.equals("template"))
				{
					// Same template writes as above minus the time.
					settings.setTemplateName(listPosition, readName());
					settings.setTemplateColor(listPosition, colorSpinner.getSelectedItemPosition());
					settings.setTemplateRepsMode(listPosition, repsCheck.isChecked());
					settings.setTemplateMidpoint(listPosition, midpointCheck.isChecked());
					// Edit redraws the row and notifies the host, as on the non-reps path.
					if (mode == modeEdit) 
					{
						templateListener.refreshItem(listPosition);
						templateListener.notifyHostDataChanged(); 
					}
					else if (mode == modeNew) templateListener.addNewItem();
					((ActivityMain) getActivity()).speakText(readName());
				}
				else 
				{ 
					// warm up, break, cool down
					settings.setSectionOn(intervalType, timerId, timerIntCheck.isChecked());
					// As above, the section details are written only while the section is switched
					// on.
					if (timerIntCheck.isChecked())
					{
						// Same as the non-reps section branch minus the time.
						settings.setSectionName(intervalType, timerId, readName());
						settings.setSectionColorId(intervalType, timerId, colorSpinner.getSelectedItemPosition());
						settings.setSectionReps(intervalType, timerId, repsCheck.isChecked());
						settings.setSectionMidpoint(intervalType, timerId, midpointCheck.isChecked());
					}
					// The section's row in the activity is redrawn before the interval list.
					if (intervalType.equals("warm_up")) ((ActivityMain) getActivity()).updateWarmUpRow();
					else if (intervalType.equals("round_break")) ((ActivityMain) getActivity()).updateRoundBreakRow();
					else if (intervalType.equals("cool_down")) ((ActivityMain) getActivity()).updateCoolDownRow();
					((ActivityMain) getActivity()).refreshIntervalList();
				}
			}
			((ActivityMain) getActivity()).updateBanner();
			((ActivityMain) getActivity()).notifyNavigation(1);
			// Runs only after a successful save; the validation failures above return or show a
			// toast and keep the dialog open.
			getDialog().cancel();
		}
		else
		{
			// name not valid
			showEmptyNameError();
		}
	}
	
	/**
	 * Loads stored values into the views; must run after bindViews and applyTheme, because
	 * setChecked here can fire the switch listeners that recolor fields, and a later applyTheme
	 * would paint over those disabled colors.
	 */
	private void populateFields()
	{
		// Regular intervals and templates each read their five values from their own store.
		if (intervalType.equals("regular"))
		{
			headerText.setText(getString(R.string.interval_options));
			// The hint combines a type label with a default-name string, so the empty field still
			// tells the user what to name.
			nameWrapper.setHint(getString(R.string.emptyTitle) + " " + getString(R.string.sett_dflt_name));
			nameEdit.setText(settings.getIntervalTitle(timerId, listPosition));
			// Regular intervals read their values by timerId and listPosition.
			showDuration(settings.getIntervalTime(timerId, listPosition));
			setColorSelection(settings.getIntervalColor(timerId, listPosition));
			// setChecked fires updateRepsState only if the value actually changes, so a stored
			// true disables the time fields while a stored false leaves the layout's default
			// state.
			repsCheck.setChecked(settings.isIntervalRepsMode(timerId, listPosition));
			midpointCheck.setChecked(settings.isIntervalMidpoint(timerId, listPosition));
		}
		else if (intervalType.equals("template"))
		{
			// Templates use their own header text and name hint.
			headerText.setText(getString(R.string.template_options));
			nameWrapper.setHint(getString(R.string.template) + " " + getString(R.string.sett_dflt_name));
			// Templates are read by listPosition only.
			nameEdit.setText(settings.getTemplateName(listPosition));
			showDuration(settings.getTemplateTime(listPosition));
			setColorSelection(settings.getTemplateColor(listPosition));
			repsCheck.setChecked(settings.isTemplateRepsMode(listPosition));
			midpointCheck.setChecked(settings.isTemplateMidpoint(listPosition));
		}
		else
		{
			// Sections reuse the interval header and choose the hint by intervalType, with warm up
			// as the starting value.
			headerText.setText(getString(R.string.interval_options));
			// Setting the switch only fires the listener on a change, so the explicit
			// updateTimerIntState call below is what applies the off state when the stored flag
			// matches the initial one.
			timerIntCheck.setChecked(settings.isSectionOn(intervalType, timerId));
			String def = getString(R.string.warm_up) + " " + getString(R.string.sett_dflt_name);
			// Warm up keeps the starting hint, and only the other two section types replace it.
			if (intervalType.equals("round_break")) def = getString(R.string.round_break) + " " + getString(R.string.sett_dflt_name);
			else if (intervalType.equals("cool_down")) def = getString(R.string.cool_down) + " " + getString(R.string.sett_dflt_name);
			nameWrapper.setHint(def);
			// Name, time, color, reps and midpoint are read under intervalType and timerId.
			nameEdit.setText(settings.getSectionName(intervalType, timerId));
			showDuration(settings.getSectionTime(intervalType, timerId));
			setColorSelection(settings.getSectionColorId(intervalType, timerId));
			repsCheck.setChecked(settings.isSectionRepsMode(intervalType, timerId));
			midpointCheck.setChecked(settings.isSectionMidpoint(intervalType, timerId));
			// Called last so the enabled state reflects both the loaded on/off flag and the loaded
			// reps flag.
			updateTimerIntState();
		}
	}
	
	/**
	 * A section that is switched off may have an empty name; every other type needs a non-empty
	 * one.
	 */
	private boolean isNameValid()
	{
		boolean result = true;
		if (intervalType.equals("warm_up") || intervalType.equals("round_break") || intervalType.equals("cool_down"))
		{
			// Only an exactly empty string fails; a name of spaces passes.
			if (timerIntCheck.isChecked() && readName().equals("")) result = false; 
		}
		else
		{
			// Regular intervals and templates always need a name.
			if (readName().equals("")) result = false;
		}
		return result;
	}
		
	/**
	 * Splits a seconds count into hours, minutes and seconds, each padded to two digits; for
	 * example 3725 gives 1 hour, 125 left, 2 minutes, 5 seconds, shown as 01:02:05.
	 */
	private void showDuration(long dur)
	{
		long rem = dur;
		// Hours are not capped, so 360000 seconds shows as 100 in the hour field.
		long hours = rem / 3600;
		rem = dur - (hours * 3600);
		long minutes = rem / 60;
		rem = rem - (minutes * 60);
		// rem is already below 60 here, so the modulo leaves it unchanged.
		long seconds = rem % 60;
		// The %02d format only pads; it never truncates longer values.
		hourEdit.setText(String.format("%02d", hours));
		minuteEdit.setText(String.format("%02d", minutes));
		secondEdit.setText(String.format("%02d", seconds));
	}
	
	/**
	 * The index is a position in the color adapter, the same value saveInterval stores from
	 * getSelectedItemPosition.
	 */
	private void setColorSelection(int index) 
	{
		colorSpinner.setSelection(index);
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Methods to initialize
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private void applyTheme()
	{
		// All colors come from colorIndex, the page color read in onCreate.
		backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(themeResources.getBackgroundColor(colorIndex)));
		headerHolder.setBackgroundColor(getResources().getColor(themeResources.getPrimaryColor(colorIndex)));
		headerText.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		topStrip.setBackgroundColor(getResources().getColor(themeResources.getPrimaryColor(colorIndex)));
		// The section switch row, import button and footer buttons share the text box drawable.
		timerIntPanel.setBackgroundDrawable(getResources().getDrawable(themeResources.getIntervalTextboxDrawable(colorIndex)));
		importButton.setBackgroundDrawable(getResources().getDrawable(themeResources.getIntervalTextboxDrawable(colorIndex)));
		// Sets the enabled look for every field; the disabled look is applied afterwards by
		// populateFields when needed.
		nameEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		hourEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		minuteEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		secondEdit.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		colon0.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		colon1.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		// Hint colors use the alternate tertiary shade so empty fields look lighter than typed
		// text.
		nameEdit.setHintTextColor(getResources().getColor(themeResources.getTextThirdaryColorAlt(colorIndex)));
		hourEdit.setHintTextColor(getResources().getColor(themeResources.getTextThirdaryColorAlt(colorIndex)));
		minuteEdit.setHintTextColor(getResources().getColor(themeResources.getTextThirdaryColorAlt(colorIndex)));
		secondEdit.setHintTextColor(getResources().getColor(themeResources.getTextThirdaryColorAlt(colorIndex)));
		// The three option panels share one panel background.
		intervalColorPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(colorIndex));
		repsPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(colorIndex));
		midpointPanel.setBackgroundResource(themeResources.getPanelPrimaryBackground(colorIndex));
		// The enabled clock and import icons are set here; the switch handlers swap them later.
		clockIcon.setImageResource(themeResources.getClockIcon(colorIndex));
		importButton.setImageResource(themeResources.getImportIcon(colorIndex));
		((ImageView) intervalColorPanel.getChildAt(0)).setImageResource(themeResources.getPaletteIcon(colorIndex));
		((ImageView) repsPanel.getChildAt(0)).setImageResource(themeResources.getWeightsIconAlt(colorIndex));
		((ImageView) midpointPanel.getChildAt(0)).setImageResource(themeResources.getMidpointIcon(colorIndex));
		((TextView) intervalColorPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
		((TextView) repsPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
		((TextView) midpointPanel.getChildAt(1)).setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(colorIndex)));
		// The bottom strip uses the same primary color as the header and top strip.
		bottomStrip.setBackgroundColor(getResources().getColor(themeResources.getPrimaryColor(colorIndex)));
		dismissButton.setBackgroundDrawable(getResources().getDrawable(themeResources.getIntervalTextboxDrawable(colorIndex)));
		saveButton.setBackgroundDrawable(getResources().getDrawable(themeResources.getIntervalTextboxDrawable(colorIndex)));
		// Both footer buttons share the header's text color.
		dismissButton.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
		saveButton.setTextColor(getResources().getColor(themeResources.getTextPrimaryColorAlt(colorIndex)));
	}
	
	// Sets all view references
	
	private void bindViews(View v)
	{
		// Finds every view in the inflated layout and wires listeners; intervalType must already
		// be set by the constructor, because it decides whether the on/off row is shown and wired.
		backgroundLayout = v.findViewById(R.id.background_test);
		headerHolder = v.findViewById(R.id.holder_header_interval_opt);
		headerText = v.findViewById(R.id.header);
		topStrip = v.findViewById(R.id.top_strip);
		timerIntPanel = v.findViewById(R.id.pnl_timer_interval);
		timerIntHolder = v.findViewById(R.id.hldr_timer_int);
		timerIntImage = v.findViewById(R.id.im_timer_int);
		timerIntCheck = v.findViewById(R.id.chk_timer_int);
		// Only section types show and wire the on/off row; for regular intervals and templates it
		// is hidden and has no listeners.
		if (intervalType.equals("warm_up") || intervalType.equals("round_break") || intervalType.equals("cool_down"))
		{
			timerIntHolder.setVisibility(View.VISIBLE);
			timerIntPanel.setOnClickListener(this);
			timerIntCheck.setOnCheckedChangeListener(this);
		}
		else timerIntHolder.setVisibility(View.GONE);
		nameWrapper = v.findViewById(R.id.wrpr_edit_int_name);
		nameEdit = v.findViewById(R.id.edit_timer_name);
		timeHolder = v.findViewById(R.id.hldr_interval_time);
		clockIcon = v.findViewById(R.id.ic_clock);
		hourEdit = v.findViewById(R.id.edit_hour);
		colon0 = v.findViewById(R.id.colon_0);
		minuteEdit = v.findViewById(R.id.edit_min);
		colon1 = v.findViewById(R.id.colon_1);
		secondEdit = v.findViewById(R.id.edit_sec);
		importButton = v.findViewById(R.id.btn_import);
		// Needs settings, so this depends on onCreate having run before onCreateDialog.
		importButton.setOnClickListener(this);
		updateImportVisibility();
		allPanelsHolder = v.findViewById(R.id.hldr_all_panels);
		intervalColorPanel = v.findViewById(R.id.pnl_interval_color);
		// The panels are clickable as a whole; onClick maps each panel tap onto its control.
		intervalColorPanel.setOnClickListener(this);
		repsPanel = v.findViewById(R.id.pnl_reps);
		repsPanel.setOnClickListener(this);
		repsCheck = v.findViewById(R.id.chk_reps);
		// The reps and timer switches share this dialog's onCheckedChanged, which sorts them by
		// identity.
		repsCheck.setOnCheckedChangeListener(this);
		midpointPanel = v.findViewById(R.id.pnl_midpoiont);
		midpointPanel.setOnClickListener(this);
		midpointCheck = v.findViewById(R.id.chk_midpoint);
		// The midpoint switch also gets the listener, but onCheckedChanged takes no action for it.
		midpointCheck.setOnCheckedChangeListener(this);
		bottomStrip = v.findViewById(R.id.bottom_strip);
		dismissButton = v.findViewById(R.id.dismiss);
		dismissButton.setOnClickListener(this);
		saveButton = v.findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		colorSpinner = v.findViewById(R.id.spinner_interval_color);
		colorSpinner.setOnItemSelectedListener(this);
		// The spinner lists the color choices in single-selection mode, and its positions are the
		// color indexes stored in preferences.
		ColorSpinnerAdapter colorAdapter = new ColorSpinnerAdapter(getActivity(), 
								           R.layout.infl_row_interval_color, 
								           ThemeLists.colorChoices(getActivity(), ColorSpinnerAdapter.MODE_SINGLE),
								           ColorSpinnerAdapter.MODE_SINGLE);
		// The adapter is attached last, after every other view is bound.
		colorSpinner.setAdapter(colorAdapter);
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Helpers
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private long parseSeconds(String timeUnit, String value)
	{
		// Converts one field to seconds by unit; any unit other than "hours" or "minutes" is
		// treated as seconds.
		long secs = 0;
		
		// For example "02" as hours gives 7200.
		if (timeUnit.equals("hours")) 		secs = Long.parseLong(value) * 3600;
		else if (timeUnit.equals("minutes")) 	secs = Long.parseLong(value) * 60;
		else secs = Long.parseLong(value);
		return secs;
	}
	
	/**
	 * Empty fields count as zero, so "", "5", "" gives 300 seconds.
	 */
	private long toSeconds(String h, String m, String s)
	{
		long seconds = 0;
		
		// Each unit is added only when its field holds text.
		if (!h.equals("")) 		seconds += parseSeconds("hours", h);
		if (!m.equals("")) 		seconds += parseSeconds("minutes", m);
		if (!s.equals("")) 		seconds += parseSeconds("seconds", s);
		return seconds;
	}
	
	/**
	 * Returns the raw text with no trimming, so callers see spaces as content.
	 */
	private String readName() { return nameEdit.getText().toString(); }
	
	/**
	 * Parses the three time fields into totalDuration and checks it is positive, showing a toast
	 * on failure; a switched-off section needs no duration and passes at once.
	 */
	private boolean validateInput()
	{
		boolean isValid = false;
		String emptyDurationString = null;
		
		// a warm up, break or cool down that is switched off needs no duration
		if (intervalType.equals("warm_up") || intervalType.equals("round_break") || intervalType.equals("cool_down"))
		{
			if (!timerIntCheck.isChecked()) return true;
		}
		// Fields are read as raw text, and toSeconds skips any that are empty.
		String hr = hourEdit.getText().toString();
		String min = minuteEdit.getText().toString();
		String se = secondEdit.getText().toString();
		totalDuration = toSeconds(hr, min, se);
		// All fields empty and a zero total such as 00:00:00 both fail with the same type-specific
		// message.
		if (hr.equals("") && min.equals("") && se.equals("")) 		
		{
			// The message comes from the type-specific string table below.
			isValid = false;
			if (intervalType.equals("warm_up")) emptyDurationString =  getString(R.string.enter_warm_up_time);
			else if (intervalType.equals("round_break")) emptyDurationString =  getString(R.string.enter_break_time);
			else if (intervalType.equals("cool_down")) emptyDurationString =  getString(R.string.enter_cool_time);
			else if (intervalType.equals("regular")) emptyDurationString =  getString(R.string.enter_interval_time);
			else if (intervalType.equals("template")) emptyDurationString =  getString(R.string.enter_template_time);
		}
		else if (totalDuration == 0) 						
		{
			// A zero total fails with the same message as empty fields.
			isValid = false;
			if (intervalType.equals("warm_up")) emptyDurationString =  getString(R.string.enter_warm_up_time);
			else if (intervalType.equals("round_break")) emptyDurationString =  getString(R.string.enter_break_time);
			else if (intervalType.equals("cool_down")) emptyDurationString =  getString(R.string.enter_cool_time);
			else if (intervalType.equals("regular")) emptyDurationString =  getString(R.string.enter_interval_time);
			else if (intervalType.equals("template")) emptyDurationString =  getString(R.string.enter_template_time);
		}
		else isValid = true;
		// unknown types fail without a message
		if (!isValid && emptyDurationString != null) showToast(emptyDurationString, Toast.LENGTH_SHORT);
		// On success totalDuration holds the parsed value that saveInterval writes.
		return isValid;
	}
	
	/**
	 * Picks the name prompt by intervalType; an unknown type shows nothing.
	 */
	private void showEmptyNameError()
	{
		// Each type has its own prompt string.
		if (intervalType.equals("warm_up"))							showToast(getString(R.string.enter_warm_up), Toast.LENGTH_SHORT);
		else if (intervalType.equals("round_break"))				showToast(getString(R.string.enter_break), Toast.LENGTH_SHORT);
		else if (intervalType.equals("cool_down"))					showToast(getString(R.string.enter_cooldown), Toast.LENGTH_SHORT);
		else if (intervalType.equals("regular"))				showToast(getString(R.string.enter_interval_name), Toast.LENGTH_SHORT);
		else if (intervalType.equals("template"))					showToast(getString(R.string.enter_template_name), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Centers the toast on the screen rather than in its default position.
	 */
	private void showToast(String message, int duration)
	{
		// getContext is used here while other calls use getActivity.
		Toast customToast = Toast.makeText(getContext(), message, duration);
		// Gravity.CENTER with zero offsets places the toast in the middle of the screen.
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.show();
	}
	
	/**
	 * Opens the template picker with this dialog as its owner when at least one template exists;
	 * otherwise a long toast asks the user to create one first.
	 */
	private void openTemplateSelector()
	{
		// Matches the check in updateImportVisibility, which hides the button when the count is
		// below 1.
		if (settings.getTemplateCount() >= 1)
		{
			// The picker is shown through the activity's fragment manager, not this dialog's child
			// manager.
			new TemplateSelectDialog(this).show(requireActivity().getSupportFragmentManager(), "DialogTemplateSelector");
		}
		else showToast(getString(R.string.please_create_template), Toast.LENGTH_LONG);
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Called by template selection to populate the interval editor values
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public void fillFields(String name, long length, int color, boolean reps, boolean midpoint)
	{
		// Only fills the views and writes no preferences; the values are validated and saved when
		// the user presses Save.
		nameEdit.setText(name);
		// totalDuration is not set here; it is recomputed from the fields at save time.
		showDuration(length);
		setColorSelection(color);
		// A change of the reps value fires updateRepsState, which relocks or unlocks the time
		// fields and midpoint.
		repsCheck.setChecked(reps);
		// Set after reps, so a template with reps on leaves midpoint unchecked only if its stored
		// midpoint is false.
		midpointCheck.setChecked(midpoint);
	}
		
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Callbacks
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Midpoint changes need no UI update; its value is only read when saving.
		if (buttonView == timerIntCheck) 		updateTimerIntState();
		else if (buttonView == repsCheck) 		updateRepsState();
	}
	
	/**
	 * Empty because the chosen color is read from the spinner when saving.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, 
			   long id) { }
	
	/**
	 * Nothing to do, since the spinner keeps its previous selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parentView) 
	{
	
	}
		
	/**
	 * Panels toggle their switches, so a tap goes through onCheckedChanged exactly as a direct
	 * switch tap would.
	 */
	@Override
	public void onClick(View view)
	{
		// A disabled panel or button takes no clicks, so locked controls cannot be toggled from
		// here.
		if (view == timerIntPanel) 			timerIntCheck.setChecked(!timerIntCheck.isChecked());
		else if (view == importButton) 		openTemplateSelector();
		else if (view == intervalColorPanel) colorSpinner.performClick();
		else if (view == repsPanel) 			repsCheck.setChecked(!repsCheck.isChecked());
		else if (view == midpointPanel) 		midpointCheck.setChecked(!midpointCheck.isChecked());
		else if (view == dismissButton) 		getDialog().cancel();
		else if (view == saveButton) 		saveInterval();
	}
	
	/**
	 * Adds nothing beyond the base class behavior.
	 */
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Defers entirely to the base class.
		super.onCancel(dialog);
	}
	
	/**
	 * Closes the dialog whenever the host pauses, so the caller's guard is released by dismiss
	 * rather than left set.
	 */
	@Override
	public void onPause()
	{
		// Runs before super.onPause.
		dismiss();
		super.onPause();
	}
	
	/**
	 * Releases the guard held by whichever caller opened the dialog before closing it; only the
	 * first non-null listener in this order is notified.
	 */
	@Override
	public void dismiss()
	{
		// Regular intervals carry dialogListener and intervalListener, so only the editor fragment
		// is told here, not the adapter.
		if(dialogListener != null) 				dialogListener.allowDialog();
		else if(sessionListener != null) 		sessionListener.allowDialog();
		else if (intervalListener != null) 		intervalListener.armEdit();
		else if (templateListener != null) 		templateListener.allowEdit();
		else if (intervalType.equals("warm_up")) 		 	((ActivityMain)getActivity()).resetDialogGuard();
		else if (intervalType.equals("round_break")) 		((ActivityMain)getActivity()).resetDialogGuard();
		else if (intervalType.equals("cool_down")) 			((ActivityMain)getActivity()).resetDialogGuard();
		// The base dismiss runs in every case, after the release.
		super.dismiss();
	}
		
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public IntervalOptionsDialog()
	{
		// Leaves intervalType unset, and bindViews, populateFields and dismiss all compare it.
		super();
	}
	
	/**
	 * The constructor for regular intervals, opened from the timer editor.
	 */
	public IntervalOptionsDialog(int timer, int position, String type, 
				     IntervalAdapter listener, int thisMode, 
					 TimerEditorFragment dialogRef)
	{
		// Used for regular intervals; the editor fragment's guard is released on dismiss.
		super();
		timerId = timer;
		listPosition = position;
		intervalType = type;
		intervalListener = listener;
		// Expected to be modeNew or modeEdit, which decides between adding a row and refreshing
		// one on save.
		mode = thisMode;
		dialogListener = dialogRef;
	}
	
	public IntervalOptionsDialog(int timer, String type)
	{
		// Used for warm up, round break and cool down; mode stays 0 and no listener is set.
		super();
		timerId = timer;
		intervalType = type;
	}
	
	/**
	 * The constructor for templates. timerId stays 0 and is not used on template paths.
	 */
	public IntervalOptionsDialog(int position, String type, 
				     TemplateAdapter listener, int thisMode, 
					 AreaTemplatesFragment dialogRef)
	{
		// The templates area fragment is released on dismiss, and the template adapter is
		// refreshed on save.
		super();
		listPosition = position;
		intervalType = type;
		templateListener = listener;
		mode = thisMode;
		// sessionListener is the fragment whose guard is released on dismiss.
		sessionListener = dialogRef;
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// Base class methods
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Runs before onCreateDialog, so settings, themeResources and colorIndex are ready when
        // the views are bound and themed.
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(getActivity());
        themeResources = new ThemeResources(getContext());
        // Page color 0 is used as the theme index for the whole dialog.
        colorIndex = settings.getPageColor(0);
    }
    
    /**
     * Only forwards to the base class.
     */
    @Override
    public void onAttach(Context activity) 
    {
        // Nothing beyond the base class behavior.
        super.onAttach(activity);
    }
    
    /**
     * Only forwards to the base class.
     */
    @Override
    public void onDestroy() 
    { 
    	// Holds no resources of its own to release.
    	super.onDestroy();
    }

    /**
     * Builds a plain AlertDialog around the custom layout, with no built-in buttons; Save and
     * Dismiss are views inside the layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        // Inflated with no parent, as usual for an AlertDialog view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dia_interval_options, null);
        // The order matters: bindViews sets the view fields, applyTheme paints the enabled look,
        // and populateFields loads the values and applies the disabled states last.
        bindViews(v);
        applyTheme();
        populateFields();
        builder.setView(v);
        return builder.create();
    }
    
}
