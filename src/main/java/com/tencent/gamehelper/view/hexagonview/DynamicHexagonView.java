/*
 * Animates one filled hexagon per data item, growing from the centre outwards. drawItems stores a
 * copy of the items, the outer radius and the frame count, and resets the frame. Each onDraw draws
 * every polygon scaled by the current progress and, until the last frame, schedules the next draw
 * 16 ms later. Nothing is drawn while the size is 0 or less, so it waits for a positive size from
 * the frame view's listener.
 */
package com.tencent.gamehelper.view.hexagonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a hexagon chart, drawn over a RegularHexagonView of the same size: one filled
 * polygon per player, in its gradient, growing from the centre to its values over needDrawNum
 * frames.
 */
public class DynamicHexagonView extends View {
    private static final int FRAME_DELAY_MS = 16;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<HexagonData> items = new ArrayList<>();
    private int size;
    private int frames;
    private int frame;

    public DynamicHexagonView(Context context) {
        super(context);
    }

    public DynamicHexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawItems(HexagonData frameData, int size, int spanCount, List<HexagonData> items, int needDrawNum) {
        this.items = new ArrayList<>(items);
        this.size = size;
        // A frame count below 1 becomes 1, so the first draw is already at full size.
        this.frames = Math.max(1, needDrawNum);
        this.frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // With 20 frames the first draw uses progress 0.05 and the twentieth uses 1.0.
        float progress = Math.min(1f, (frame + 1) / (float) frames);
        for (HexagonData data : items) {
            if (data == null) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < 6; i++) {
                // Values are clamped to 0..100; a value of 80 with size 200 and progress 0.5 puts
                // that vertex 80 pixels from the centre.
                float ratio = Math.max(0, Math.min(100, data.values[i])) / 100f;
                float[] p = HexagonData.point(cx, cy, i, size * ratio * progress);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            path.close();
            int start = data.colors != null && data.colors.length > 0 ? data.colors[0] : 0xFFF95A08;
            // With one colour the gradient is flat; with none, a fixed default colour is used.
            int end = data.colors != null && data.colors.length > 1 ? data.colors[1] : start;
            // The mask caps each colour's alpha at 0xCC so the frame beneath shows through; the
            // gradient runs from the top to the bottom of the outer hexagon.
            fillPaint.setShader(new LinearGradient(cx, cy - size, cx, cy + size, start & 0xCCFFFFFF, end & 0xCCFFFFFF, Shader.TileMode.CLAMP));
            canvas.drawPath(path, fillPaint);
        }
        if (frame + 1 < frames) {
            frame++;
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }
}
