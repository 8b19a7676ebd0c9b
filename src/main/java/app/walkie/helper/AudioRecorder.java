package app.walkie.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Records the microphone and writes it to a stream as AAC LC frames, each behind a 7-byte ADTS
 * header (the {@code aac} files that get uploaded). Runs until its thread is interrupted.
 */
public class AudioRecorder implements Runnable {

    public interface Callback {
        void onStarted();

        void onStopped();
    }

    private static final String TAG = "AudioRecorder";

    private static final String MIME_TYPE = "audio/mp4a-latm";

    /**
     * SAMPLE_RATE_INDEX must be changed together with this, or every ADTS header names the wrong
     * rate.
     */
    private static final int SAMPLE_RATE = 44100;

    private static final int CHANNEL_COUNT = 1;

    private static final int BIT_RATE = 64000;

    /** ADTS sampling frequency index of 44100 Hz. */
    private static final int SAMPLE_RATE_INDEX = 4;

    /**
     * Seven bytes because the header says no CRC (low bit of 0xF1); with a CRC it would be nine.
     */
    private static final int ADTS_HEADER_SIZE = 7;

    /** Wait for a codec buffer, in microseconds. */
    private static final long TIMEOUT_US = 10000;

    /** How many empty waits the end-of-stream drain allows before giving up. */
    private static final int MAX_DRAIN_TRIES = 100;

    private final OutputStream out;

    private final Callback callback;

    /** PCM bytes handed to the encoder so far, which give the presentation times. */
    private long pcmBytes;

    /**
     * A null stream fails at construction, before any thread starts.
     */
    public AudioRecorder(OutputStream out, Callback callback) throws IOException {
        if (out == null) {
            throw new IOException("no output stream");
        }
        this.out = out;
        this.callback = callback;
    }

    @Override
    public void run() {
        AudioRecord audioRecord = null;
        MediaCodec codec = null;
        boolean codecStarted = false;
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A negative size is an error code; 8 KiB (about 90 ms) is used then or when the minimum is smaller.
            int bufferSize = Math.max(minBufferSize, 8192);
            // The device buffer holds two read chunks, so it can keep filling while the loop is
            // encoding the previous chunk.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord could not be initialized");
            }

            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            // One input buffer can then take a whole read; feed still splits a chunk if the codec
            // offers less.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // finally calls stop() only on a codec that really started, because stopping an
            // unstarted codec throws.
            codecStarted = true;

            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start recording");
            }
            // onStopped is always called from finally, so a listener can hear onStopped without
            // ever having heard onStarted.
            if (callback != null) {
                callback.onStarted();
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] pcm = new byte[bufferSize];
            while (!Thread.currentThread().isInterrupted()) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    throw new IllegalStateException("AudioRecord read failed: " + read);
                }
                feed(codec, info, pcm, read);
                // A zero timeout takes only ready frames, so the microphone loop never waits on
                // the encoder.
                drain(codec, info, 0);
            }

            // The interrupt only asks to stop; it is cleared so the waits of the final drain work.
            Thread.interrupted();
            audioRecord.stop();
            finish(codec, info);
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            if (audioRecord != null) {
                try {
                    // After the normal stop above, the recorder is no longer recording, so it is
                    // not stopped twice.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "could not stop AudioRecord", e);
                }
                audioRecord.release();
            }
            if (codec != null) {
                try {
                    if (codecStarted) {
                        codec.stop();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "could not stop encoder", e);
                }
                codec.release();
            }
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "could not close output", e);
            }
            // The stream is closed first, so the file is complete when the listener hears of it.
            if (callback != null) {
                callback.onStopped();
            }
        }
    }

    /**
     * Hands {@code length} PCM bytes to the encoder, split over as many input buffers as needed.
     * Gives up on the rest when the thread is interrupted.
     */
    private void feed(MediaCodec codec, MediaCodec.BufferInfo info, byte[] pcm, int length) throws IOException {
        int offset = 0;
        while (offset < length && !Thread.currentThread().isInterrupted()) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // No free input buffer: taking finished frames out frees one.
                drain(codec, info, 0);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(length - offset, input.remaining());
            input.put(pcm, offset, size);
            // The time is taken before pcmBytes grows, so it marks the start of this chunk.
            codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
            pcmBytes += size;
            offset += size;
        }
    }

    /** Sends end of stream and writes every frame still in the encoder. */
    private void finish(MediaCodec codec, MediaCodec.BufferInfo info) throws IOException {
        // Waits up to 100 times 10 ms for an input buffer to carry the end-of-stream flag,
        // draining output in between to free one.
        for (int tries = 0; tries < MAX_DRAIN_TRIES; tries++) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            drain(codec, info, 0);
        }
        // Up to 100 empty 10 ms waits; a single drain call may write many frames before it reports
        // an empty wait.
        for (int tries = 0; tries < MAX_DRAIN_TRIES; tries++) {
            if (drain(codec, info, TIMEOUT_US)) {
                return;
            }
        }
        Log.w(TAG, "encoder did not signal end of stream");
    }

    /**
     * Writes the encoded frames that are ready, skipping codec config data.
     *
     * @return {@code true} once the end-of-stream frame has come out.
     */
    private boolean drain(MediaCodec codec, MediaCodec.BufferInfo info, long timeoutUs) throws IOException {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, timeoutUs);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index < 0) {
                // INFO_OUTPUT_FORMAT_CHANGED or INFO_OUTPUT_BUFFERS_CHANGED: nothing to write.
                continue;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            // Codec config data is dropped because every ADTS header already states profile, rate
            // and channels.
            if (output != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                writeFrame(output, info);
            }
            codec.releaseOutputBuffer(index, false);
            // The end-of-stream buffer may also carry a last frame, which is written above before
            // this check.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        }
    }

    private void writeFrame(ByteBuffer output, MediaCodec.BufferInfo info) throws IOException {
        // The ADTS length field counts the header too, so the packet length is passed, not
        // info.size.
        byte[] packet = new byte[ADTS_HEADER_SIZE + info.size];
        writeAdtsHeader(packet, packet.length);
        // The codec buffer may start at an offset, so position and limit frame exactly this frame.
        output.position(info.offset);
        output.limit(info.offset + info.size);
        output.get(packet, ADTS_HEADER_SIZE, info.size);
        out.write(packet);
    }

    /**
     * Fills the first 7 bytes with an ADTS header: MPEG-4, no CRC, AAC LC, 44100 Hz, mono.
     *
     * @param length The whole packet length, header included.
     */
    private static void writeAdtsHeader(byte[] packet, int length) {
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // AACObjectLC is 2, so profile - 1 = 1; with index 4 and mono this byte is 64 + 16 + 0 =
        // 0x50.
        packet[2] = (byte) (((profile - 1) << 6) + (SAMPLE_RATE_INDEX << 2) + (CHANNEL_COUNT >> 2));
        // The 13-bit frame length spans bytes 3 to 5; for a 200-byte packet they get 0x40, 25 and
        // 0x1F.
        packet[3] = (byte) (((CHANNEL_COUNT & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        // 0x1F and 0xFC together set buffer fullness to all ones (0x7FF) and the raw block count
        // minus one to 0.
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private long presentationTimeUs() {
        // Two bytes per mono 16-bit sample.
        return pcmBytes / 2 * 1000000L / SAMPLE_RATE;
    }
}
