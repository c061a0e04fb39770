/*
 * Records one voice message to a new .pvoc file under the user's voice directory. start opens the
 * file and runs a SpeexFileRecorder on its own thread. stop ends the recording, waits for the
 * thread, copies the start and end times and reads the file length. The path, file, length and
 * duration getters return real values only after recording has started.
 */
package org.rennenix.mixun.audio;

import android.os.Handler;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import org.rennenix.mixun.api.Preferences;

public class VoiceRecorder {
    String baseDir = Preferences.getUserVoiceDir();
    String fileName = "";
    String sessionId = "";

    long fileLength = 0L; //如果在录音的情况下，去获取文件，返回0
    long durationMs = 0L;

    long startTime = 0;
    long endTime = 0;

    Date startDate = null;
    File file = null;
    FileOutputStream outputStream = null;

    Thread thread = null;
    SpeexFileRecorder worker = null;

    Handler handler = null;

    boolean recording = false;//开始录音后值为true
    boolean active = true;

    public VoiceRecorder(Handler handler) {
        sessionId = generateSessionId();

        active = true;
        this.handler = handler;
    }

    /**
     * Hashes 40 random bytes with SHA-1 and turns the 20-byte digest into a String using the
     * default charset. The result is passed to the recorder as its output name.
     */
    private String generateSessionId() {
        byte sessionIdDigest[] = new byte[40];
        MessageDigest sha = null;
        try {
            new SecureRandom().nextBytes(sessionIdDigest);
            sha = MessageDigest.getInstance("sha-1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String(sha.digest(sessionIdDigest));
    }

    public String getFilePath() {
        if (recording) {
            return baseDir + fileName;
        }

        return "audioFile not initiated!";
    }

    public void start(boolean changeVoice) {
        startDate = new Date();
        fileName = String.valueOf(System.currentTimeMillis()) + ".pvoc";   //开始录音创建的文件名称

        file = new File(baseDir);
        recording = true;
        // Creates the directory tree on first use.
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            outputStream = new FileOutputStream(baseDir + fileName);
            worker = new SpeexFileRecorder(outputStream, sessionId, 8000, handler, changeVoice);
            thread = new Thread(worker);
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        if (recording) {
            file = new File(baseDir + fileName);

            return file;
        }

        return null;
    }

    public long getFileLength() {
        if (recording) {
            return fileLength;
        }

        return 0;
    }

    public long getDuration() {
        if (recording) {
            // Valid after stop, which copies the recorder's first and last read times; before
            // stop, both are 0.
            durationMs = endTime - startTime;

            return durationMs;
        }

        return 0;
    }

    public String getEncodedSessionId() {
        // Flag 0 is Base64.DEFAULT.
        return Base64.encodeToString(sessionId.getBytes(), 0);
    }

    public void stop() {
        try {
            worker.stopRecording();
            // Joining waits for the recorder to finish its last frame and release its resources
            // before the times and file size are read.
            thread.join();

            startTime = worker.getStartTime();
            endTime = worker.getEndTime();

            fileLength = new File(getFilePath()).length();  //停止录音查询文件大小
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
