/*
 * Shows one image full screen in a zoomable PhotoView, loaded by Universal Image Loader from
 * Define.BASEADDR1 plus a relative path from the intent; tapping the photo closes the screen.
 */
package com.garvalor.renrenqiang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnenix.config.Define;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoviewActivity extends Activity {

	private PhotoView mPhoto ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewpager);
		mPhoto  = (PhotoView)findViewById(R.id.view_photo);
		// The "position" extra carries the image path, which is appended as is to
		// Define.BASEADDR1.
		String path =  getIntent().getStringExtra("position");
		
	    ImageLoader.getInstance().displayImage(Define.BASEADDR1+path, mPhoto, Define.getDisplayImageOptions()); 
		
		mPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
			
		});
	}
	 
}
