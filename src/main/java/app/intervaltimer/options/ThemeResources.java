/*
 * Translates an integer theme number into Android drawable, mipmap and color resource IDs so that
 * callers can restyle views for the selected theme. Each lookup is a stateless chain of equality
 * tests: it assigns a resource ID to a local and returns it, with no caching, so call order does
 * not matter and no method depends on another. Most lookups put themes 1, 2, 5 and 6 on the light
 * resources and 3 and 4 on the dark ones. The navigation and selector lookups instead pair 1 with
 * 5 and 2 with 6, and the play, pause and check icons split odd themes from even ones. The two
 * skip-button lookups ignore the theme and choose by the section and state constants of
 * ServiceTimer.
 */
package app.intervaltimer.options;

import android.content.Context;

import com.norvefen.intervaltimer.R;
import com.norvefen.intervaltimer.ServiceTimer;

/**
 * Maps a theme number (1 to 6) to the matching drawable and color resource IDs.
 * Most lookups return 1 for an unknown theme.
 */
public class ThemeResources {
    private Context context;

    public ThemeResources(Context context) {
        this.context = context;
    }

    /**
     * Sends themes 1, 2, 5 and 6 to the light palette and 3 and 4 to the dark one. For example,
     * theme 4 gives ic_pallete_dark, while 0 or 7 matches neither branch and returns the initial
     * 1.
     */
    public int getPaletteIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_pallete_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_pallete_dark;
        }

        return iconID;
    }

    /**
     * Tests the dark pair before the light group. The two sets are disjoint, so swapping the
     * branches would not change any result: theme 2 gives the light icon, and theme 8 leaves 1.
     */
    public int getPlayCircleIcon(int theme) {
        int iconID = 1;

        if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_play_circle_filled_dark;
        } else if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_play_circle_filled_light;
        }

        return iconID;
    }

    /**
     * Uses the same light (1, 2, 5, 6) and dark (3, 4) split as the other two-way lookups. Any
     * other value keeps 1.
     */
    public int getWeightsDisabledIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_weights_light_disabled;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_weights_dark_disabled;
        }

        return iconID;
    }

    /**
     * Follows the light/dark split. Theme 3 gives ic_repeat_dark, and an unknown theme keeps 1.
     */
    public int getRepeatIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_repeat_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_repeat_dark;
        }

        return iconID;
    }

    /**
     * Unlike most lookups, this one starts from the theme-1 mipmap, so an unknown theme gets that
     * icon instead of 1. The two ifs are separate statements, but their theme sets do not overlap,
     * so at most one of them overrides the default. For example, theme 2 gives ic_notif_theme_2,
     * themes 3 to 6 all give ic_notif_theme_3, and theme 9 stays on ic_notif_theme_1.
     */
    public int getNotifIcon(int theme) {
        int iconID = R.mipmap.ic_notif_theme_1;

        if(theme == 2) {
            iconID = R.mipmap.ic_notif_theme_2;
        }

        if(theme == 3 || theme == 4 || theme == 5 || theme == 6) {
            iconID = R.mipmap.ic_notif_theme_3;
        }

        return iconID;
    }

    /**
     * Is a four-way navigation mapping: themes 1 and 5 share the base selector, 2 and 6 share the
     * theme2 variant, and 3 and 4 each have their own. The help, rate, settings, share, template
     * and timer-editor lookups below follow the same grouping. Theme 6 gives
     * src_slctr_nav_0_theme2, and 0 keeps 1.
     */
    public int getNavIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_0;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_0_theme2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_0_theme3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_0_theme4;
        }

        return iconID;
    }

    /**
     * Uses the same 1/5, 2/6, 3, 4 grouping as getNavIcon. For example, theme 5 returns
     * src_slctr_nav_help.
     */
    public int getNavHelpIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_help;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_help_theme2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_help_theme3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_help_theme4;
        }

        return iconID;
    }

    /**
     * Uses the navigation grouping. Theme 4 gives src_slctr_nav_rate_theme4, and any value outside
     * 1 to 6 gives 1.
     */
    public int getNavRateIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_rate;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_rate_theme2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_rate_theme3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_rate_theme4;
        }

        return iconID;
    }

    /**
     * Uses the navigation grouping, so theme 2 and theme 6 both return
     * src_slctr_nav_settings_theme2.
     */
    public int getNavSettingsIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_settings;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_settings_theme2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_settings_theme3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_settings_theme4;
        }

        return iconID;
    }

    /**
     * Uses the navigation grouping. Theme 3 alone maps to src_slctr_nav_share_theme3.
     */
    public int getNavShareIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_share;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_share_theme2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_share_theme3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_share_theme4;
        }

        return iconID;
    }

    /**
     * Uses the navigation grouping, though the variant resources carry a _th suffix rather than
     * _theme. Theme 6 gives src_slctr_nav_template_th2.
     */
    public int getNavTemplateIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_slctr_nav_template;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_slctr_nav_template_th2;
        } else if(theme == 3) {
            iconID = R.drawable.src_slctr_nav_template_th3;
        } else if(theme == 4) {
            iconID = R.drawable.src_slctr_nav_template_th4;
        }

        return iconID;
    }

    /**
     * Uses the navigation grouping, with numbered resources: themes 1 and 5 give
     * src_nav_timer_editor_1, and 2 and 6 give _2.
     */
    public int getNavTimerEditorIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 5) {
            iconID = R.drawable.src_nav_timer_editor_1;
        } else if(theme == 2 || theme == 6) {
            iconID = R.drawable.src_nav_timer_editor_2;
        } else if(theme == 3) {
            iconID = R.drawable.src_nav_timer_editor_3;
        } else if(theme == 4) {
            iconID = R.drawable.src_nav_timer_editor_4;
        }

        return iconID;
    }

    /**
     * Chooses by timer position and service state, not by theme; the result is either the black
     * skip-previous icon or the transparent one. The icon is black during SECTION_INTERVAL and
     * during SECTION_ROUND_END while the service is not STATE_FINISHED. It is transparent for
     * SECTION_NONE, SECTION_TIMER_END, SECTION_SINGLE and a finished round end. The two ROUND_END
     * branches are complementary, so ROUND_END with STATE_FINISHED gives transparent and with
     * STATE_RUNNING gives black. Any section not listed keeps the black default.
     */
    public int getSkipPreviousIcon(int section, int serviceState) {
        int iconID = R.drawable.ic_skip_previous_black;

        if(section == ServiceTimer.SECTION_NONE) {
            iconID = R.drawable.ic_skip_previous_transparent;
        } else if(section == ServiceTimer.SECTION_INTERVAL) {
            iconID = R.drawable.ic_skip_previous_black;
        } else if(section == ServiceTimer.SECTION_ROUND_END && serviceState == ServiceTimer.STATE_FINISHED) {
            iconID = R.drawable.ic_skip_previous_transparent;
        } else if(section == ServiceTimer.SECTION_ROUND_END && serviceState != ServiceTimer.STATE_FINISHED) {
            iconID = R.drawable.ic_skip_previous_black;
        } else if(section == ServiceTimer.SECTION_TIMER_END) {
            iconID = R.drawable.ic_skip_previous_transparent;
        } else if(section == ServiceTimer.SECTION_SINGLE) {
            iconID = R.drawable.ic_skip_previous_transparent;
        }

        return iconID;
    }

    /**
     * Mirrors getSkipPreviousIcon for skip-next: visible on the first and middle interval, hidden
     * on the last, single or no interval. serviceState is accepted but not used. Unmatched
     * states keep the black default.
     */
    public int getSkipNextIcon(int section, int serviceState) {
        // The chain reads only section. SECTION_NONE and SECTION_INTERVAL keep the black icon
        // here, whereas getSkipPreviousIcon makes SECTION_NONE transparent. Only ROUND_END,
        // TIMER_END and SINGLE switch to transparent, and any other section stays black.
        int iconID = R.drawable.ic_skip_next_black;

        if(section == ServiceTimer.SECTION_NONE) {
            iconID = R.drawable.ic_skip_next_black;
        } else if(section == ServiceTimer.SECTION_INTERVAL) {
            iconID = R.drawable.ic_skip_next_black;
        } else if(section == ServiceTimer.SECTION_ROUND_END) {
            iconID = R.drawable.ic_skip_next_transparent;
        } else if(section == ServiceTimer.SECTION_TIMER_END) {
            iconID = R.drawable.ic_skip_next_transparent;
        } else if(section == ServiceTimer.SECTION_SINGLE) {
            iconID = R.drawable.ic_skip_next_transparent;
        }

        return iconID;
    }

    /**
     * Returns panels_light for themes 1, 2, 5 and 6 and panels_dark for 3 and 4. Any other value
     * returns 1.
     */
    public int getPanelsColor(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.panels_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.panels_dark;
        }

        return colorID;
    }

    /**
     * For themes 3 and 4 this picks the resource suffixed _white, not _dark, so the dark themes
     * are served by slctr_interval_textbox_white.
     */
    public int getIntervalTextboxDrawable(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.slctr_interval_textbox_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.slctr_interval_textbox_white;
        }

        return drawableID;
    }

    /**
     * Combines two axes: the timer state picks the glyph, and the theme parity picks the color.
     * READY and PAUSED show a play arrow, FINISHED shows a check and RUNNING shows a pause. Odd
     * themes (1, 3, 5) use the red variant and even themes (2, 4, 6) use the light-blue one. For
     * example, theme 4 with STATE_RUNNING gives ic_pause_light_blue_a400. An unknown theme in any
     * handled state, or any unhandled state, falls back to ic_play_arrow_orange700, so this lookup
     * has no 1 fallback.
     */
    public int getTimerStateIcon(int theme, int timerState) {
        int iconID = R.drawable.ic_play_arrow_orange700;

        if(timerState == ServiceTimer.STATE_READY || timerState == ServiceTimer.STATE_PAUSED) {
            if(theme == 1 || theme == 3 || theme == 5) {
                iconID = R.drawable.ic_play_arrow_red_a700;
            } else if(theme == 2 || theme == 4 || theme == 6) {
                iconID = R.drawable.ic_play_arrow_light_blue_a400;
            }else
                iconID = R.drawable.ic_play_arrow_orange700;
        } else if(timerState == ServiceTimer.STATE_FINISHED) {
            if(theme == 1 || theme == 3 || theme == 5) {
                iconID = R.drawable.ic_check_red_a700;
            } else if(theme == 2 || theme == 4 || theme == 6) {
                iconID = R.drawable.ic_chek_litght_blue_a400;
            }else
                iconID = R.drawable.ic_play_arrow_orange700;
        } else if(timerState == ServiceTimer.STATE_RUNNING) {
            if(theme == 1 || theme == 3 || theme == 5) {
                iconID = R.drawable.ic_pause_red_a700;
            } else if(theme == 2 || theme == 4 || theme == 6) {
                iconID = R.drawable.ic_pause_light_blue_a400;
            }else
                iconID = R.drawable.ic_play_arrow_orange700;
        }

        return iconID;
    }

    /**
     * Has its own grouping: themes 1 and 2 each have their own selector, 3 and 4 share the theme3
     * one, and 5 and 6 share the _light one. The open-button and textbox-theme lookups below
     * repeat this grouping.
     */
    public int getPanelPrimaryBackground(int theme) {
        int drawableID = 1;

        if(theme == 1) {
            drawableID = R.drawable.slctr_pnl_prmry_bslss;
        } else if(theme == 2) {
            drawableID = R.drawable.slctr_pnl_prmry_bslss_theme2;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.slctr_pnl_prmry_bslss_theme3;
        } else if(theme == 5 || theme == 6) {
            drawableID = R.drawable.slctr_pnl_prmry_bslss_light;
        }

        return drawableID;
    }

    /**
     * Returns txt_primary_light for themes 1, 2, 5 and 6 and txt_primary_dark for 3 and 4. Any
     * other value keeps 1.
     */
    public int getTextPrimaryColor(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_primary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_primary_dark;
        }

        return colorID;
    }

    /**
     * Starts from R.color.primary, so theme 1 and any unknown theme both get it. Theme 2 gets
     * primary_theme2, 3 and 4 get primary_theme3, and 5 and 6 get primary_theme5.
     */
    public int getPrimaryColor(int theme) {
        int colorID = R.color.primary;

        if(theme == 2) {
            colorID = R.color.primary_theme2;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.primary_theme3;
        } else if(theme == 5 || theme == 6) {
            colorID = R.color.primary_theme5;
        }

        return colorID;
    }

    /**
     * Matches getPrimaryColor for themes 1 to 4 and for unknown values. Only themes 5 and 6
     * differ: they get black_12_transparent instead of primary_theme5.
     */
    public int getPrimaryOverlayColor(int theme) {
        int colorID = R.color.primary;

        if(theme == 2) {
            colorID = R.color.primary_theme2;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.primary_theme3;
        } else if(theme == 5 || theme == 6) {
            colorID = R.color.black_12_transparent;
        }

        return colorID;
    }

    /**
     * Uses the grouping of getPanelPrimaryBackground. Themes 5 and 6 give slctr_open_light, and
     * values outside 1 to 6 give 1.
     */
    public int getOpenButtonBackground(int theme) {
        int drawableID = 1;

        if(theme == 1) {
            drawableID = R.drawable.slctr_open_theme1;
        } else if(theme == 2) {
            drawableID = R.drawable.slctr_open_theme2;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.slctr_open_theme3;
        } else if(theme == 5 || theme == 6) {
            drawableID = R.drawable.slctr_open_light;
        }

        return drawableID;
    }

    /**
     * Uses the same grouping. For themes 5 and 6 it returns slctr_interval_textbox_light, the same
     * ID that getIntervalTextboxDrawable returns for the light group.
     */
    public int getIntervalTextboxThemeBackground(int theme) {
        int drawableID = 1;

        if(theme == 1) {
            drawableID = R.drawable.slctr_interval_textbox_theme1;
        } else if(theme == 2) {
            drawableID = R.drawable.slctr_interval_textbox_theme2;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.slctr_interval_textbox_theme3;
        } else if(theme == 5 || theme == 6) {
            drawableID = R.drawable.slctr_interval_textbox_light;
        }

        return drawableID;
    }

    /**
     * Follows the navigation grouping (1/5, 2/6, 3, 4) rather than the panel grouping. Theme 5
     * gets tx_slctr_prmry, not a light variant.
     */
    public int getPrimaryTextSelector(int theme) {
        int selectorID = 1;

        if(theme == 1 || theme == 5) {
            selectorID = R.drawable.tx_slctr_prmry;
        } else if(theme == 2 || theme == 6) {
            selectorID = R.drawable.tx_slctr_prmry_theme2;
        } else if(theme == 3) {
            selectorID = R.drawable.tx_slctr_prmry_theme3;
        } else if(theme == 4) {
            selectorID = R.drawable.tx_slctr_prmry_theme4;
        }

        return selectorID;
    }

    /**
     * Returns txt_thirdary_light for themes 1, 2, 5 and 6 and txt_thirdary_dark for 3 and 4. Other
     * values keep 1.
     */
    public int getTextThirdaryColor(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_thirdary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_thirdary_dark;
        }

        return colorID;
    }

    /**
     * Its branches and results are identical to getTextPrimaryColor, so both return the same ID
     * for every input.
     */
    public int getTextPrimaryColorAlt(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_primary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_primary_dark;
        }

        return colorID;
    }

    /**
     * Is the only lookup that gives each of the six themes a distinct resource. The switch has no
     * default, so any other value leaves colorID at 1; for example, theme 6 gives accent_theme6
     * and theme 7 gives 1.
     */
    public int getAccentColor(int theme) {
        int colorID = 1;

        switch (theme) {
            case 1:
                colorID = R.color.accent;
                break;
            case 2:
                colorID = R.color.accent_theme2;
                break;
            case 3:
                colorID = R.color.accent_theme3;
                break;
            case 4:
                colorID = R.color.accent_theme4;
                break;
            case 5:
                colorID = R.color.accent_theme5;
                break;
            case 6:
                colorID = R.color.accent_theme6;
                break;
        }

        return colorID;
    }

    /**
     * Uses the light/dark split. Theme 4 gives txt_secondary_dark, and theme 0 gives 1.
     */
    public int getTextSecondaryColor(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_secondary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_secondary_dark;
        }

        return colorID;
    }

    /**
     * Has no sentinel, because both branches assign colorID. Every value other than 3 or 4,
     * including 0, negatives and numbers above 6, gets background_light.
     */
    public int getBackgroundColor(int theme) {
        int colorID;

        if(theme == 3 || theme == 4) {
            colorID = R.color.background_dark;
        } else {
            colorID = R.color.background_light;
        }

        return colorID;
    }

    /**
     * Returns exactly what getTextThirdaryColor returns for every theme.
     */
    public int getTextThirdaryColorAlt(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_thirdary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_thirdary_dark;
        }

        return colorID;
    }

    /**
     * Uses the same odd/even split as the FINISHED case of getTimerStateIcon. An unknown theme
     * gives 1 here, whereas that method gives the orange play arrow.
     */
    public int getCheckIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 3 || theme == 5) {
            iconID = R.drawable.ic_check_red_a700;
        } else if(theme == 2 || theme == 4 || theme == 6) {
            iconID = R.drawable.ic_chek_litght_blue_a400;
        }

        return iconID;
    }

    /**
     * Is another lookup with the same branches as getTextThirdaryColor, so its results are the
     * same for every input.
     */
    public int getTextThirdaryColorAlt2(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.txt_thirdary_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.txt_thirdary_dark;
        }

        return colorID;
    }

    /**
     * Red pause for odd themes and light-blue pause for even themes, as in the RUNNING case of
     * getTimerStateIcon, but values outside 1 to 6 give 1.
     */
    public int getPauseIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 3 || theme == 5) {
            iconID = R.drawable.ic_pause_red_a700;
        } else if(theme == 2 || theme == 4 || theme == 6) {
            iconID = R.drawable.ic_pause_light_blue_a400;
        }

        return iconID;
    }

    /**
     * Mirrors the READY/PAUSED case of getTimerStateIcon: theme 3 gives the red arrow and theme 2
     * the light-blue one. Unknown themes give 1.
     */
    public int getPlayArrowIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 3 || theme == 5) {
            iconID = R.drawable.ic_play_arrow_red_a700;
        } else if(theme == 2 || theme == 4 || theme == 6) {
            iconID = R.drawable.ic_play_arrow_light_blue_a400;
        }

        return iconID;
    }

    /**
     * Any theme from 1 to 6 gets the same white arrow, so the theme only decides between that icon
     * and the 1 fallback.
     */
    public int getPlayArrowWhiteIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 3 || theme == 5 || theme == 2 || theme == 4 || theme == 6) {
            iconID = R.drawable.ic_play_arrow_white;
        }

        return iconID;
    }

    /**
     * Returns divider_light for themes 1, 2, 5 and 6 and divider_dark for 3 and 4. Other values
     * keep 1.
     */
    public int getDividerColor(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.divider_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.divider_dark;
        }

        return colorID;
    }

    /**
     * Has the same mapping as getDividerColor, so both methods return the same ID for every theme.
     */
    public int getDividerColorAlt(int theme) {
        int colorID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            colorID = R.color.divider_light;
        } else if(theme == 3 || theme == 4) {
            colorID = R.color.divider_dark;
        }

        return colorID;
    }

    /**
     * Uses the light/dark split. Theme 3 gives ic_water_canteen_dark.
     */
    public int getWaterCanteenIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_water_canteen_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_water_canteen_dark;
        }

        return drawableID;
    }

    /**
     * Uses the light/dark split for the disabled bottle icon. Values outside 1 to 6 give 1.
     */
    public int getWaterBottleDisabledIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_water_bottle_light_disabled;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_water_bottle_dark_disabled;
        }

        return drawableID;
    }

    /**
     * Uses the light/dark split. Theme 5 gives ic_fan_light.
     */
    public int getFanIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_fan_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_fan_dark;
        }

        return drawableID;
    }

    /**
     * Is the disabled counterpart of getFanIcon, with the same theme grouping.
     */
    public int getFanDisabledIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_fan_light_disabled;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_fan_dark_disabled;
        }

        return drawableID;
    }

    /**
     * Uses the light/dark split. Theme 4 gives ic_rev_meter_low_dark.
     */
    public int getRevMeterLowIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_rev_meter_low_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_rev_meter_low_dark;
        }

        return drawableID;
    }

    /**
     * Is the disabled counterpart of getRevMeterLowIcon, with the same grouping and the same 1
     * fallback.
     */
    public int getRevMeterLowDisabledIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_rev_meter_low_light_disabled;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_rev_meter_low_dark_disabled;
        }

        return drawableID;
    }

    /**
     * Uses the light/dark split and pairs with getWeightsDisabledIcon above.
     */
    public int getWeightsIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_weights_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_weights_dark;
        }

        return drawableID;
    }

    /**
     * Is the disabled clock, using the light/dark split. Theme 2 gives ic_clock_light_disabled.
     */
    public int getClockDisabledIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_clock_light_disabled;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_clock_dark_disabled;
        }

        return drawableID;
    }

    /**
     * Uses the light/dark split. Theme 3 gives ic_clock_dark.
     */
    public int getClockIcon(int theme) {
        int drawableID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            drawableID = R.drawable.ic_clock_light;
        } else if(theme == 3 || theme == 4) {
            drawableID = R.drawable.ic_clock_dark;
        }

        return drawableID;
    }

    /**
     * Groups themes differently from getPaletteIcon: here 1 to 4 all get the dark palette and only
     * 5 and 6 get the light one. Theme 2 therefore returns ic_pallete_dark here but
     * ic_pallete_light from getPaletteIcon.
     */
    public int getPaletteIconAlt(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 3 || theme == 2 || theme == 4) {
            iconID = R.drawable.ic_pallete_dark;
        } else if(theme == 5 || theme == 6) {
            iconID = R.drawable.ic_pallete_light;
        }

        return iconID;
    }

    /**
     * Uses the light/dark split for the disabled import icon. Other values keep 1.
     */
    public int getImportDisabledIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_import_light_disabled;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_import_dark_disabled;
        }

        return iconID;
    }

    /**
     * Like getIntervalTextboxDrawable, this picks the resource suffixed _white for themes 3 and 4
     * instead of a _dark one.
     */
    public int getImportIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_import_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_import_white;
        }

        return iconID;
    }

    /**
     * Returns the same IDs as getClockIcon for every theme.
     */
    public int getClockIconAlt(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_clock_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_clock_dark;
        }

        return iconID;
    }

    /**
     * Uses the light/dark split. Theme 6 gives ic_midpoint_light.
     */
    public int getMidpointIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_midpoint_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_midpoint_dark;
        }

        return iconID;
    }

    /**
     * Uses the light/dark split for the vertical overflow icon. Theme 4 gives
     * ic_overflow_vert_dark.
     */
    public int getOverflowIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_overflow_vert_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_overflow_vert_dark;
        }

        return iconID;
    }

    /**
     * Gives the same results as getWeightsIcon for every input.
     */
    public int getWeightsIconAlt(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_weights_light;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_weights_dark;
        }

        return iconID;
    }

    /**
     * Is the disabled counterpart of getMidpointIcon, with the same grouping.
     */
    public int getMidpointDisabledIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_midpoint_light_disabled;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_midpoint_dark_disabled;
        }

        return iconID;
    }

    /**
     * Follows the light/dark split of getPaletteIcon, not the 1-to-4 dark grouping of
     * getPaletteIconAlt, so theme 2 gets ic_pallete_light_disabled.
     */
    public int getPaletteDisabledIcon(int theme) {
        int iconID = 1;

        if(theme == 1 || theme == 2 || theme == 5 || theme == 6) {
            iconID = R.drawable.ic_pallete_light_disabled;
        } else if(theme == 3 || theme == 4) {
            iconID = R.drawable.ic_pallete_dark_disabled;
        }

        return iconID;
    }
}
