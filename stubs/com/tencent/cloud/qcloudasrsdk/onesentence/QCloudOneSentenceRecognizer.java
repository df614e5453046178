// Stand-in for the Tencent one-sentence speech recognizer (cloud service, not served): records through the platform AudioRecord and answers {"Response":{"Result":...}}; with no recognition engine the result says how long speech was heard, and is empty when nothing was heard.
package com.tencent.cloud.qcloudasrsdk.onesentence;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class QCloudOneSentenceRecognizer {
    /** One sentence is at most 60 seconds of audio. */
    private static final int MAX_SECONDS = 60;
    /** A 20 ms frame louder than this RMS (about -36 dBFS) holds speech. */
    private static final int SPEECH_LEVEL = 500;
    /** Less than 0.2 s of speech counts as nothing heard. */
    private static final int MIN_SPEECH_FRAMES = 10;

    /** Recognition settings; only the engine type (its sample rate) matters without an engine. */
    public static class Params {
        String engineType = "16k_zh";

        public void setReinforceHotword(int reinforceHotword) {
        }
    }

    private final Context context;
    private final Params params = new Params();
    private QCloudOneSentenceRecognizerListener callback;
    private QCloudOneSentenceRecognizerAudioPathListener audioPathListener;
    private AudioRecord recorder;
    private Thread reader;
    private ByteArrayOutputStream pcm;
    private int sampleRate;
    private volatile boolean recording;

    /** The credentials are for the cloud service, which is not reached. */
    public QCloudOneSentenceRecognizer(Context context, String appId, String secretId, String secretKey) {
        this.context = context;
    }

    public void setCallback(QCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    public void setQCloudOneSentenceRecognizerAudioPathListener(QCloudOneSentenceRecognizerAudioPathListener listener) {
        this.audioPathListener = listener;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode,
                                 String hotwordId, String engineType) {
        if (engineType != null) {
            params.engineType = engineType;
        }
    }

    public Params getDefaultParams() {
        return params;
    }

    /** Starts recording from the microphone; stopRecognizeWithRecorder ends it and answers. */
    public void recognizeWithRecorder() {
        if (recording) {
            return;
        }
        sampleRate = params.engineType.startsWith("8k") ? 8000 : 16000;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("microphone not available");
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int maxBytes = sampleRate * 2 * MAX_SECONDS;
        record.startRecording();
        recorder = record;
        pcm = out;
        recording = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (recording && out.size() < maxBytes) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n <= 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            }
        });
        reader.start();
        if (callback != null) {
            callback.didStartRecord();
        }
    }

    /** Stops recording, keeps the audio in a file and answers the listener with what was heard. */
    public void stopRecognizeWithRecorder() {
        if (!recording) {
            return;
        }
        recording = false;
        recorder.stop();
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.release();
        recorder = null;
        byte[] audio = pcm.toByteArray();
        if (callback != null) {
            callback.didStopRecord();
        }
        File file = new File(context.getCacheDir(), "asr_" + System.currentTimeMillis() + ".pcm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException e) {
            if (callback != null) {
                callback.recognizeResult(this, null, e);
            }
            return;
        }
        if (audioPathListener != null) {
            audioPathListener.callBackAudioPath(file.getAbsolutePath());
        }
        if (callback != null) {
            callback.recognizeResult(this, "{\"Response\":{\"Result\":" + JSONObject.quote(heard(audio)) + "}}", null);
        }
    }

    /** "" when no speech was heard, else how long speech was heard. */
    private String heard(byte[] audio) {
        int frameBytes = sampleRate / 50 * 2;
        int speechFrames = 0;
        for (int start = 0; start + frameBytes <= audio.length; start += frameBytes) {
            double sum = 0;
            for (int i = start; i < start + frameBytes; i += 2) {
                int sample = (short) ((audio[i] & 0xff) | (audio[i + 1] << 8));
                sum += (double) sample * sample;
            }
            if (Math.sqrt(sum / (frameBytes / 2)) > SPEECH_LEVEL) {
                speechFrames++;
            }
        }
        if (speechFrames < MIN_SPEECH_FRAMES) {
            return "";
        }
        return String.format(Locale.ROOT, "[语音 %.1f 秒]", speechFrames / 50.0);
    }
}
