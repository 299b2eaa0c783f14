/*
 * Stores the interval timer's data and options in Android SharedPreferences, spread over many
 * named files such as "Titles", "timerIntervals", "interval_settings", "settings", the three
 * section files and "appUseTracker". Keys are built from a timer index, often joined with an
 * interval number as "index_intervalNo", so a getter, its setter and any remove method must build
 * the same string for the value to be found. Public getters and setters hand off to small private
 * helpers that open the named file through the stored Context on each call; those helpers write
 * with apply, except putFloat, which commits, while the appUseTracker, page-color and
 * counter-panel methods reach SharedPreferences directly. Missing keys fall back to defaults, and
 * several of those defaults are themselves read from the "settings" file, so changing a global
 * default changes every interval or template that has no value of its own. The remove methods
 * delete one index's keys without renumbering the others.
 */
package app.intervaltimer.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.norvefen.intervaltimer.R;

/**
 * Holds nothing but the Context and one fallback constant; every getter reads the preferences when
 * called instead of caching a value.
 */
public class AppPreferences {
    //Defaults

    private int defaultStartupsNeeded = 5;

	/**
	 * Used for every getSharedPreferences call and for resolving default strings from resources,
	 * so it must be non-null before any method runs.
	 */
	Context context;

	/**
	 * Only stores the Context; nothing is read or written until a getter or setter is called.
	 */
	public AppPreferences(Context c) {
		context = c;
	}							 
	
	/*
	 * 
	 * The following methods use keys that combine the timer index and the interval number.
	 * 
	 */
	
	//Interval specific settings
	
	public String getIntervalTitle(int index, int intervalNo) {
		// Reads the "Titles" file under "index_intervalNo", e.g. timer 2, interval 0 gives key
		// "2_0". A missing title falls back to getDefaultName(intervalNo), which is the stored
		// global default name if one exists, otherwise the resource title with the 1-based
		// interval number.
		return context.getSharedPreferences("Titles", Context.MODE_PRIVATE).getString(Integer.toString(index)+ "_" + Integer.toString(intervalNo), getDefaultName(intervalNo));
	}

	public void setTitle(int index, int intervalNo, String newTitle) {
		SharedPreferences settings = context.getSharedPreferences("Titles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Builds the same "index_intervalNo" key that getIntervalTitle and removeInterval use;
		// apply updates the in-memory copy at once and writes to disk in the background.
		editor.putString(Integer.toString(index)+ "_" + Integer.toString(intervalNo), newTitle);
		editor.apply();
	}
	
	public long getIntervalTime(int index, int intervalNo) {
		// An interval with no stored time returns getDefaultTime(), so the fallback follows the
		// stored "dflt_time" and, when that is missing too, 30.
		return getLong("timerIntervals", Integer.toString(index)+ "_" + Integer.toString(intervalNo), getDefaultTime());
	}
	
	public void setIntervalTime(int index, int intervalNo, long newTime) {
		// Same key format as the title, but in the "timerIntervals" file, so the two values never
		// collide even though their keys match.
		putLong("timerIntervals", Integer.toString(index)+ "_" + Integer.toString(intervalNo), newTime);
	}

	public int getIntervalColor(int index, int intervalNo) {
		// Color, reps and midpoint values share the "interval_settings" file, so each key gets its
		// own prefix, here "color_id_" giving e.g. "color_id_2_0"; the fallback follows
		// getDefaultColor.
		return getInt("interval_settings", "color_id_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), getDefaultColor());
	}

	public void setIntervalColorId(int index, int intervalNo, int colorId) {
		storeInt("interval_settings", "color_id_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), colorId);
	}

	public boolean isIntervalRepsMode(int index, int intervalNo) {
		// The prefix is spelled "is_rempsmode_" here, in the setter and in removeInterval; all
		// three must keep that exact spelling or previously stored values stop being found.
		return getBoolean("interval_settings", "is_rempsmode_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), isDefaultReps());
	}

	public void setIntervalRepsMode(int index, int intervalNo, boolean repsOn) {
		putBoolean("interval_settings", "is_rempsmode_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), repsOn);
	}

	public boolean isIntervalMidpoint(int index, int intervalNo) {
		// Fallback follows isDefaultMidpoint, so an unset interval picks up the current global
		// midpoint default.
		return getBoolean("interval_settings", "is_midpoint_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), isDefaultMidpoint());
	}

	public void setIntervalMidpoint(int index, int intervalNo, boolean midpointOn) {
		putBoolean("interval_settings", "is_midpoint_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo), midpointOn);
	}
	
	/**
	 * Deletes one interval's title, time, color, reps and midpoint entries across the three files.
	 * Other intervals keep their keys and nothing is renumbered: removing interval 1 of 0..2
	 * leaves the "_0" and "_2" entries, and a later read of interval 1 returns the defaults.
	 */
	public void removeInterval(int index, int intervalNo) {
		SharedPreferences settings = context.getSharedPreferences("Titles", Context.MODE_PRIVATE);
		SharedPreferences settings2 = context.getSharedPreferences("timerIntervals", Context.MODE_PRIVATE);
		SharedPreferences settings3 = context.getSharedPreferences("interval_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		SharedPreferences.Editor editor2 = settings2.edit();
		SharedPreferences.Editor editor3 = settings3.edit();
		// editor3, editor4 and editor5 are separate editors on the same "interval_settings" file;
		// each removes a different key, so the order in which they are applied does not change the
		// result.
		SharedPreferences.Editor editor4 = settings3.edit();
		SharedPreferences.Editor editor5 = settings3.edit();

		// These strings must match the keys built by the interval getters and setters above,
		// prefix and underscore separator included.
		editor.remove(Integer.toString(index)+ "_" + Integer.toString(intervalNo));
		editor2.remove(Integer.toString(index)+ "_" + Integer.toString(intervalNo));
		editor3.remove("color_id_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo));
		editor4.remove("is_rempsmode_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo));
		editor5.remove("is_midpoint_"+Integer.toString(index)+ "_" + Integer.toString(intervalNo));

		// apply returns without waiting for disk, and the removed keys read back as missing
		// immediately afterwards.
		editor.apply();
		editor2.apply();
		editor3.apply();
		editor4.apply();
		editor5.apply();
	}
	
	/*
	 * 
	 * The following methods help to store string - object key-value pairs.
	 * 
	 */
	
	//Main timer
	
	public void setCurrentTimerId(int index) {
		// Kept in its own "timers" file, apart from the "timer_list" count.
		storeInt("timers", "current_timer_id", index);
	}
	
	public int getCurrentTimerId() {
		// Returns 0, the first timer index, until a current timer has been stored.
		return getInt("timers", "current_timer_id", 0);
	}
	
	//Timers
	
	public int getTimerCount() {
		// Kept apart from the per-timer entries; removeTimer does not change this count, so it has
		// to be updated separately through setTimerCount.
		return getInt("timer_list", "num_of_timers", 0);
	}
	
	public void setTimerCount(int count) {
		storeInt("timer_list", "num_of_timers", count);
	}
	
	//Repeat timers
	
	public int getRepeatNumber(int index) {
		// A timer with no stored value repeats once.
		return getInt("repeatNumbers", Integer.toString(index), 1);
	}
	
	public void setRepeatNumber(int index, int newRepeat) {
		storeInt("repeatNumbers", Integer.toString(index), newRepeat);
	}
	
	//Warm up, round break, cool down
	
	public String getSectionName(String prefName, int index) {
		// prefName selects the section file: "round_break" and "cool_down" get their own resource
		// string, and any other name, "warm_up" included, falls back to the warm-up string.
		String defaultName = context.getString(R.string.warm_up);

		if (prefName.equals("round_break")) {
			defaultName = context.getString(R.string.round_break);
		} else if (prefName.equals("cool_down")) {
			defaultName = context.getString(R.string.cool_down);
		}

		// Key is "name_" plus the timer index inside the section file, e.g. "name_0" in
		// "cool_down".
		return getString(prefName, "name_"+Integer.toString(index), defaultName);
	}
	
	public void setSectionName(String prefName, int index, String value) {
		// Writes the same "name_" key that getSectionName reads and removeTimer deletes.
		putString(prefName, "name_"+Integer.toString(index), value);
	}
	
	public long getSectionTime(String prefName, int index) {
		// Sections default to 60 except "round_break", which defaults to 30; unlike intervals,
		// these fallbacks do not follow getDefaultTime.
		long defaultTime = 60;

		if (prefName.equals("round_break")) {
			defaultTime = 30;
		}

		return getLong(prefName, "time_"+Integer.toString(index), defaultTime);
	}
	
	public void setSectionTime(String prefName, int index, long value) {
		putLong(prefName, "time_"+Integer.toString(index), value);
	}
	
	public int getSectionColorId(String prefName, int index) {
		// Section colors fall back to a fixed 0 rather than to getDefaultColor.
		return getInt(prefName, "color_id_"+Integer.toString(index), 0);
	}
	
	public void setSectionColorId(String prefName, int index, int value) {
		storeInt(prefName, "color_id_"+Integer.toString(index), value);
	}
	
	public boolean isSectionRepsMode(String prefName, int index) {
		// Reps and midpoint flags for sections default to false, not to the global reps and
		// midpoint defaults used by intervals.
		return getBoolean(prefName, "reps_"+Integer.toString(index), false);
	}
	
	public void setSectionReps(String prefName, int index, boolean value) {
		putBoolean(prefName, "reps_"+Integer.toString(index), value);
	}
	
	public boolean isSectionMidpoint(String prefName, int index) {
		return getBoolean(prefName, "midpoint_"+Integer.toString(index), false);
	}
	
	public void setSectionMidpoint(String prefName, int index, boolean value) {
		putBoolean(prefName, "midpoint_"+Integer.toString(index), value);
	}
	
	public boolean isSectionOn(String prefName, int index) {
		// Sections read as off until setSectionOn stores true, so a timer with no stored entries
		// has no warm-up, round break or cool-down.
		return getBoolean(prefName, "is_on_"+Integer.toString(index), false);
	}
	
	public void setSectionOn(String prefName, int index, boolean value) {
		putBoolean(prefName, "is_on_"+Integer.toString(index), value);
	}
	
	/*
	 * 
	 * The following methods help store object values.
	 * 
	 */
	
	//Timer name
	
	public String getTimerName(int index) {
		// The fallback is the prefix resource, a space and the 1-based index: index 0 gives
		// "<prefix> 1", index 4 gives "<prefix> 5". Because it is computed from the index, an
		// unnamed timer shows the number of its own slot.
		return getString("timerNames", Integer.toString(index), context.getString(R.string.default_timer_prefix)+ " " + Integer.toString(index+1));
	}
	
	public void setTimerName(int index, String newName) {
		putString("timerNames", Integer.toString(index), newName);
	}

	/**
	 * Deletes one timer's name, repeat count and the section entries it owns in "warm_up",
	 * "round_break" and "cool_down". The timer's interval entries and the "timer_list" count are
	 * left alone, so those go through removeInterval and setTimerCount, and timers with higher
	 * indices keep their keys.
	 */
	public void removeTimer(int index) {
		SharedPreferences settings = context.getSharedPreferences("timerNames", Context.MODE_PRIVATE);
		SharedPreferences settings2 = context.getSharedPreferences("repeatNumbers", Context.MODE_PRIVATE);
		SharedPreferences settings3 = context.getSharedPreferences("warm_up", Context.MODE_PRIVATE);
		SharedPreferences settings4 = context.getSharedPreferences("round_break", Context.MODE_PRIVATE);
		SharedPreferences settings5 = context.getSharedPreferences("cool_down", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		SharedPreferences.Editor editor2 = settings2.edit();
		// Editors 3 to 8 work on "warm_up", 9 to 14 on "round_break" and 15 to 20 on "cool_down";
		// each editor is applied once below.
		SharedPreferences.Editor editor3 = settings3.edit();
		SharedPreferences.Editor editor4 = settings3.edit();
		SharedPreferences.Editor editor5 = settings3.edit();
		SharedPreferences.Editor editor6 = settings3.edit();
		SharedPreferences.Editor editor7 = settings3.edit();
		SharedPreferences.Editor editor8 = settings3.edit();
		SharedPreferences.Editor editor9 = settings4.edit();
		SharedPreferences.Editor editor10 = settings4.edit();
		SharedPreferences.Editor editor11 = settings4.edit();
		SharedPreferences.Editor editor12 = settings4.edit();
		SharedPreferences.Editor editor13 = settings4.edit();
		SharedPreferences.Editor editor14 = settings4.edit();
		SharedPreferences.Editor editor15 = settings5.edit();
		SharedPreferences.Editor editor16 = settings5.edit();
		SharedPreferences.Editor editor17 = settings5.edit();
		SharedPreferences.Editor editor18 = settings5.edit();
		SharedPreferences.Editor editor19 = settings5.edit();
		SharedPreferences.Editor editor20 = settings5.edit();

		// The bare index key is removed from "timerNames", "repeatNumbers", "warm_up" and
		// "round_break"; the "cool_down" file gets only the prefixed keys below.
		editor.remove(Integer.toString(index));
		editor2.remove(Integer.toString(index));
		editor3.remove(Integer.toString(index));
		editor9.remove(Integer.toString(index));
		editor3.remove("is_on_"+Integer.toString(index));
		editor9.remove("is_on_"+Integer.toString(index));
		editor15.remove("is_on_"+Integer.toString(index));
		// The prefixes name_, time_, color_id_, reps_, midpoint_ and is_on_ match the section
		// getters, so afterwards every section getter for this index returns its default.
		editor4.remove("name_"+Integer.toString(index));
		editor10.remove("name_"+Integer.toString(index));
		editor16.remove("name_"+Integer.toString(index));
		editor5.remove("time_"+Integer.toString(index));
		editor11.remove("time_"+Integer.toString(index));
		editor17.remove("time_"+Integer.toString(index));
		editor6.remove("color_id_"+Integer.toString(index));
		editor12.remove("color_id_"+Integer.toString(index));
		editor18.remove("color_id_"+Integer.toString(index));
		editor7.remove("reps_"+Integer.toString(index));
		editor13.remove("reps_"+Integer.toString(index));
		editor19.remove("reps_"+Integer.toString(index));
		editor8.remove("midpoint_"+Integer.toString(index));
		editor14.remove("midpoint_"+Integer.toString(index));
		editor20.remove("midpoint_"+Integer.toString(index));

		// Every editor opened above is applied here, and a getter called right after this method
		// already sees the keys as missing.
		editor.apply();
		editor2.apply();
		editor3.apply();
		editor9.apply();
		editor15.apply();
		editor4.apply();
		editor10.apply();
		editor16.apply();
		editor5.apply();
		editor11.apply();
		editor17.apply();
		editor6.apply();
		editor12.apply();
		editor18.apply();
		editor7.apply();
		editor13.apply();
		editor19.apply();
		editor8.apply();
		editor14.apply();
		editor20.apply();
	}
	
	/*
	 * 
	 * The following methods help store settings.
	 * 
	 */
	
	public String getDefaultName(int intervalNo) {
		// Builds the fallback from the emptyTitle resource and appends the 1-based number unless
		// intervalNo is -1: intervalNo 4 gives "<emptyTitle> 5", -1 gives the bare title. A stored
		// "dflt_name" replaces this fallback completely, so once a global name is set, every
		// untitled interval shows that same text with no number.
		String defaultName = context.getString(R.string.emptyTitle);

		if (intervalNo != -1)
			defaultName += " "+Integer.toString(intervalNo+1);

		return getString("settings", "dflt_name", defaultName);
	}
	
	public long getDefaultTime() {
		// Fallback for getIntervalTime and getTemplateTime; 30 when no global default time has
		// been stored.
		return getLong("settings", "dflt_time", 30);
	}
	
	public int getDefaultColor() {
		// Fallback for interval and template colors; 0 when nothing is stored.
		return getInt("settings", "dflt_color", 0);
	}
	
	public boolean isDefaultReps() {
		// Fallback for interval and template reps mode; false when nothing is stored.
		return getBoolean("settings", "dflt_reps", false);
	}

	public boolean isDefaultMidpoint() {
		// Fallback for interval and template midpoint flags; false when nothing is stored.
		return getBoolean("settings", "dflt_midpoint", false);
	}
	
	public void setDefaultName(String newDefaultName) {
		// Once stored, this name overrides the numbered fallback in getDefaultName for every
		// interval and template without a title of its own.
		putString("settings", "dflt_name", newDefaultName);
	}
	
	public void setDefaultTime(long newDefaultTime) {
		// Changes the time returned for every interval and template that has no time of its own.
		putLong("settings", "dflt_time", newDefaultTime);
	}

	public void setDefaultColor(int newDefaultColor) {
		storeInt("settings", "dflt_color", newDefaultColor);
	}	
	
	public void setDefaultReps(boolean newDefaultReps) {
		putBoolean("settings", "dflt_reps", newDefaultReps);
	}

	public void setDefaultMidpoint(boolean newDefaultMidpoint) {
		putBoolean("settings", "dflt_midpoint", newDefaultMidpoint);
	}

	//Media section
	
	public boolean isEndBeepOn() {
		// The media flags in this section all default to false until switched on.
		return getBoolean("settings", "is_end_beep_on", false);
	}
	
	public void setEndBeep(boolean newMode) {
		putBoolean("settings", "is_end_beep_on", newMode);
	}

	public boolean isMidpointSound() {
		return getBoolean("settings", "is_midpoint_sound", false);
	}

	public void setMidpointSound(boolean newMode) {
		putBoolean("settings", "is_midpoint_sound", newMode);
	}

	public boolean isChangeBeepOn() {
		return getBoolean("settings", "is_change_beep_on", false);
	}
	
	public void setChangeBeepOn(boolean newMode) {
		putBoolean("settings", "is_change_beep_on", newMode);
	}

	public boolean isMidpointVibrate() {
		return getBoolean("settings", "is_midpoint_vib", false);
	}

	public void setMidpointVibrate(boolean newMode) {
		putBoolean("settings", "is_midpoint_vib", newMode);
	}

	public boolean isCountdownBeepOn() {
		return getBoolean("settings", "is_countdown_beep_on", false);
	}
	
	public void setCountdownBeepOn(boolean newMode) {
		putBoolean("settings", "is_countdown_beep_on", newMode);
	}

	public boolean isMidpointTts() {
		return getBoolean("settings", "is_midpoint_tts", false);
	}

	public void setMidpointTts(boolean newMode) {
		putBoolean("settings", "is_midpoint_tts", newMode);
	}

	public void setLangSource(int langCode) {
		// Kept in the "tts_settings" file, separate from the "tts" file that holds the ready flag.
		storeInt("tts_settings", "lang_source", langCode);
	}
	
	public int getLangSource() {
		// Returns -1 until a language source has been stored.
		return getInt("tts_settings", "lang_source", -1);
	}

	public int getMidpointCushion() {
		// Returns 0 until a cushion has been stored.
		return getInt("settings", "midpoint_cushion", 0);
	}

	public void setMidpointCushion(int newCushion) {
		storeInt("settings", "midpoint_cushion", newCushion);
	}

	public int getAudioStream() {
		// Falls back to AudioManager.STREAM_MUSIC; the stored value is an AudioManager stream
		// constant.
		return getInt("settings", "audio_stream", AudioManager.STREAM_MUSIC);
	}

	public void setAudioStream(int stream) {
		storeInt("settings", "audio_stream", stream);
	}

	public void setTtsReady(boolean ttsReady) {
		// Stored in its own "tts" file, apart from "tts_settings".
		putBoolean("tts", "isTTSReady", ttsReady);
	}

	public boolean isTtsReady() {
		return getBoolean("tts", "isTTSReady", false);
	}
	
	//Appearance section

	public boolean isSwipeable() {
		// Swiping is on unless switched off.
		return getBoolean("settings", "is_swipeable", true);
	}
	
	public void setSwipeable(boolean newMode) {
		putBoolean("settings", "is_swipeable", newMode);
	}
	
	//Timer section
	
	public boolean isCopyable() {
		// Copying is on unless switched off.
		return getBoolean("settings", "is_copyable", true);
	}
	
	public void setCopyable(boolean newMode) {
		putBoolean("settings", "is_copyable", newMode);
	}
	
	//Timer section
	
	public boolean isShowNotifControlDialog() {
		// The dialog is shown unless this flag has been stored as false.
		return getBoolean("settings", "show_notif_contrl_dia", true);
	}
	
	public void setShowNotifControlDialog(boolean newMode) {
		putBoolean("settings", "show_notif_contrl_dia", newMode);
	}
	
	
	//Checks
	
	public boolean isRemoveZeros() {
		// On by default.
		return getBoolean("settings", "is_remove_zeros", true);
	}
	
	public void setRemoveZeros(boolean newRemoveZeros) {
		putBoolean("settings", "is_remove_zeros", newRemoveZeros);
	}
	
	public boolean isAnnounceEdits() {
		// The key carries a trailing underscore, and the getter and setter must both keep it.
		return getBoolean("settings", "is_ann_edits_", true);
	}
	
	public void setAnnounceEdits(boolean newMode) {
		putBoolean("settings", "is_ann_edits_", newMode);
	}
	
	public boolean isAnnounceNext() {
		// Off by default, unlike the edit announcements above.
		return getBoolean("settings", "is_ann_next_", false);		
	}
	
	public void setAnnounceNext(boolean newMode) {
		putBoolean("settings", "is_ann_next_", newMode);
	}

	public boolean isPreShowInterstitial() {
		// Kept in its own "ads" file; false until stored.
		return getBoolean("ads", "preShowInt", false);
	}

	public void setPreShowInterstitial(boolean newMode) {
		putBoolean("ads", "preShowInt", newMode);
	}

	public boolean isShowNextInterval() {
		return getBoolean("settings", "is_show_next_int", false);
	}

	public void setShowNextInterval(boolean newMode) {
		putBoolean("settings", "is_show_next_int", newMode);
	}

	public boolean isShareEnd() {
		// Shares the "settingsChecks" file with getSettingCheck, whose keys are plain decimal
		// numbers, so this named key cannot clash with them.
		return getBoolean("settingsChecks", "is_share_end", true);
	}
	
	public void setShareEnd(boolean newShareEnd) {
		putBoolean("settingsChecks", "is_share_end", newShareEnd);
	}
	
	public boolean getSettingCheck(int whatCheck, boolean defaultState) {
		// The check number is stored as its decimal string, e.g. 7 becomes key "7"; the caller
		// supplies the default because none is fixed here.
		return getBoolean("settingsChecks", Integer.toString(whatCheck), defaultState);
	}
	
	public void setSettingCheck(int whatCheck, boolean newState) {
		putBoolean("settingsChecks", Integer.toString(whatCheck), newState);
	}
	
	//Templates
	
	public int getTemplateCount() {
		// Returns 0 until a template count is stored; removeTemplate does not change it.
		return getInt("templates", "number_of", 0);
	}
	
	public void setTemplateCount(int count) {
		storeInt("templates", "number_of", count);
	}
	
	public String getTemplateName(int index) {
		// Template names fall back to getDefaultName(index), so template 0 without a name gets the
		// same numbered default as interval 0, or the stored global name.
		return getString("templates", "name_"+Integer.toString(index), getDefaultName(index));
	}
	
	public void setTemplateName(int index, String name) {
		putString("templates", "name_"+Integer.toString(index), name);
	}
	
	public long getTemplateTime(int index) {
		// Time, color, reps and midpoint fallbacks below follow the global defaults in "settings",
		// just as intervals do.
		return getLong("templates", "time_"+Integer.toString(index), getDefaultTime());
	}
	
	public void setTemplateTime(int index, long newTime) {
		putLong("templates", "time_"+Integer.toString(index), newTime);
	}

	public int getTemplateColor(int index) {
		return getInt("templates", "color_"+Integer.toString(index), getDefaultColor());
	}

	public void setTemplateColor(int index, int colorId) {
		storeInt("templates", "color_"+Integer.toString(index), colorId);
	}

	public boolean isTemplateRepsMode(int index) {
		return getBoolean("templates", "is_reps_mode_"+Integer.toString(index), isDefaultReps());
	}

	public void setTemplateRepsMode(int index, boolean repsOn) {
		putBoolean("templates", "is_reps_mode_"+Integer.toString(index), repsOn);
	}

	public boolean isTemplateMidpoint(int index) {
		return getBoolean("templates", "is_midpoint_"+Integer.toString(index), isDefaultMidpoint());
	}

	public void setTemplateMidpoint(int index, boolean midpointOn) {
		putBoolean("templates", "is_midpoint_"+Integer.toString(index), midpointOn);
	}

	/**
	 * Deletes the five keys of one template from the "templates" file. Templates with higher
	 * indices keep their keys and the stored count is unchanged, so a later read of this index
	 * returns the defaults.
	 */
	public void removeTemplate(int index) {
		SharedPreferences settings = context.getSharedPreferences("templates", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		SharedPreferences.Editor editor2 = settings.edit();
		SharedPreferences.Editor editor3 = settings.edit();
		SharedPreferences.Editor editor4 = settings.edit();
		SharedPreferences.Editor editor5 = settings.edit();

		editor.remove("name_"+Integer.toString(index));
		editor2.remove("time_"+Integer.toString(index));
		editor3.remove("color_"+Integer.toString(index));
		editor4.remove("is_reps_mode_"+Integer.toString(index));
		editor5.remove("is_midpoint_"+Integer.toString(index));

		editor.apply();
		editor2.apply();
		editor3.apply();
		editor4.apply();
		editor5.apply();
	}

	/*
	 * 
	 * The following methods help to store preferences, but not settings.
	 * 
	 */
	
	//Custom font

	public String getCustomFontName(int index) {
		// Returns null when no font name has been stored, so callers must handle a missing value.
		// Keys join the prefix and index with no separator, e.g. "font_name2".
		return getString("custom_text", "font_name"+Integer.toString(index), null);
	}

	public void setCustomFontNameText(String newFont, int index) {
		putString("custom_text", "font_name"+Integer.toString(index), newFont);
	}
	
	public String getCustomFontTime(int index) {
		return getString("custom_text", "font_time"+Integer.toString(index), null);
	}

	public void setCustomFontTimeText(String newFont, int index) {
		putString("custom_text", "font_time"+Integer.toString(index), newFont);
	}
	
	public float getCustomSizeName(int index) {
		// Name size is keyed by index alone and falls back to 32f.
		return getFloat("custom_text", "size_name"+Integer.toString(index), 32f);
	}

	public void setCustomSizeName(int index, float size) {
		// Goes through putFloat, which commits synchronously, so the size is on disk when this
		// returns.
		putFloat("custom_text", "size_name"+Integer.toString(index), size);
	}
	
	public float getCustomSizeTime(int index, int timerIndex) {
		// Time size also depends on the timer: index 1, timer 3 gives key "size_time1_3"; the
		// fallback is 64f. The matching setter takes size before timerIndex.
		return getFloat("custom_text", "size_time"+Integer.toString(index)  + "_" + Integer.toString(timerIndex), 64f);
	}

	public void setCustomSizeTime(int index, float size, int timerIndex) {
		putFloat("custom_text", "size_time"+Integer.toString(index)+ "_" + Integer.toString(timerIndex), size);
	}
	
	public boolean isCustomFontName(int index) {
		// The custom font and custom size flags below all default to false and are kept in the
		// same "custom_text" file as the fonts and sizes.
		return getBoolean("custom_text", "is_custom_font_name"+Integer.toString(index), false);
	}

	public void setCustomFontName(boolean newFont, int index) {
		putBoolean("custom_text", "is_custom_font_name"+Integer.toString(index), newFont);
	}
	
	public boolean isCustomFontTime(int index) {
		return getBoolean("custom_text", "is_custom_font_time"+Integer.toString(index), false);
	}

	public void setCustomFontTime(boolean newFont, int index) {
		putBoolean("custom_text", "is_custom_font_time"+Integer.toString(index), newFont);
	}
	
	public boolean isCustomSizeName(int index) {
		return getBoolean("custom_text", "is_custom_size_name"+Integer.toString(index), false);
	}

	public void setCustomSizeNameEnabled(boolean newSize, int index) {
		putBoolean("custom_text", "is_custom_size_name"+Integer.toString(index), newSize);
	}
	
	public boolean isCustomSizeTime(int index) {
		return getBoolean("custom_text", "is_custom_size_time"+Integer.toString(index), false);
	}

	public void setCustomSizeTimeEnabled(boolean newSize, int index) {
		putBoolean("custom_text", "is_custom_size_time"+Integer.toString(index), newSize);
	}

	public int getNotifPriority(int timerId) {
		// Keyed by the timer id as a decimal string; a missing entry gives 2.
		return getInt("notif_priority", Integer.toString(timerId), 2);
	}

	public int getNoOfStartupsNeeded() {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		// Reads the "appUseTracker" file directly; the fallback comes from the
		// defaultStartupsNeeded field, i.e. 5.
		return settings.getInt("noOfStartupsNeeded", defaultStartupsNeeded);
	}

	public void setNoOfStartupsNeeded(int value) {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("noOfStartupsNeeded", value);
		// commit blocks the calling thread until the write reaches disk, unlike the apply used by
		// the shared helpers.
		editor.commit();
	}

	public int getTotalStartups() {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		// Returns 0 until a startup total has been stored.
		return settings.getInt("totalNoOfStartups", 0);
	}

	public void setTotalStartups(int value) {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("totalNoOfStartups", value);
		editor.commit();
	}

	public boolean isOkToPromptForReview() {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		// true until stored as false.
		return settings.getBoolean("isOkToPromptForReview", true);
	}

	public void setOkToPromptForReview(boolean value) {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isOkToPromptForReview", value);
		editor.commit();
	}

	public boolean isFirstBootUp() {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		// true until setFirstBootUp(false) is stored.
		return settings.getBoolean("firstBootUp", true);
	}

	public void setFirstBootUp(boolean value) {
		SharedPreferences settings = context.getSharedPreferences("appUseTracker", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firstBootUp", value);
		editor.commit();
	}

	public boolean hasConsent() {
		// Lives in the same "appUseTracker" file as the startup counters, but is written with
		// apply through putBoolean rather than commit.
		return getBoolean("appUseTracker", "consent", false);
	}

	public void setConsent(boolean value) {
		putBoolean("appUseTracker", "consent", value);
	}

	//Page colors
	
	public int getPageColor(int pageNo) {
		// Page 1 defaults to color 3 and every other page to 1; the page number as a decimal
		// string is the key.
		int defaultColor = 1;
		
		if (pageNo == 1) {
			defaultColor = 3;
		}
		
		SharedPreferences settings = context.getSharedPreferences("pageColors", Context.MODE_PRIVATE);
		return settings.getInt(Integer.toString(pageNo), defaultColor);
	}
	
	public void setPageColor(int pageNo, int colorNo) {
		SharedPreferences settings = context.getSharedPreferences("pageColors", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Integer.toString(pageNo), colorNo);
		editor.commit();
	}
	
	//Counter layout screen
	
	public int getExistingCounterPanels(int itemIndex) {
		SharedPreferences settings = context.getSharedPreferences("existingNoOfCounterPanels", Context.MODE_PRIVATE);
		// Returns 0 for any item without a stored panel count.
		return settings.getInt(Integer.toString(itemIndex), 0);
	}
	
	public void setExistingCounterPanels(int itemIndex, int value) {
		SharedPreferences settings = context.getSharedPreferences("existingNoOfCounterPanels", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Integer.toString(itemIndex), value);
		editor.apply();
	}

	//Interstitials

	public int getShowEventCounter() {
		// Returns 0 until the counter has been written.
		return getInt("interstitials", "showEventCounter", 0);
	}

	// Adds value to the counter when increase is set, otherwise resets it to zero
	public void setShowEventCounter(boolean increase, int value) {
		// Reads the stored counter before writing: counter 4, increase true, value 2 stores 6;
		// with increase false the counter becomes 0 whatever value is.
		value = increase ? getShowEventCounter() + value : 0;
		storeInt("interstitials", "showEventCounter", value);
	}

	/*
	 * The following methods read a single value from a named preferences file.
	 */
	
	private int getInt(String prefName, String propertyName, int defaultValue) {
		// Each read helper opens the named file anew in MODE_PRIVATE. SharedPreferences throws
		// ClassCastException if a key holds another type, e.g. getInt on a key written with
		// putLong, so each key must always use the same type.
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return settings.getInt(propertyName, defaultValue);
	}

    private long getLong(String prefName, String propertyName, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.getLong(propertyName, defaultValue);
    }

	private String getString(String prefName, String propertyName, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return settings.getString(propertyName, defaultValue);
	}
	
	private boolean getBoolean(String prefName, String propertyName, boolean defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return settings.getBoolean(propertyName, defaultValue);
	}
	
	private float getFloat(String prefName, String propertyName, float defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return settings.getFloat(propertyName, defaultValue);
	}
	
	/*
	 * The following methods store a single value in a named preferences file.
	 */
	
	public void storeInt(String prefName, String key, int value) {
		// Public, unlike the other write helpers, so it can put an int into any file under any
		// key; like them, it writes with apply.
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	private void putLong(String prefName, String propertyName, long newLong) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(propertyName, newLong);
		editor.apply();
	}

	private void putString(String prefName, String propertyName, String newString) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(propertyName, newString);
		editor.apply();
	}

	/**
	 * Writes with apply, so a getBoolean on the same key sees the new value at once, while the
	 * disk write finishes in the background.
	 */
	private void putBoolean(String prefName, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	private void putFloat(String prefName, String key, float value) {
		SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		// The only shared write helper that commits synchronously, so custom text sizes are on
		// disk when it returns.
		editor.commit();
	}
	
	/*
	 * The following method clears global settings.
	 */
	
	public void clearSettings() {
		// Removes only the five dflt_ keys from "settings"; media, appearance and check settings
		// in the same file stay. Afterwards getDefaultTime returns 30, getDefaultColor 0, the reps
		// and midpoint defaults false and getDefaultName the numbered resource title, and these
		// reach every interval and template with no value of its own.
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		SharedPreferences.Editor editor2 = settings.edit();
		SharedPreferences.Editor editor3 = settings.edit();
		SharedPreferences.Editor editor4 = settings.edit();
		SharedPreferences.Editor editor5 = settings.edit();

		editor.remove("dflt_name");
		editor2.remove("dflt_time");
		editor3.remove("dflt_color");
		editor4.remove("dflt_reps");
		editor5.remove("dflt_midpoint");

		editor.apply();
		editor2.apply();
		editor3.apply();
		editor4.apply();
		editor5.apply();
	}
	
}
