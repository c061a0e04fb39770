/*
 * Default AudioRecord settings for capture: microphone, mono, 16-bit PCM at 8000 Hz, with
 * 160-sample frames for the encoder.
 */
package org.rennenix.mixun.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class RecorderConfig {
	public static int FRAME_SIZE = 160;

	public boolean enabled = false;
	public int audioSource = MediaRecorder.AudioSource.MIC;
	public int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public int sampleRate = 8000;

	public RecorderConfig(){
		enabled = false;
		
	}
}
