/*
 * Shows the help1_activity layout as a dialog with no title bar. The title feature is requested
 * before setContentView, since it cannot be changed once content exists.
 */
package com.dalvaria.zombies.face.maker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public final class HelpDialog extends Dialog {
    
	public HelpDialog(Context context) {
		super(context);
	}

    @Override
	protected final void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView( R.layout.help1_activity );
    }
    
}
