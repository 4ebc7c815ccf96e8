/*
 * Backs a grid of collected items shown as square thumbnails. In selection mode a tap flips the
 * item's selected flag; otherwise a tap opens the content screen if the full image on disk
 * decodes, or else starts downloading that image. Only one download is tracked at a time, through
 * mDownloadPosition, mDownloadPercent and mProgressView. Download callbacks post messages to
 * mHandler, which moves the progress wheel. When the tracked row is bound again, bindView
 * reattaches its wheel, so the same item's progress stays visible as rows are reused.
 */
package com.solroro.thepalacemuseumdaily.business.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.adapter.ArrayAdapter;
import com.solroro.thepalacemuseumdaily.business.main.CollectionAction;
import com.solroro.thepalacemuseumdaily.business.main.CollectionContentAction;
import com.solroro.thepalacemuseumdaily.common.data.bean.MainData;
import com.solroro.thepalacemuseumdaily.common.download.DownloadInfo;
import com.solroro.thepalacemuseumdaily.common.download.DownloadManager;
import com.solroro.thepalacemuseumdaily.common.download.DownloadService;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.common.widget.ProgressWheel;
import com.solroro.thepalacemuseumdaily.utils.MSLog;
import com.solroro.thepalacemuseumdaily.utils.Start;
import com.solroro.thepalacemuseumdaily.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CollectionAdapter extends ArrayAdapter<MainData> {
	private Activity mContext;
	private boolean mSelectEnable = false;
	private int mWidth;

	/**
	 * Message codes that DownloadRequestCallBack sends to mHandler.
	 */
	private static final int FAILURE = -1;
	private static final int PROCESSING = 1;
	private static final int COMPLETED = 2;

	/**
	 * Wheel of the row last bound or started for the tracked download; its tag holds that row's
	 * position.
	 */
	private ProgressWheel mProgressView;
	/**
	 * -1 means no download is being tracked.
	 */
	private int mDownloadPosition = -1;
	/**
	 * Progress in wheel units, 0 to 360, not 0 to 100.
	 */
	private int mDownloadPercent = 0;

	public CollectionAdapter(Activity context) {
		super(context);
		mContext = context;
		// Three cells per row after 10 dp in total: at 1080 px and density 3, (1080 - 30) / 3 =
		// 350 px.
		mWidth = (int) ((App.screenWidth - 10 * App.screenDensity) / 3);
	}

	public void setSelectEnable(boolean is) {
		mSelectEnable = is;
	}

	/**
	 * Handler(Callback) uses the looper of the thread that builds the adapter, so the wheel is
	 * updated there instead of inside the download callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mProgressView != null) {
				try {
					switch (msg.what) {
					case PROCESSING:
						// The tag check skips updates when the wheel has since been rebound to a
						// different position.
						if (mDownloadPosition == (Integer) mProgressView
								.getTag()) {
							mProgressView.setProgress(mDownloadPercent);
							if (mDownloadPosition == 0)
								notifyDataSetChanged();
						}
						break;
					case COMPLETED: {
						int pos = (Integer) mProgressView.getTag();
						// Clearing the tracked state only when the tag matches leaves the state in
						// place if the wheel now shows another row.
						if (mDownloadPosition == pos) {
							mProgressView.setVisibility(View.GONE);
							mDownloadPercent = 0;
							mDownloadPosition = -1;
							if (pos == 0)
								notifyDataSetChanged();
						}
						break;
					}
					case FAILURE:
						// On failure the tracked state is cleared and the list refreshed even if
						// the wheel belongs to another row; only hiding the wheel depends on the
						// tag.
						if (mDownloadPosition == (Integer) mProgressView.getTag())
							mProgressView.setVisibility(View.GONE);
						mDownloadPercent = 0;
						mDownloadPosition = -1;
						notifyDataSetChanged();
						break;
					default:
						break;
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			// Returning true tells the Handler the message was handled.
			return true;
		}
	});

	@SuppressLint("InflateParams")
	@Override
	public View newView(Context context, MainData t, ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_collection, null);
		// Square cells: both sides take the computed column width.
		view.setLayoutParams(new AbsListView.LayoutParams(mWidth, mWidth));

		return view;
	}

	@Override
	public void bindView(View view, final int position, final MainData data) {
		if (view != null && data != null) {
			final ProgressWheel progressWheel = (ProgressWheel) view
					.findViewById(R.id.item_collection_progress);
			// This tag is what mHandler compares against mDownloadPosition.
			progressWheel.setTag(position);
			data.isDownloaded = false;
			ImageView image = (ImageView) view
					.findViewById(R.id.item_collection_img_iv);
			image.setImageBitmap(Tools.getBitmap(
					CollectionAction.getCollectCoverImagePath(data), 1));
			final ImageView selectedImage = (ImageView) view
					.findViewById(R.id.item_collection_selected_iv);
			final View pressView = view.findViewById(R.id.item_collection_press);
			// The selected look only shows while selection mode is on, even if the item kept
			// isSelected = true.
			if (mSelectEnable && data.isSelected) {
				selectedImage.setImageResource(R.drawable.ico_img_selected);
				pressView.setBackgroundResource(R.color.collect_default_bg);
			} else {
				selectedImage.setImageResource(R.drawable.transparent);
				pressView.setBackgroundResource(R.drawable.selected_bg);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectEnable) {
						data.isSelected = !data.isSelected;
						if (data.isSelected) {
							selectedImage
									.setImageResource(R.drawable.ico_img_selected);
							pressView
									.setBackgroundResource(R.color.collect_default_bg);
						} else {
							selectedImage
									.setImageResource(R.drawable.transparent);
							pressView
									.setBackgroundResource(R.drawable.selected_bg);
						}
					} else {
						// The whole file is read into memory and decoded to test that the full
						// image is present and valid.
						File file = new File(
								CollectionAction.getCollectContentImagePath(data));
						if (file.exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							// A large sample size keeps the test decode tiny; the bitmap itself is
							// never shown.
							options.inSampleSize = 100;
							try {
								ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
								int byteread = 0;
								byte[] buffer = new byte[1024];
								FileInputStream inStream = new FileInputStream(
										file);
								try {
									while ((byteread = inStream.read(buffer)) != -1) {
										outputStream.write(buffer, 0, byteread);
									}
								} finally {
									inStream.close();
								}
								outputStream.close();
								byte[] datas = outputStream.toByteArray();
								Bitmap bitmap = BitmapFactory.decodeByteArray(
										datas, 0, datas.length, options);
								// A null bitmap means the file is not a decodable image, so
								// control falls through to a fresh download.
								if (bitmap != null) {
									gotoCollectionContentAction(position, data);
									return;
								}
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								MSToast.getInstance().show(
										mContext.getString(R.string.download_error));
								return;
							} catch (IOException e) {
								e.printStackTrace();
								MSToast.getInstance().show(
										mContext.getString(R.string.download_error));
								return;
							}
						}


						// 云端获取大图信息
						download(progressWheel, position, data);
					}
				}
			});
			// Rebinding the tracked row makes its new wheel the one mHandler updates.
			if (mDownloadPosition == position) {
				mProgressView = progressWheel;
				mProgressView.setProgress(mDownloadPercent);
				mProgressView.setVisibility(View.VISIBLE);
			} else {
				progressWheel.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 进入收藏内容界面
	 *
	 * @param data
	 */
	private void gotoCollectionContentAction(int position, MainData data) {
		Bundle outBundle = new Bundle();
		// The content screen gets the item and its grid position through these keys.
		outBundle.putSerializable("data", data);
		outBundle.putInt("position", position);
		Start.start(mContext, CollectionContentAction.class, outBundle, 16);
		// Fade-in on entry, with no exit animation.
		mContext.overridePendingTransition(R.anim.fade_in, 0);
	}

	private void download(ProgressWheel view, int position, MainData data) {
		DownloadManager downloadManager = DownloadService
				.getDownloadManager(mContext);
		// Tapping the row already downloading does nothing, so repeat taps do not restart it.
		if (mDownloadPosition == -1) {
			startDownload(downloadManager, view, position, data);
		} else if (mDownloadPosition != position) {
			// 停止上次，启动新的
			stopDownload(downloadManager, mDownloadPosition);
			startDownload(downloadManager, view, position, data);
		}
	}

	private void startDownload(DownloadManager downloadManager,
			ProgressWheel view, int position, MainData data) {
		// Downloads are keyed by the MD5 of the content image URL.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(Tools
				.getMD5(data.content_image));
		if (downloadInfo != null) {
			// A stored record that points to another save path is dropped and recreated for the
			// current path.
			if (!downloadInfo.getFileSavePath().equals(
					CollectionAction.getCollectContentImagePath(data))) {
				try {
					downloadManager.removeDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				createDownload(downloadManager, view, position, data);
			} else {
				HttpHandler.State state = downloadInfo.getState();
				// Unfinished or cancelled records are resumed with a new callback. Stored progress
				// is converted to wheel units: 512 of 2048 bytes gives 90.
				switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
				case FAILURE:
				case CANCELLED:
					try {
						downloadManager.resumeDownload(downloadInfo,
								new DownloadRequestCallBack());
						setDownloadView(
								view,
								position,
								(int) (downloadInfo.getProgress() * 360.0F
										/ downloadInfo.getFileLength()));
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				// A record marked SUCCESS reaches here only when the file check in onClick failed,
				// so it is removed and downloaded again.
				case SUCCESS:
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					createDownload(downloadManager, view, position, data);
					break;
				default:
					break;
				}
			}
		} else {
			createDownload(downloadManager, view, position, data);
		}
	}

	private void createDownload(DownloadManager downloadManager,
			ProgressWheel view, int position, MainData data) {

		try {
			DownloadInfo downloadInfo = downloadManager.addNewDownload(
					data.content_image, Tools.getMD5(data.content_image),
					CollectionAction.getCollectContentImagePath(data), true,
					false, null);
			// The wheel shows 0 at once, before any onLoading arrives.
			setDownloadView(view, position, 0);
			HttpHandler<File> httpHandler = downloadInfo.getHandler();
			if (httpHandler != null) {
				RequestCallBack<File> callBack = httpHandler
						.getRequestCallBack();
				// The adapter's callback is added only when the manager's callback has none, so an
				// existing one is not replaced.
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void stopDownload(DownloadManager downloadManager, int position) {
		// Looks up the previous item by its position in mData, which must still be in range.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(Tools
				.getMD5(mData.get(position).content_image));
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// Only active downloads are stopped; finished or failed ones are left alone.
			case WAITING:
			case STARTED:
			case LOADING:
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			default:
				break;
			}
		}
		// Hides the previous wheel; startDownload then replaces the tracked position.
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
			if (mDownloadPosition == 0)
				notifyDataSetChanged();
		}
	}

	/**
	 * Forwards download events to mHandler as messages; start and cancel events send nothing.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			MSLog.e("CONTENT_PROCESSING", current + "/" + total);
			// Bytes become wheel units: 300 of 1200 bytes gives 90.
			mDownloadPercent = (int) (current * 360.0F / total);
			mHandler.sendEmptyMessage(PROCESSING);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			mHandler.sendEmptyMessage(COMPLETED);
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			// HTTP 416 (range not satisfiable) on a resumed request is counted as complete.
			if (exception.getExceptionCode() == 416) {
				mHandler.sendEmptyMessage(COMPLETED);
			} else {
				mHandler.sendEmptyMessage(FAILURE);
			}

		}

		@Override
		public void onCancelled() {

		}
	}

	private void setDownloadView(ProgressWheel view, int position,
			int downloadPercent) {
		// Every start or resume passes through here, so it defines which row and wheel the handler
		// tracks.
		mProgressView = view;
		mDownloadPosition = position;
		mDownloadPercent = downloadPercent;
		// findViewById on the wheel returns the wheel itself when its id matches.
		ProgressWheel p = (ProgressWheel) view
				.findViewById(R.id.item_collection_progress);
		p.setProgress(mDownloadPercent);
		p.setVisibility(View.VISIBLE);
	}
}
