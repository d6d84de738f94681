/*
 * Shows a full-screen banner with no title bar, closed by its cancel button.
 */
package com.nortevex.obrobex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class BannerActivity extends Activity {

	ImageButton cancle_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_banner);
		initElement();
		fillDetails();
	}

	private void fillDetails() {

	}

	private void initElement() {
		cancle_btn = (ImageButton) findViewById(R.id.cancle_imageButton);

		// Finishing returns to the activity underneath.
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
