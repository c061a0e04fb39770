/*
 * Starts playback of one stored voice file. play opens the file, wraps it in a StreamPlayer at
 * 8000 Hz with the given Handler, and runs that player on a new thread. stop asks the most
 * recently created player to end.
 */
package org.rennenix.mixun.audio;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.rennenix.mixun.config.ConfigBase;

public class AudioPlayer implements Runnable {
    private PlayerListener listener;
    private Thread thread = null;

    StreamPlayer player;

    @Override
    public void run() {

    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * uuid is used as the file path, and filename goes to StreamPlayer, which builds its AesCipher
     * from it. Call setListener before play, because the listener is handed over here. Returns
     * false if opening or setup throws, for example when the file is missing.
     */
    public boolean play(Context context, String uuid, String filename, Handler handler,
                        ConfigBase configBase, int index, int duration) {
        try {
            File file = new File(uuid);
            InputStream inputStream = new FileInputStream(file);

            player = new StreamPlayer(context, filename, inputStream, 8000, handler, configBase, true);

            player.setListener(listener);
            player.index = index;
            player.setDuration(duration);
            new Thread(player).start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
