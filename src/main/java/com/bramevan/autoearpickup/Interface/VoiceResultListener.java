/*
 * Receives answer codes from final and partial speech results, and error codes.
 */
package com.bramevan.autoearpickup.Interface;

public interface VoiceResultListener {

    void onResult(int wasItAnswered);

    void onPartialResult(int answerPartial);

    void onError(int error);
}
