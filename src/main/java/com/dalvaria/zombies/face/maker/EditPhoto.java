/*
 * Lets the user layer zombie face stickers over a cropped photo, set the sticker layer's
 * transparency, save the result as a PNG and share it. onCreate loads the image whose path
 * MainActivity passes in the "ImageUri" extra and sizes the photo area to a square as wide as the
 * screen. The body button opens GridLayoutActivity with request code 2. Its returned grid position
 * selects a drawable from zombieIds, which is added to the stickers list shown by photoSortView.
 * Saving renders photoLayout, writes it into tempFile, copies it to a numbered outputFile, and
 * sharing needs that outputFile.
 */
package com.dalvaria.zombies.face.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvaria.zombies.face.maker.sticker.BitmapSticker;
import com.dalvaria.zombies.face.maker.sticker.StickerItem;
import com.dalvaria.zombies.face.maker.photosortr.PhotoSortrView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class EditPhoto extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Path of the photo being edited. It is replaced in onCreate by the "ImageUri" extra,
	 * overwritten by each save and deleted in onDestroy.
	 */
	public File tempFile;
	PhotoSortrView photoSortView;
	private Point screenSize;
	private int screenWidth;
	private Display display;
	private RelativeLayout photoLayout;
	private ImageView mainImage;
	/**
	 * Stays null until the first save, and the share button checks it.
	 */
	public File outputFile = null;
	private Bitmap photoBitmap = null;
	/**
	 * Every sticker added so far. The whole list is reloaded into photoSortView after each pick.
	 */
	public ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
	private SeekBar alphaSeekBar;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private int helpCount = 0;
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_editphoto);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		
		// "Help1" counts how often the help dialog was shown. A stored 0 or 1 shows it and stores
		// 1 or 2, and from 2 on it is skipped.
		helpCount = prefs.getInt("Help1", 0);
		if( helpCount < 2 )
		{
			HelpDialog helpDialog = new HelpDialog( EditPhoto.this );
			helpDialog.setCancelable( true );
			helpDialog.show();				//now show help dialog
			
			helpCount++;
			prefsEditor.putInt("Help1", helpCount);
			prefsEditor.commit();
		}
				
		display = ((WindowManager) getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenSize = new Point();

		// Display.getSize exists only above HONEYCOMB_MR1, so older releases fall back to
		// Display.getWidth.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {

			display.getSize(screenSize);
			screenWidth = screenSize.x;

		} else {

			screenWidth = display.getWidth();

		}
		photoLayout = (RelativeLayout) findViewById(R.id.mainPhoto);
		mainImage = (ImageView) findViewById(R.id.mainImgview);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_body).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		alphaSeekBar = (SeekBar) findViewById(R.id.seekbar);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		photoSortView = (PhotoSortrView) findViewById(R.id.photoSorter);
		photoSortView.setVisibility(View.VISIBLE);

		String storageDir = Environment.getExternalStorageDirectory().toString();
		new File(storageDir + "/" + getString(R.string.app_name) + "/temp").mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempFile = new File(storageDir + "/" + getString(R.string.app_name) + "/temp/", "TEMP_PHOTO_FILE_NAME1");
			try {
				// Creates or empties the placeholder file in the temp folder. tempFile is then
				// pointed at the path from the extra, so later steps work on that file instead.
				new FileOutputStream(tempFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Throws if the intent has no extras, since getExtras would then return null.
			tempFile = new File(getIntent().getExtras().getString("ImageUri"));
			photoBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
			mainImage.setImageBitmap(photoBitmap);
		} else {
			// Without mounted external storage, no bitmap is decoded and mainImage keeps whatever
			// the layout gives it.
			tempFile = new File(getFilesDir(), "Ghost_in_photo_1.jpg");
		}

	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1, and closes both streams even when a
	 * read or write throws.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
			break;
			case R.id.btn_body:
				Intent gridIntent = new Intent(getBaseContext(),GridLayoutActivity.class);
				gridIntent.putExtra("SelectObjectCode", 2);
				startActivityForResult(gridIntent, 2);
			break;
			case R.id.btn_save:
				// Turning the drawing cache off and on again drops any earlier cache, so
				// getDrawingCache renders the layout as it looks now, stickers included.
				photoLayout.setDrawingCacheEnabled(false);
				photoLayout.setDrawingCacheEnabled(true);
				int width = photoLayout.getMeasuredWidth();
				int height = photoLayout.getMeasuredHeight();
				photoLayout.layout(0, 0, width, height);
				Bitmap bmcanvas = photoLayout.getDrawingCache(true);
				boolean saved = true;
				try {
					// The composed image is first written as a PNG into tempFile and then copied
					// to outputFile below.
					FileOutputStream out = new FileOutputStream(tempFile);
					// PNG is lossless, so the quality argument of 90 has no effect.
					bmcanvas.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The counter rises on every press before anything is written, so names run
				// Zombies_1.png, Zombies_2.png and so on across sessions, and a stored 4 gives
				// Zombies_5.png.
				int count = prefs.getInt("count", 0);
				SharedPreferences.Editor editor = prefs.edit();
				count = count + 1;
				editor.putInt("count", count);
				editor.commit();
				String storageDir = Environment.getExternalStorageDirectory().toString();
				new File(storageDir + "/" + getString(R.string.app_name)).mkdir();

				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					outputFile = new File(storageDir + "/" + getString(R.string.app_name) + "/Zombies_"+ count + ".png");
					try {
						// Creates the target file empty so copyFile can write into it.
						new FileOutputStream(outputFile).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					outputFile = new File(getFilesDir(), "Zombies_" + count + ".png");
				}

				try {
					copyFile(tempFile, outputFile);
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
				// Restores the square screenWidth by screenWidth layout centred in its parent, as
				// onStart does.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				photoLayout.setLayoutParams(layoutParams);
				photoLayout.setDrawingCacheEnabled(false);
				Toast.makeText(this,"Save to : " + storageDir,Toast.LENGTH_SHORT).show();

				try {
					// Asks the media scanner to index the new file so gallery apps can list it.
					// The callback does nothing and any exception is ignored.
					MediaScannerConnection.scanFile(getApplicationContext(), new String[]{ outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path,Uri uri) {
								}
							});
				} catch (Exception e) {
				}						
				// saved is false if either the PNG write or the copy threw.
				Toast.makeText(getApplicationContext(), saved ? "changes are saved successfully" : "changes could not be saved", Toast.LENGTH_SHORT).show();
				
			break;
			case R.id.btn_share:
				
				if(outputFile != null)
				{	
					// Shares the latest saved file as a file Uri through the system chooser.
					Uri imageUri = Uri.fromFile(outputFile);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
					startActivity(Intent.createChooser(shareIntent, "Share image using"));
				}
				else
				{
					Toast.makeText(this, "Save image first", Toast.LENGTH_SHORT).show();
				}	
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
					case 1:
						break;
					case 2:
						// pos is the grid position GridLayoutActivity returns under "result".
						// zombieIds lists the same 37 drawables in the same order as
						// ZombieImageAdapter, so position 0 gives zombie_1. Any exception, such as
						// a missing extra, is swallowed.
						int pos = data.getExtras().getInt("result");
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), zombieIds[pos]);
						stickers.add(new BitmapSticker(bitmap));
						photoSortView.loadImages(this, stickers);
						photoSortView.invalidate();
						break;
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The trackball or d-pad centre press goes to photoSortView and is consumed, and every
		// other key takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			this.photoSortView.trackballClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate has set screenWidth and makes the photo area a square, for example
		// 720 by 720 on a screen 720 pixels wide.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth , screenWidth);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		photoLayout.setLayoutParams(layoutParams);
	}

	private Integer[] zombieIds = { R.drawable.zombie_1, R.drawable.zombie_2, R.drawable.zombie_3, R.drawable.zombie_4, R.drawable.zombie_5, R.drawable.zombie_6, R.drawable.zombie_7,
									R.drawable.zombie_8,R.drawable.zombie_9,R.drawable.zombie_10,R.drawable.zombie_11,R.drawable.zombie_12,R.drawable.zombie_13,R.drawable.zombie_14,
									R.drawable.zombie_15,R.drawable.zombie_16, R.drawable.zombie_17,R.drawable.zombie_18,R.drawable.zombie_19,R.drawable.zombie_20,R.drawable.zombie_21,
									R.drawable.zombie_22,R.drawable.zombie_23, R.drawable.zombie_24,R.drawable.zombie_25,R.drawable.zombie_26,R.drawable.zombie_27,R.drawable.zombie_28,
									R.drawable.zombie_29,R.drawable.zombie_30, R.drawable.zombie_31,R.drawable.zombie_32,R.drawable.zombie_33,R.drawable.zombie_34,R.drawable.zombie_35,
									R.drawable.zombie_36,R.drawable.zombie_37}; 

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Removes the cropped file received from MainActivity, unless the screen is only
			// recreated, as on rotation. Failures are ignored.
			if (!isChangingConfigurations() && tempFile.exists()) {
				tempFile.delete();
			}
			// Dropping the sticker references lets their bitmaps be collected once the screen is
			// gone.
			stickers.clear();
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Maps progress to the view's alpha by dividing by 1000, so 500 gives 0.5 and 1000 gives
		// full opacity. Exceptions from setAlpha are ignored.
		float alpha = progress / 1000f;
		try
		{
			photoSortView.setAlpha(alpha);				
		}
		catch(Exception e){}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
