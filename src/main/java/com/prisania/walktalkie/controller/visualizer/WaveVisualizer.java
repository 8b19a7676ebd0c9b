/*
 * Animates a smooth wave from the audio bytes held by the base visualizer. init sizes the point,
 * control and height arrays, and onDraw lays out the x positions lazily on its first call. On
 * every frame, onDraw walks through an animation cycle: at frame 0 it picks target heights from
 * the data, then eases each point from its old height toward that target over frameCount frames.
 * After that it links the points with cubic Bézier segments and draws the path. setAnimationSpeed
 * sets frameCount, so it controls how many frames each cycle lasts.
 */
package com.prisania.walktalkie.controller.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.Random;

/**
 * A visualizer that draws the audio data as a smooth wave.
 */
public class WaveVisualizer extends BaseVisualizer {

    private Rect bounds;

    private Path path;

    private Random random;

    /**
     * Each array has pointCount + 1 entries; the controls at index i shape the segment from point
     * i-1 to point i, so index 0 of both control arrays is never read.
     */
    private PointF[] leftControls;
    private PointF[] rightControls;
    private PointF[] points;
    /**
     * Start and target heights for the current cycle; a new cycle copies toY into fromY, so motion
     * carries on from where the last cycle ended.
     */
    private float[] fromY;
    private float[] toY;

    private int frame;
    private int frameCount;

    private int pointCount;
    private float pointSpacing;

    @Override
    protected void init() {
        // At least 3 points, e.g. a scale of 0.05 gives 2 and is raised to 3.
        pointCount = (int) (scale * 54);
        if (pointCount < 3)
            pointCount = 3;
        // -1 marks the layout as not yet computed; onDraw fills it in on the first draw, when the
        // canvas size is known.
        pointSpacing = -1f;
        frame = 0;
        setAnimationSpeed(speed);
        random = new Random();
        bounds = new Rect();
        path = new Path();
        fromY = new float[pointCount + 1];
        toY = new float[pointCount + 1];
        points = new PointF[pointCount + 1];
        leftControls = new PointF[points.length];
        rightControls = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF();
            leftControls[i] = new PointF();
            rightControls[i] = new PointF();
        }
    }

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointSpacing == -1) {
            canvas.getClipBounds(bounds);
            // The division is done on ints before it is stored as a float, e.g. width 1080 with 54
            // points gives 20.
            pointSpacing = canvas.getWidth() / pointCount;
            for (int i = 0; i < points.length; i++) {
                float x = bounds.left + i * pointSpacing;
                float y;
                if (orientation == Orientation.TOP)
                    y = bounds.top;
                else
                    y = bounds.bottom;
                fromY[i] = y;
                toY[i] = y;
                points[i].set(x, y);
            }
        }
        if (playing && data != null) {
            // Empty data returns before super.onDraw is called.
            if (data.length == 0)
                return;
            path.rewind();

            // pick new target heights at the start of each animation cycle
            if (frame == 0) {
                // The final point gets a randomly chosen previous target instead of a sampled one;
                // this is applied after the loop.
                float lastY = toY[random.nextInt(pointCount)];
                for (int i = 0; i < points.length; i++) {
                    // data.length / pointCount is integer division, so ceil changes nothing; with
                    // 1024 bytes and 54 points, i=0 reads byte 18 and i=53 reads byte 972.
                    int whichByte = (int) Math.ceil((data.length / pointCount) * (i + 1));
                    int height = 0;

                    // abs gives 0..128, plus 128 gives 128..256, and the byte cast maps that to
                    // -128..0; the final height is 0..canvas height, e.g. byte 64 → 192 → -64 →
                    // half the height. An index of 1024 or more leaves the height at 0.
                    if (whichByte < 1024)
                        height = canvas.getHeight() + (byte) (Math.abs(data[whichByte]) + 128) * canvas.getHeight() / 128;

                    float y;
                    if (orientation == Orientation.TOP)
                        y = bounds.bottom - height;
                    else
                        y = bounds.top + height;
                    fromY[i] = toY[i];
                    toY[i] = y;
                }
                toY[points.length - 1] = lastY;
            }

            frame++;

            // interpolate each point between its previous and target height
            for (int i = 0; i < points.length; i++) {
                // frame runs from 1 to frameCount, so the last frame lands exactly on toY; with 3
                // frames the factors are 1/3, 2/3, 1.
                points[i].y = fromY[i] + ((float) (frame) / (float) frameCount)
                        * (toY[i] - fromY[i]);
            }

            if (frame == frameCount) {
                frame = 0;
            }

            for (int i = 1; i < points.length; i++) {
                // Both controls sit at the segment's mid x and keep the y of their end point,
                // which gives flat tangents at every point and a smooth S-shaped joint.
                leftControls[i].set((points[i].x + points[i - 1].x) / 2, points[i - 1].y);
                rightControls[i].set((points[i].x + points[i - 1].x) / 2, points[i].y);
            }

            path.moveTo(points[0].x, points[0].y);
            for (int i = 1; i < points.length; i++) {
                path.cubicTo(leftControls[i].x, leftControls[i].y, rightControls[i].x,
                        rightControls[i].y, points[i].x, points[i].y);
            }

            if (style == Style.FILL) {
                // The fill always closes along the bottom edge, whatever the orientation.
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom);
                path.close();
            }

            canvas.drawPath(path, paint);

        }
        super.onDraw(canvas);
    }

    @Override
    public void setAnimationSpeed(Speed speed) {
        super.setAnimationSpeed(speed);
        // With speed ordinal 1, each cycle lasts 3 frames; a higher ordinal gives fewer frames and
        // a faster animation.
        frameCount = 4 - this.speed.ordinal();
    }

}
