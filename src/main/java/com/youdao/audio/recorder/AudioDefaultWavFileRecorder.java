/*
 * Calls go init, then start, then stop or release. start posts record to workHandler. stop only
 * clears the volatile started flag, so the loop ends at its next pass and then converts the file
 * on the work thread. onReady runs on whichever thread calls init; all other listener calls run on
 * the work thread. onError receives a negative AudioRecord read result, -1 for a failure while
 * recording, or -2 for a failed WAV conversion.
 */
package com.youdao.audio.recorder;

import android.media.AudioRecord;

import com.dralalix.translate.WavWriter;
import com.youdao.audio.common.AudioChunkWrapper16bit;
import com.youdao.audio.common.IAudioer;
import com.youdao.audio.common.SilenceMode;
import com.youdao.audio.common.SimpleSilenceDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records on the work thread: each read becomes an AudioChunkWrapper16bit handed to the listener
 * and appended as raw PCM to pcmFile; on stop the PCM is written to wavFile as a WAV file.
 */
public class AudioDefaultWavFileRecorder extends IAudioer {
    private final AudioRecordConfig config;
    private final File wavFile;
    private final SilenceDetectorConfig silenceConfig;
    private final SilenceMode silenceMode;
    private final File pcmFile;
    private final OnAudioRecordListener listener;
    private AudioRecord audioRecord;
    /**
     * Written by callers and read by the work-thread loop, hence volatile. record also clears it
     * when its loop ends by error.
     */
    private volatile boolean started;
    private volatile boolean released;

    public AudioDefaultWavFileRecorder(AudioRecordConfig config, File wavFile, SilenceDetectorConfig silenceConfig,
                                       SilenceMode silenceMode, File pcmFile, OnAudioRecordListener listener) {
        this.config = config;
        this.wavFile = wavFile;
        this.silenceConfig = silenceConfig;
        this.silenceMode = silenceMode;
        this.pcmFile = pcmFile;
        this.listener = listener;
    }

    @Override
    public void init() {
        if (audioRecord == null) {
            // Created only once, so later init calls keep the same AudioRecord and onReady fires
            // only the first time.
            audioRecord = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig,
                    config.audioFormat, config.bufferSize);
            listener.onReady();
        }
    }

    @Override
    public void start() {
        // A start while already running, or any start after release, is ignored.
        if (started || released) {
            return;
        }
        init();
        started = true;
        workHandler.post(this::record);
    }

    private void record() {
        // A start soon after a stop finds the earlier loop still running; that loop records on.
        if (!started) {
            return;
        }
        // A new detector is built for each session, so silence timing starts over on every start.
        SimpleSilenceDetector detector = silenceConfig.enabled
                ? new SimpleSilenceDetector(silenceConfig.silenceTime, silenceMode) : null;
        try (FileOutputStream pcm = new FileOutputStream(pcmFile)) {
            audioRecord.startRecording();
            listener.onStart();
            // bufferSize counts bytes and each 16-bit sample takes two, so a 3200-byte buffer
            // gives 1600 shorts per read.
            short[] buffer = new short[config.bufferSize / 2];
            while (started) {
                if (detector != null) {
                    detector.audioChunkStart();
                }
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative read is passed to onError and ends the loop, but audioRecord.stop,
                // the WAV step and onStop still follow.
                if (read < 0) {
                    listener.onError(read);
                    break;
                }
                // The buffer is reused by the next read, so each chunk gets its own copy; the read
                // count marks how many samples are valid.
                AudioChunkWrapper16bit.Shorts chunk = new AudioChunkWrapper16bit.Shorts(buffer.clone());
                chunk.setReadResult(read);
                if (detector != null) {
                    long silence = detector.checkSilence(chunk);
                    detector.audioChunkEnd();
                    // Only a positive checkSilence value is reported as silence; zero and negative
                    // results are not.
                    if (silence > 0) {
                        listener.onSilence(silence);
                    }
                    // In WITHOUT_SILENCE_FRAME mode a chunk with no loud sample (peakIndex -1)
                    // reaches neither the listener nor the PCM file.
                    if (silenceMode == SilenceMode.SILENCE_MODE_WITHOUT_SILENCE_FRAME && chunk.peakIndex() < 0) {
                        continue;
                    }
                }
                listener.onAudioFrameRecorded(chunk);
                pcm.write(chunk.toBytes());
            }
            audioRecord.stop();
        } catch (IOException | IllegalStateException e) {
            listener.onError(-1);
        }
        // Cleared here as well because the loop can also end by error, so isStarted is false
        // before onStop.
        started = false;
        // Runs after the try block has closed the PCM stream, so every written byte is in the file
        // being read.
        writeWav();
        listener.onStop();
    }

    private void writeWav() {
        WavWriter writer = new WavWriter();
        byte[] buffer = new byte[8192];
        try (FileInputStream in = new FileInputStream(pcmFile)) {
            writer.setPath(wavFile.getAbsolutePath());
            // Copies in pieces of up to 8 KB until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                writer.writeData(n, buffer);
            }
            writer.finish();
        } catch (IOException e) {
            listener.onError(-2);
        }
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void stop(OnStopListener stopListener) {
        stop();
        // Queued behind the running record task on the same handler, so the callback runs only
        // after the loop has ended and the WAV is written.
        workHandler.post(stopListener::onStop);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void release() {
        stop();
        released = true;
        // Also queued after record, so the AudioRecord is freed only once the loop stops.
        // quitSafely then ends the work thread after messages already due.
        workHandler.post(() -> {
            if (audioRecord != null) {
                audioRecord.release();
            }
            workHandler.getLooper().quitSafely();
            listener.onRelease();
        });
    }

    @Override
    public boolean isReleased() {
        return released;
    }
}
