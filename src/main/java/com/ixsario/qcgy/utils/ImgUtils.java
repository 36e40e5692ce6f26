/*
 * Writes a bitmap as a JPEG into a fixed folder on external storage and asks the media scanner to
 * index it. The method creates the folder if needed, names the file by the current time in
 * milliseconds, compresses at quality 60, then broadcasts the file URI; it returns true only when
 * compress reported success and no IOException was thrown.
 */
package com.ixsario.qcgy.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片工具类
public class ImgUtils {
	
	/**
	 * 保存图片到图库
	 * @param context
	 * @param bitmap
	 */
	@SuppressWarnings("deprecation")
	public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory()
          .getAbsolutePath()
          + File.separator + "dearxy";
        File appDir = new File(root);
        if (!appDir.exists()) {
			// The result of mkdir is not checked; if the folder is still missing, opening the
			// stream throws FileNotFoundException, an IOException, and the method returns false.
			appDir.mkdir();
		}
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        boolean compressed = false;
        try {
          FileOutputStream fos = new FileOutputStream(file);
          compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);//压缩后以 字节流保存
          fos.flush();
          fos.close();

          // 保存图片后发送广播通知更新数据库
          Uri uri = Uri.fromFile(file);
          context.sendBroadcast(new Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
          e.printStackTrace();
          return false;
        }
        if (compressed) {
          return true;
        } else {
          return false;
        }
    }
}
