/*
 * Decodes, downsamples and recompresses bitmaps. The getimage path variants first read only the
 * image bounds, derive an integer inSampleSize from a size limit on the longest side or the width,
 * decode at that sample size, then pass the bitmap to compressImage. compressImage re-encodes as
 * JPEG at falling quality until the data is at most 100 KB and decodes the result. getimage5 also
 * writes the result to a file and returns its Uri, and the remaining helpers load bitmaps or
 * drawables from a path, stream or resource.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils 
{
	public static Bitmap compressImage(Bitmap image) 
	{
		// Passing null through lets callers hand over a failed decode without checking.
		if (image == null)
		{
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;  
		// Size is measured in whole KB, so up to 103423 bytes passes; e.g. 250 KB at quality 100,
		// 150 KB at 90, 95 KB at 80 stops at 80; after quality 0 the loop ends whatever the size.
		while ( baos.toByteArray().length / 1024>100 && options >= 0 )
		{  
			baos.reset();  
			image.compress(Bitmap.CompressFormat.JPEG, options, baos); 
			options-=10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The returned bitmap is decoded from the JPEG bytes, so it is a new object and carries no
		// alpha.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	public static Bitmap getimage(String srcPath) 
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		float sp;
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Limits are 480 wide for landscape and 800 high for portrait; e.g. 1920x1080 gives 4.0,
		// and 1080x1920 gives 2.4, truncated to 2 below.
		if (w >= h && w > 480)
			sp = (float) w / (float) 480; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		else if (w < h && h > 800)
			sp = (float) h / (float) 800;
		else
			sp = 1;
		int be = (int) sp;
		// Keeps the sample size at least 1, meaning full size.
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		// Returns null when the file cannot be decoded, which compressImage passes back.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩

	}
	public static Bitmap getimage2(String srcPath) 
	{

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		float sp;
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Same scheme with a 600-pixel limit on the longer side; e.g. 3000x2000 gives 5.
		if (w >= h && w > 600)
			sp = (float) w / (float) 600; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		else if (w < h && h > 600)
			sp = (float) h / (float) 600;
		else
			sp = 1;
		int be = (int) sp;
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩

	}
	public static Bitmap getimage3(Bitmap image) 
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		float sp;
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w > h && w > 600)
			sp = (float) w / (float) 600; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		else if (w < h && h > 600)
			sp = (float) h / (float) 600;
		else
			sp = 1;
		int be = (int) sp;
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		// The result is compressImage of the given bitmap at its own size.
		return compressImage(image);
	}
	public static Bitmap getimage4(String srcPath)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		float sp;
		int w = opts.outWidth;
		// Only width is limited, so a tall narrow image such as 500x4000 keeps sample size 1.
		if (w > 600)
			sp = (float) w / (float) 600; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		else
			sp = 1;
		int be = (int) sp;
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}
	public static Uri getimage5(String srcPath,String desPath)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		float sp;
		int w = opts.outWidth;
		// Width limit of 1000; e.g. a 4032-wide image gives 4.
		if (w > 1000)
			sp = (float) w / (float) 1000; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		else
			sp = 1;
		int be = (int) sp;
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;
		Bitmap image = BitmapFactory.decodeFile(srcPath, opts);
		image = compressImage(image);// 压缩好比例大小后再进行质量压缩
		// A failed decode or compression yields null and no file is written.
		if (image == null)
			return null;
		
		File file=new File(desPath); 
		try
		{  
			FileOutputStream out = new FileOutputStream(file);  
			// Written at a fixed quality 90, independent of the quality compressImage stopped at.
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();  
			out.close();  
		}
		catch (FileNotFoundException e)
		{
			// Failing to open or write the file returns null instead of a Uri.
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		return  Uri.fromFile(file);
	}

	public static Bitmap createBitmap(String imgPath)
	{
		Bitmap bitmap = null;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(imgPath);
			// decodeStream returns null when the data is not a decodable image.
			bitmap = BitmapFactory.decodeStream(in);
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed whether or not decoding succeeded; a missing file leaves bitmap
			// null.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public static Drawable createDrawable(String imgPath) 
	{
		return new BitmapDrawable(imgPath);
	}

	public static Bitmap getBitmapFromResourse(Context ctx, int resource) 
	{
		// Returns null if the resource cannot be decoded as a bitmap.
		return BitmapFactory.decodeResource(ctx.getResources(), resource);
	}
}
