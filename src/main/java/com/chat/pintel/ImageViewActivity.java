package com.chat.pintel;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.utils.Const;

/**
 * Shows a chat photo full screen; extra "Image" is the id of the message row that holds it.
 */
public class ImageViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image);
		Const.currentScreen = Const.ScreenImageViewActivity;
		findViewById(R.id.txtview11).setVisibility(View.GONE);
		ImageView image = findViewById(R.id.imageview11);
		try {
			byte[] bytes = CADataMng.getInstance().getInstanceDb(this)
					.getImageByPrimaryId(getIntent().getLongExtra("Image", 0));
			image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
}
