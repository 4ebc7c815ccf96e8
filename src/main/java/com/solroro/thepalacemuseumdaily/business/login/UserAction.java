/*
 * Runs the user account screen: it shows the signed-in user's name and avatar, links or unlinks an
 * Evernote account, syncs local diary entries with one Evernote notebook, and signs the user out
 * of the app. A sync runs as a chain of asynchronous stages: syncNote finds the notebook,
 * onSyncNote lists its notes, and mFindNotesCallback sorts them into delete, download and upload
 * sets. It then deletes stale remote notes, and downloadRemoteNotes and uploadLocalNotes follow in
 * turn. Each stage starts the next only when its success counter equals its list size. mIsSaving
 * marks a running sync; it blocks the back button and makes only the first failure stop the sync
 * and show a toast.
 */
package com.solroro.thepalacemuseumdaily.business.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalor.common.manager.ActivityManager;
import com.evlalor.common.manager.SharePreferenceManager;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.transport.TTransportException;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.R;
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction;
import com.solroro.thepalacemuseumdaily.common.constant.ConstantValue;
import com.solroro.thepalacemuseumdaily.common.db.EditDataDal;
import com.solroro.thepalacemuseumdaily.common.utils.AccessTokenKeeper;
import com.solroro.thepalacemuseumdaily.common.utils.Tools;
import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil;
import com.solroro.thepalacemuseumdaily.common.widget.MSToast;
import com.solroro.thepalacemuseumdaily.model.bean.EditData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserAction extends BaseUmengAction implements View.OnClickListener {
	/**
	 * Created at the end of onCreate; its login state drives updateAuthUi and gates every sync
	 * call.
	 */
	private EvernoteSession mEvernoteSession;
	/**
	 * One dialog builder shared by the Evernote logout and app sign-out dialogs, reconfigured by
	 * the matching init method before each show.
	 */
	private NiftyDialogBuilder mDialog;
	/**
	 * Set by syncNote from the single matching notebook; used as the search filter in onSyncNote
	 * and as the target notebook for uploaded notes.
	 */
	private String mNotebookGuid;
	/**
	 * Rebuilt by mFindNotesCallback on each sync and read by uploadLocalNotes, both for the upload
	 * loop and for its completion check.
	 */
	private ArrayList<EditData> mNeedUploadNoteList;
	/**
	 * True from onSyncStart until onSyncStop; once an error handler clears it, later failures of
	 * the same sync stay silent.
	 */
	private boolean mIsSaving = false;
	/**
	 * The three counters are reset before their stage starts and incremented only on success, so
	 * one failed request keeps its stage from ever reaching the next.
	 */
	private int mUploadCount = 0;
	private int mDownloadCount = 0;
	private int mDeleteCount = 0;
	private Tencent mQQAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception or OutOfMemoryError while building the screen shows a toast and closes the
		// activity, not the app.
		try {
			setContentView(R.layout.layout_user);
			Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
			((TextView) findViewById(R.id.layout_user_account)).setTypeface(typeface);
			((TextView) findViewById(R.id.layout_user_sync)).setTypeface(typeface);
			((TextView) findViewById(R.id.layout_user_auth_tv)).setTypeface(typeface);
			((TextView) findViewById(R.id.layout_user_exit)).setTypeface(typeface);
			((TextView) findViewById(R.id.layout_user_account)).setText(App.user.display_name);

			// With no avatar URL, the image view keeps whatever the layout gives it.
			if (!TextUtils.isEmpty(App.user.avatar)) {
				ImageOptions imageOptions = new ImageOptions.Builder().setForceLoadingDrawable(true)
						.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
						.setLoadingDrawableId(R.drawable.avatar_default).setFailureDrawableId(R.drawable.avatar_default)
						.setCircular(true).setAutoRotate(true).setFadeIn(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
						.build();
				x.image().bind((ImageView) findViewById(R.id.layout_user_image), App.user.avatar, imageOptions);
			}

			findViewById(R.id.layout_user_close).setOnClickListener(this);
			findViewById(R.id.layout_user_auth).setOnClickListener(this);
			findViewById(R.id.layout_user_exit).setOnClickListener(this);
			findViewById(R.id.layout_black_transparent_bg).setOnClickListener(this);
			findViewById(R.id.layout_user_protocol_str).setOnClickListener(this);

			// The session and Tencent instances are created after the views; the click handlers
			// and updateAuthUi rely on them.
			mEvernoteSession = EvernoteSession.getInstance(this, "YOUR_EVERNOTE_CONSUMER_KEY",
					"YOUR_EVERNOTE_CONSUMER_SECRET", ConstantValue.EVERNOTE_SERVICE, true);
			mQQAuth = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(),
					"com.solroro.thepalacemuseumdaily");

		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			MSToast.getInstance().show(getString(R.string.out_of_memory_error));
			finish();
		}
	}

	/**
	 * The sync button gets a listener only while Evernote is linked, and loses it otherwise, so
	 * sync cannot start without a session.
	 */
	private void updateAuthUi() {
		if (mEvernoteSession.isLoggedIn()) {
			findViewById(R.id.layout_user_sync).setOnClickListener(this);
			findViewById(R.id.layout_user_sync).setBackgroundResource(R.drawable.btn_custom_normal);
			findViewById(R.id.layout_user_auth).setBackgroundResource(R.drawable.btn_gray_normal);
			((TextView) findViewById(R.id.layout_user_auth_tv)).setText(getString(R.string.evernote_logout));
		} else {
			findViewById(R.id.layout_user_sync).setOnClickListener(null);
			findViewById(R.id.layout_user_sync).setBackgroundResource(R.drawable.btn_gray_normal);
			findViewById(R.id.layout_user_auth).setBackgroundResource(R.drawable.btn_custom_normal);
			((TextView) findViewById(R.id.layout_user_auth_tv)).setText(getString(R.string.authevernote));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the buttons follow the session even after authentication
		// returns from another screen.
		updateAuthUi();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored during a sync, so the overlay and callbacks are never left with a
		// finished activity.
		if (mIsSaving) {
			return;
		}
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_user_close:
			App.playSound(App.mBackSound);
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_bottom);
			break;

		case R.id.layout_user_auth:
			App.playSound(App.mClickSound);
			// 如果本地已有保存的授权信息，则提示warning
			if (mEvernoteSession.isLoggedIn()) {
				initExitEvernotDialog();
				mDialog.show();
				break;
			}
			// Starts OAuth; the result comes back in onActivityResult under REQUEST_CODE_OAUTH.
			mEvernoteSession.authenticate(this);
			break;

		case R.id.layout_user_sync:
			App.playSound(App.mClickSound);
			syncNote();
			break;
		case R.id.layout_user_exit:
			App.playSound(App.mClickSound);
			initExitDialog();
			mDialog.show();
			break;
		case R.id.layout_user_protocol_str:
			openUserProtocol();
			break;
		}
		// Runs after the switch for every click, including close.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		
	}

	private void openUserProtocol() {
		ActivityManager.start(this, UserProtocolAction.class);
	}

	private void syncNote() {
		onSyncStart();
		try {
			mEvernoteSession.getClientFactory().createNoteStoreClient().listNotebooks(new OnClientCallback<List<Notebook>>() {
				@Override
				public void onSuccess(final List<Notebook> notebooks) {
					// Only a list of exactly one notebook, named like the app, is accepted; zero,
					// several or a differently named one ends the sync and restarts
					// authentication.
					if (notebooks.size() == 1 && notebooks.get(0).getName().equals(getString(R.string.app_name))) {
						mNotebookGuid = notebooks.get(0).getGuid();
						if (!TextUtils.isEmpty(mNotebookGuid)) {
							onSyncNote();
						} else {
							onSyncStop();
							mEvernoteSession.authenticate(UserAction.this);
						}
					} else {
						onSyncStop();
						mEvernoteSession.authenticate(UserAction.this);
					}
				}

				@Override
				public void onException(Exception exception) {
					exception.printStackTrace();
					// The overlay is removed and a toast shown only if no earlier failure has
					// already done so.
					if (mIsSaving) {
						onSyncStop();
						MSToast.getInstance().show(getString(R.string.error_saving_note));
					}
				}
			});
		} catch (TTransportException e) {
			e.printStackTrace();
			if (mIsSaving) {
				onSyncStop();
				MSToast.getInstance().show(getString(R.string.error_saving_note));
			}
		}
	}

	private OnClientCallback<NotesMetadataList> mFindNotesCallback = new OnClientCallback<NotesMetadataList>() {
		@Override
		public void onSuccess(NotesMetadataList data) {
			// Notes present on the server but not locally.
			final NotesMetadataList needDownloadMetaData = new NotesMetadataList(); // 服务器有，本地没有
			// Notes present in both places with different timestamps.
			final NotesMetadataList needDeleteMetaData = new NotesMetadataList(); // 服务器与本地都有，且时间戳不同

			mNeedUploadNoteList = new ArrayList<EditData>(); // 本地有，服务器没有
			EditDataDal dal = new EditDataDal();
			// The local entries are read once; the dal is closed before any network call.
			ArrayList<EditData> mEditDataList = dal.getEditDataList();
			dal.close();

			Iterator<NoteMetadata> iterator = data.getNotesIterator();
			while (iterator.hasNext()) {
				boolean existsLocally = false;
				NoteMetadata n = iterator.next();

				for (EditData editData : mEditDataList) {
					// The entry date, formatted by Tools.formatDate2, is the only key linking a
					// remote note title to a local entry.
					if (n.getTitle().equals(Tools.formatDate2(editData.date))) {
						existsLocally = true;
						// Stale remote note, e.g. updated 1000 while the local modify_time is
						// 2000: it is queued for deletion and also removed from data's note list.
						if (n.getUpdated() != Long.valueOf(editData.modify_time)) {
							// 服务器与本地都有，且时间戳不同：删除远端，再上传本地
							needDeleteMetaData.addToNotes(n);
							// With the note gone from data, the upload pass below finds no title
							// match for that local entry and re-uploads it, so delete and upload
							// together replace the remote copy.
							iterator.remove();
						}
						break;
					}
				}

				if (!existsLocally) {
					// 本地没有
					needDownloadMetaData.addToNotes(n);
				}
			}

			// Second pass: any local entry whose formatted date matches no remaining remote title
			// is queued for upload.
			for (EditData editData : mEditDataList) {
				boolean needUpload = true;
				for (NoteMetadata n : data.getNotes()) {
					if (n.getTitle().equals(Tools.formatDate2(editData.date))) {
						needUpload = false;
						break;
					}
				}
				if (needUpload) {
					// 本地有，服务器没有
					mNeedUploadNoteList.add(editData);
				}
			}

			// With nothing to delete, the chain goes straight to the download stage.
			if (needDeleteMetaData.getNotesSize() == 0) {
				downloadRemoteNotes(needDownloadMetaData);
				return;
			}

			mDeleteCount = 0;
			for (NoteMetadata n : needDeleteMetaData.getNotes()) {
				try {
					// Deletes run in parallel; with three stale notes, the third success makes
					// mDeleteCount equal 3 and starts the download stage.
					mEvernoteSession.getClientFactory().createNoteStoreClient().deleteNote(n.getGuid(), new OnClientCallback<Integer>() {
						@Override
						public void onSuccess(Integer data) {
							mDeleteCount++;
							if (needDeleteMetaData.getNotes().size() == mDeleteCount) {
								downloadRemoteNotes(needDownloadMetaData);
							}
						}

						@Override
						public void onException(Exception exception) {
							exception.printStackTrace();
							if (mIsSaving) {
								onSyncStop();
								MSToast.getInstance().show(getString(R.string.error_saving_note));
							}
						}
					});
				} catch (Exception e2) {
					e2.printStackTrace();
					if (mIsSaving) {
						onSyncStop();
						MSToast.getInstance().show(getString(R.string.error_saving_note));
					}
					// A request that fails to start stops issuing further deletes; the counter can
					// then never reach the list size, so the chain ends here.
					break;
				}
			}
		}

		@Override
		public void onException(Exception exception) {
			onSyncStop();
			exception.printStackTrace();
			MSToast.getInstance().show(getString(R.string.error_saving_note));
		}
	};

	/**
	 * Lists the chosen notebook's notes, newest first, and asks only for title and updated time,
	 * the two fields the comparison uses.
	 */
	private void onSyncNote() {
		NoteFilter noteFilter = new NoteFilter();
		noteFilter.setOrder(0);
		noteFilter.setNotebookGuid(mNotebookGuid);
		noteFilter.setAscending(false);
		noteFilter.setInactive(false);
		NotesMetadataResultSpec noteMetaDataResultSpec = new NotesMetadataResultSpec();
		noteMetaDataResultSpec.setIncludeTitle(true);
		noteMetaDataResultSpec.setIncludeContentLength(false);
		noteMetaDataResultSpec.setIncludeCreated(false);
		noteMetaDataResultSpec.setIncludeUpdated(true);
		noteMetaDataResultSpec.setIncludeDeleted(false);
		noteMetaDataResultSpec.setIncludeUpdateSequenceNum(false);
		noteMetaDataResultSpec.setIncludeNotebookGuid(false);
		noteMetaDataResultSpec.setIncludeTagGuids(false);
		noteMetaDataResultSpec.setIncludeAttributes(false);
		noteMetaDataResultSpec.setIncludeLargestResourceSize(false);
		noteMetaDataResultSpec.setIncludeLargestResourceMime(false);
		try {
			// Offset 0 and at most 10000 results, so notes beyond that count are outside the
			// comparison.
			mEvernoteSession.getClientFactory().createNoteStoreClient().findNotesMetadata(noteFilter, 0, 10000, noteMetaDataResultSpec, mFindNotesCallback);
		} catch (TTransportException e1) {
			e1.printStackTrace();
			if (mIsSaving) {
				onSyncStop();
				MSToast.getInstance().show(getString(R.string.error_saving_note));
			}
		}
	}

	private void downloadRemoteNotes(final NotesMetadataList needDownloadMetaData) {
		// Nothing to download goes straight to the upload stage.
		if (needDownloadMetaData.getNotesSize() == 0) {
			uploadLocalNotes();
			return;
		}
		mDownloadCount = 0;
		for (final NoteMetadata n : needDownloadMetaData.getNotes()) {
			try {
				mEvernoteSession.getClientFactory().createNoteStoreClient().getNoteContent(n.getGuid(), new OnClientCallback<String>() {
					@Override
					public void onSuccess(String data) {
						mDownloadCount++;
						EditDataDal dal = new EditDataDal();
						// Each downloaded note is saved as a local entry as soon as its content
						// arrives, with a dal opened and closed per note.
						dal.saveEditData(EditData.getEditDataFromEvernote(n, data));
						dal.close();
						// The completion check follows the save, so the upload stage starts only
						// after the last note is stored.
						if (needDownloadMetaData.getNotes().size() == mDownloadCount) {
							uploadLocalNotes();
						}
					}

					@Override
					public void onException(Exception exception) {
						exception.printStackTrace();
						if (mIsSaving) {
							onSyncStop();
							MSToast.getInstance().show(getString(R.string.error_saving_note));
						}
					}
				});
			} catch (Exception e2) {
				e2.printStackTrace();
				if (mIsSaving) {
					onSyncStop();
					MSToast.getInstance().show(getString(R.string.error_saving_note));
				}
				break;
			}
		}
	}

	private void uploadLocalNotes() {
		// Nothing to upload: the spinner is swapped for the completed mark, and the overlay is
		// removed one second later.
		if (mNeedUploadNoteList.size() == 0) {
			findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.GONE);
			findViewById(R.id.layout_progress_circle_completed).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_progress_circle_completed).postDelayed(new Runnable() {
				@Override
				public void run() {
					onSyncStop();
				}
			}, 1000);
			return;
		}
		mUploadCount = 0;
		for (final EditData data : mNeedUploadNoteList) {
			try {
				final Note n = new Note();
				String text = EditData.getEvernoteContentFromNote(data);
				// The title uses the same date format the comparison matches on, so the next sync
				// pairs this note with its entry.
				n.setTitle(Tools.formatDate2(data.date));
				n.setContent(text);
				n.setContentLength(text.length());
				n.setCreated(0l);
				// updated is taken from the entry's modify_time, the value the next sync compares
				// against.
				n.setUpdated(Long.valueOf(data.modify_time));
				n.setDeleted(0l);
				n.setActive(true);
				n.setUpdateSequenceNum(0);
				n.setNotebookGuid(mNotebookGuid);

				mEvernoteSession.getClientFactory().createNoteStoreClient().createNote(n, new OnClientCallback<Note>() {
					@Override
					public void onSuccess(Note data) {
						mUploadCount++;
						// Only the success that brings the count to the list size shows the
						// completed mark, and the overlay closes 1.2 seconds later.
						if (mNeedUploadNoteList.size() == mUploadCount) {
							findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.GONE);
							findViewById(R.id.layout_progress_circle_completed).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_progress_circle_completed).postDelayed(new Runnable() {
								@Override
								public void run() {
									onSyncStop();
								}
							}, 1200);
						}
					}

					@Override
					public void onException(Exception exception) {
						exception.printStackTrace();
						if (mIsSaving) {
							onSyncStop();
							MSToast.getInstance().show(getString(R.string.error_saving_note));
						}
					}
				});
			} catch (Exception e2) {
				e2.printStackTrace();
				if (mIsSaving) {
					onSyncStop();
					MSToast.getInstance().show(getString(R.string.error_saving_note));
				}
				break;
			}
		}
	}

	/**
	 * Covers the screen with the overlay and spinner and marks the sync running; called only by
	 * syncNote.
	 */
	private void onSyncStart() {
		mIsSaving = true;
		findViewById(R.id.layout_black_transparent_bg).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_progress_circle).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_progress_circle_progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_progress_circle_completed).setVisibility(View.GONE);
	}

	/**
	 * Clears the running flag and hides the overlay; called on success and on the first failure of
	 * any stage.
	 */
	private void onSyncStop() {
		mIsSaving = false;
		findViewById(R.id.layout_black_transparent_bg).setVisibility(View.GONE);
		findViewById(R.id.layout_progress_circle).setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EvernoteSession.REQUEST_CODE_OAUTH:
			// The buttons change only on a successful OAuth result; a cancelled one leaves the
			// screen as it was.
			if (resultCode == Activity.RESULT_OK) {
				updateAuthUi();
			}
			break;
		}
	}

	private void initExitEvernotDialog() {
		if (mDialog == null) {
			mDialog = NiftyDialogBuilder.getInstance(this);
		}
		mDialog.withTitle(getString(R.string.evernote_logout_exit)).withMessage(getString(R.string.evernote_logout_exit_tip))
				.isCancelableOnTouchOutside(true)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1Text(getString(R.string.exit))
				.withButton2Text(getString(R.string.cancel))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The auth buttons are refreshed after logout, even when logOut
							// throws.
							mEvernoteSession.logOut(UserAction.this);
						} catch (InvalidAuthenticationException e) {
							e.printStackTrace();
						}
						updateAuthUi();
						mDialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

	}

	private void initExitDialog() {
		if (mDialog == null) {
			mDialog = NiftyDialogBuilder.getInstance(this);
		}
		Typeface typeface = TypefaceUtil.TYPEFACE_FZ;
		// Shared builder: setting the title to null clears the title left by the Evernote dialog.
		mDialog.withTitle(null).withDialogColor(Color.WHITE).withMessageTextFace(getString(R.string.logout_exit), typeface)
				.withMessageColor(getResources().getColor(R.color.collect_bottom_text_color))
				.isCancelableOnTouchOutside(true)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1TextFace(getString(R.string.zhuxiao), typeface)
				.withButton2TextFace(getString(R.string.cancel), typeface)
				.withButtonDrawable(R.drawable.btn_yellow_selector).setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the cached user before the provider-specific cleanup that
						// follows.
						SharePreferenceManager.remove("user_cache");
						SharePreferenceManager.commit();
						// login_type 3 logs out of QQ only when a valid session exists; login_type
						// 2 clears the token kept by AccessTokenKeeper; other types need only the
						// cache removal.
						if (App.user.login_type == 3 && QQAuthready()) {
							mQQAuth.logout(UserAction.this);
						} else if (App.user.login_type == 2) {
							AccessTokenKeeper.clear(UserAction.this);
						}
						// App.user is cleared before the login screen opens, so that screen does
						// not see the old user.
						App.user = null;
						finish();
						ActivityManager.start(UserAction.this, LoginAction.class);
						overridePendingTransition(R.anim.slide_in_from_bottom, 0);
						mDialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

	}

	/**
	 * Returns true only when the Tencent instance exists, its session is valid and it has an open
	 * id.
	 */
	private boolean QQAuthready() {
		if (mQQAuth == null) {
			return false;
		}
		return mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
	}
}
