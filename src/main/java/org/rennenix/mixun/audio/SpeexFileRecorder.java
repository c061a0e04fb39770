/*
 * Public entry point to AudioRecorder, whose constructor is protected. It adds nothing and
 * forwards every argument.
 */
package org.rennenix.mixun.audio;

import android.os.Handler;

import java.io.OutputStream;

public class SpeexFileRecorder extends AudioRecorder {

    public SpeexFileRecorder(OutputStream output, String outputFileName, int frequency, Handler handler, boolean changeVoice) {
        super(output, outputFileName, frequency, handler,changeVoice);
    }
}
