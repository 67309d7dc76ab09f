/*
 * Holds one static TextToSpeech engine that init creates; play and interruptTts use that engine,
 * so init must have run first.
 */
package com.ralviren.texttospeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads texts aloud with Android's text-to-speech engine, one text at a time.
 */
public class TTS {

    private static TextToSpeech textToSpeech;

    public static void init(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public static void play(String text) {
        // QUEUE_FLUSH drops whatever is still being read, so a new text replaces the previous one
        // instead of waiting behind it.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
    }

    public static void interruptTts() {
        textToSpeech.stop();
    }
}
