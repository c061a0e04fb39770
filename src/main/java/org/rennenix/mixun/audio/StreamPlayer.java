/*
 * Plays a stored voice file. run reads the stream in 48-byte encrypted blocks, decrypts each with
 * an AesCipher built from the file path, Speex-decodes it and writes the samples to a streaming
 * AudioTrack. With a Handler, every fifth block posts the level, a progress percentage, the index
 * and the extra ConfigBase. A final message with arg1 = MAX_DURATION marks the end and is followed
 * by the listener call. stop clears a volatile flag that is checked before each block, and run's
 * finally block releases the track and closes the input.
 */
package org.rennenix.mixun.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.rennenix.codec.Speex;
import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crypto.AesCipher;
import org.rennenix.mixun.util.Logger;

public class StreamPlayer extends AudioBase implements Runnable {

    protected String filePath = "";
    protected InputStream input = null;
    public int totalDuration;

    private Handler handler = null;
    protected AesCipher cipher = null;
    public int index;
    private volatile boolean running = true;
    private boolean notifyEnabled = false;
    long firstTimestamp = 0;
    long currentTimestamp = 0;

    //每一次播放需从上一层传入扩展数据
    private ConfigBase extra;


    PlayerListener listener;


    protected int minBufferSize = 0; /* 缓冲区大小 */

    /**
     * uuid becomes filePath, which is the input for the cipher. A negative frequency keeps 8000
     * Hz, and a null handler disables all messages.
     */
    public StreamPlayer(Context mContext, String uuid, InputStream input,
                        int frequency, Handler handler, ConfigBase configBase, boolean result) {
        super(mContext);
        config = new PlayerConfig();


        if (frequency >= 0) {
            setEncodingParams(frequency, false);
        }
        if (handler != null) {
            this.handler = handler;
            this.notifyEnabled = true;
        }

        this.extra = configBase;
        filePath = uuid;
        init(input);

    }


    /**
     * Sizes byteBuffer to the device minimum and shortBuffer to half of that, since each sample is
     * 2 bytes. An exception is only logged, and run's error path then deals with the null fields.
     */
    private void init(InputStream input) {
        try {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            this.minBufferSize = AudioTrack.getMinBufferSize(
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat);
            this.track = new AudioTrack(config.quality, config.sampleRate,
                    config.channelConfig,
                    config.audioFormat,
                    this.minBufferSize,
                    config.mode);
            this.byteBuffer = ByteBuffer.allocate(this.minBufferSize);
            this.shortBuffer = ShortBuffer.allocate(this.minBufferSize / 2);
            this.input = input;
            cipher = new AesCipher(filePath);
            speex = new Speex();

        } catch (Exception e) {
            Logger.info("audiodbg", e.getMessage());
        }
    }


    public void setDuration(int duration) {
        this.totalDuration = duration;

    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;

    }

    private void decodeLoop() throws IOException, CrashException {
        byte tmp[] = null;
        // Each stored block is exactly 48 encrypted bytes. A shorter tail at the end of the stream
        // ends the loop and is not played.
        byte buffer[] = new byte[48];
        int bytes = 0;
        int i = 0;
        firstTimestamp = 0;
        while ((bytes = readFully(buffer)) >= buffer.length) {
            if (!this.running)
                break;
            tmp = cipher.decrypt(buffer);
            // In the decrypted block, byte 0 is the Speex payload length and the packet timestamp
            // is read from offset 4.
            int length = tmp[0];
            // The first block's timestamp is the reference point for progress.
            firstTimestamp = firstTimestamp == 0 ? PacketHeader.readIntLe(tmp,
                    4) : firstTimestamp;
            bytes = this.speex.decode(tmp, shortBuffer.array(), length);

            track.write(shortBuffer.array(), 0, bytes);
            // play after the first write starts output; the calls that follow keep the same track
            // running.
            track.play();

            // i counts blocks, so messages go out for blocks 0, 5, 10 and so on.
            if (notifyEnabled && (i++) % 5 == 0) {
                short value = shortBuffer.array()[15];
                currentTimestamp = PacketHeader.readIntLe(
                        tmp, 4);
                Message msg = handler.obtainMessage();
                msg.what = value;
                // Progress as a percentage of totalDuration, which must use the same units as the
                // timestamps: 4500 elapsed out of 9000 gives 50.
                msg.arg1 = (int) (((float) (currentTimestamp - firstTimestamp) / totalDuration) * 100);
                msg.arg2 = index;
                msg.obj = extra;
                handler.sendMessage(msg);
            }
            shortBuffer.clear();

        }
        //循环结束后---播放完，通知ui归位
        if (notifyEnabled) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            // what = 0 with MAX_DURATION in arg1 signals that playback is over, so the UI can
            // reset.
            msg.arg1 = MAX_DURATION;
            msg.arg2 = index;
            msg.obj = extra;
            handler.sendMessage(msg);
            notifyFinished();

        }


        Logger.info("audiodbg", "thread player has quit!");
    }

    private int readFully(byte[] buf) throws IOException {
        // Loops because InputStream.read may return fewer bytes than requested. The count returned
        // is below buf.length only at end of stream.
        int total = 0;
        while (total < buf.length) {
            int n = input.read(buf, total, buf.length - total);
            if (n < 0)
                break;
            total += n;
        }
        return total;
    }

    private void notifyFinished() {
        if (null != listener) {
            listener.onFinished();
        }
    }

    public void stop() {
        // Takes effect before the next block; the current block finishes playing first.
        running = false;
    }

    @Override
    public void run() {
        try {

            this.decodeLoop();
            // Normal end: stop output and free the codec. The finally block then releases the
            // track and closes the stream.
            track.stop();

            speex.close();


        } catch (Exception e) {
            // Errors send the same end message as a normal finish, so the UI still resets.
            if (notifyEnabled) {
                Message msg = handler.obtainMessage();
                msg.arg1 = MAX_DURATION;
                msg.arg2 = index;
                msg.what = 0;
                msg.obj = extra;
                handler.sendMessage(msg);
                notifyFinished();
            }
            if (track != null)
                track.stop();
            if (speex != null)
                speex.close();
            e.printStackTrace();
            Logger.info("audiodbg", e.getMessage() + "播放线程，出错了!正在退出");
        } finally {
            if (track != null)
                track.release();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
