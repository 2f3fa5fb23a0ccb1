/*
 * Tests MainActivity's start screen and the hand-off it runs: the gallery button works only with a
 * connected network, a picked photo goes to CropImage as a square crop request, and the crop
 * result opens EditPhoto with the cropped file's path. The static helpers are also used by
 * EditPhotoTest, and they must be called in order: launch, then pickPhoto on that activity, then
 * crop with the intent pickPhoto returned. openEditor chains the three.
 */
package com.dalvaria.zombies.face.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * No media store backs this URI. pickPhoto registers the photo's JPEG bytes for it in the
	 * shadow content resolver.
	 */
	static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** MainActivity as the launcher starts it, from the manifest's MAIN/LAUNCHER entry. */
	static ActivityController<MainActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry names any other activity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Null leaves no active network. Any other state gives an available Wi-Fi network in that
	 * state, so both null and DISCONNECTED make the connection check return false.
	 */
	static void setNetwork(NetworkInfo.State state) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(state == null ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** Picks a 200x100 blue photo through the gallery button, answering with RESULT_OK. */
	static Intent pickPhoto(MainActivity main) {
		// A centred 3:3 crop of 200x100 keeps the full height: 200 × 3 > 100 × 3, so the width
		// becomes 100 × 3 / 3 = 100, giving 100x100.
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		shadowOf(main.getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(jpeg.toByteArray()));
		main.findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// Answers the pick with PICKED as its data. The next activity MainActivity starts is the
		// crop request.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Runs the crop screen that MainActivity started and hands its result back. */
	static Intent crop(MainActivity main, Intent cropIntent) {
		// The crop screen does its work and finishes inside setup. Its result code and intent are
		// then passed back unchanged.
		ShadowActivity crop = shadowOf(Robolectric.buildActivity(CropImage.class, cropIntent).setup().get());
		shadowOf(main).receiveResult(cropIntent, crop.getResultCode(), crop.getResultIntent());
		return shadowOf(main).getNextStartedActivity();
	}

	/** The whole hand-off: launch, pick, crop; returns the intent that opens EditPhoto. */
	static Intent openEditor() {
		MainActivity main = launch().get();
		return crop(main, pickPhoto(main));
	}

	@Test
	public void startShowsGalleryButtonFullScreen() {
		MainActivity main = launch().get();
		ImageButton gallery = (ImageButton) main.findViewById(R.id.btn_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertTrue(gallery.getWidth() > 0 && gallery.getDrawable() != null);
		// The window must be full screen and must have no action bar.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(main.getActionBar());
	}

	@Test
	public void galleryPicksOnlyWithConnectedNetwork() {
		MainActivity main = launch().get();
		View gallery = main.findViewById(R.id.btn_gallery);
		setNetwork(null);
		gallery.performClick();
		setNetwork(NetworkInfo.State.DISCONNECTED);
		gallery.performClick();
		// Neither of the two clicks above started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		setNetwork(NetworkInfo.State.CONNECTED);
		gallery.performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
	}

	@Test
	public void pickedPhotoIsCroppedSquareAndOpensEditor() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		Intent cropIntent = pickPhoto(main);
		String path = cropIntent.getStringExtra("image-path");
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		// The crop overwrites one fixed file under "Zombies Face Maker/temp". aspectX and aspectY
		// of 3 and 3 ask for a square.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Zombies Face Maker/temp/Zombies_face_maker.jpg").getPath(), path);
		assertEquals(3, cropIntent.getIntExtra("aspectX", 0));
		assertEquals(3, cropIntent.getIntExtra("aspectY", 0));

		Intent editor = crop(main, cropIntent);
		assertEquals(EditPhoto.class.getName(), editor.getComponent().getClassName());
		assertEquals(path, editor.getStringExtra("ImageUri"));
		Bitmap cropped = BitmapFactory.decodeFile(path);
		assertEquals(100, cropped.getWidth());
		assertEquals(100, cropped.getHeight());

		// The screen turns while the crop is open: a new MainActivity takes the result.
		cropIntent = pickPhoto(main);
		ShadowActivity crop = shadowOf(Robolectric.buildActivity(CropImage.class, cropIntent).setup().get());
		// The activity that started the crop is replaced before the result arrives. The assertions
		// show the new instance still opens the editor with the same path.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(cropIntent, crop.getResultCode(), crop.getResultIntent());
		assertEquals(path, shadowOf(controller.get()).getNextStartedActivity().getStringExtra("ImageUri"));
		assertEquals(100, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void cancelledPickOrCropStartsNothing() {
		MainActivity main = launch().get();
		main.findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// A cancelled pick with no data starts no crop, and a cancelled crop starts no editor.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		Intent cropIntent = pickPhoto(main);
		shadowOf(main).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
