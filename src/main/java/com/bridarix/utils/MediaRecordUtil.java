/*
 * Shares one MediaRecorder through a singleton, and every method locks on it, so start, stop and
 * amplitude reads never interleave. Because start first calls stop, a second start ends the first
 * recording.
 */
package com.bridarix.utils;

import android.media.MediaRecorder;

/**
 * Records AMR from the microphone (needs RECORD_AUDIO). stop() is safe when nothing records.
 */
public class MediaRecordUtil {

	private static final MediaRecordUtil INSTANCE = new MediaRecordUtil();

	private MediaRecorder recorder;

	public static MediaRecordUtil getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String path) {
		stop();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-built recorder, so recorder is null again and getAmplitude returns
			// 0.
			stop();
		}
	}

	public synchronized void stop() {
		if (recorder != null) {
			try {
				// stop throws when no audio has been captured yet; the recorder is still released
				// below.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	/** The loudness since the last call, about 0 to 12; 0 when idle. */
	public synchronized double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		try {
			// getMaxAmplitude peaks at 32767, and 32767 / 2700 is about 12.1.
			return recorder.getMaxAmplitude() / 2700.0;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
