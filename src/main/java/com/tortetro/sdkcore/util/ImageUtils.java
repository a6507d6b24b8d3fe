/*
 * Loads an image file at reduced size and squeezes it under a KB limit. Bounds are read first to
 * derive an integer sample factor, and the sampled bitmap is decoded. compressToSize then
 * re-encodes it as JPEG at falling quality. It optionally writes the bytes to a file and decodes
 * them back into the returned ImageInfo, whose package-private fields carry paths, bitmap and
 * prefix between the steps.
 */
package com.tortetro.sdkcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {

	/**
	 * Re-encodes as JPEG, dropping quality by 10 per pass until the size fits maxSize KB or quality
	 * 0 was tried. The first pass repeats quality 100.
	 */
	private static ImageInfo compressToSize(ImageInfo imageInfo, int maxSize){
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		imageInfo.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int quality = 100;
		
		// Size is measured in whole KB by integer division: 250,000 bytes count as 244 KB, so
		// against a 200 limit the loop keeps lowering quality. If even quality 0 is too big, those
		// quality-0 bytes are kept.
		while(baos.toByteArray().length/1024 > maxSize && quality >= 0){
			baos.reset();
			imageInfo.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		
		// Without a prefix no file is written and outputPath stays null. With one, the JPEG bytes
		// go to prefix + current millis + ".png", and outputPath falls back to the source path if
		// writing fails.
		if(imageInfo.namePrefix != null){
			String path = imageInfo.namePrefix;
			path += System.currentTimeMillis();
			imageInfo.outputPath = saveImageFile(path, baos.toByteArray());
			if(imageInfo.outputPath == null){
				imageInfo.outputPath = imageInfo.sourcePath;
			}
		}
		imageInfo.bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));//高清的压缩图片
		return imageInfo;
	}
	
	/**
	 * 对图片进行压缩
	 * @param imagePath 图片文件路径
	 * @param maxWidth 宽度
	 * @param maxHeight 高度
	 * @param maxSize 图片文件大小，单位KB
	 * @param namePrefix 图片文件名前缀
	 * @return 压缩结果，图片无法解码时为null
	 */
	public static ImageInfo loadSampledImage(String imagePath, float maxWidth, float maxHeight, int maxSize, String namePrefix){
		
		
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.namePrefix = namePrefix;
		imageInfo.sourcePath = imagePath;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);//这句话不会做Bitmap 内存分配

		opts.inJustDecodeBounds = false;
		
		float width = opts.outWidth;
		float height = opts.outHeight;

		
		// With no positive limit on either side the width limit defaults to 1024; a maxSize of 0
		// becomes 200 KB, while a negative one is left as is.
		if(maxWidth <= 0 && maxHeight <= 0){
			maxWidth = 1024;
		}
		
		if(maxSize == 0){
			maxSize = 200;
		}
		int be = 1;
		
		// The width limit wins whenever it is positive. The ratio is truncated, e.g. 4000 px over
		// 1024 gives 3, and any result of 1 or less is clamped to 1.
		if (maxWidth > 0) {
			be = (int) (width / maxWidth);
		} else if (maxHeight > 0) {
			be = (int) (height / maxHeight);
		}
		
		Logger.d("TAG", "imageutil be is "+be);
		

		if (be <= 1) {
			be = 1;
		}
		opts.inSampleSize = be;
		imageInfo.bitmap = BitmapFactory.decodeFile(imagePath, opts);//这里做实际分配
		if(imageInfo.bitmap == null){
			return null;
		}else{
			return compressToSize(imageInfo, maxSize);
		}
	}
	
	public static final class ImageInfo{
		String sourcePath;
		String outputPath;
		Bitmap bitmap;
		String namePrefix;
		private String extra;
		
		
		private String getSourcePath() {
			return sourcePath;
		}
		private void setSourcePath(String sourcePath) {
			this.sourcePath = sourcePath;
		}
		public final String getOutputPath() {
			return outputPath;
		}
		private void setOutputPath(String outputPath) {
			this.outputPath = outputPath;
		}
		private Bitmap getBitmap() {
			return bitmap;
		}
		private ImageInfo setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}
		private String getNamePrefix() {
			return namePrefix;
		}
		private void setNamePrefix(String namePrefix) {
			this.namePrefix = namePrefix;
		}
		private String getExtra() {
			return extra;
		}
		private void setExtra(String extra) {
			this.extra = extra;
		}
	}
	
	private static String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}
	
	/**
	 * Bitmap解码
	 * 
	 * @param imageString Base64编码的图片
	 * @return 解码后的Bitmap
	 */
	private static Bitmap decodeBase64Bitmap(String imageString) {
		byte[] input = Base64.decode(imageString, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(input, 0, input.length);
	}
	
	private static String saveImageFile(String fileName, byte[] result) {
		String outputPath = null;
		File bitFile = new File(fileName + ".png");
		try {
			// A path with no directory part has no parent and lands in the catch, yielding null as
			// any I/O failure does; success returns the absolute path.
			if(!bitFile.getParentFile().exists()){
				bitFile.getParentFile().mkdirs();
			}
			bitFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(bitFile);
			try {
				fos.write(result);
				fos.flush();
			} finally {
				fos.close();
			}
			
			outputPath = bitFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputPath;
	}
}
