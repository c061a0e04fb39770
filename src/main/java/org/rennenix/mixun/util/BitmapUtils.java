/*
 * Decodes, samples, scales, hashes and writes bitmaps and image files. The decoders first read
 * only the bounds with inJustDecodeBounds, then pick an inSampleSize from those bounds and decode
 * again. scaleAndStore draws a square thumbnail and names its file by the hex hash of its JPEG
 * bytes, and hasCachedImage and loadCachedBitmap later find that file by the same hash. Both
 * writers here go through saveBytes and then writeBytes, which replaces any existing file. Most
 * I/O errors are printed and swallowed, so callers see null, an empty string or nothing.
 */
package org.rennenix.mixun.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.crypto.Sha1Hasher;

public class BitmapUtils {
	protected final static String TAG = BitmapUtils.class.getSimpleName();
	/**
	 * 计算采样率，取高、宽缩放比例中较大者
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 图片原始宽高
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		int inSampleSize = 1;

		// Sampling only starts when either side is larger than requested, and the larger rounded
		// ratio is kept. Example: 4000x3000 against 960x640 gives a width ratio of round(4.17)=4
		// and a height ratio of round(4.69)=5, so the result is 5.
		if (imageHeight > reqHeight || imageWidth > reqWidth) {
			final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * 从位图提取宽度为320的缩略图像，高度按原始图像比例计算
	 * 
	 * @param bitmap
	 *            输入位图。
	 * @return 一个新的位图大小ThumbnailUtils。
	 */
	public static Bitmap extractThumbnail(final Bitmap bitmap) {
		// Width is fixed at 320 and height keeps the aspect ratio through integer division, e.g.
		// 1280x960 gives 960*320/1280 = 240. The bitmap must be non-null with a non-zero width.
		int thumbnailWidth = 320;
		int thumbnailHeight = bitmap.getHeight() * thumbnailWidth / bitmap.getWidth();
		return ThumbnailUtils.extractThumbnail(bitmap, thumbnailWidth, thumbnailHeight);

	}

	/**
	 * 保存位图
	 * 
	 * @param bitmap
	 * @param filePath
	 * @return
	 */
	public static Bitmap saveBitmap(final Bitmap bitmap, final String filePath){
		// Writes the bitmap as JPEG at quality 90 and returns the same object; a null bitmap
		// writes nothing and returns null.
		Bitmap newBitmap = bitmap;
		if (bitmap == null) {
			newBitmap = null;
		} else {
			byte[] bytes = bitmapToBytes(bitmap, 90);
			saveBytes(bytes,filePath);
		}
		return newBitmap;
	}

	/**
	 * 以最省内存的方式读取Uri所指向的本地图片
	 * 
	 * @param uri
	 * @return The decoded bitmap, or null
	 */
	public static Bitmap decodeUri(Uri uri) {

		// The path comes from the MediaStore DATA column, or from the text after "://" when the
		// query returns no cursor.
		String filePath = getPathFromUri(uri);

		// 获得图片的宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels; the second
		// pass reuses the same options with the sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// For example, a 2000x1500 photo gives round(6.25)=6 for both sides and is sampled by 6.
		int width = 320;
		int height = 240;

		options.inSampleSize = calculateSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 以最省内存的方式读取本地图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFile(final String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int width = 960;
		int height = 640;

		options.inSampleSize = calculateSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	
	/**
	 * 以最省内存的方式读取本地二进制位图
	 * 
	 * @param bytes
	 * @return
	 */
	public static Bitmap decodeBytes(final byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		//如果图片太小则不调整
		int xSize = options.outWidth/1920;
		int ySize = options.outHeight/1920;
		if(xSize>1 || ySize>1) {
			if(xSize>ySize) {
				options.inSampleSize = xSize;
			}else {
				options.inSampleSize = ySize;
			}
		}
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 照片的暂存路径，用于拍照和截屏
	 * 
	 * @return
	 */
	public static String getTempPhotoPath() {
		// The file name is fixed, so each capture written here replaces the previous one.
		FileUtils.ensureDirectory(StoragePaths.appDir + "photo/");
		return StoragePaths.appDir + "photo/temp.jpg";
	}

	/**
	 * 按照指定尺寸，剪裁图像,并将输出缓存。
	 * 
	 * @param original
	 * @param asIcon
	 *            为true时代表缓存尺寸较大(240)，否则缓存尺寸较小(160)
	 * @return 缓存到文件的图像的ID，即图像数据的哈希值
	 */
	public static String scaleAndStore(final Bitmap original, final boolean asIcon) {
		// ---缩放到目标尺寸
		int targetSize = asIcon ? 240 : 160;
		// Width and height are scaled independently to fill the square, so the aspect ratio is not
		// kept. For example, a 480x320 source with asIcon true is scaled by 0.5 and 0.75.
		Bitmap thumbnail = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumbnail);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		float srcWidth = original.getWidth();
		float srcHeight = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(targetSize / srcWidth, targetSize / srcHeight);
		canvas.drawBitmap(original, matrix, paint);

		// ---计算Hash并保存到字节流 ，准备写入文件
		// JPEG形式
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
		// 计算哈希
		String hashValue = hashBytes(outStream.toByteArray());
		// byte转bitmap保存
		String cacheFilePath = Preferences.getHeadCachePath(hashValue);
		// Identical JPEG bytes give the same hash and the same path, and writeBytes replaces the
		// file, so storing one picture twice leaves one cache file.
		saveBytes(outStream.toByteArray(),cacheFilePath);
		// ---释放缩略图内存
		thumbnail.recycle();
		return hashValue;
	}

	/**
	 * 计算文件哈希
	 * 
	 * @param file
	 * @return
	 */
	public static String hashFile(File file) {
		// Returns an empty string for null, missing or non-regular files, or when hashing throws.
		// Otherwise it returns the digest as hex from Hex.encodeHex.
		String hashValue = "";
		if (file == null || !file.exists() || !file.isFile()) {
			return hashValue;
		}
		byte[] codes = null;
		try {
			codes = Sha1Hasher.getInstance().hashFile(file);

			hashValue = new String(Hex.encodeHex(codes));
			Logger.d(TAG, "hashValue = " + hashValue);
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashValue;
	}

	/**
	 * Unlike hashFile, this does not check its input. scaleAndStore uses the result as the cache
	 * key.
	 */
	public static String hashBytes(byte[] bytes){
		byte[] codes = null;
		try {
			codes = Sha1Hasher.getInstance().hashBytes(bytes);
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String hashValue = new String(Hex.encodeHex(codes));
		Logger.d(TAG, "hashValue = " + hashValue);
		return hashValue;
	}
	/**
	 * 将Bitmap转化成二进制图片，压缩指定尺寸
	 * 
	 * @param bitmap
	 *            原始的Bitmap
	 * @param quality
	 *            可以是 0-100之间，值越大图片质量越高
	 * @return 压缩后的图片数据
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		// Always encodes as JPEG, so any alpha channel is dropped.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
		return outStream.toByteArray();
	}

	/**
	 * 保存二进制文件
	 * 
	 * @param data
	 * @param filePath
	 */
	public static void saveBytes(byte[] data, String filePath) {
		// The .nomedia marker always goes in the head cache directory, whatever filePath is. A
		// failed creation is only printed, and the write still goes ahead.
		File nomedia = new File(StoragePaths.headCacheDir + ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		writeBytes(data, filePath);
	}

	/**
	 * 写入二进制文件
	 * 
	 * @param data
	 * @param filePath
	 */
	public static void writeBytes(byte[] data, String filePath) {
		FileOutputStream fileOutput = null;
		try {
			File destFile = new File(filePath);
			File dir = destFile.getParentFile();
			// Parent directories are created first. The old file is deleted and recreated so that
			// only data remains.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			if (destFile.exists()) {
				destFile.delete();
			}
			destFile.createNewFile();
			fileOutput = new FileOutputStream(destFile);
			fileOutput.write(data);
			fileOutput.flush();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream even if write throws. Exceptions are only
			// printed, so a caller cannot tell a failed write from a successful one.
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取指定图片的缓存
	 * 
	 * @param hashValue
	 * @return
	 */
	public static boolean hasCachedImage(final String hashValue) {
		if (!TextUtils.isEmpty(hashValue)) {
			String filePath = Preferences.getHeadCachePath(hashValue);
			File cacheFile = new File(filePath);
			return cacheFile.exists();
		}
		return false;
	}

	/**
	 * 加载指定图片的缓存
	 * 
	 * @param hashValue
	 * @return
	 */
	public static Bitmap loadCachedBitmap(final String hashValue) {
		Bitmap cachedBitmap = null;
		if (hasCachedImage(hashValue)) {
			try {
				String filePath = Preferences.getHeadCachePath(hashValue);
				cachedBitmap = BitmapFactory.decodeFile(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cachedBitmap;
	}
	/**
	 * 读取二进制文件
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap readBitmap(File file) {
		Bitmap bitmap = null;
		if (file != null) {
			FileInputStream fi;
			try {
				fi = new FileInputStream(file);
				// The buffer is sized by available() and filled with one read. A null file, or an
				// open or read error, gives null.
				byte[] buffer = new byte[fi.available()];
				fi.read(buffer);
				fi.close();
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 自动生成一个新的图的路径
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String newPhotoPath() { 
		long timeStamp = System.currentTimeMillis();
		// The name is the current time in milliseconds plus ".zp.jpg", so two calls in the same
		// millisecond return the same path.
		StringBuilder photoName = new StringBuilder(String.format("%d.zp.jpg", timeStamp));
		FileUtils.ensureDirectory(StoragePaths.appDir + "photo/");
		String photoPath = StoragePaths.appDir + "photo/" + photoName;
		return photoPath;
	}

	/**
	 * 根据Uri获取Path
	 * 
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Uri uri) {
		String result = null, wholeID = null;
		ContentResolver mresolver = AppState.getInstance().getContext().getContentResolver();
		Cursor cursor = mresolver.query(uri, null, null, null, null);
		if (cursor == null) {
			String[] args = uri.toString().split("://");
			result = args[1];
		} else {
			try {
				String[] column = { Media.DATA };
				// getColumnIndexOrThrow throws when there is no DATA column, and finally still
				// closes the cursor. An empty cursor leaves the result null.
				int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
				if (cursor.moveToFirst()) {
					wholeID = cursor.getString(columnIndex);
					result = wholeID;
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
}
