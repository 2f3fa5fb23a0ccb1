package com.dalvaria.zombies.face.maker.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One sticker over the photo: its centre, its scale against its own size, and whether it has been
 * placed yet.
 */
public abstract class StickerItem {

	public float centerX;
	public float centerY;
	public float scale = 1;
	public boolean placed = false;

	/** Unscaled width in pixels. */
	protected abstract int getWidth();

	/** Unscaled height in pixels. */
	protected abstract int getHeight();

	public abstract void draw(Canvas canvas);

	/** The area the sticker covers at its centre and scale. */
	public RectF getBounds() {
		float halfWidth = getWidth() * scale / 2;
		float halfHeight = getHeight() * scale / 2;
		return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
	}

	public boolean contains(float x, float y) {
		return getBounds().contains(x, y);
	}
}
