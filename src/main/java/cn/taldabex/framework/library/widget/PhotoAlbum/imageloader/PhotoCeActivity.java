/*
 * Shows the device's JPEG and PNG images grouped by folder in a grid, where each cell has up to
 * four preview images, the folder path and a picture count, and tapping a cell opens
 * PhotoAlbumActivity with that cell's path. onLoader wires the click handler, then getImages
 * starts GetImgTask, which reads MediaStore off the UI thread and builds one ImageHolder per
 * parent folder into mImageHolders. When that task finishes it installs a GridAdapter, which loads
 * the previews through Universal Image Loader. AsyncLoadedImage is a second task that decodes
 * rotated thumbnails per listed folder and asks the adapter to refresh once per folder.
 */
package cn.taldabex.framework.library.widget.PhotoAlbum.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.PhotoAlbum.bean.ImageHolder;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PhotoCeActivity extends BasicActivity {

	/**
	 * Assigned the current instance in onLoader, so it holds whichever instance loaded last.
	 */
	public static Activity mActivity;
	/**
	 * Sum of the per-folder counts set in GetImgTask, added once for each new folder.
	 */
	int totalCount = 0;
	private GridAdapter adapter;
	private File mImgDir;
	private GridView gridView;
	private ProgressDialog mProgressDialog;
	private int mPicsSize;
	private HashSet<String> mDirPaths = new HashSet<String>();
	private List<ImageHolder> mImageHolders = new ArrayList<ImageHolder>();
	private List<String> mImgs = new ArrayList<String>();

	/**
	 * Walks mImageHolders in order and, for each folder, decodes up to four of its newest images
	 * into thumbnails, publishing one LoadedImage per folder back to the UI thread.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object> {

		AsyncLoadedImage() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Turns off the title-bar indeterminate progress that onLoader switched on.
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onProgressUpdate(LoadedImage... img) {
			// Runs on the UI thread, so the adapter refresh inside addImage is allowed here.
			addImage(img);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			for (int i = 0; i < mImageHolders.size(); i++) {
				String aa = mImageHolders.get(i).getPath();
				File pictureFolder = new File(aa);
				List<File> lists = new ArrayList<File>();
				File[] files = pictureFolder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File file, String filename) {
						if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				});
				// Copies the filtered array into a list so it can be sorted and cut with subList.
				for (int k = 0; k < files.length; k++) {
					lists.add(files[k]);
				}
				int l = 4;
				Collections.sort(lists, new FileComparator());
				int j = lists.size() <= 4 ? lists.size() : l;// 大于4个图片就显示成4个
				List<File> lL = lists.subList(0, j);
				String[] imagePaths = new String[lL.size()];
				List<Bitmap> bmpList = new ArrayList<Bitmap>();
				for (int index = 0; index < lL.size(); index++) {
					imagePaths[index] = lL.get(index).getPath();
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Decodes at half width and half height, a quarter of the pixels, to keep
						// memory low before the thumbnail is cut.
						opts.inSampleSize = 2;
						Bitmap bmp = BitmapFactory.decodeFile(imagePaths[index], opts);
						int degree = readPictureDegree(imagePaths[index]);
						Matrix matrix = new Matrix();
						// Rotating by the EXIF angle makes the thumbnail upright. A degree of 0
						// leaves the picture as decoded.
						matrix.postRotate(degree);
						int h = bmp.getHeight();
						int w = bmp.getWidth();

						bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
						// extractThumbnail scales and center-crops to exactly 120 by 120 pixels.
						bmpList.add(index, ThumbnailUtils.extractThumbnail(bmp, 120, 120));
						bmp.recycle();
					} catch (Exception e) {
						// A failure on one file is printed, and that file gets no thumbnail; the
						// loop goes on with the next file.
						e.printStackTrace();
					}
				}
				publishProgress(new LoadedImage(bmpList, imagePaths, thisActivity));
				// Clearing the subList view also removes those entries from the backing list.
				lL.clear();
			}

			return null;
		}
	}

	/**
	 * Only the bitmap list is kept; the paths and context passed to the constructor are not
	 * stored.
	 */
	private static class LoadedImage {
		List<Bitmap> bitmap;

		LoadedImage(List<Bitmap> bmp, String[] paths, Context c) {
			bitmap = bmp;
		}

		public List<Bitmap> getBitmap() {
			return bitmap;
		}
	}

	private final int requestCode = 101;

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.setTitle("选择相册");
		topWidget.initLeftButton();
		topWidget.initRightButton();
		return topWidget;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_photo_ce;
	}

	@Override
	public void onLoader() {
		// Must run before anything reads the static field from outside this instance.
		mActivity = this.thisActivity;

		// The grid and its click handler exist before GetImgTask later attaches the adapter in its
		// onPostExecute.
		initGridView();
		getImages();
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	private void initGridView() {
		gridView = (GridView) thisActivity.findViewById(R.id.photo_gridView);
		// The ViewHolder tag is set in getView, so each clicked cell carries the path bound at its
		// last bind.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder vh = (ViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.setClass(thisActivity, PhotoAlbumActivity.class);
				intent.putExtra("Path", vh.Path);
				startActivity(intent);
			}
		});
	}

	private class FileComparator implements Comparator<File> {
		/**
		 * Newer files sort first. When file1 is older it returns 1; any other case, equal times
		 * included, returns -1.
		 */
		public int compare(File file1, File file2) {
			if (file1.lastModified() < file2.lastModified()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/** 读取图片属性：旋转的角度 */
	public static int readPictureDegree(String path) {
		// A null or empty path gives 0 without opening the file.
		if (TextUtils.isEmpty(path))
			return 0;
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to an angle. Normal, flipped or unknown
			// orientations keep 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
		}
		return degree;
	}

	private void getImages() {

		// Without mounted external storage the user gets a toast and no folder scan starts.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new GetImgTask().execute("");

	}

	/**
	 * Builds mImageHolders from MediaStore in the background, then installs the grid adapter on
	 * the UI thread.
	 */
	private class GetImgTask extends AsyncTask<String, Integer, String> {
		private ProgressBar bar;
		/**
		 * Maps a parent folder's absolute path to its ImageHolder, so each folder gets one entry;
		 * cleared once the scan ends.
		 */
		private Map<String, ImageHolder> maps = new HashMap<String, ImageHolder>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bar = (ProgressBar) thisActivity.findViewById(R.id.PhotoLoading);
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = thisActivity.getContentResolver();
			// Rows are sorted newest-first, so the first row seen in a folder is its newest image,
			// and folders are appended in the order of their newest image.
			Cursor cursor = cr.query(mImageUri, null,
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");

			String filename = null;
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// Paths containing any of these fragments are dropped entirely, as neither preview
				// nor folder.
				if (path.contains("/logo/") || path.contains("/Graphic/") || path.contains("/cache/")
						|| path.contains("drawable-xhdpi") || path.contains("drawable-xxhdpi")) {
					continue;
				}
				if (filename == null) {
					filename = path;
				}
				File parentFile = new File(path).getParentFile();
				if (parentFile == null)
					continue;
				String key = parentFile.getAbsolutePath();
				// a folder already seen only fills its remaining preview slots
				if (maps.containsKey(key)) {
					ImageHolder image = maps.get(key);
					if (image.getTwoPath() == null) {
						image.setTwoPath(path);
					} else if (image.getThreePath() == null) {
						image.setThreePath(path);
					} else if (image.getFourPath() == null) {
						image.setFourPath(path);
					}
					continue;
				}
				ImageHolder mImageBean = new ImageHolder();
				mImageBean.setParentName(key);
				mImageBean.setFirstImagePath(path);
				maps.put(key, mImageBean);

				// The count comes from listing the folder by lower-case extension, not from the
				// cursor rows, so it can differ from the rows seen.
				String[] list = parentFile.list(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
							return true;
						return false;
					}
				});
				int picSize = list != null ? list.length : 0;
				totalCount += picSize;
				mImageBean.setCount(picSize);
				// Only a parent path ending in "/Camera" is moved to the front;
				// "/Screenshots" and every other folder are appended, so they keep the cursor's
				// newest-first order.
				if (mImageBean.getParentName().endsWith("/Camera")) {
					// If several folders end in "/Camera", the one met last ends up at index 0.
					mImageHolders.add(0, mImageBean);
				} else if (mImageBean.getParentName().equals("/Screenshots")) {
					mImageHolders.add(mImageHolders.size(), mImageBean);
				} else {
					mImageHolders.add(mImageBean);
				}

			}
			cursor.close();
			maps.clear();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// mImageHolders is complete at this point, so the adapter is created only after the
			// scan.
			bar.setVisibility(View.GONE);
			adapter = new GridAdapter();
			gridView.setAdapter(adapter);
		}
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
   		
	}
    @Override
    public PublicWidgets getPublicWidgets() {
    	return null;
    }
	/**
	 * Renders each ImageHolder as one grid cell with four preview slots, its folder path and its
	 * count.
	 */
	class GridAdapter extends BaseAdapter {

		private ImageLoaderConfiguration config;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;

		public GridAdapter() {
			// Universal Image Loader setup: three worker threads in FIFO order, a 2 MB LRU memory
			// cache, and a disk cache of at most 50 MB and 100 files named by hash code.
			config = new ImageLoaderConfiguration.Builder(thisActivity).memoryCacheExtraOptions(480, 800)
					.diskCacheExtraOptions(480, 800, null).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
					.memoryCacheSizePercentage(13).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

			// pic_defaul is shown while loading, for an empty URI and on failure. RGB_565 with
			// power-of-two sampling halves per-pixel memory.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic_defaul)
					.showImageForEmptyUri(R.drawable.pic_defaul).showImageOnFail(R.drawable.pic_defaul).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
			
			imageLoader = ImageLoader.getInstance();
			// init runs on the shared singleton each time an adapter is built.
			imageLoader.init(config);

		}

		public int getCount() {
			return mImageHolders.size();
		}

		public Object getItem(int position) {
			return mImageHolders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell inflates the layout once and caches its views in the tag. Recycled cells
			// reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.photo_ce_item, parent, false);
				holder.TopL = (ImageView) convertView.findViewById(R.id.image_topL);
				holder.TopR = (ImageView) convertView.findViewById(R.id.image_topR);
				holder.DownL = (ImageView) convertView.findViewById(R.id.image_downL);
				holder.DownR = (ImageView) convertView.findViewById(R.id.image_downR);
				holder.photo_showName = (TextView) convertView.findViewById(R.id.photo_showName);
				holder.photo_showCount = (TextView) convertView.findViewById(R.id.photo_showCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageHolder imageBean = mImageHolders.get(position);
			// Stored for the click listener, which starts the album screen with this value.
			holder.Path = imageBean.getPath();
			holder.photo_showName.setText(imageBean.getParentName());
			holder.photo_showCount.setText(imageBean.getCount() + "张");
			ImageHolder bitmap = mImageHolders.get(position);
			// All four slots are requested on every bind, so a recycled cell is re-targeted to
			// this folder's images.
			imageLoader.displayImage("file://" + bitmap.getFirstImagePath(), holder.TopL, options);
			imageLoader.displayImage("file://" + bitmap.getTwoPath(), holder.TopR, options);
			imageLoader.displayImage("file://" + bitmap.getThreePath(), holder.DownL, options);
			imageLoader.displayImage("file://" + bitmap.getFourPath(), holder.DownR, options);

			return convertView;
		}
	}

	/**
	 * The LoadedImage contents are not read: each value passed causes one notifyDataSetChanged,
	 * and the grid rebinds from mImageHolders. The adapter must already be set by GetImgTask
	 * before this runs.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Per-cell view cache kept in the cell's tag. Path is refreshed on every bind and read on
	 * click.
	 */
	class ViewHolder {
		ImageView TopL,TopR,DownL,DownR;
		TextView photo_showName, photo_showCount;
		String Path;
	}

}
