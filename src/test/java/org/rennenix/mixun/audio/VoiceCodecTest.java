/*
 * Records about a second of a synthetic 500 Hz tone through VoiceRecorder, using Robolectric's
 * AudioRecord source, and checks that the file is made of whole 48-byte packets. The file is then
 * played through AudioPlayer with the recorder's session key. Progress messages are collected on a
 * main-looper Handler until the end marker MAX_DURATION arrives. The test checks the message
 * count, the range of the last progress value, and that most messages are loud.
 */
package org.rennenix.mixun.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceCodecTest {

    @Test
    public void aRecordedVoiceIsEncodedEncryptedAndDecodedByThePlayerToItsEnd() throws Exception {
        LocalUser.create("alice", "abc123");
        final int[] t = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // a microphone hearing a 500 Hz tone
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // At 8000 samples a second, a 500 Hz sine repeats every 16 samples: t=16 gives
                    // sin(2π)=0 again, and the amplitude is 8000.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * t[0]++ / 8000.0));
                }
                try {
                    // Sleeping size/8 ms keeps the source at real time: 160 samples wait 20 ms,
                    // which is 8000 samples a second.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return size;
            }
        });
        VoiceRecorder recorder = new VoiceRecorder(null);
        recorder.start(false);
        // Reaching 8000 samples means one second of sound has been read.
        Screens.waitFor("a second is recorded", () -> t[0] >= 8000);
        recorder.stop();
        File file = recorder.getFile();
        // More than 20 packets must come out of one second, and no partial packet may be left at
        // the end.
        long packets = file.length() / 48;
        assertTrue("whole encrypted 48-byte packets", packets > 20 && file.length() % 48 == 0);

        List<Message> shown = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the delivered Message once
                // handleMessage returns.
                shown.add(Message.obtain(msg));
            }
        };
        final boolean[] done = {false};
        AudioPlayer player = new AudioPlayer();
        player.setListener(() -> done[0] = true);
        String key = new String(android.util.Base64.decode(recorder.getEncodedSessionId(), 0)); // as VoicePlayClickListener
        player.play(AppState.getInstance().getContext(), file.getPath(), key, handler, null, 3,
                (int) recorder.getDuration());
        Screens.waitFor("the voice is played to its end", () -> done[0] && !shown.isEmpty()
                && shown.get(shown.size() - 1).arg1 == AudioBase.MAX_DURATION);

        // There is one step for every five packets, rounded up, plus the end message: 52 packets
        // give (52+4)/5 = 11, plus 1 = 12.
        assertEquals("a progress step for every fifth packet decoded, then the end", (packets + 4) / 5 + 1, shown.size());
        // The last message is the end marker, so the one before it is the final progress step.
        Message last = shown.get(shown.size() - 2);
        // against the recording's wall-clock length, which a loaded machine stretches
        assertTrue("progress runs through the recording: " + last.arg1, last.arg1 >= 50 && last.arg1 <= 100);
        int loud = 0;
        for (Message m : shown) {
            loud += Math.abs(m.what) > 500 ? 1 : 0;
            // Every message must carry the 3 that was passed to play.
            assertEquals(3, m.arg2);
        }
        // More than half of the messages must report a level above 500, which shows the tone
        // survived encoding and decoding.
        assertTrue("the tone is heard back", loud * 2 > shown.size());
    }
}
