// Stand-in for the outside ad service's banner view. Here it only draws a grey placeholder
// box with the word "Ad"; nothing is loaded and nothing leaves the machine.
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(1.0F, h * 0.5F));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", w / 2.0F, (h - paint.ascent() - paint.descent()) / 2.0F, paint);
    }
}
