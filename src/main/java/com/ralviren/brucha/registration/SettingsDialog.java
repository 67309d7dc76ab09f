/*
 * Shows a single-choice dialog whose two rows are in the same order as the Tts constants, so a row
 * index and an enum ordinal are used interchangeably both when pre-checking the current value and
 * when saving the picked one. Picking a row saves it through SettingsManager and closes the
 * dialog.
 */
package com.ralviren.brucha.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The settings, opened from the activity's options menu: text-to-speech on or off.
 */
public class SettingsDialog extends DialogFragment {

    /**
     * The order must match the item strings below: row 0 is TTS_ON and row 1 is TTS_OFF.
     */
    public enum Tts {TTS_ON, TTS_OFF}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For example a saved TTS_OFF gives ordinal 1, which pre-checks the second row.
        int checked = SettingsManager.getTtsSettings(getActivity()).ordinal();
        return new AlertDialog.Builder(getActivity())
                .setTitle(Resources.settings)
                .setSingleChoiceItems(new String[]{Resources.tts_on, Resources.tts_off}, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager.setTtsSettings(getActivity(), Tts.values()[which]);
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
