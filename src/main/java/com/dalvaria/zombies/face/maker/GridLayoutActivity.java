package com.dalvaria.zombies.face.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Picker grid. The caller must pass "SelectObjectCode", and the tapped position is returned as
 * "result" with RESULT_OK.
 */
public class GridLayoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.grid_layout);
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		int code = getIntent().getExtras().getInt("SelectObjectCode");
		// With code 1 no adapter is set, so the grid stays empty.
		if (code != 1) {
		//any code other than 1 shows the zombie images
			gridView.setAdapter(new ZombieImageAdapter(this));
		}
		// Set on Item click listener for the grid view
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			//call intent and send image index to back activity
			Intent intent = new Intent();
			// This is the raw grid position. The caller maps it to its own resource array.
			intent.putExtra("result", position);
			GridLayoutActivity.this.setResult(Activity.RESULT_OK, intent);
			finish();
			}
		});
	}
}
