/*
 * Pages through carousel images from a JSONArray, showing at most ten. Each page is a bare
 * ImageView. instantiateItem first tries a PNG cached in the app's private "carousels" directory,
 * named by the last path segment of Constants.BASE_HTTPS_URL plus the entry's "ImageUrl". On a
 * miss the image is downloaded through ImageLoader, and the completion listener writes it back as
 * PNG to that same file, so later visits read from disk. Because getItemPosition returns
 * POSITION_NONE, all pages are rebuilt after setCarouselArray followed by notifyDataSetChanged.
 */
package com.welnozo.dash.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class QuickTourPagerAdapter extends PagerAdapter {

	private Context context;

	private Activity activity;

	/**
	 * Each element is a JSON object whose "ImageUrl" is a path appended to the base URL.
	 */
	private JSONArray carouselArray;

	private DisplayImageOptions options;

	/**
	 * Only replaces the reference; the pager redraws after the caller also calls
	 * notifyDataSetChanged.
	 */
	public void setCarouselArray(JSONArray carouselArray) {
		this.carouselArray = carouselArray;
	}

	public QuickTourPagerAdapter(Context context, Activity mActivity,
			JSONArray carouselArray) {
		this.context = context;
		this.activity = mActivity;
		this.carouselArray = carouselArray;

		// A null empty-URI image means an empty URL leaves the page blank rather than showing a
		// placeholder.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.carousel_placeholder)
				.showImageOnFail(R.drawable.failed_download_placeholder)
				.showImageForEmptyUri(null)
				.cacheInMemory().cacheOnDisc().build();

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView that instantiateItem returned, so removing it undoes the
		// addView there.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// At most 10 pages are shown
		if (carouselArray != null) {
			// For example, 14 entries give 10 pages and 3 entries give 3.
			return carouselArray.length() > 10 ? 10 : carouselArray.length();
		} else {
			return 0;
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ImageView imageView = null;

		imageView = new ImageView(this.context);
		imageView.setBackgroundColor(Color.parseColor("#00000000"));

		try {
			
			// The disk cache is checked before any network access; a JSONException from a missing
			// "ImageUrl" skips both, and the page is still added empty.
			final Bitmap bitmapImage = loadImageFromStorage(Constants.BASE_HTTPS_URL
					+ carouselArray.getJSONObject(position).getString("ImageUrl"));

			if (bitmapImage != null) {
				imageView.setImageBitmap(bitmapImage);
			} else {
				if (carouselArray != null) {

					final String imgUr = Constants.BASE_HTTPS_URL
							+ carouselArray.getJSONObject(position).getString(
									"ImageUrl");

					Log.d("Quick tour pager : imgUr-", imgUr);

					ImageLoader.getInstance().displayImage(imgUr, imageView,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// No failure type is handled here, so the page keeps the
									// failure placeholder set in options.
									switch (failReason.getType()) {
									case IO_ERROR:
										break;
									case DECODING_ERROR:
										break;
									case NETWORK_DENIED:
										break;
									case OUT_OF_MEMORY:
										break;
									case UNKNOWN:
										break;
									}
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									// Cache the downloaded image in the app's private carousels directory
									try {
										// The file name must be derived exactly as in
										// loadImageFromStorage, for example a path
										// "/img/tour1.png" gives "tour1.png", or cached files
										// would never be found.
										URL url = new URL(imageUri);
										File mCarouselsDir = activity.getDir(
												"carousels",
												activity.MODE_PRIVATE);
										String[] segments = url.getPath()
												.split("/");

										String fileNameStr = segments[segments.length - 1];

										File imageFileName = new File(
												mCarouselsDir, fileNameStr);
										FileOutputStream fos = new FileOutputStream(
												imageFileName);
										ByteArrayOutputStream outstr = new ByteArrayOutputStream();
										// The quality argument does not matter for PNG, which is
										// lossless.
										loadedImage.compress(
												Bitmap.CompressFormat.PNG, 100,
												outstr);
										byte[] byteArray = outstr.toByteArray();
										fos.write(byteArray);
										// Any failure, including a URL path with no last segment,
										// is swallowed and leaves no cache file, so the next visit
										// downloads again.
										fos.close();
									} catch (Exception e) {
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});

				}
			}

		} catch (JSONException e) {
			Log.d("Exception loading image", e.getMessage());
			e.printStackTrace();
		}

		((ViewPager) container).addView(imageView);

		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own ImageView, matching what instantiateItem returns.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every existing page counts as changed, so the pager destroys and recreates them all on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	// Returns the cached carousel image, or null if it cannot be read
	private Bitmap loadImageFromStorage(final String imageUrl) {

		// A missing file, bad URL or unreadable stream makes this return null, which tells
		// instantiateItem to download instead.
		Bitmap bitmap = null;

		try {
			URL url = new URL(imageUrl);
			String[] segments = url.getPath().split("/");

			String fileNameStr = segments[segments.length - 1];

			File mCarouselsDir = activity.getDir("carousels",
					activity.MODE_PRIVATE);

			File path = new File(mCarouselsDir, fileNameStr);

			FileInputStream fis = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(fis);
			} finally {
				// The stream is closed even when decoding throws.
				fis.close();
			}

		} catch (Exception e) {

		}

		return bitmap;
	}
}
