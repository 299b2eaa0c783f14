/*
 * Static builders return lists of drawable and color resource ids, picking light or dark variants
 * from the theme number that AppPreferences.getPageColor(0) returns. Each builder opens its own
 * AppPreferences from the given Activity, so a list reflects the theme at the time of the call.
 * themeColors is a fixed color table that AdBannerManager indexes with its ad index.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;

public class ThemeLists {

	public static int notificationId = 1;
	public static String listIdKey = "KEY_LIST_ID";
	Context context;

	public static List notificationIcons() {

        // A new list of three drawable ids in fixed order is returned on every call.
        List notificationOptionIcons = new ArrayList();

        notificationOptionIcons.add(R.drawable.ic_music_note_light);
        notificationOptionIcons.add(R.drawable.ic_alarm_light);
        notificationOptionIcons.add(R.drawable.ic_notification_light);

		return notificationOptionIcons;
	}

	public static List colorChoices(Activity activity, int listType) {
		final int MODE_WITH_DEFAULT = ColorSpinnerAdapter.MODE_WITH_DEFAULT;
		// Theme numbers as returned by getPageColor(0); values outside 1 to 6 match no case.
		final int theme_LIGHT = 1;
		final int theme_DARK = 2;
		final int theme_DARK_BLUE = 5;
		final int theme_BW = 3;
		final int theme_BW2 = 4;
        final int theme_BLUE_2 = 6;
        final AppPreferences timerStore = new AppPreferences(activity);

		List itemColors = new ArrayList<>();


		// The theme's primary color comes first, twice when listType equals MODE_WITH_DEFAULT;
		// themes 3 and 4 share one color, as do 5 and 6. Example: theme 2 with MODE_WITH_DEFAULT
		// yields 21 entries with m_red_500 at position 2, otherwise 20 entries with it at position
		// 1. An unmatched theme yields only the 19 fixed colors.
		switch (timerStore.getPageColor(0)) {
			case theme_LIGHT:
				itemColors.add(R.color.primary);
				if (listType == MODE_WITH_DEFAULT) {
					itemColors.add(R.color.primary);
				}
				break;
			case theme_DARK:
				itemColors.add(R.color.primary_theme2);
				if (listType == MODE_WITH_DEFAULT) {
					itemColors.add(R.color.primary_theme2);
				}
				break;
			case theme_BW:
			case theme_BW2:
				itemColors.add(R.color.primary_theme3);
				if (listType == MODE_WITH_DEFAULT) {
					itemColors.add(R.color.primary_theme3);
				}
				break;
			case theme_DARK_BLUE:
            case theme_BLUE_2:
				itemColors.add(R.color.primary_theme5);
				if (listType == MODE_WITH_DEFAULT) {
					itemColors.add(R.color.primary_theme5);
				}
				break;
		}
		itemColors.add(R.color.m_red_500);
		itemColors.add(R.color.m_pink_500);
		itemColors.add(R.color.m_purple_500);
		itemColors.add(R.color.m_deep_purple_500);
		itemColors.add(R.color.m_indigo_500);
		itemColors.add(R.color.m_blue_500);
		itemColors.add(R.color.m_light_blue_500);
		itemColors.add(R.color.m_cyan_500);
		itemColors.add(R.color.m_teal_500);
		itemColors.add(R.color.m_green_500);
		itemColors.add(R.color.m_light_green_500);
		itemColors.add(R.color.m_lime_500);
		itemColors.add(R.color.m_yellow_500);
		itemColors.add(R.color.m_amber_500);
		itemColors.add(R.color.m_orange_500);
		itemColors.add(R.color.m_deep_orange_500);
		itemColors.add(R.color.m_brown_500);
		itemColors.add(R.color.m_grey_500);
		itemColors.add(R.color.m_blue_grey_500);

		return itemColors;
	}
	
	public static List midpointCushionOptions() {
		List options = new ArrayList<>();

		// Boxed Integers 0 to 3 in ascending order.
		options.add(0);
		options.add(1);
		options.add(2);
		options.add(3);

		return options;
	}
	
	public static List sortIcons(Activity activity) {
		final int theme_LIGHT = 1;
		final int theme_DARK = 2;
		final int theme_DARK_BLUE = 5;
        final int theme_BLUE_2 = 6;
		final AppPreferences timerStore = new AppPreferences(activity);
		
		List sorting = new ArrayList<>();

		// Themes 1, 2, 5 and 6 get the light set; 3, 4 and any other value fall to default and get
		// the dark set.
		switch (timerStore.getPageColor(0)) {
			case theme_LIGHT:
			case theme_DARK:
			case theme_DARK_BLUE:
            case theme_BLUE_2:
				// There are seven entries, one full icon followed by alternating short-to-long and
				// long-to-short icons.
				sorting.add(R.drawable.ic_sort_full_light);
				sorting.add(R.drawable.ic_sort_s_l_light);
				sorting.add(R.drawable.ic_sort_l_s_light);
				sorting.add(R.drawable.ic_sort_s_l_light);
				sorting.add(R.drawable.ic_sort_l_s_light);
				sorting.add(R.drawable.ic_sort_s_l_light);
				sorting.add(R.drawable.ic_sort_l_s_light);
				break;
			default:
				sorting.add(R.drawable.ic_sort_full_dark);
				sorting.add(R.drawable.ic_sort_s_l_dark);
				sorting.add(R.drawable.ic_sort_l_s_dark);
				sorting.add(R.drawable.ic_sort_s_l_dark);
				sorting.add(R.drawable.ic_sort_l_s_dark);
				sorting.add(R.drawable.ic_sort_s_l_dark);
				sorting.add(R.drawable.ic_sort_l_s_dark);
				break;
		}
		
		return sorting;
	}
	
	public static List toolbarIcons(Activity activity) {
		final int theme_LIGHT = 1;
		final int theme_DARK = 2;
		final int theme_DARK_BLUE = 5;
        final int theme_BLUE_2 = 6;
		final AppPreferences timerStore = new AppPreferences(activity);
		List sorting = new ArrayList<>();
		
		// Uses the same theme split as sortIcons and also has seven entries: the full sort icon
		// first, then the letter, clock and palette icons, each twice.
		switch (timerStore.getPageColor(0)) {
			case theme_LIGHT:
			case theme_DARK:
			case theme_DARK_BLUE:
            case theme_BLUE_2:
				sorting.add(R.drawable.ic_sort_full_light);
				sorting.add(R.drawable.ic_a_light);
				sorting.add(R.drawable.ic_a_light);
				sorting.add(R.drawable.ic_clock_light);
				sorting.add(R.drawable.ic_clock_light);
				sorting.add(R.drawable.ic_pallete_light);
				sorting.add(R.drawable.ic_pallete_light);
				break;
			default:
				sorting.add(R.drawable.ic_sort_full_dark);
				sorting.add(R.drawable.ic_a_dark);
				sorting.add(R.drawable.ic_a_dark);
				sorting.add(R.drawable.ic_clock_white);
				sorting.add(R.drawable.ic_clock_white);
				sorting.add(R.drawable.ic_pallete_dark);
				sorting.add(R.drawable.ic_pallete_dark);
				break;
		}
		
		return sorting;
	}
	
	/**
	 * Thirteen entries, read with the same adIndex as AdBannerManager's 13 logoIds. It is
	 * package-private, so only same-package code reads it. Several colors repeat.
	 */
	static final int[] themeColors = new int[] {
			R.color.navy,
			R.color.a_purple,
			R.color.m_orange_700,
            R.color.teal,
			R.color.navy,
			R.color.a_blue_darker,
            R.color.a_blue_status_bar,
            R.color.m_pink_a200,
            R.color.m_teal_500,
            R.color.m_purple_600,
            R.color.black,
            R.color.navy,
            R.color.m_purple_600};
	
	/**
	 * Only stores the context; every builder above is static and takes an Activity instead.
	 */
	public ThemeLists(Context context) {
		super();
		this.context = context;
	}
}
