/*
 * Lets the user crop a camera or locally picked picture to a fixed 10:10 square and returns the
 * crop in a result Intent under the Parcelable extra "data", after scaling it through ImageUtil
 * with a 160 by 160 target. initData reads the "type" extra to choose between a file path and a
 * content Uri. It decodes the bitmap against the screen size and rotates the crop view by the
 * angle from EXIF data or the media store. onDestroy recycles the decoded source bitmap.
 */
package com.obdera.chinaacc.ebook.app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.Button;

import com.obdera.chinaacc.ebook.R;
import com.obdera.chinaacc.ebook.app.util.ImageUtil;
import com.obdera.chinaacc.ebook.app.util.ScreenUtils;
import com.obdera.chinaacc.ebook.view.crop.CropImageView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CropAct extends BaseActivity {

	// 参数//
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;

	// 控件//
	private CropImageView cropImageView;
	private Button cancelButton;
	private Button okButton;

	// 参与裁剪的图片源//
	Bitmap bitmap;
	private String sourceType;
	private Intent intent;
	private String photoPath;
	private Uri photoUri;

	// 屏幕的尺寸//
	private int[] displaySize;

	/**
	 * 获得图片旋转的角度，如果不是90，180，270旋转的图片，返回0
	 */
	public static int getPhotoRotation(String path) {
		// The EXIF orientation tag is mapped to degrees: ORIENTATION_ROTATE_90 gives 90, 180 gives
		// 180, 270 gives 270. A flipped or transposed orientation, a missing tag or an
		// IOException, which is printed, yields 0.
		ExifInterface exifInterface;
		int rotation = 0;
		try {
			exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.act_crop);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", aspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void initViews() {
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(10, 10);
		cancelButton = (Button) findViewById(R.id.crop_cancel);
		okButton = (Button) findViewById(R.id.crop_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

		intent = getIntent();
		displaySize = ScreenUtils.getScreenSize(context);
		// The "type" extra must be present, because the equals calls below are made on it. A value
		// other than "camera" or "local" leaves bitmap null.
		sourceType = getIntent().getStringExtra("type");
		int rotation = 0;
		cropImageView.setGuidelines(0);
		cropImageView.setAspectRatio(10, 10);
		cropImageView.setFixedAspectRatio(true);
		ImageUtil imageUtil = ImageUtil.getInstance();
		// The decoder's target size is set before each use: the screen size here, 160 by 160 in
		// onClick.
		imageUtil.setTargetSize(displaySize[0], displaySize[1]);
		// 提取需要显示的图片
		if (sourceType.equals("camera")) {
			photoPath = intent.getStringExtra("path");
			try {
				rotation = getPhotoRotation(photoPath);
				bitmap = imageUtil.decodeFile(photoPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (sourceType.equals("local")) {
			photoUri = intent.getData();
			try {
				rotation = getOrientationFromUri(photoUri);
				bitmap = imageUtil.decodeUri(photoUri, context);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		cropImageView.setImageBitmap(bitmap);
		// rotation holds degrees from EXIF or the media store column. Example: a camera photo
		// tagged ORIENTATION_ROTATE_90 gives 90 and the view is rotated by 90; an untagged one
		// gives 0 and is left as it is.
		if (rotation != ExifInterface.ORIENTATION_UNDEFINED && rotation != 0) {
			cropImageView.rotateImage(rotation);
		}
		Logger.info("旋转角度", rotation + "");

	}

	/**
	 * Reads the orientation column, in degrees, from the first row the Uri returns. No cursor, no
	 * column, no row or an empty value returns ORIENTATION_UNDEFINED, and a non-numeric value
	 * throws NumberFormatException. Once a cursor is opened it is closed in the finally block.
	 */
	private int getOrientationFromUri(Uri uri) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		if (cursor != null) {
			try {
				int columnIndex = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					String imageOrientation = cursor.getString(columnIndex);
					if (imageOrientation != null && !"".equals(imageOrientation)) {
						orientation = Integer.parseInt(imageOrientation);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return orientation;
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_cancel:
			finish();
			break;
		case R.id.crop_ok:
			// The crop is scaled against a 160 by 160 target before it is returned; on
			// FileNotFoundException the unscaled crop is returned instead.
			Bitmap cropBitmap = cropImageView.getCroppedImage();
			ImageUtil.getInstance().setTargetSize(160, 160);
			try {
				cropBitmap = ImageUtil.getInstance().resizeBitmap(cropBitmap, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", cropBitmap);
			intent.putExtras(bundle);
			// RESULT_OK is -1, so the result code is 8, and the caller must match that value.
			setResult(RESULT_OK + 9, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the decoded source bitmap is recycled here; the cropped bitmap has been placed in
		// the result Intent.
		if ((bitmap != null && !bitmap.isRecycled())) {
			bitmap.recycle();
		}
		System.gc();
	}

}
