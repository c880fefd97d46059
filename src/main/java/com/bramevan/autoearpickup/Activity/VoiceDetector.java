/*
 * Wraps the platform SpeechRecognizer to listen for spoken command words and passes an answer code
 * to a listener. start stores the command list, builds or reuses the recognizer and begins
 * listening with partial results on, and the recognizer then calls back into this object. Partial
 * phrases are matched by prefix and final phrases by exact equality; both results and errors are
 * forwarded. Codes start at -1 and are only ever set to VOICE_ACTION_ANSWER, so once set they stay
 * 1 for later callbacks on the same detector.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.bramevan.autoearpickup.Interface.VoiceResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

public class VoiceDetector implements RecognitionListener {
    private final VoiceResultListener listener;

    private SpeechRecognizer speechRecognizer;
    /**
     * Each start call replaces this raw list of command words. The match loops read it as strings,
     * so it must hold only String values and be set before any result arrives.
     */
    ArrayList commands;

    public final int VOICE_ACTION_ANSWER = 1;
    public final int VOICE_ACTION_REJECT = 2;
    public final int VOICE_ACTION_SILENCE = 3;
    /**
     * These are the last codes stored for error, final and partial results; -1 means no match yet.
     */
    int intError = -1,intResult = -1,intResultPartial = -1;

    /**
     * The argument is stored as the VoiceResultListener that receives every result, partial result
     * and error.
     */
    public VoiceDetector(SmartAnswer voiceResultListener) {
        listener = voiceResultListener;

    }

    /**
     * start must have run first, since only start creates the recognizer.
     */
    public void destroy() {
        speechRecognizer.destroy();
        Log.d("L: Speech Recognizer",  "DESTROY");
    }

    @Override
    public void onError(int error) {
        intError = error;
        listener.onError(error);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        String s;
        Locale loc= Locale.getDefault();
        if (!partialResults.isEmpty()) {
            ArrayList<String> partialWordsAnswer = commands;
            ArrayList<String> unstableData = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (unstableData != null && !unstableData.isEmpty()) {
                // Blank phrases are dropped first so they never reach the prefix test.
                unstableData.removeAll(Collections.singleton(""));
                if (!unstableData.isEmpty()) {
                    ListIterator<String> lt = unstableData.listIterator();
                    while (lt.hasNext()) {
                        s= lt.next().toLowerCase(loc).trim();
                        Log.d("L1_ResultPartial",s );
                        for(String word : partialWordsAnswer) {
                            // Matching is by prefix after lowercasing and trimming. With the
                            // command answer, the phrase " Answer it " becomes "answer it",
                            // matches, sets code 1 and asks the recognizer to stop listening. The
                            // break ends only this phrase's word scan; later phrases are still
                            // checked.
                            if (!word.equals("") &&
                                    (s.startsWith(word))) {
                                intResultPartial = VOICE_ACTION_ANSWER;
                                speechRecognizer.stopListening();
                                break;
                            }
                        }
                    }
                }
            }

            // A second pass applies the same prefix test to the list stored under the
            // unstable-text key.
            ArrayList<String> voiceResults = partialResults.getStringArrayList("android.speech.extra.UNSTABLE_TEXT");
            if (voiceResults != null && !voiceResults.isEmpty()) {
                voiceResults.removeAll(Collections.singleton(""));
                if (!partialResults.isEmpty()) {
                    Iterator<String> itVoice=voiceResults.listIterator();
                    while(itVoice.hasNext() ) {
                        s= itVoice.next();
                        s=s.toLowerCase(loc).trim();
                        Log.d("L2_ResultPartial",s );
                        for(String word : partialWordsAnswer){
                            if(!word.equals("") &&
                                    s.startsWith(word)){
                                intResultPartial=VOICE_ACTION_ANSWER;
                                speechRecognizer.stopListening();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // This is reported on every partial callback, match or not, so the listener sees -1 until
        // a command is heard.
        listener.onPartialResult(intResultPartial);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard != null && !results.isEmpty()){
            Iterator<String>itrr=heard.iterator();
            while (itrr.hasNext()){
                String resultStr = itrr.next();
                Iterator<String> itr=commands.iterator();
                while (itr.hasNext()){
                    String match=itr.next();
                    Log.d("Result: ", resultStr);
                    // Final phrases must equal a command exactly, with no lowercasing or trimming,
                    // so Answer does not match answer.
                    if(resultStr.equals(match)){
                        intResult = VOICE_ACTION_ANSWER;
                        break;
                    }
                }
            }
        }
        listener.onResult(intResult);
    }

    @SuppressLint("WrongConstant")
    public void start(Context context,ArrayList commands,String language){
        this.commands = commands;
        // A new recognizer is built when none exists yet, and also whenever isRecognitionAvailable
        // reports false. Otherwise the one from an earlier start is reused.
        if (speechRecognizer == null || !SpeechRecognizer.isRecognitionAvailable(context)) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        }
        speechRecognizer.setRecognitionListener(this);
        final Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);

        // Partial results let onPartialResults catch a command before the final result, and up to
        // 3 candidate phrases come back per result.
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

        speechRecognizer.startListening(recognizeIntent);
        Log.d("L: Speech Recognizer",  "START");
    }

    public void stop(){
        // Stops taking audio and then cancels, ending the session.
        speechRecognizer.stopListening();
        speechRecognizer.cancel();
        Log.d("L: Speech Recognizer",  "CANCER");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Called when the endpointer is ready for the user to start speaking.
    }

    @Override
    public void onBeginningOfSpeech() {
        // The user has started to speak.
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The sound level in the audio stream has changed.
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // More sound has been received.

    }

    @Override
    public void onEndOfSpeech() {
        // Called after the user stops speaking.

    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

}
