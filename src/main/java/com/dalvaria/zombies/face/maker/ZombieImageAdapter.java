/*
 * Feeds the 37 zombie drawables to GridLayoutActivity's grid, one 150 by 150 pixel, center-cropped
 * ImageView per cell. getView builds a new view each time and does not reuse convertView.
 * getItemId always returns 0, so the clicked position is the only identifier passed back, and
 * EditPhoto.zombieIds must keep the same order.
 */
package com.dalvaria.zombies.face.maker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ZombieImageAdapter extends BaseAdapter {
	private Context context;
	// Integer array which holds the drawable image objects
	private Integer[] zombieImages = {	R.drawable.zombie_1, R.drawable.zombie_2, R.drawable.zombie_3, R.drawable.zombie_4, R.drawable.zombie_5, R.drawable.zombie_6, R.drawable.zombie_7,
										R.drawable.zombie_8,R.drawable.zombie_9,R.drawable.zombie_10,R.drawable.zombie_11,R.drawable.zombie_12,R.drawable.zombie_13,R.drawable.zombie_14,
										R.drawable.zombie_15,R.drawable.zombie_16, R.drawable.zombie_17,R.drawable.zombie_18,R.drawable.zombie_19,R.drawable.zombie_20,R.drawable.zombie_21,
										R.drawable.zombie_22,R.drawable.zombie_23, R.drawable.zombie_24,R.drawable.zombie_25,R.drawable.zombie_26,R.drawable.zombie_27,R.drawable.zombie_28,
										R.drawable.zombie_29,R.drawable.zombie_30, R.drawable.zombie_31,R.drawable.zombie_32,R.drawable.zombie_33,R.drawable.zombie_34,R.drawable.zombie_35,
										R.drawable.zombie_36,R.drawable.zombie_37};

	public final int getCount() {
		return zombieImages.length;
	}

	public final Object getItem(int position) {
		return zombieImages[position];
	}

	public final long getItemId(int position) {
		return 0;
	}

	// Create a new ImageView for each item referenced by the Adapter
	public final View getView(int position, View convertView, ViewGroup parent) {
		// context comes from the constructor and must be set before the grid asks for views.
		ImageView imageView = new ImageView(this.context);
		imageView.setImageResource(zombieImages[position]);
		// Image scale type
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
		return imageView;
	}

	public ZombieImageAdapter(Context context) {
		this.context = context;
	}
}
