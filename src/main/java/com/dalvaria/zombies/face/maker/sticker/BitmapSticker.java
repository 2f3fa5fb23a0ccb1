package com.dalvaria.zombies.face.maker.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A sticker that draws a bitmap, such as a chosen zombie image.
 */
public class BitmapSticker extends StickerItem {

	private Bitmap bitmap;

	public BitmapSticker(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	protected int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, null, getBounds(), null);
	}
}
