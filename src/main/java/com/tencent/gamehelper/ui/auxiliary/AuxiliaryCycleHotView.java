/*
 * Circular hot view that draws extra text and an icon inside the area the CycleHotView base class
 * provides. The constructors replace several base drawing settings, including stroke width and
 * line colour. drawCenterContent centers, on the midpoint of rect, a large count with a small "次"
 * unit, then a grey caption and a blue detail line, with an icon after the detail. Each row is
 * placed at a fixed dp offset below rect.top.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tencent.base.ui.CycleHotView;
import com.tencent.gamehelper.dnf.R;

public class AuxiliaryCycleHotView extends CycleHotView
{
	private static String TAG = "AuxiliaryCycleHotView";

	private Paint textPaint = new Paint();
	private String count = "0";
	private CharSequence caption = "";
	private CharSequence detail = "";

	public AuxiliaryCycleHotView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initDefaults();
	}

	public AuxiliaryCycleHotView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initDefaults();
	}

	private void initDefaults(){
		// Runs after the super constructor, so these values replace whatever the base set there.
		strokeWidth = 5.0f;
		sNum = 160;
		sweepLineArray = null;
		linePaint.setColor(0xffe9a61c);
	}

	@Override
	protected void drawCenterContent(Canvas canvas)
	{
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		int cSize = dip2px(getContext(), 50f);
		textPaint.setTextSize(cSize);
		// Both widths are measured first so the count and its unit can be centered as one run.
		// Example: nx 200, cWidth 100, uWidth 20 puts the count at 140 and the unit at 240, right
		// after the count.
		float cWidth = textPaint.measureText(count);

		int uSize = dip2px(getContext(), 10f);
		textPaint.setTextSize(uSize);
		float uWidth = textPaint.measureText("次");

		int nx = (int) (rect.left + (rect.right - rect.left)/2f);
		int ny = (int) (rect.top + dip2pxInt(getContext(), 90));
		textPaint.setTextSize(cSize);
		canvas.drawText(count, (int) (nx-(cWidth+uWidth)/2f), ny, textPaint);
		textPaint.setTextSize(uSize);
		canvas.drawText("次", (int) (nx+(cWidth-uWidth)/2f), ny, textPaint);

		// The caption is drawn at the 10dp unit size, which is still set on the paint.
		int captionY = (int) (rect.top + dip2pxInt(getContext(), 105));
		int captionX = (int) (nx-textPaint.measureText(String.valueOf(caption))/2f);
		textPaint.setColor(0xff808080);
		canvas.drawText(caption.toString(), captionX, captionY, textPaint);

		int detailSize = dip2px(getContext(), 12f);
		textPaint.setTextSize(detailSize);
		float detailWidth = textPaint.measureText(String.valueOf(detail));
		int detailX = (int) (nx-detailWidth/2f);
		int detailY = (int) (rect.top + dip2pxInt(getContext(), 129));
		textPaint.setColor(0xff68d5ed);
		canvas.drawText(detail.toString(), detailX, detailY, textPaint);

		// The resource must be a BitmapDrawable or the cast throws; it is fetched again on every
		// draw.
		Drawable drawable = getResources().getDrawable(R.drawable.auxiliary_more_info);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The y value reduces to detailY minus the bitmap height minus 1dp, so the icon's bottom
		// sits 1dp above the detail baseline, 2dp right of the text.
		canvas.drawBitmap(bitmap, (int) (detailX+detailWidth+dip2px(getContext(), 2f)), detailSize-bitmap.getHeight()+(detailY-detailSize)-dip2px(getContext(), 1f), new Paint());
	}
}
