/*
 * Runs a capture-or-pick, then crop flow for images, launching the camera, gallery and crop
 * screens for result from the Activity passed in as context. takePhoto or fromLocalGetImage starts
 * the first step with PHOTO_CAMERA or PHOTO_ALBUM. The caller's onActivityResult then calls one of
 * the startActivityForResult methods, which forward the image to startPhotoCrop (square 450x450
 * output) or startPhotoCropCompress (no size limit) under PHOTO_RESULT. The crop writes a JPEG
 * named by timestamp into savePath, and startActivityForResultResult or
 * startActivityForCompressResult returns that file, the latter after re-encoding it at quality 50.
 * photoFile and mFileName carry state between these calls, so the same instance has to be used for
 * the whole flow.
 */
package com.ixsario.qcgy.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.example.weight.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class TakePhotoUtils {
	private static final int REQUEST_CODE = 0X00;
	public final static int PHOTO_ALBUM = 0x10;
	public final static int PHOTO_CAMERA = 0x11;
	public final static int PHOTO_RESULT = 0x12;// 结果
	/**
	 * Directory for the camera's temp.jpg, built once from savePath.
	 */
	File PHOTO_DIR = null;
	Context context;
	/**
	 * Name of the latest crop output; each crop call replaces it with a timestamp name, and the
	 * result getters rebuild the path from it.
	 */
	String mFileName = "temp_cropped.jpg";
	String photoPath = "";
	/**
	 * The temp.jpg target set by takePhoto or fromLocalGetImage; the camera result methods crop
	 * from it, so it is null unless one of those ran first on this instance.
	 */
	File photoFile;

	public TakePhotoUtils(Context context, String savePath) {
		this.photoPath = savePath;
		PHOTO_DIR = new File(photoPath);
		this.context = context;
	}

	/**
	 * 开启相机拍照;
	 */
	public void takePhoto() {
		try {
			photoFile = new File(PHOTO_DIR, "temp.jpg");
			if (photoFile.exists()) {
				photoFile.delete();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 此处需要对intent添加一些属性；
			Uri imageUri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageUri = FileProvider.getUriForFile(context,
						"com.ixsario.qcgy.provider", photoFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				imageUri = Uri.fromFile(photoFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			((Activity) context).startActivityForResult(intent, PHOTO_CAMERA);
		} catch (Exception e) {
			// Any failure, including a missing camera app or a path the provider rejects, shows
			// the camera-permission message.
			Toast.makeText(context, "请打开相机权限！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从本地获取图片
	 */
	public void fromLocalGetImage() {
		try {
			photoFile = new File(PHOTO_DIR, "temp.jpg");
			if (photoFile.exists()) {
				photoFile.delete();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
						.getUriForFile(context, "com.ixsario.qcgy.provider",
								photoFile));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				((Activity) context).startActivityForResult(intent, PHOTO_ALBUM);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) context).startActivityForResult(intent, PHOTO_ALBUM);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有找到相册！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拍照后裁剪
	 * 
	 * @param data
	 *            原始图片
	 */
	public void startPhotoCrop(Uri data) {
		// A null URI, such as from a cancelled pick, starts no crop and leaves mFileName
		// unchanged.
		if (data == null) {
			return;
		}
		mFileName = System.currentTimeMillis() + ".jpg";
		Log.e("TAG", mFileName);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// With return-data false, no bitmap comes back in the result intent; the cropped image
		// exists only as photoPath/mFileName.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath, mFileName)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)和addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)要加上
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// An aspect of 1:1 with an output of 450x450 asks the cropper for a square image 450
		// pixels on each side.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 450);// 输出图片大小
		intent.putExtra("outputY", 450);// 输出图片大小
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// no face detection
		((Activity) context).startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * 拍照后裁剪
	 * 裁剪过程中不进行尺寸限制
	 */
	public void startPhotoCropCompress(Uri data) {
		if (data == null) {
			return;
		}
		mFileName = System.currentTimeMillis() + ".jpg";
		Log.e("TAG", mFileName);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath, mFileName)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)和addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)要加上
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// no face detection
		((Activity) context).startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * 为相机的onActivityresult使用；
	 */
	public void startActivityForResultCamera() {
		// Cropping starts only when FileUtils.isExistsSDCard reports storage; otherwise a toast is
		// shown and nothing is launched.
		if (FileUtils.isExistsSDCard()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				startPhotoCrop(FileProvider.getUriForFile(context,
						"com.ixsario.qcgy.provider", photoFile));
			} else {
				startPhotoCrop(Uri.fromFile(photoFile));
			}
		} else {
			Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 为相机的onActivityresult使用；
	 * 
	 * 裁剪后返回的文件没有经过尺寸限制
	 */
	public void startActivityForResultCameraCompress() {
		if (FileUtils.isExistsSDCard()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				startPhotoCropCompress(FileProvider.getUriForFile(context,
						"com.ixsario.qcgy.provider", photoFile));
			} else {
				startPhotoCropCompress(Uri.fromFile(photoFile));
			}
		} else {
			Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void startActivityForResultAlbum(Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On N and later, the picked content URI is resolved to a file path with
			// FileUtils.getPath and wrapped again by the app's FileProvider before cropping.
			File file = new File(FileUtils.getPath(context, uri));
			Uri imgUri = FileProvider.getUriForFile(context,
					"com.ixsario.qcgy.provider", file);
			startPhotoCrop(imgUri);
		} else {
			startPhotoCrop(uri);
		}
	}

	/**
	 * 裁剪过程中不进行尺寸限制
	 * @param uri
	 */
	public void startActivityForResultAlbumCompress(Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File file = new File(FileUtils.getPath(context, uri));
			Uri imgUri = FileProvider.getUriForFile(context,
					"com.ixsario.qcgy.provider", file);
			startPhotoCropCompress(imgUri);
		} else {
			startPhotoCropCompress(uri);
		}
	}

	public File startActivityForResultResult() {
		// The path is joined by plain concatenation, so savePath must end with a separator:
		// savePath "/sdcard/app/" with mFileName "1700.jpg" gives "/sdcard/app/1700.jpg".
		return new File(photoPath + mFileName);
	}

	/**
	 * 获取经过压缩后的图片；
	 */
	public File startActivityForCompressResult() {
		File mTempFile = new File(photoPath + mFileName);
		Log.e("TAG", mTempFile.getPath());
		if (!mTempFile.exists()) {
			// A missing crop file returns a File with an empty path instead of null.
			return new File("");
		}
		Bitmap bitmap = BitmapFactory.decodeFile(mTempFile.getPath());
		if (bitmap == null) {
			// An empty or undecodable crop counts as missing output.
			return new File("");
		}
		// The decoded bitmap is re-encoded at quality 50 in memory and then written over the same
		// file, so the returned File holds the recompressed crop.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 以 50 的质量压缩，把压缩后的数据存放到baos中
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		try {
			FileOutputStream fos = new FileOutputStream(mTempFile);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// A write failure is only logged, and the same File is still returned.
			e.printStackTrace();
		}
		return mTempFile;
	}
}
