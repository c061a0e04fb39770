/*
 * Captures microphone audio on its own thread, Speex-encodes it frame by frame and queues each
 * packet for AudioSendThread, which receives this recorder and the output stream. The constructor
 * fills RecorderConfig and calls init, which creates the AudioRecord, the queue, the send thread
 * and the codec. run then executes recordLoop until stopRecording clears the volatile recording
 * flag. With a Handler, the loop posts level samples in msg.what with arg1 = -1, and a final 0
 * when it ends. startTime and endTime bracket the first and last reads.
 */
package org.rennenix.mixun.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.rennenix.codec.Speex;
import org.rennenix.mixun.util.Logger;

public class AudioRecorder extends AudioCapture implements Runnable {

    private int bufferSize = 0;
    /**
     * volatile because stopRecording runs on a different thread from the loop that reads this
     * flag.
     */
    volatile boolean recording = true;
    /**
     * setOutputName sets this to true before init runs, so the send thread is created with true.
     */
    private boolean hasSource = false;

    private AudioSendThread encoderThread = null;
    AudioBufferQueue bufferQueue = null;

    private Speex speex = null;
    private PacketHeader packetWriter = null;

    String outputName = "";
    long startTime = 0;
    long endTime = 0;
    private Handler handler = null;
    private boolean notify = false;

    //是否需要变声
    private boolean voiceChange = false;

    protected ByteBuffer byteBuffer = null;


    /**
     * A negative frequency keeps the default 8000 Hz, and a null handler turns level messages off.
     */
    protected AudioRecorder(OutputStream output, String outputFileName,
                            int frequency, Handler handler, boolean changeVoice) {
        config = new RecorderConfig();
        if (frequency >= 0) {
            setRecordParams(frequency, false);
        }
        if (handler != null) {
            this.handler = handler;
            this.notify = true;
        }
        this.voiceChange = changeVoice;

        Logger.debug("AudioStreamRecorder", "是否需要变声");

        // Must come before init, which passes hasSource to the send thread.
        setOutputName(outputFileName);
        init(output);
    }


    private void recordLoop() {
        try {
            // Converts the byte size to 16-bit samples minus one, then rounds up to a whole number
            // of 160-sample frames (both FRAME_SIZE constants are 160). Example: 1280 bytes gives
            // 639; 639 % 160 = 159, so 1 is added to reach 640, and the buffers below hold 641
            // samples.
            int bufferSize = this.bufferSize / 2 - 1;
            if (bufferSize % RecorderConfig.FRAME_SIZE != 0) {
                bufferSize += (PlayerConfig.FRAME_SIZE - bufferSize % PlayerConfig.FRAME_SIZE);
            }

            if (encoderThread != null) {
                encoderThread.start();
            }
            ShortBuffer sBuffer = ShortBuffer.allocate(bufferSize + 1);
            ShortBuffer resampledBuffer = ShortBuffer.allocate(bufferSize + 1);
            // One 200-byte array is both the encoder's output and the buffer that packetWriter
            // wraps, so each packet is built in place and then copied out by offer.
            ByteBuffer temp = ByteBuffer.allocate(200);
            packetWriter = new PacketHeader(temp.array(), temp.array().length);
            int sequence = 0;
            startTime = 0;
            recorder.startRecording();

            while (recording) {
                // While 10 or more packets are waiting, the loop skips reading and spins until the
                // send thread drains the queue.
                if (bufferQueue != null && bufferQueue.size() >= 10) {
                    //队列积压时跳过读取，等待消费
                    continue;
                }

                int readSize;
                // Timestamps are wall-clock milliseconds: the first read sets startTime and every
                // read moves endTime forward.
                long timestmap = System.currentTimeMillis();
                if (startTime == 0) {
                    startTime = timestmap;
                }
                endTime = timestmap;

                //加入了变声功能后，读取的数据不同
                readSize = voiceChange ? 200 : 160;
                // Reads 200 samples when the voice is to be changed and 160 otherwise. A negative
                // result, which is an AudioRecord error code, skips the whole iteration.
                if ((readSize = (recorder.read(sBuffer.array(), 0, readSize))) >= 0) {

                    //每读一次buffer，取第15个short（1short=2Byte/16bit）的值通知ui
                    if (notify) {
                        short value = sBuffer.array()[15];
                        Message msg = handler.obtainMessage();
                        msg.what = value;
                        // arg1 = -1 keeps this level message apart from the player's messages,
                        // which carry a progress percentage in arg1.
                        msg.arg1 = -1;
                        handler.sendMessage(msg);
                    }

                    //判断是否需要变声，抽样比例 -1/5
                    if (voiceChange) {
                        int bufferSize_temp = 1;
                        // Keeps sample 0, then copies every sample whose index is not a multiple
                        // of 5, packing them forward. The first 200 read samples fill 161 slots,
                        // because indices 5, 10, … 195 are dropped.
                        resampledBuffer.put(0, sBuffer.get(0));

                        for (int i = 1; i < sBuffer.array().length; i++) {
                            if (i % 5 != 0) {
                                resampledBuffer.put(bufferSize_temp, sBuffer.get(i));
                                bufferSize_temp++;
                            }
                        }
                    }


                    //编码数据
                    if (voiceChange) {
                        //变声处理后 200个采样 --> 160个采样
                        readSize = speex.encode(resampledBuffer.array(), 0, temp.array(), RecorderConfig.FRAME_SIZE);
                    } else {
                        readSize = speex.encode(sBuffer.array(), 0, temp.array(), RecorderConfig.FRAME_SIZE);

                    }

                    // The header fields are written through packetWriter into the same array: the
                    // payload length, a sequence number counting from 0, and the milliseconds
                    // since startTime.
                    packetWriter.setLength(readSize);
                    packetWriter.setSequence(sequence++);
                    packetWriter.setTimestamp(timestmap - startTime);

                    // Both branches queue 40 bytes: a 28-byte Speex frame plus 12 gives 40, and
                    // any other size is sent as a fixed 40.
                    if (readSize != 28) {
                        bufferQueue.offer(temp.array(), 40);
                    } else {
                        bufferQueue.offer(temp.array(), readSize + 12);
                    }

                    // clear only resets position and limit. The old samples remain and are
                    // overwritten by the next read.
                    byteBuffer.clear();
                    sBuffer.clear();
                    resampledBuffer.clear();
                }
            }

            // A final level of 0 tells the UI that recording has ended.
            if (notify) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }

            // Shutdown order: stop and release the recorder, then stop the send thread and wait
            // for it, then close the codec.
            recorder.stop();
            recorder.release();
            if (encoderThread != null) {
                encoderThread.stopStream();
                encoderThread.join();
            }

            speex.close();
            Logger.info("audiodbg", "thread recorder has quit !");

        } catch (Exception e) {
            // On failure, endTime records when it happened, and each resource that exists is
            // released. The stop calls are guarded so that a failing stop does not skip the steps
            // after it.
            endTime = System.currentTimeMillis();
            if (notify) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }
            e.printStackTrace();
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception ignored) {
                }
                recorder.release();
            }
            if (encoderThread != null) {
                try {
                    encoderThread.stopStream();
                } catch (Exception ignored) {
                }
            }
            if (speex != null) {
                speex.close();
            }

            Logger.info("audiodbg", "error");
        }
    }

    public void stopRecording() {
        // Only sets the flag. The loop finishes its current frame, releases everything and exits,
        // so callers join the thread to wait for that.
        recording = false;
    }

    @Override
    public void run() {
        this.recordLoop();
    }

    public void init(OutputStream output) {
        try {
            // The device minimum for the configured rate, mono and 16-bit sizes both the
            // AudioRecord and byteBuffer.
            this.bufferSize = AudioRecord.getMinBufferSize(config.sampleRate,
                    config.channelConfig, config.audioFormat);

            this.recorder = new AudioRecord(config.audioSource,
                    config.sampleRate, config.channelConfig,
                    config.audioFormat, bufferSize);

            // State 1 is AudioRecord.STATE_INITIALIZED. A failure here is only logged and shows up
            // when recording starts.
            if (this.recorder.getState() != 1/* AudioRecord.STATE_INITIALIZED */) {
                Logger.info("audiodbg", "device not initialzed!");
            }

            byteBuffer = ByteBuffer.allocate(bufferSize);
            bufferQueue = new AudioBufferQueue();

            encoderThread = new AudioSendThread(this, output, hasSource);
            speex = new Speex();

        } catch (Exception e) {
            // An exception here is only logged. Fields not yet assigned stay null, and
            // recordLoop's catch block then cleans up.
            e.printStackTrace();
            Logger.info("audiodbg", e.getMessage());
        }
    }

    public void setOutputName(String outputFileName) {
        this.outputName = outputFileName;
        hasSource = true;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
