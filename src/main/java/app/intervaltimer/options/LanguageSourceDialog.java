/*
 * Lets the user pick where spoken cues come from: the recommended source, an installed
 * text-to-speech engine, or no speech at all. The saved choice appears as a checked radio button.
 * Tapping a panel saves the new choice and tells the shared AdConsentManager to restart speech or
 * switch to default sounds. Closing the dialog any other way goes through onPause, which falls
 * back to default sounds when speech is not ready.
 */
package app.intervaltimer.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvefen.intervaltimer.R;

public class LanguageSourceDialog extends DialogFragment implements View.OnClickListener {

    AppPreferences settings;
    ThemeResources theme;
    /**
     * Receives every speech change made in this dialog, and is supplied only through the
     * one-argument constructor.
     */
    AdConsentManager soundController;

    LinearLayout topStrip;
    TextView headerText;
    ScrollView dialogContainer;
    LinearLayout recommendedPanel, ttsEnginePanel, noTtsPanel;
    RadioButton recommendedRadio, ttsEngineRadio, noTtsRadio;
    TextView recommendedText, ttsEngineText, noTtsText;

    /**
     * Set by any panel click so onPause skips its fallback handling.
     */
    private boolean selectionMade = false;

    /**
     * The no-arg constructor leaves soundController null; onClick and onPause then throw.
     */
    public LanguageSourceDialog() {}

    public LanguageSourceDialog(AdConsentManager soundController) {
        this.soundController = soundController;
    }

    /**
     * Views are bound, themed and filled in that order, since the later steps read the fields that
     * bindViews sets.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = new AppPreferences(getContext());
        theme = new ThemeResources(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dia_lang_source_slctr, null);

        bindViews(view);
        applyThemeColors();
        initContent();

        builder.setView(view);
        return builder.create();
    }

    /**
     * Each whole panel, not only its radio button, is the tap target; onClick tells the panels
     * apart by identity.
     */
    private void bindViews(View view) {
        topStrip = view.findViewById(R.id.top_strip);
        headerText = view.findViewById(R.id.header);
        dialogContainer = view.findViewById(R.id.dialog_container);

        recommendedPanel = view.findViewById(R.id.pnl_lang_src_recommended);
        ttsEnginePanel = view.findViewById(R.id.pnl_lang_src_tts_engine);
        noTtsPanel = view.findViewById(R.id.pnl_lang_src_dont_use_tts);

        recommendedRadio = view.findViewById(R.id.radio_lang_src_recommended);
        ttsEngineRadio = view.findViewById(R.id.radio_lang_src_tts_engine);
        noTtsRadio = view.findViewById(R.id.radio_lang_src_dont_use_tts);

        recommendedText = view.findViewById(R.id.txt_lang_src_recommended);
        ttsEngineText = view.findViewById(R.id.txt_lang_src_tts_engine);
        noTtsText = view.findViewById(R.id.txt_lang_src_dont_use_tts);

        recommendedPanel.setOnClickListener(this);
        ttsEnginePanel.setOnClickListener(this);
        noTtsPanel.setOnClickListener(this);
    }

    /**
     * Colours come from the theme saved for page 0.
     */
    private void applyThemeColors() {
        int pageColorNumber = settings.getPageColor(0);
        topStrip.setBackgroundColor(getResources().getColor(theme.getPrimaryColor(pageColorNumber)));
        headerText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        dialogContainer.setBackgroundColor(getResources().getColor(theme.getPanelsColor(pageColorNumber)));

        recommendedPanel.setBackgroundResource(theme.getPanelPrimaryBackground(pageColorNumber));
        ttsEnginePanel.setBackgroundResource(theme.getPanelPrimaryBackground(pageColorNumber));
        noTtsPanel.setBackgroundResource(theme.getPanelPrimaryBackground(pageColorNumber));

        recommendedText.setTextColor(getResources().getColor(theme.getTextPrimaryColor(pageColorNumber)));
        ttsEngineText.setTextColor(getResources().getColor(theme.getTextPrimaryColor(pageColorNumber)));
        noTtsText.setTextColor(getResources().getColor(theme.getTextPrimaryColor(pageColorNumber)));
    }

    private void initContent() {
        checkSavedSource();
        setSourceLabels();
    }

    // Language source values: 1 = recommended, 2 = TTS engine, 0 = no TTS
    private void checkSavedSource() {
        // Any other stored value leaves all three buttons unchecked.
        int source = settings.getLangSource();
        if (source == 1) {
            recommendedRadio.setChecked(true);
        } else if (source == 2) {
            ttsEngineRadio.setChecked(true);
        } else if (source == 0) {
            noTtsRadio.setChecked(true);
        }
    }

    private void setSourceLabels() {
        // The string array must hold at least three entries, in the order recommended, engine,
        // none; fewer entries throw ArrayIndexOutOfBoundsException.
        String[] ttsSourceOptions = getResources().getStringArray(R.array.tts_source_options);
        recommendedText.setText(ttsSourceOptions[0]);
        ttsEngineText.setText(ttsSourceOptions[1]);
        noTtsText.setText(ttsSourceOptions[2]);
    }

    @Override
    public void onClick(View v) {
        // Both speech choices store their source number and restart speech. The none choice stores
        // 0, clears the saved ready flag and switches to default sounds. If the controller still
        // reports speech not ready, it then releases the controller and shows the fallback
        // message.
        if (v == recommendedPanel) {
            selectionMade = true;
            settings.setLangSource(1);
            soundController.restartTts();
        } else if (v == ttsEnginePanel) {
            selectionMade = true;
            settings.setLangSource(2);
            soundController.restartTts();
        } else if (v == noTtsPanel) {
            selectionMade = true;
            settings.setTtsReady(false);
            settings.setLangSource(0);
            soundController.useDefaultSounds();
            if (!soundController.isTtsReady()) {
                soundController.release();
                soundController.showMessage(0, null, getString(R.string.tts_failed_default_sounds) + "\n\n" + getString(R.string.tts_failed_retry));
            }
        }

        // The page's source label is refreshed only when speech is ready and a screen is active;
        // the dialog closes after every tap.
        if (soundController.isTtsReady()) {
            if (soundController.getActiveScreen() != null)
                soundController.getActiveScreen().updateTtsSourceLabel();
        }
        dismiss();
    }

    @Override
    public void onPause() {
        // This runs on every pause, including the one after an onClick dismiss. With no choice
        // made, speech that is not ready forces source 0, default sounds, a release and the
        // fallback message. A ready engine keeps its source, and only source 0 switches to default
        // sounds.
        if (!selectionMade) {
            if (!soundController.isTtsReady()) {
                settings.setLangSource(0);
                soundController.useDefaultSounds();
                soundController.release();
                soundController.showMessage(0, null, getString(R.string.tts_failed_default_sounds) + "\n\n" + getString(R.string.tts_failed_retry));
            } else {
                if (settings.getLangSource() == 0) {
                    soundController.useDefaultSounds();
                }
            }
        }
        // The dialog is closed on every pause, so sending the app to the background also ends it.
        dismiss();
        super.onPause();
    }
}
