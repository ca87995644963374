/*
 * Encodes 16-bit or 8-bit PCM frames to MP3 through LameUtil and writes them to a file on external
 * storage. open() picks or keeps the path, opens the stream and starts the encoder. Each write()
 * splits the frame into left and right sample arrays and appends the encoded bytes. close()
 * flushes the encoder, closes the file and tells the listener. delete(), rename() and
 * getFileName() work on the stored path.
 */
package com.zalbenor.voicechanger.engine;

import android.os.Environment;

import com.zalbenor.common.utils.LameUtil;
import com.zalbenor.voicechanger.audio.AudioFile;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音
 */

public class Mp3RecordWriter implements AudioFile {

	private boolean opened = false;
	private String filePath = null;
	private FileOutputStream output = null;
	private byte[] encodeBuffer = null;
	private Listener listener = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Builds a name of the form mainName + "_" + yyyyMMdd_HHmmss + ".mp3" from the current time;
	 * the result is not placed in any folder.
	 */
	static public String timestampedName(String mainName) {
		String date = dateFormat.format(new Date(System.currentTimeMillis()));
		return mainName + "_" + date + ".mp3";
	}

	static public String newOutputFile() {
		String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + ".mp3";
		return resolveOutputFile(fileName);
	}

	/**
	 * Returns the absolute path inside a VoiceChanger folder under external storage, creating the
	 * folder when it is missing, or null when storage is not mounted.
	 */
	static public String resolveOutputFile(String fileName) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			return new File(path, fileName).getAbsolutePath();
		}
		return null;
	}

	@Override
	public void delete() {
		File f = new File(filePath);
		f.delete();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void rename(String fileName) {
		File f = new File(filePath);
		if (!f.exists()) {
			return;
		}

		// A .mp3 suffix is added when absent, and the file stays in its current folder.
		if (!fileName.endsWith(".mp3")) {
			fileName = fileName + ".mp3";
		}
		File newF = new File(f.getParentFile(), fileName);
		f.renameTo(newF);
		this.filePath = newF.getAbsolutePath();
	}

	@Override
	public boolean open(AudioInfo info) {
		opened = true;
		if (filePath == null || filePath.isEmpty()) {
			filePath = newOutputFile();
		}
		// A null path here means storage was not mounted, so open() reports failure.
		if (filePath != null) {
			try {
				File f = new File(filePath);

				output = new FileOutputStream(f);
				LameUtil.init(info.getSampleRate(), info.getChannelCount(), info.getSampleRate(), 32, 5);
				// The 7200 bytes LAME needs at least for a flush, for a close before any frame.
				encodeBuffer = new byte[7200];
				return opened;
			} catch (IOException e) {
			}
		}
		// Reached when no path is available or FileOutputStream throws.
		opened = false;
		return opened;
	}

	@Override
	public boolean write(AudioInfo info, DecodedFrame frame) {
		short[] left = null;
		short[] right = null;
		if (info.getChannelCount() == 1) {
			if (info.isSixteenBit()) {
				left = new short[frame.data.length / 2];
				ByteBuffer.wrap(frame.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(left);
			} else {
				// 8-bit samples are widened byte by byte without scaling, so each keeps its signed
				// byte value.
				left = new short[frame.data.length];
				for (int i = 0; i < left.length; ++i) {
					left[i] = (short)frame.data[i];
				}
			}
			// Mono is sent to the encoder as both channels through the same array.
			right = left;
		} else if (info.getChannelCount() == 2) {
			// Interleaved stereo is split: a 4608-byte 16-bit frame gives 2304 shorts, 1152 per
			// channel.
			if (info.isSixteenBit()) {
				short[] data = new short[frame.data.length / 2];
				ByteBuffer.wrap(frame.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
				left = new short[data.length / 2];
				right = new short[data.length / 2];
				for (int i = 0; i < left.length; ++i) {
					left[i] = data[i * 2];
					right[i] = data[i * 2 + 1];
				}
			} else {
				left = new short[frame.data.length / 2];
				right = new short[frame.data.length / 2];
				for (int i = 0; i < left.length; ++i) {
					left[i] = (short)frame.data[i * 2];
					right[i] = (short)frame.data[i * 2 + 1];
				}
			}
		}

		// Sized as 7200 plus 1.25 times twice the samples per channel. Example: 1152 samples gives
		// 7200 + 2880 = 10080 bytes. close() reuses the last buffer for the flush.
		encodeBuffer = new byte[(int)(7200 + (left.length * 2 * 1.25))];
		int encodedSize = LameUtil.encode(left, right, left.length, encodeBuffer);
		// Encoder results and write errors are ignored; write() reports true in every case.
		if (encodedSize > 0) {
			try {
				output.write(encodeBuffer, 0, encodedSize);
			} catch (IOException e) {
			}
		}
		return true;
	}

	@Override
	public String getPath() {
		return filePath;
	}

	@Override
	public void close() {
		// Only runs after a successful open(info). The listener is told after the file is
		// closed.
		if (opened) {
			try {
				// Uses the buffer left by open() or the last write() to take the encoder's final
				// bytes.
				int flushed = LameUtil.flush(encodeBuffer);
				if (flushed > 0) {
					output.write(encodeBuffer, 0, flushed);
				}
				output.flush();
				output.close();
			} catch (IOException e) {
				// A failed last write or flush still closes the file.
				try {
					output.close();
				} catch (IOException closeError) {
				}
			}
			LameUtil.close();
			if (listener != null) {
				listener.onClosed(this);
			}
		}
	}

	public void setFilePath(String outputPath) {
		// A name is resolved under the storage folder. Null or empty clears the path so
		// open(info) picks a timestamped one.
		this.filePath = (outputPath != null && ! outputPath.isEmpty()) ?
				resolveOutputFile(outputPath): null;
	}

	@Override
	public String getFileName() {
		File f = new File(filePath);
		return f.getName();
	}

	@Override
	public boolean isOpen() {
		return opened;
	}
}
