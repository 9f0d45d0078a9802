/*
 * Shows the user's uploaded background images in a grid and lets the user add or delete them. Add
 * opens SelectPicActivity. The picked file is resampled into the cache directory, uploaded, and
 * the list is reloaded with requestData. Delete works on the grid's selected cell: after a confirm
 * dialog it sends that image's ID to the server and removes the item locally on success. The inner
 * adapter caches decoded bitmaps by absolute URL and loads missing ones with an AsyncTask that
 * redraws the grid when done.
 */
package com.beldanor.kgezhiwang.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldanor.kgezhiwang.R;
import com.beldanor.kgezhiwang.SGBaseFragment;
import com.beldanor.kgezhiwang.SelectPicActivity;
import com.beldanor.kgezhiwang.utils.FragmentHelper;
import com.beldanor.kgezhiwang.utils.ImageUtils;
import com.obronia.common.Callback;
import com.obronia.common.http.HttpHelper;
import com.obronia.common.http.URLHelper;
import com.obronia.common.user.UserManager;
import com.obronia.common.user.model.UserImages;
import com.obronia.kit.debug.AppLogger;
import com.obronia.kit.ui.BaseListAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 背景库
 */
public class BackgroundFragment extends SGBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button add_button;
	private Button delete_button;

	private GridView mGridView;

	private ImageAdapter mAdapter;

	/**
	 * Path returned by the picker in the "photo_path" extra.
	 */
	private String picPath = null;
	/**
	 * Request code that onActivityResult matches to find the picker's result.
	 */
	public static final int TO_SELECT_PHOTO = 1;

	public BackgroundFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View lRootView = inflater.inflate(R.layout.v_background, container, false);
		HeaderHolder lHeaderHolder = getHeaderHolder(lRootView);
		lHeaderHolder.title.setVisibility(View.VISIBLE);
		lHeaderHolder.title.setText(getString(R.string.background_lib));
		lHeaderHolder.back.setVisibility(View.VISIBLE);

		add_button = (Button) lRootView.findViewById(R.id.add_button);
		add_button.setOnClickListener(this);
		delete_button = (Button) lRootView.findViewById(R.id.delete_button);
		delete_button.setOnClickListener(this);

		mGridView = (GridView) lRootView.findViewById(R.id.gridView);

		// Starts empty; requestData fills it.
		mAdapter = new ImageAdapter(getActivity(), new ArrayList<UserImages>());

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		requestData();

		return lRootView;
	}

	/**
	 * IDs sent to delUserImage; rebuilt for each delete with just the selected image's ID.
	 */
	private List<Integer> mList;

	private void requestData() {

		UserManager.getInstance().requestFindUserImageList(new Callback<List<UserImages>>() {

			@Override public void onStart() {
				showWaitingDialog(R.string.common_waiting_loading);
			}

			@Override public void onSuccess(List<UserImages> data) {
				if (data != null) {
					AppLogger.d(data.toString());
					// Clear, then add, so a reload after an upload replaces the list instead of
					// appending to it.
					mAdapter.getItems().clear();
					mAdapter.getItems().addAll(data);
					mAdapter.notifyDataSetChanged();
					mAdapter.setUpdate(true);
				}
				dismissWaitingDialog();

			}

			@Override public void onFailed(String reason) {
				dismissWaitingDialog();
			}
		});

	}

	@Override
	protected int getFlag() {
		return FragmentHelper.SHE_ZHI;
	}

	@Override
	protected String getName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_button:
			Intent intent = new Intent();
			intent.putExtra("KEY_CLASS", "bg");
			intent.setClass(getActivity(), SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.delete_button:
			// -1 means no cell is selected, so there is nothing to delete.
			if (mAdapter.getLastPosition() == -1) {
				showToast(R.string.choose_pictrue);
				return;
			}
			// The ID is read and the server called only after the user confirms with yes.
			new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_delete_picture)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override public void onClick(DialogInterface dialog, int which) {

							mList = new ArrayList<Integer>();
							mList.add(mAdapter.getItem(mAdapter.getLastPosition()).getImageID());

							UserManager.getInstance().delUserImage(mList, new Callback<String>() {

								@Override public void onStart() {
									showWaitingDialog(R.string.waiting);
								}

								@Override public void onSuccess(String data) {
									dismissWaitingDialog();
									showToast(R.string.delete_success);
									// Removed by position only after the server reports success.
									// The selection is then reset to -1, so the next delete needs
									// a new tap.
									mAdapter.getItems().remove(mAdapter.getLastPosition());
									mAdapter.notifyDataSetChanged();
									mAdapter.setUpdate(true);
									mAdapter.setLastPosition(-1);
								}

								@Override public void onFailed(String reason) {
									dismissWaitingDialog();
									showToast(R.string.delete_faild);
								}
							});

						}
					}).setNegativeButton(R.string.no, null).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				picPath = data.getStringExtra("photo_path");
				AppLogger.d("最终选择的图片 = " + picPath);
				// The current time in milliseconds makes the cache file name, one new file per
				// upload.
				String imagePath = getActivity().getCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
				try {
					ImageUtils.resampleImageAndSaveToNewLocation(picPath, imagePath);
				} catch (Exception e) {
					// If resampling throws, the originally picked file is uploaded instead.
					imagePath = picPath;
					e.printStackTrace();
				}

				HttpHelper.getInstance().getUploadUserImage(getActivity(), imagePath, new Callback<String>() {

					@Override public void onStart() {
						showWaitingDialog(R.string.waiting);
					}

					@Override public void onSuccess(String data) {
						dismissWaitingDialog();
						showToast(R.string.upload_success);
						// Reloads from the server so the grid shows the new image.
						requestData();
					}

					@Override public void onFailed(String reason) {
						dismissWaitingDialog();
						showToast(R.string.upload_faild);
					}
				});
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class ImageAdapter extends BaseListAdapter<UserImages> {

		/**
		 * Selected grid position, or -1 when none is selected; drives the check mark in getView.
		 */
		private int lastPosition = -1;
		/**
		 * Image binding in getView runs only while this is true.
		 */
		private boolean isUpdate = true;
		int screenWidth;

		public ImageAdapter(Context context, List<UserImages> items) {
			super(context, items);
			this.context = context;
		}

		/**
		 * Decoded images by absolute URL. A failed download stores null, which still counts as
		 * cached, so that URL is not fetched again.
		 */
		private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

		private Context context;

		/**
		 * Downloads on the calling thread and caches the result, including a null one on failure.
		 */
		public Bitmap getImage(String url) {
			Bitmap mBitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				mBitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmaps.put(url, mBitmap);
			return mBitmap;
		}

		@Override
		public View getView(UserImages item, final int position, View convertView, ViewGroup parent) {
			AppLogger.d("item = " + item);
			ViewHolder lViewHolder;
			if (convertView == null) {
				lViewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_background_image, null);
				lViewHolder.img = (ImageView) convertView.findViewById(R.id.image);
				lViewHolder.check = (ImageView) convertView.findViewById(R.id.check);
				convertView.setTag(lViewHolder);
			} else {
				lViewHolder = (ViewHolder) convertView.getTag();
			}
			if (isUpdate) {
				// An empty absolute URL shows the placeholder and starts no download.
				if (!TextUtils.isEmpty(URLHelper.getAbsoluteUrl(item.getImageUrl()))) {
					if (!bitmaps.containsKey(URLHelper.getAbsoluteUrl(item.getImageUrl()))) {
						// On a cache miss the placeholder shows at once. The task fills the cache
						// and calls notifyDataSetChanged, so the next getView finds the bitmap.
						lViewHolder.img.setImageResource(R.drawable.image_bg);
						LoadImageAsyncTask task = new LoadImageAsyncTask(URLHelper.getAbsoluteUrl(item
								.getImageUrl()));
						task.execute();
					} else {
						Bitmap bitmap = bitmaps.get(URLHelper.getAbsoluteUrl(item.getImageUrl()));
						lViewHolder.img.setImageBitmap(bitmap);
					}
				} else {
					lViewHolder.img.setImageResource(R.drawable.image_bg);
				}
			}
			// Square cells of a third of the screen width after 6 pixels are taken off: 1080
			// pixels gives 1074, so 358 by 358.
			screenWidth = context.getResources().getDisplayMetrics().widthPixels - 6;
			AppLogger.d("RankGridAdapter screenWidth=" + screenWidth);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3);
			convertView.setLayoutParams(param);
			// Only the selected cell shows its check mark; recycled views get it hidden again.
			if (lastPosition == position) {
				lViewHolder.check.setVisibility(View.VISIBLE);
			} else {
				lViewHolder.check.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class LoadImageAsyncTask extends AsyncTask {
			String url;

			public LoadImageAsyncTask(String url) {
				this.url = url;
			}

			/**
			 * Runs off the UI thread; any failure while opening, decoding or closing returns null.
			 */
			@Override
			protected Object doInBackground(Object... params) {
				Bitmap mBitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					mBitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mBitmap;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread, so updating the map and redrawing the grid here is
				// allowed.
				ImageAdapter.this.bitmaps.put(url, (Bitmap) result);
				ImageAdapter.this.notifyDataSetChanged();
			}
		}

		private class ViewHolder {
			ImageView check;
			ImageView img;
		}

		/**
		 * Also redraws the grid so the check mark moves to the new cell.
		 */
		public void setLastPosition(int lastPosition) {
			this.lastPosition = lastPosition;
			this.notifyDataSetChanged();
		}

		public int getLastPosition() {
			return lastPosition;
		}

		public boolean isUpdate() {
			return isUpdate;
		}

		public void setUpdate(boolean isUpdate) {
			this.isUpdate = isUpdate;
		}

	}

	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> mSelectMap = new HashMap<Integer, Integer>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected cell again keeps it selected; selection changes only by tapping
		// another cell or after a delete.
		mAdapter.setLastPosition(position);
		mAdapter.setUpdate(true);
	}

}
