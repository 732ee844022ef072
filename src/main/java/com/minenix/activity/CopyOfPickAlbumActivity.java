/*
 * Lets the user browse the device's images grouped by album, pick up to eight of them, and pass
 * the picks as JSON to DiyActivity. onCreate posts a message whose handler starts ImageAsyncTask.
 * That task fills ThumbnailsUtil and groups MediaStore images by bucket name into listImageInfo,
 * which onPostExecute shows in the folder ListView. Tapping a folder swaps in the photo GridView,
 * and tapping a photo adds it to mSelectedList and to a removable strip of thumbnails, with picSum
 * tracking the count. The back button or key returns from the grid to the list, or else finishes
 * the activity.
 */
package com.minenix.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.base.ActivityManager;
import com.minenix.base.BaseActivity;
import com.minenix.model.ProductData;
import com.minenix.utils.BitmapFileDecodeUtils;
import com.minenix.utils.ScreenUtils;
import com.minenix.widget.ImageWidget;
import com.minenix.widget.TopToastView;
import com.minenix.widget.album.AlbumInfo;
import com.minenix.widget.album.PhotoAdapter;
import com.minenix.widget.album.PhotoFolderAdapter;
import com.minenix.widget.album.PhotoInfo;
import com.minenix.widget.album.ThumbnailsUtil;
import com.minenix.widget.album.UniversalImageLoadTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyOfPickAlbumActivity extends BaseActivity implements
		View.OnClickListener {
	private View mBackView;
	private ListView mListView;
	private GridView mGridView;
	private PhotoFolderAdapter photoFolderAdapter;
	private PhotoAdapter photoAdapter;
	private int theme;
	private LinearLayout mSelectedImages;
	/**
	 * Static, so the toast view outlives this instance and is the one both the grid click handler
	 * and selectImagesJson write to.
	 */
	public static TopToastView mTopToastView;
	private LayoutInflater inflater;
	private List<AlbumInfo> listImageInfo = new ArrayList<AlbumInfo>();
	private ContentResolver cr;
	/**
	 * True while the photo grid of one album is showing; onClick and onKeyDown read it to decide
	 * between going back to the folder list and finishing.
	 */
	private boolean isInChildDir = false;

	/**
	 * Count of picked images, raised and lowered along with mSelectedList and shown in
	 * tvStartDiyPicSum; it is the value the eight-image limit is checked against.
	 */
	private int picSum = 0;
	private List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
	/**
	 * The 9 is only the initial capacity; the limit on picks is enforced by picSum.
	 */
	private List<PhotoInfo> mSelectedList = new ArrayList<PhotoInfo>(9);
	private TextView tvStartDiyPicSum;
	ImageView startDiy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_pick);
		initView();
		ActivityManager.getInstance().addActivity(this);
		// Loading goes through the handler, so the task is started from a posted message rather
		// than directly within onCreate.
		Message message = new Message();
		message.what = 4;
		myHandler.sendMessage(message);
		BitmapFileDecodeUtils.getMinHeap(currentName);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case 4:
						new ImageAsyncTask().execute();
						break;
					default:
						break;
					}
			super.handleMessage(msg);
		}
	};

	private  void initView(){
		inflater = LayoutInflater.from(this);
		cr = getContentResolver();
		startDiy = (ImageView) findViewById(R.id.ivstartdiy);
		photoAdapter = new PhotoAdapter(this, mGridView);
		mSelectedImages = (LinearLayout) findViewById(R.id.llSelectImages);
		mGridView = (GridView) findViewById(R.id.gvalbum);
		mListView = (ListView) findViewById(R.id.lvalbum);
		mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		theme = getIntent().getIntExtra("templet", 0);
		Log.i("PickAlbumActivity", "模板id-------" + theme);
		mBackView = findViewById(R.id.ivTitleBarBack);
		mBackView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// photoFolderAdapter is assigned in onPostExecute, and this count check keeps taps
				// on an empty folder list from switching to the grid.
				if (photoFolderAdapter.getCount() > 0) {
					if (photoInfos != null && photoInfos.size() != 0) {
						photoAdapter.clearAll();
					}
					mListView.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					isInChildDir = true;
					// position indexes listImageInfo directly, because the same list backs
					// PhotoFolderAdapter, so row order and list order match.
					photoAdapter.setPicList(listImageInfo.get(position)
							.getList());
					mGridView.setAdapter(photoAdapter);
					startDiy.setEnabled(true);
				}
			}
		});
		mTopToastView = (TopToastView) findViewById(R.id.more_album_toptoast);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rid) {

				if (photoAdapter.getCount() > 0) {
					// Allows picks while picSum is 0..7, so eight images can be chosen; with
					// picSum at 8 the ninth tap falls to the else branch and only shows the toast.
					if (picSum < 8) {
						final PhotoInfo item = (PhotoInfo) photoAdapter
								.getItem(position);
						mSelectedList.add(item);
						final RelativeLayout selectView = (RelativeLayout) inflater
								.inflate(
										R.layout.vw_album_selected_item, null);
						ImageView ivImage = (ImageView) selectView
								.findViewById(R.id.iv_image);
						Picasso.with(CopyOfPickAlbumActivity.this)
								.load(item.getPath_file()).resize(120, 120)
								.transform(new Transformation() {
									@Override
									public Bitmap transform(Bitmap source) {
										// Reads the image's rotation angle; when it is nonzero, a
										// rotated copy replaces the decoded bitmap and the source
										// is recycled, as Picasso expects when a transformation
										// returns a new bitmap.
										int angle = ImageWidget
												.rotateImage(item.getPath_file());
										Matrix matrix = new Matrix();
										if (angle != 0) {
											matrix.postRotate(angle);
											Bitmap result = Bitmap
													.createBitmap(source, 0, 0,
															source.getWidth(),
															source.getHeight(),
															matrix, true);
											if (source != null
													&& !source.isRecycled()) {
												source.recycle();
											}
											source = result;
										}
										return source;
									}

									@Override
									public String key() {
										return "";
									}
								}).into(ivImage);
						// Each strip entry is 90 by 75 dp, converted to pixels for the layout
						// params.
						mSelectedImages.addView(selectView,
								new ViewGroup.LayoutParams(ScreenUtils
										.dip2px(90.0F),
										ScreenUtils
												.dip2px(75.0F)));
						picSum++;
						tvStartDiyPicSum.setText(picSum + "");
						ImageView ivDelete = (ImageView) selectView
								.findViewById(R.id.iv_delete);
						// The image id is stored as a string tag so the delete handler can find
						// the matching entry in mSelectedList.
						ivDelete.setTag(String.valueOf(item.getImage_id()));
						ivDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								ImageView ivimage = (ImageView) selectView
										.findViewById(R.id.iv_image);
								// Clears the thumbnail's drawable before its view is detached from
								// the strip.
								ivimage.setImageResource(0);
								mSelectedImages.removeView(selectView);
								removeItem(Long.valueOf(v.getTag().toString()));
								picSum--;
								tvStartDiyPicSum.setText(picSum + "");
							}

							// Removes only the first PhotoInfo whose id matches, so a photo picked
							// twice needs two deletes. The break right after the removal ends the
							// for-each before the iterator advances over the changed list, which
							// would otherwise throw ConcurrentModificationException.
							private void removeItem(long fildid) {
								for (PhotoInfo ditem : mSelectedList) {

									if (ditem.getImage_id() == fildid) {
										mSelectedList.remove(ditem);
										break;
									}
								}
							}
						});
					} else {
						mTopToastView.setContent(false,
								"已经选够了8张图片不能再多选");
						mTopToastView.show(true, true);
					}
				}
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		tvStartDiyPicSum = (TextView) findViewById(R.id.tvpickSum);
		ImageView startDiy = (ImageView) findViewById(R.id.ivstartdiy);
		startDiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null result means validation failed and a toast is already showing, so no
				// navigation happens.
				String productdata = selectImagesJson();
				if (productdata != null) {
					Log.i(currentName, "=-----制作页面");
					Intent intent = new Intent(CopyOfPickAlbumActivity.this,
							DiyActivity.class);
					intent.putExtra("datajson", productdata);
					intent.putExtra("templet", theme);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.ivstartdiy).setEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		UniversalImageLoadTool.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBarBack:
			// Same two-level back behaviour as the hardware back key in onKeyDown.
			if (isInChildDir) {
				mGridView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				isInChildDir = false;
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so the back key is always reported as consumed; other keys take the
		// superclass result.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInChildDir) {
				mGridView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				isInChildDir = false;
			} else {
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private String selectImagesJson() {
		int len = mSelectedList.size();
		int count = 0;
		ProductData data = new ProductData();
		data.photos = new ArrayList<ProductData.PhotoItem>();
		long time = System.currentTimeMillis();
		for (int i = 0; i < len; i++) {
			if (mSelectedList.get(i).getPath_file() != null) {
				ProductData.PhotoItem item = new ProductData.PhotoItem();
				item.photoid = "photoid" + (i + time);
				item.lurl = mSelectedList.get(i).getPath_absolute();
				item.rurl = mSelectedList.get(i).getPath_file();
				data.photos.add(item);
				count++;
			}
		}
		if (count < 1) {
			mTopToastView.setContent(false, "请至少选择1张");
			mTopToastView.show(true, true);
			return null;
		} else if (count > 8) {
			mTopToastView.setContent(false, "您多选了" + (count - 8) + "张");
			mTopToastView.show(true, true);
			return null;
		} else {
			Gson gson = new Gson();
			String json = gson.toJson(data);
			return json;
		}
	}

	/**
	 * Runs both MediaStore queries off the main thread and fills ThumbnailsUtil and listImageInfo;
	 * the UI is only updated in onPostExecute.
	 */
	private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			/** Clear cache */
			ThumbnailsUtil.clear();
			String[] projection = { MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
					null, null, null);
			if (cur != null && cur.moveToFirst()) {
				int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				do {
					int image_id = cur.getInt(image_idColumn);
					String image_path = cur.getString(dataColumn);
					ThumbnailsUtil
							.put(image_id, "file://" + image_path);
				} while (cur.moveToNext());
			}
			if (cur != null) {
				cur.close();
			}
			// Sorting newest-modified first means the first row seen for an album is its most
			// recent image, and that image becomes the album's cover fields below.
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Images.Media.DATE_MODIFIED
							+ " DESC");
			String _path = MediaStore.Images.Media.DATA;
			String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
			// Keyed by bucket display name, so albums in different folders that share a name are
			// merged into one entry.
			HashMap<String, AlbumInfo> myhash = new HashMap<String, AlbumInfo>();
			if (null != cursor && cursor.moveToFirst()) {
				do {
					// Stays 0 unless the album is found in listImageInfo.
					int index = 0;
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					String path = cursor.getString(cursor
							.getColumnIndex(_path));
					Log.i("PickAlbumActivity", "path : " + path);
					String album = cursor.getString(cursor
							.getColumnIndex(_album));

					List<PhotoInfo> stringList = new ArrayList<PhotoInfo>();
					PhotoInfo photoInfo = new PhotoInfo();
					// For an album already seen, the photo is appended to its list, the entry is
					// written back at its index in listImageInfo, and it is put back into the map.
					if (myhash.containsKey(album)) {
						AlbumInfo albumInfo = myhash.remove(album);
						if (listImageInfo.contains(albumInfo)) {
							index = listImageInfo.indexOf(albumInfo);
						}
						photoInfo.setImage_id(_id);
						photoInfo.setPath_file("file://" + path);
						photoInfo.setPath_absolute(path);
						albumInfo.getList().add(photoInfo);
						listImageInfo.set(index, albumInfo);
						myhash.put(album, albumInfo);
					} else {
						// For a new album, this first image supplies both the single-item photo
						// list and the album's id, paths and name.
						AlbumInfo albumInfo = new AlbumInfo();
						stringList.clear();
						photoInfo.setImage_id(_id);
						photoInfo.setPath_file("file://" + path);
						photoInfo.setPath_absolute(path);
						stringList.add(photoInfo);
						albumInfo.setImage_id(_id);
						albumInfo.setPath_file("file://" + path);
						albumInfo.setPath_absolute(path);
						albumInfo.setName_album(album);
						albumInfo.setList(stringList);
						listImageInfo.add(albumInfo);
						myhash.put(album, albumInfo);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			startDiy.setEnabled(true);
			// Runs on the main thread after doInBackground, so the folder list is shown only once
			// listImageInfo is complete.
			photoFolderAdapter = new PhotoFolderAdapter(CopyOfPickAlbumActivity.this, listImageInfo);
			mListView.setAdapter(photoFolderAdapter);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}
}
