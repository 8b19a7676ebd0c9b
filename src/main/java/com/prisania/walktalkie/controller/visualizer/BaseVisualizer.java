package com.prisania.walktalkie.controller.visualizer;

import android.content.Context;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Base of the audio visualizer views: holds the drawing settings and feeds the waveform of an
 * audio session into {@link #data}.
 */
public abstract class BaseVisualizer extends View {

    public enum Speed {
        SLOW, MEDIUM, FAST
    }

    public enum Style {
        FILL, OUTLINE
    }

    public enum Orientation {
        TOP, BOTTOM
    }

    private static final String TAG = "BaseVisualizer";

    /**
     * Opaque ARGB color: the alpha byte is 0xFF.
     */
    private static final int DEFAULT_COLOR = 0xFF1565C0;

    /** The latest waveform, one unsigned 8-bit sample per byte. */
    protected byte[] data;

    protected Paint paint;

    protected float scale;

    protected Speed speed;

    protected Style style;

    protected Orientation orientation;

    /** Set once waveform data has arrived. */
    protected boolean playing;

    private Visualizer visualizer;

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEFAULT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        scale = 1f;
        speed = Speed.MEDIUM;
        style = Style.FILL;
        orientation = Orientation.BOTTOM;
        // Runs before the subclass's own field initializers, so subclasses set up their state here.
        init();
    }

    /**
     * Called from inside the base constructor: a subclass field that has its own initializer is
     * overwritten with that value after this returns.
     */
    protected abstract void init();

    public void setAnimationSpeed(Speed speed) {
        // A null speed keeps the current one.
        if (speed != null) {
            this.speed = speed;
        }
    }

    /**
     * Starts capturing the waveform of the given audio session; a previous capture is released.
     * Failures (no permission, unsupported session) are only logged.
     */
    public void setAudioSessionId(int audioSessionId) {
        // One capture per view: the previous session's Visualizer is freed before a new one is
        // made.
        releaseVisualizer();
        try {
            visualizer = new Visualizer(audioSessionId);
            int[] range = Visualizer.getCaptureSizeRange();
            if (range != null && range.length > 1) {
                // The largest capture size gives the most samples per waveform.
                visualizer.setCaptureSize(range[1]);
            }
            // Callbacks run at half the maximum capture rate (milliHertz); only the waveform is
            // requested, not the FFT.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    data = waveform;
                    // Nothing here sets playing back to false once data has arrived.
                    playing = true;
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "could not capture audio session " + audioSessionId, e);
            // A partly set-up Visualizer is freed, so the next call starts clean.
            releaseVisualizer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseVisualizer();
        super.onDetachedFromWindow();
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                visualizer.release();
            } catch (Exception e) {
                Log.e(TAG, "could not release visualizer", e);
            }
            // Cleared so a second release, such as a later detach, does nothing.
            visualizer = null;
        }
    }
}
