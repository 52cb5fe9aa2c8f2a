/*
 * Lets the user choose a profile image from the gallery or take one with the camera, then works
 * out the MIME type of the image it gets back. onCreate wires the close, gallery and camera views
 * to their handlers. The camera handler saves its output URI in mImageCaptureUri before launching
 * capture. onSaveInstanceState and onCreate carry that URI across activity recreation, so
 * onActivityResult can still find the photo when the camera returns.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;

import java.io.File;

public class AddProfilePictureActivity extends Activity {

	ImageView closeBtn;
	TextView tvGallery, tvCamera;
	private String mimeType;
	private Uri mImageCaptureUri;

	/**
	 * Maps the extension at the end of the URI string to a MIME type through the platform
	 * MimeTypeMap. A path ending in ".jpg" gives "image/jpeg", and a URI with no known extension
	 * gives null.
	 */
	private String getMimeType(String filePath) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return type;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns early and leaves mimeType unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera flow uses the capture URI; a gallery pick returns its URI in the result intent
		Uri uri = mImageCaptureUri;
		// Any request code other than 1, including the camera's 1888, keeps the saved capture URI.
		if (requestCode == 1) {
			uri = data != null ? data.getData() : null;
		}
		// Stops a gallery result that carries no data, and a camera result that arrives when no
		// capture URI was saved.
		if (uri == null) {
			return;
		}
		mimeType = getMimeType(uri.toString());
		Log.e("", "-->" + uri.toString());
		new File(uri.toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app can cause this activity to be destroyed, and without this the capture URI
		// would be null when the result arrives.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The capture URI is restored before any handler can run, so a result delivered after
			// recreation still resolves.
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		setContentView(R.layout.add_profile_picture_layout);
		closeBtn = (ImageView) findViewById(R.id.ivClose);
		tvGallery = (TextView) findViewById(R.id.Picture_fromgallert);
		tvCamera = (TextView) findViewById(R.id.Picture_fromcamera);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// The gallery uses request code 1 and the camera 1888; onActivityResult checks
				// both the request code and the result code.
				startActivityForResult(i, 1);

			}
		});

		tvCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Camera writes the photo to a timestamped file on external storage
				mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Fitapp"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				startActivityForResult(intent, 1888);
			}
		});
	}
}
