/*
 * Stand-in for the Google Mobile Ads SDK's AdView (not served here): a plain 50dp-high banner view that,
 * once an ad is loaded, draws a grey-blue placeholder with the word "Ad". No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner view that shows a placeholder after loadAd.
 */
public class AdView extends View {
    private static final int HEIGHT_DP = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Ignores the request and needs no ad size or ad unit ID, unlike the SDK, which throws
        // without them.
        loaded = true;
        setContentDescription("Ad");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!loaded)
            return;

        paint.setColor(Color.rgb(0x60, 0x7D, 0x8B));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 2f);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, baseline, paint);
    }
}
