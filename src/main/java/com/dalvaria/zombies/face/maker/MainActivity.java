/*
 * Starts the editing flow. The gallery button opens an image picker, and the chosen image is
 * copied into tempFile. CropImage then crops that file to a square, and EditPhoto is opened with
 * the file's path. tempFile carries state between these steps. onClick must set it before any
 * result arrives, and it is kept in the saved state so a recreated screen can finish the flow.
 * onDestroy deletes it unless the screen is only being recreated.
 */
package com.dalvaria.zombies.face.maker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements View.OnClickListener {

	private Intent pickIntent;
	private File tempFile;
	private ImageButton galleryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		galleryButton = (ImageButton) findViewById(R.id.btn_gallery);
		galleryButton.setOnClickListener(this);
		if (savedInstanceState != null) {
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A screen recreated while the gallery or crop is open gets the result in a new instance.
		outState.putSerializable("tempFile", tempFile);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:
			// The picker opens only if ComConnectin.isConnected returns true, and nothing happens
			// otherwise.
			if (ComConnectin.isConnected(this)) {
				String storageDir = Environment.getExternalStorageDirectory().toString();
				new File(storageDir + "/" + getString(R.string.app_name) + "/temp").mkdirs();
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					tempFile = new File(storageDir+ "/"+ getString(R.string.app_name)+ "/temp/", "Zombies_face_maker.jpg");
				} else {
					tempFile = new File(getFilesDir(), "Zombies_face_maker.jpg");
				}
				pickIntent = new Intent(Intent.ACTION_PICK);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, 1);
			}
		// The gallery case has no break and falls into default, which only breaks.
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are dropped here, before super.onActivityResult, for every
		// request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1:
			try {
				ContentResolver resolver = getContentResolver();
				// Copies the picked content Uri into tempFile so that the crop screen gets a plain
				// file path. Streams are closed even if copying fails, and any error is logged and
				// no crop starts.
				InputStream in = resolver.openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(tempFile);
				try {
					copyStream(in, out);
				} finally {
					out.close();
					in.close();
				}
				startCrop();
			} catch (Exception e) {
				Log.e("MainActivity", "Error while creating temp file", e);
			}
			break;
		case 2:
			startCrop();
			break;
		case 3:
			// The crop screen reports the image path back. A null path means nothing to edit, and
			// otherwise EditPhoto receives tempFile's path rather than the returned one.
			String path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			Intent photoIntent = new Intent(getBaseContext(),EditPhoto.class);
			photoIntent.putExtra("ImageUri", tempFile.getAbsolutePath());
			startActivity(photoIntent);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies until read returns -1, the end of the stream, writing only the bytes read on each
	 * pass.
	 */
	static private void copyStream(InputStream input, OutputStream output)throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void startCrop() {
		Intent intent = new Intent(MainActivity.this, CropImage.class);
		intent.putExtra("image-path", tempFile.getPath());
		intent.putExtra("scale", true);
		// Equal aspect values of 3 and 3 fix the crop to a 1:1 square, matching the square photo
		// area in EditPhoto.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If the gallery was never opened, tempFile is null, and the resulting exception is
			// swallowed here. A screen that is only recreated, as on rotation, keeps the file.
			if (!isChangingConfigurations() && tempFile.exists()) {
				tempFile.delete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
