/*
 * Stand-in for com.buihha.audiorecorder.Mp3Recorder (an MP3 voice recorder library, not served by any
 * registry; its encoder is native). No microphone is read: startRecording marks the start, and
 * stopRecording writes the output file as silent MP3 audio lasting as long as the recording did
 * (at least one frame): MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, each 417 bytes and
 * 1152 samples long, with zeroed side information and main data (which decodes as silence).
 */
package com.buihha.audiorecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

	/** Frame header: sync, MPEG-1, Layer III, no CRC; 128 kbit/s, 44.1 kHz, no padding; mono, original. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4 };
	/** 144 * 128000 / 44100, rounded down (no padding). */
	private static final int FRAME_LENGTH = 417;
	private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

	private File outputFile;
	private boolean isRecording;
	private long startMillis;

	/** The file stopRecording writes: name in directory dir. */
	public void setOutputFile(String dir, String name) {
		outputFile = new File(dir, name);
	}

	public void startRecording() throws IOException {
		if (isRecording) {
			return;
		}
		if (outputFile == null) {
			throw new IOException("No output file set");
		}
		File dir = outputFile.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		startMillis = System.currentTimeMillis();
		isRecording = true;
	}

	/** Writes the recording to the output file; does nothing when not recording. */
	public void stopRecording() throws IOException {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		long millis = System.currentTimeMillis() - startMillis;
		long frames = Math.max(1, Math.round(millis / FRAME_MILLIS));
		byte[] frame = new byte[FRAME_LENGTH];
		System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
	}
}
