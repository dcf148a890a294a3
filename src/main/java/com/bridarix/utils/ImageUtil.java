package com.bridarix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bridarix.R;
import com.bumptech.glide.Glide;

import java.io.FileOutputStream;

/**
 * Loads images from http(s) URLs or local paths into views (through Glide, which cancels the
 * older load of a recycled view), and decodes and saves local images.
 */
public class ImageUtil {

	public static final int MAX_WIDTH = 480;
	public static final int MAX_HEIGHT = 800;

	public static void setImage(String uri, ImageView iv) {
		setImage(uri, iv, MAX_WIDTH, MAX_HEIGHT);
	}

	/** Decodes at most about maxWidth x maxHeight. */
	public static void setImage(String uri, ImageView iv, int maxWidth, int maxHeight) {
		Glide.with(iv.getContext().getApplicationContext()).load(uri)
				.placeholder(R.drawable.pic_progress).error(R.drawable.ic_pic)
				.override(maxWidth, maxHeight).into(iv);
	}

	/** The file decoded with a power-of-two sample size so it fits maxWidth x maxHeight; null when it can't be read. */
	public static Bitmap getImage(String filePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/** Writes the bitmap as JPEG over filePath; a null bitmap writes nothing. */
	public static void saveImage(Context context, String filePath, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
