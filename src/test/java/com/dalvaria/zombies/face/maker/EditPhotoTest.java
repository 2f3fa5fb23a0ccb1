/*
 * Drives EditPhoto under Robolectric with native graphics, so drawn pixels and saved PNGs hold
 * real colours. Before each test a fresh editor is opened through the launch, pick and crop
 * hand-off from MainActivityTest, and the tests act only as a user would: addZombie taps the
 * zombie button and feeds the grid's answer back, touch sends finger events through the window,
 * and save taps the save button. Each test then checks the editor's sticker list, the sticker
 * positions and sizes, the pixels on screen, or the files, toasts and intents that come out.
 */
package com.dalvaria.zombies.face.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dalvaria.zombies.face.maker.sticker.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {

	/**
	 * Kept so a test can open more editors on the same cropped photo, and so it can read the
	 * photo's path from "ImageUri".
	 */
	private Intent editorIntent;
	private ActivityController<EditPhoto> controller;
	private EditPhoto editor;

	@Before
	public void openEditor() {
		// Must run before the hand-off, because the crop target and the saved images lie under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		editorIntent = MainActivityTest.openEditor();
		controller = Robolectric.buildActivity(EditPhoto.class, editorIntent).setup();
		editor = controller.get();
	}

	/** Picks grid position k with the zombie button, as a user taps it, and returns the sticker. */
	private StickerItem addZombie(int k) {
		editor.findViewById(R.id.btn_body).performClick();
		Intent gridIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(GridLayoutActivity.class.getName(), gridIntent.getComponent().getClassName());
		// The grid is asked for with code 2, and it lists 37 zombies, so valid positions run from
		// 0 to 36.
		assertEquals(2, gridIntent.getIntExtra("SelectObjectCode", 0));
		GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, gridIntent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.grid_view);
		assertEquals(37, gridView.getAdapter().getCount());
		assertTrue(gridView.getChildCount() > 0);
		// A null view is enough here, because the grid answers from the clicked position alone, as
		// the result check below shows.
		gridView.performItemClick(null, k, 0);
		ShadowActivity shadowGrid = shadowOf(grid);
		assertEquals(Activity.RESULT_OK, shadowGrid.getResultCode());
		assertEquals(k, shadowGrid.getResultIntent().getIntExtra("result", -1));
		// Hands the grid's result to the editor as if the grid had finished. The new sticker is
		// the last in the list, which puts it on top.
		shadowOf(editor).receiveResult(gridIntent, shadowGrid.getResultCode(), shadowGrid.getResultIntent());
		return editor.stickers.get(editor.stickers.size() - 1);
	}

	/** Sends a touch to the window at the sticker view's own coordinates, one pair per finger. */
	private void touch(int action, float... xy) {
		// Adds the layer's offset in the window, because the event goes through the activity's
		// window, not straight to the layer.
		int[] at = new int[2];
		editor.photoSortView.getLocationInWindow(at);
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + xy[2 * i];
			coords[i].y = at[1] + xy[2 * i + 1];
		}
		// The action already carries the pointer index for POINTER_DOWN and POINTER_UP. Pointer
		// ids run 0, 1, … in the order the pairs are given.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Centres are floats, so they are compared within 0.01.
	 */
	private static void assertAt(StickerItem sticker, float x, float y) {
		assertEquals(x, sticker.centerX, 0.01);
		assertEquals(y, sticker.centerY, 0.01);
	}

	private File save() {
		editor.findViewById(R.id.btn_save).performClick();
		// Read right after the click. The save test shows that this is the file just written.
		return editor.outputFile;
	}

	@Test
	public void showsCroppedPhotoInCentredSquare() {
		Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) editor.findViewById(R.id.mainImgview)).getDrawable()).getBitmap();
		// The 200x100 gallery photo has been cropped to 100x100 before it is shown.
		assertEquals(100, shown.getWidth());
		View square = editor.findViewById(R.id.mainPhoto);
		View parent = (View) square.getParent();
		int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screenWidth, square.getWidth());
		assertEquals(screenWidth, square.getHeight());
		// The square is centred vertically. For example, a parent 800 high on a 480-wide screen
		// gives a top of (800 − 480) / 2 = 160.
		assertEquals((parent.getHeight() - screenWidth) / 2, square.getTop());

		// The screen turns: the new editor still shows the photo.
		controller.recreate();
		assertNotNull(((BitmapDrawable) ((android.widget.ImageView) controller.get().findViewById(R.id.mainImgview)).getDrawable()).getBitmap());
	}

	@Test
	public void helpShowsOnFirstTwoOpeningsOnly() {
		// The editor opened in openEditor showed the help. A second opening adds one more shown
		// dialog, and a third opening adds none.
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(EditPhoto.class, editorIntent).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		Robolectric.buildActivity(EditPhoto.class, editorIntent).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void zombieGridAddsChosenZombieAtCentre() {
		// Position 36 maps to zombie_37. The sticker's width equals that bitmap's width, so a new
		// sticker starts at scale 1, centred in the layer.
		StickerItem zombie = addZombie(36);
		assertEquals(1, editor.stickers.size());
		View layer = editor.photoSortView;
		assertAt(zombie, layer.getWidth() / 2f, layer.getHeight() / 2f);
		int zombieWidth = BitmapFactory.decodeResource(editor.getResources(), R.drawable.zombie_37).getWidth();
		assertEquals(zombieWidth, zombie.getBounds().width(), 0.01);
	}

	@Test
	public void oneFingerDragsTopmostStickerUnderIt() {
		StickerItem first = addZombie(0);
		// Both stickers start at the same centre, so a drag there must pick the second one, the
		// one on top.
		StickerItem second = addZombie(1);
		float x = first.centerX, y = first.centerY;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
		touch(MotionEvent.ACTION_UP, x + 30, y + 20);
		assertAt(second, x + 30, y + 20);
		assertAt(first, x, y);

		// A touch near the corner lands on no sticker, so nothing moves.
		touch(MotionEvent.ACTION_DOWN, 2, 2);
		touch(MotionEvent.ACTION_MOVE, 60, 60);
		touch(MotionEvent.ACTION_UP, 60, 60);
		assertAt(second, x + 30, y + 20);
		assertAt(first, x, y);

		// Adding a sticker centres only the new one. Stickers placed earlier keep where they were
		// dragged.
		StickerItem third = addZombie(2);
		assertAt(first, x, y);
		assertAt(second, x + 30, y + 20);
		assertAt(third, x, y);
	}

	@Test
	public void pinchResizesStickerByFingerDistance() {
		StickerItem zombie = addZombie(0);
		float width = zombie.getBounds().width();
		float x = zombie.centerX, y = zombie.centerY;
		touch(MotionEvent.ACTION_DOWN, x - 10, y);
		// The second finger goes down at index 1, 20 px from the first. That sets the start
		// distance to 20 and keeps the start scale of 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
		// Spreading the fingers to 40 px apart gives a scale of 1 × 40 / 20 = 2. A move with two
		// fingers changes only the scale, so the centre stays put.
		touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
		touch(MotionEvent.ACTION_UP, x - 20, y);
		assertEquals(2 * width, zombie.getBounds().width(), 0.01);
		assertAt(zombie, x, y);
	}

	@Test
	public void seekBarFadesStickerLayer() {
		SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekbar);
		// The bar starts full at 1000. Alpha follows progress / max, so 500 gives 0.5.
		assertEquals(1000, seekBar.getMax());
		assertEquals(1000, seekBar.getProgress());
		seekBar.setProgress(500);
		assertEquals(0.5f, editor.photoSortView.getAlpha(), 0.001);
	}

	@Test
	public void dpadCentreTogglesStickerFrames() {
		// The top-left corner of the sticker's bounds is watched. The white frame has a stroke 3
		// px wide, so it covers that pixel.
		RectF bounds = addZombie(0).getBounds();
		View layer = editor.photoSortView;
		Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		int[] corner = new int[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			}
			// The bitmap is cleared before each draw so an earlier frame cannot stay in it.
			drawn.eraseColor(Color.TRANSPARENT);
			layer.draw(new Canvas(drawn));
			corner[i] = drawn.getPixel((int) bounds.left, (int) bounds.top);
		}
		// With no frame the corner is transparent. One press of the D-pad centre key draws the
		// frame, and a second press removes it.
		assertEquals(Color.TRANSPARENT, corner[0]);
		assertEquals(Color.WHITE, corner[1]);
		assertEquals(Color.TRANSPARENT, corner[2]);
	}

	@Test
	public void saveWritesNumberedComposedImages() {
		StickerItem zombie = addZombie(12);
		File folder = new File(Environment.getExternalStorageDirectory(), "Zombies Face Maker");
		File saved = save();
		// Saves are numbered within the "Zombies Face Maker" folder: the first save is
		// Zombies_1.png and the next is Zombies_2.png.
		assertEquals(new File(folder, "Zombies_1.png"), saved);
		assertEquals("changes are saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		int side = editor.getResources().getDisplayMetrics().widthPixels;
		// The saved image is a square as wide as the screen. It holds both the blue photo, seen at
		// (3, 3), and the sticker, seen at its centre.
		assertEquals(side, image.getWidth());
		int photo = image.getPixel(3, 3);
		assertTrue(Color.blue(photo) > 200 && Color.green(photo) < 60);
		int sticker = image.getPixel((int) zombie.centerX, (int) zombie.centerY);
		assertTrue(Color.green(sticker) > 150 && Color.blue(sticker) < 100);

		assertEquals(new File(folder, "Zombies_2.png"), save());
	}

	@Test
	public void shareNeedsSaveThenSendsSavedImage() throws Exception {
		// Before any save, sharing only shows a toast and starts no activity.
		editor.findViewById(R.id.btn_share).performClick();
		assertEquals("Save image first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());

		File saved = save();
		editor.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// After a save, the share sends the saved file's path, and that path can be opened through
		// the content resolver.
		assertEquals(saved.getPath(), stream.getPath());
		assertNotNull(BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void backClosesEditorAndDeletesCroppedFile() {
		File cropped = new File(editorIntent.getStringExtra("ImageUri"));
		assertTrue(cropped.exists());
		editor.findViewById(R.id.btn_back).performClick();
		assertTrue(editor.isFinishing());
		// Finishing does not run the lifecycle here, so it is driven by hand until destroy. Only
		// after that is the cropped file gone.
		controller.pause().stop().destroy();
		assertFalse(cropped.exists());
	}
}
