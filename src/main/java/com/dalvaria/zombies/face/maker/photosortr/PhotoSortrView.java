package com.dalvaria.zombies.face.maker.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.zombies.face.maker.sticker.StickerItem;

import java.util.ArrayList;

/**
 * The sticker layer over the photo. One finger drags the topmost sticker under it, two fingers
 * resize that sticker, and trackballClicked shows or hides a frame around each sticker.
 */
public class PhotoSortrView extends View {

	private ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
	private StickerItem touched;
	private float lastX, lastY;
	private float startDistance, startScale;
	private boolean showFrames = false;
	private Paint framePaint = new Paint();

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	/**
	 * Keeps the list, the last item on top. A sticker not yet placed starts at the centre at its
	 * own size; the others keep their place and size.
	 */
	public void loadImages(Context context, ArrayList<StickerItem> items) {
		stickers = items;
		for (StickerItem item : items) {
			if (!item.placed) {
				item.centerX = getWidth() / 2f;
				item.centerY = getHeight() / 2f;
				item.placed = true;
			}
		}
		invalidate();
	}

	public void trackballClicked() {
		showFrames = !showFrames;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (StickerItem item : stickers) {
			item.draw(canvas);
			if (showFrames) {
				canvas.drawRect(item.getBounds(), framePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touched = null;
			for (int i = stickers.size() - 1; i >= 0 && touched == null; i--) {
				if (stickers.get(i).contains(event.getX(), event.getY())) {
					touched = stickers.get(i);
				}
			}
		}
		if (touched == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					startDistance = distance(event);
					startScale = touched.scale;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					if (startDistance > 0) {
						touched.scale = startScale * distance(event) / startDistance;
					}
				} else {
					touched.centerX += event.getX() - lastX;
					touched.centerY += event.getY() - lastY;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays carries on dragging from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touched = null;
				return true;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
