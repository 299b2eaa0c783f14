package app.intervaltimer.options;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.norvefen.intervaltimer.DefaultAlertDialogFragment;
import com.norvefen.intervaltimer.R;
import com.norvefen.intervaltimer.SettingsFragment;

import java.util.Locale;

/**
 * Text-to-speech helper of the main and countdown screens, despite its name. It starts the engine
 * for the stored language source (1 recommended, 2 TTS engine, 0 no speech, -1 not chosen yet),
 * reports whether speech is ready and falls back to the default sounds when it is not.
 */
public class AdConsentManager implements TextToSpeech.OnInitListener {
    /**
     * The activity that hosts the dialogs and the engine; it is also used for strings and the
     * fragment manager.
     */
    private final Activity activity;
    private final AppPreferences settings;
    private TextToSpeech textToSpeech;
    /**
     * Becomes true only in onInit after a successful start; release and useDefaultSounds clear it
     * again.
     */
    private boolean ttsReady = false;

    public AdConsentManager(Activity activity) {
        this.activity = activity;
        settings = new AppPreferences(activity);
    }

    /**
     * An unchosen source opens the source dialog. A chosen engine first checks its voice data;
     * the answer comes back as onActivityResult(0, ...) to onAccepted or onDeclined. Without a
     * checker the engine starts at once.
     */
    public void init() {
        // Source 0 falls through every branch, so no engine is started and no dialog is shown.
        int source = settings.getLangSource();
        if (source == -1) {
            new LanguageSourceDialog(this).show(activity.getFragmentManager(), "DialogLangSource");
        } else if (source == 1 || source == 2) {
            Intent check = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            if (check.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(check, 0);
            } else {
                onAccepted();
            }
        }
    }

    // voice data present: start the engine
    public void onAccepted() {
        // The engine reports back through onInit on this object; until then ttsReady stays false.
        textToSpeech = new TextToSpeech(activity, this);
    }

    // voice data missing: offer the install, or the default sounds
    public void onDeclined() {
        new DefaultAlertDialogFragment(activity, this, 1, null,
                activity.getString(R.string.tts_install_prompt),
                activity.getString(R.string.no), activity.getString(R.string.yes))
                .show(activity.getFragmentManager(), "DialogTtsInstall");
    }

    @Override
    public void onInit(int status) {
        // If release ran before the engine answered, textToSpeech is null, and this branch falls
        // back to the default sounds even on SUCCESS.
        if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
            // The recommended source speaks the device language; the engine keeps its own.
            if (settings.getLangSource() == 1) {
                textToSpeech.setLanguage(Locale.getDefault());
            }
            ttsReady = true;
            // The flag is also stored so that refreshStatus can restore readiness from the
            // preferences.
            settings.setTtsReady(true);
            refreshScreen();
        } else {
            useDefaultSounds();
            showMessage(0, null, activity.getString(R.string.tts_failed_default_sounds));
        }
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    public boolean isTtsReady() {
        return ttsReady;
    }

    public void refreshStatus() {
        // Both are needed: a live engine and the stored flag; either one missing gives false.
        ttsReady = textToSpeech != null && settings.isTtsReady();
    }

    public void restartTts() {
        // The old engine is shut down before init reads the source again and may start a new one.
        release();
        init();
    }

    public void release() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            // Cleared so that onInit and getSelectedVoice see that there is no engine.
            textToSpeech = null;
        }
        ttsReady = false;
    }

    // beeps instead of speech
    public void useDefaultSounds() {
        // Storing 0 makes later init calls do nothing until a source is chosen again.
        settings.setLangSource(0);
        settings.setTtsReady(false);
        ttsReady = false;
        refreshScreen();
    }

    /**
     * Type 0 has no action of its own, so the dialog only closes.
     */
    public void showMessage(int type, String title, String message) {
        new DefaultAlertDialogFragment(activity, this, type, title, message,
                activity.getString(R.string.dia_dimiss), null)
                .show(activity.getFragmentManager(), "DialogTtsMessage");
    }

    // sends the user to the engine's voice-data installer
    public void finishSetup() {
        activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
    }

    /**
     * The settings page when it is the screen shown, else null.
     */
    public SettingsFragment getActiveScreen() {
        Fragment screen = activity.getFragmentManager().findFragmentById(R.id.container_area);
        // A page whose view is not created yet counts as not shown, so its label is not touched.
        return screen instanceof SettingsFragment && screen.getView() != null ? (SettingsFragment) screen : null;
    }

    // The engine answers later than the source dialog closes, so the label follows here.
    private void refreshScreen() {
        if (getActiveScreen() != null) getActiveScreen().updateTtsSourceLabel();
    }

    public Voice getSelectedVoice() {
        return textToSpeech != null ? textToSpeech.getVoice() : null;
    }

    public String getVoiceName() {
        // Needs a started engine; getSelectedVoice returns null when there is none.
        return getSelectedVoice().getName();
    }

    public String getVoiceLocale() {
        return getSelectedVoice().getLocale().toString();
    }
}
