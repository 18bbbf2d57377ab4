/*
 * Runs the account tab: it shows the signed-in user's name and avatar, lets the user replace the
 * avatar, clears the cache, opens the about page and checks for app updates. Changing the avatar
 * goes from PopupWindows to the camera or gallery, then to ImageCropActivity, then through
 * onActivityResult to an upload, with the imageFile field carrying the camera's output path
 * between steps. An update check that finds a new version leads to a download through
 * DownloadManager. The id saved in apkDownloadId lets CompleteNewApkDownloadReceiver react only to
 * that download, and it starts the installer only when the downloaded archive is signed like the
 * installed app.
 */
package com.ixvivio.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivio.CloudWrenchDialog;
import com.ixvivio.CloudWrenchFragment;
import com.ixvivio.CloudWrenchUserManager;
import com.ixvivio.R;
import com.ixvivio.activity.ImageCropActivity;
import com.ixvivio.activity.LoginActivity;
import com.ixvivio.activity.MainActivity;
import com.ixvivio.activity.WebViewActivity;
import com.ixvivio.bean.Update;
import com.ixvivio.bean.User;
import com.ixvivio.controller.PageName;
import com.ixvivio.net.CloudWrenchResponseError;
import com.ixvivio.net.CloudWrenchResponseListener;
import com.ixvivio.net.request.ModifyUserIconRequest;
import com.ixvivio.net.request.UpdateRequest;
import com.ixvivio.util.CloudWrenchFileUtils;
import com.ixvivio.util.DeviceUtils;
import com.ixvivio.util.IOUtils;
import com.ixvivio.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import me.xiaopan.sketch.DisplayOptions;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.display.TransitionImageDisplayer;
import me.xiaopan.sketch.process.CircleImageProcessor;

/**
 * Page shown on the account tab: its header follows the user's login and phone-binding state, and
 * it hosts the avatar and update flows.
 */
@PageName("My")
public class AccountFragment extends CloudWrenchFragment{
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; 1101 to 1103
	 * drive the avatar chain.
	 */
	private static final int REQUEST_CODE_CHOOSE_IMAGE = 1101;
	private static final int REQUEST_CODE_CROP_IMAGE = 1102;
	private static final int REQUEST_CODE_TAKE_IMAGE = 1103;
	/**
	 * Fixed file name, so each capture overwrites the previous temporary photo in the same
	 * directory.
	 */
	private static final String TEMP_TAKE_SAVE_FILE_NAME = "take_image.jpg";
	private static final int REQUEST_CODE_REGISTER = 101;
	private static final int REQUEST_CODE_LOGIN = 102;

	private TextView username;
	private TextView userMore;
	private TextView myOrder;
	private SketchImageView userProfileImageView;
	private ImageView backgroundImageView;
	private ViewGroup headViewGroup;
	private ProgressDialog progressDialog;
	/**
	 * Target file of the last camera capture; takeNow sets it and takeNowResult reads it back to
	 * hand the photo to the cropper.
	 */
	private File imageFile;

	private TextView about;
	private TextView localCacheSize;
	private LinearLayout clearCache;
	private LinearLayout checkUpdateLayout;

	private TextView checkUpdate;
	private TextView version;
	/**
	 * Id of the most recent enqueued APK download, or -1 before any; openFile compares each
	 * completion broadcast against it.
	 */
	private long apkDownloadId = -1;
	/**
	 * Registered on the first "立即更新" and unregistered when the page is destroyed.
	 */
	private CompleteNewApkDownloadReceiver completeNewApkDownloadReceiver;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fragment_my;
	}

	@Override
	public void findViews() {
		username = (TextView) findViewById(R.id.text_userCenterActivity_userName);
		userMore = (TextView) findViewById(R.id.text_userCenterActivity_more);
		myOrder = (TextView) findViewById(R.id.text_myFragment_order);

		about = (TextView) findViewById(R.id.text_myFragment_about);
		localCacheSize = (TextView) findViewById(R.id.text_myFragment_cacheSize);
		checkUpdate = (TextView) findViewById(R.id.text_myFragment_checkUpdate);


		backgroundImageView = (ImageView) findViewById(R.id.image_userCenterActivity_background);

		headViewGroup = (ViewGroup) findViewById(R.id.layout_userCenterActivity_head);
		userProfileImageView = (SketchImageView) findViewById(R.id.image_userCenterActivity_userProfile);

		clearCache = (LinearLayout) findViewById(R.id.layout_myFragment_cleanCache);
		checkUpdateLayout = (LinearLayout) findViewById(R.id.layout_myFragment_update);

		version = (TextView) findViewById(R.id.text_myFragment_versionName);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// Sizes the background image and the header to the full screen width, with a height of
		// 0.63 times the width; a 1080 px wide screen gives (int) 680.4 = 680 px.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int headHeight = (int) (displayMetrics.widthPixels * 0.63f);

		ViewGroup.LayoutParams layoutParams = backgroundImageView.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		layoutParams.height = headHeight;
		backgroundImageView.setLayoutParams(layoutParams);

		layoutParams = headViewGroup.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		layoutParams.height = headHeight;
		headViewGroup.setLayoutParams(layoutParams);

		// Avatar options: the not-logged-in drawable is used while loading and on failure, and the
		// image is cropped to a circle.
		DisplayOptions userProfileDisplayOptions = new DisplayOptions();
		userProfileDisplayOptions.setLoadingImage(R.drawable.ic_user_profile_not_login);
		userProfileDisplayOptions.setFailureImage(R.drawable.ic_user_profile_not_login);
		userProfileDisplayOptions.setImageProcessor(CircleImageProcessor.getInstance());
		userProfileDisplayOptions.setImageDisplayer(new TransitionImageDisplayer());
		userProfileImageView.setDisplayOptions(userProfileDisplayOptions);

		// Shows the total size of the app's cache directory as a readable string.
		localCacheSize.setText(Formatter.formatFileSize(getActivity(), CloudWrenchFileUtils.getFileSize(getActivity().getCacheDir())));
		version.setText(DeviceUtils.getVersionName(getActivity()));

		myOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).clickOrder();
			}
		});

		clearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast and size refresh happen only when the delete reports success; the
				// label is recomputed from the directory rather than set to zero.
				if (CloudWrenchFileUtils.delete(getActivity().getCacheDir())) {
					ToastUtils.showLongToast(getActivity(), "清除缓存成功");
					localCacheSize.setText(Formatter.formatFileSize(getActivity(), CloudWrenchFileUtils.getFileSize(getActivity().getCacheDir())));
				}
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.launch(getActivity(),"http://203.0.113.10/static/app/about.html","关于");
			}
		});

		// Tapping the update row runs checkUpdate, which keeps the row unclickable until the
		// server answers.
		checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
	}

	@Override
	public boolean isReadyData() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Redraws the header for one of three states: logged in with a bound phone, where tapping the
	 * background opens the avatar popup; logged in without a bound phone, where the label offers
	 * binding through LoginActivity; and not logged in, where the name label opens LoginActivity.
	 */
	private void refreshUserInfo() {
		User user = getUserInfo();
		// 用户信息及头像显示
		if (user != null) {
			username.setVisibility(View.VISIBLE);
			username.setText(user.nickName);
			// With no avatar URL the default drawable is shown directly instead of trying to load
			// an empty address.
			if (!TextUtils.isEmpty(user.profileImageUrl)) {
				userProfileImageView.displayImage(user.profileImageUrl);
			} else {
				userProfileImageView.displayResourceImage(R.drawable.ic_user_profile_not_login);
			}
			// 登录或手机绑定与否的显示
			if (user.isBindPhone()) {
				userMore.setText("[账户管理]");
				userMore.setVisibility(View.INVISIBLE);
				backgroundImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// PopupWindows is an inner class, so it is created through the fragment
						// instance to reach takeNow and choiceFromPhotos.
						AccountFragment.this.new PopupWindows(getActivity(),backgroundImageView);
					}
				});

			} else {
				userMore.setText("[绑定手机号]");
				userMore.setVisibility(View.VISIBLE);
				userMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
					}
				});
			}
		} else {
			userMore.setVisibility(View.INVISIBLE);
			userProfileImageView.displayResourceImage(R.drawable.ic_user_profile_not_login);
			username.setText("点击登录");
			username.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the download receiver before the activity goes away and clears the field so
		// it is not unregistered twice.
		if (completeNewApkDownloadReceiver != null) {
			getActivity().unregisterReceiver(completeNewApkDownloadReceiver);
			completeNewApkDownloadReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches the three avatar request codes; any other code, such as the login result,
		// gets only the superclass handling here.
		switch (requestCode) {
			case REQUEST_CODE_CHOOSE_IMAGE :
				choiceFromPhotosResult(resultCode, data);
				break;
			case REQUEST_CODE_CROP_IMAGE :
				cropImageResult(resultCode, data);
				break;
			case REQUEST_CODE_TAKE_IMAGE :
				takeNowResult(resultCode, data);
				break;
		}
	}

	/**
	 * Last step of the avatar chain: on a successful crop it shows a non-cancelable progress
	 * dialog, reads the cropped image from the result URI off the main thread, Base64-encodes it
	 * and sends it to sendModifyRequest.
	 */
	private void cropImageResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("头像上传中，请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			new AsyncTask<Uri, Integer, String>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(Uri... params) {
					InputStream inputStream = null;
					try {
						// Any failure to open or read the stream yields null, which onPostExecute
						// turns into a dismissed dialog and a failure toast.
						inputStream = getActivity().getContentResolver().openInputStream(params[0]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return null;
					}
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					try {
						IOUtils.read(inputStream, outputStream);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					} finally{
						IOUtils.close(inputStream);
					}

					byte[] imageBytes = outputStream.toByteArray();
					// Base64.DEFAULT puts line breaks into the output, so the server receives
					// wrapped Base64 text.
					return Base64.encodeToString(imageBytes, Base64.DEFAULT);
				}

				@Override
				protected void onPostExecute(String imageBase64Data) {
					super.onPostExecute(imageBase64Data);
					if (imageBase64Data != null) {
						sendModifyRequest(imageBase64Data);
					}else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showShortToast(getActivity(), "头像上传失败");
					}
				}
			}.execute(data.getData());
		}
	}

	/**
	 * Uploads the encoded avatar. A returned user is stored through CloudWrenchUserManager and the
	 * header is redrawn from it. A null user and a request error both end in the failure toast,
	 * and each path dismisses the progress dialog.
	 */
	private void sendModifyRequest(String imageBase64Data) {
		new ModifyUserIconRequest(getActivity(), imageBase64Data, new CloudWrenchResponseListener<User>() {
			@Override
			public void onCompleted(User user) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (user != null) {
					CloudWrenchUserManager.with(getActivity()).login(user);
					CloudWrenchUserManager.with(getActivity()).refreshUserInfo(user);
					refreshUserInfo();
					ToastUtils.showShortToast(getActivity(), getString(R.string.toast_modifyProfileSuccess));
				} else {
					ToastUtils.showShortToast(getActivity(), "头像上传失败");
				}
			}

			@Override
			public void onError(CloudWrenchResponseError error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showShortToast(getActivity(), "头像上传失败");
			}
		}).commit(this);
	}

	@Override
	public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
		super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
		// Redraws the header each time the page becomes visible, so a login completed elsewhere
		// shows up without an explicit result callback.
		if (isVisibleToUser) {
			refreshUserInfo();
		}
	}

	@Override
	public void onShowData() {
		refreshUserInfo();
	}

	@Override
	public void onLoadData() {
	}

	/**
	 * Asks any app that can supply an image for one; the chosen URI comes back in
	 * choiceFromPhotosResult.
	 */
	private void choiceFromPhotos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");//选择图片
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
	}

	/**
	 * Forwards the picked image URI to ImageCropActivity with a requested output of 256 by 256;
	 * the crop result returns under REQUEST_CODE_CROP_IMAGE.
	 */
	private void choiceFromPhotosResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri imageUri = data.getData();
			Intent intent = new Intent(getActivity(), ImageCropActivity.class);
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_IMAGE_URI, imageUri.toString());
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_WIDTH, 256);
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_HEIGHT, 256);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	private void takeNow() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageDirectory;
		// Prefers the app's external files directory and falls back to internal storage when that
		// directory is unavailable and null is returned.
		imageDirectory = getActivity().getExternalFilesDir(null);
		if (imageDirectory == null) {
			imageDirectory = getActivity().getFilesDir();
		}
		imageFile = new File(imageDirectory, TEMP_TAKE_SAVE_FILE_NAME);
		// Deletes any earlier capture so the camera writes a fresh file at the same path.
		CloudWrenchFileUtils.delete(imageFile);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		// Starting the capture is wrapped because the launch can throw, for example when no camera
		// app handles the intent; a toast is shown instead.
		try {
			startActivityForResult(intent, REQUEST_CODE_TAKE_IMAGE);
		} catch (Exception e) {
			ToastUtils.showLongToast(getActivity(), getString(R.string.toast_startTakeFailed));
		}
	}

	/**
	 * Reads the photo from the imageFile path set in takeNow, because the capture was told where
	 * to write its output, and sends it to the same 256 by 256 crop as a gallery image.
	 */
	private void takeNowResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), ImageCropActivity.class);
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_IMAGE_URI, Uri.fromFile(imageFile).toString());
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_WIDTH, 256);
			intent.putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_HEIGHT, 256);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	/**
	 * Disables the update row for the duration of the request; each outcome, new version, up to
	 * date or error, makes it clickable again.
	 */
	private void checkUpdate(){
		checkUpdateLayout.setClickable(false);
		int version = DeviceUtils.getVersion(getActivity());
		new UpdateRequest(getActivity(), version, new CloudWrenchResponseListener<Update>() {
			@Override
			public void onCompleted(final Update update) {
				 // A nonzero value from getHasNew means a newer version exists and brings up the
				 // update dialog; zero shows the up-to-date toast.
				 if (update.getHasNew() != 0){
					 CloudWrenchDialog.Builder builder = new CloudWrenchDialog.Builder(getActivity());
					 builder.setTitle("版本更新");
					
					 builder.setMessage("版本号："+update.getVersionName()+'\n' + "更新说明：" + "\n"+ update.getVersionContent());
					 builder.setCancelable(false);
					 builder.setPositiveButton("立即更新", new CloudWrenchDialog.OnClickListener() {
						 @Override
						 public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
							 // The receiver is registered only on the first tap, so repeated taps
							 // never register it twice, and onDestroy removes it.
							 if (completeNewApkDownloadReceiver == null) {
								 completeNewApkDownloadReceiver = new CompleteNewApkDownloadReceiver();
								 getActivity().registerReceiver(completeNewApkDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
							 }
							 downloadApk(update.getVersionUrl());
							 return false;
						 }
					 });
					 builder.setNegativeButton("稍后更新", new CloudWrenchDialog.OnClickListener() {
						 @Override
						 public boolean onClick(CloudWrenchDialog dialog, View buttonView) {
							 dialog.dismiss();
							 return false;
						 }
					 });
					 builder.create().show();
					 checkUpdateLayout.setClickable(true);
				 }else {
					 ToastUtils.showShortToast(getActivity(),"已是最新版本");
					 checkUpdateLayout.setClickable(true);
				 }
			}

			@Override
			public void onError(CloudWrenchResponseError error) {
				checkUpdateLayout.setClickable(true);
			}
		}).commit(AccountFragment.this);

	}

	/**
	 * Enqueues the APK download to a fixed public path, with Wi-Fi as the only allowed network and
	 * a visible notification, and keeps the returned id for openFile.
	 */
	private void downloadApk(String apkUrl){
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		request.setDestinationInExternalPublicDir("CloudWrench", "CloudWrench.apk");
		request.setTitle("云扳手版本更新");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setMimeType("application/cn.trinea.download.file");
		apkDownloadId = downloadManager.enqueue(request);
	}

	/**
	 * Looks up the download by id and turns its local URI column into a file-system path; it
	 * returns null when there is no cursor, no row or no local URI, and the cursor is closed on
	 * every path that opens one.
	 */
	private String getDownloadedFilePath(DownloadManager downloadManager, long downloadId) {
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (localUri != null) {
					return Uri.parse(localUri).getPath();
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Accepts the archive only if it parses, has this app's package name, carries at least one
	 * signature and has signatures equal to the installed app's; Arrays.equals compares element by
	 * element in order, so a different count or order also fails.
	 */
	private boolean isSignedLikeThisApp(Context context, String apkPath) {
		if (apkPath == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)
				|| archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Handles a completion broadcast: it ignores ids of -1 and any id other than the last enqueued
	 * download. It also stops when the download has no content URI or fails the signature check,
	 * and otherwise opens the file with the package installer type.
	 */
	private void openFile(Intent intent,Context context){
		long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
		if (myDownLoadId == -1 || myDownLoadId != apkDownloadId) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Intent updateApk =  new Intent(Intent.ACTION_VIEW);
		Uri downloadFileUri = downloadManager.getUriForDownloadedFile(myDownLoadId);
		if (downloadFileUri == null || !isSignedLikeThisApp(context, getDownloadedFilePath(downloadManager, myDownLoadId))) {
			return;
		}
		updateApk.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
		updateApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(updateApk);
	}

	/**
	 * Bridges DownloadManager's completion broadcast to openFile; it is inner so it can read
	 * apkDownloadId.
	 */
	class CompleteNewApkDownloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			openFile(intent, context);
		}
	}

	/**
	 * Full-screen transparent popup anchored to the bottom of the given view; it is shown from the
	 * constructor, and each button dismisses it after acting.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.select_pic_popup, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			View out = view.findViewById(R.id.outside_layout);

			// Touching the area outside the buttons dismisses the popup; returning false leaves
			// the touch event unconsumed.
			out.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return false;
				}
			});

			// Starts the camera path of the avatar chain, then closes the popup.
			cameraButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					takeNow();
					dismiss();
				}
			});
			// Starts the gallery path of the avatar chain, then closes the popup.
			photoButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					choiceFromPhotos();
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}


}
