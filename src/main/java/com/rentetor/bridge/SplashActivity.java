/*
 * Shows a splash screen that checks a remote update manifest before handing off to the game's main
 * activity. onCreate reads package_config.json from the assets and builds the manifest URL from
 * ftpServer plus assetURL. It fetches that URL on a background thread and posts the response to
 * mHandler. The handler compares this build's version with the entry for packageName, or with a
 * "self" fallback entry. A listed version, a missing entry or any failure posts START_ACTIVITY,
 * and an unlisted version opens the update dialog. On update, DownloadManager fetches the APK, a
 * Timer polls progress once a second into UPDATE_PROGRESS messages, and the installer opens at
 * 100%.
 */
package com.rentetor.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentetor.bridge.bean.ChannelVersion;
import com.rentetor.bridge.view.MaterialDialog;
import com.rentetor.bridge.view.OnBtnClickL;
import com.rentetor.multisdklibrary.sdk.utils.RealXml;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.Tools;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	private ImageView img;
	private static final int START_ACTIVITY = 0x0001;
	private static final int GETSERVERINFO_OVER = 0x0002;
	private static final int UPDATE_PROGRESS = 0x0003;
	/**
	 * Set by sendMsg just before each START_ACTIVITY message; it is false only after a failed
	 * manifest fetch or download, which makes the handler show a toast and stay on the splash.
	 */
	private boolean canGoMainActivity = false;
	private String assetPath;
	private TextView progressText,fileName;
	private String packageName;
	private Bundle mSavedInstanceState;
	private static final String SELF="self";
	private static final String PROGRESS="progress";
	private ChannelVersion channelBean;
	private String downloadPath;
	private LinearLayout ll_context;
	private ProgressBar pb;
	private DownloadManager dManager;
	/**
	 * Download id returned by enqueue; queryProgress filters the DownloadManager query on it.
	 */
	private long refernece;
	private DownloadManager.Query query;
	private static Activity mActivity=null;
	/**
	 * hasSplash and isStatic come from package_config.json, and any value other than "0" turns
	 * them on.
	 */
	private boolean hasSplash =false;
	private AlphaAnimation displayAnimation;
	private AlphaAnimation hideAnimation;
	private AnimationSet set;
	private boolean isStatic=false;
	private static final int REQUEST_CODE_PERMISSION = 0x00099;
	/**
	 * Kept so onRequestPermissionsResult can retry download with the same entry once storage
	 * permission is granted.
	 */
	private ChannelVersion mCv;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Fallback entry from the "self" channel, used only when no entry matches packageName.
	 */
	private ChannelVersion selfBean;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it binds to the
	 * main thread's Looper and lets the fetch thread and the Timer update views by sending
	 * messages.
	 */
	private Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	if (msg.what == START_ACTIVITY) {
	if (canGoMainActivity) {
		Log.e(TAG,"enter MainActivity");
			LoadingDialog.hideLoading();
			if(hasSplash){
				img.setVisibility(View.VISIBLE);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(isStatic){
					// Static splash: waits 4000 ms on a separate thread so the UI thread is not
					// blocked, then leaves.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startMainActivity();
						}
					}).start();
				}else {
					// Animated splash: the fade set is rebuilt each time, given a 500 ms start
					// offset, and its listener leaves when it ends.
					setAnimation();
					set.setAnimationListener(new AnimationListener2());
					set.setStartOffset(500);
					img.startAnimation(set);
				}
			}else{
				startMainActivity();
			}
	} else {
		Toast.makeText(SplashActivity.this, "网络异常，请重启游戏",
								Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == GETSERVERINFO_OVER) {
				String responce = (String) msg.obj;
				// The raw response is normalized by Tools.convertStandardJSONString before
				// parsing.
				responce=Tools.convertStandardJSONString(responce);
	Log.e(TAG, responce);
				try {
					JSONObject jo = new JSONObject(responce);
					// Only when issdkcheckupdate is true is the channel list scanned; otherwise
					// the splash proceeds at once.
					if (jo.getBoolean("issdkcheckupdate") == true) {
						JSONArray channelVersions = jo
								.getJSONArray("androidupdate");
						for (int i = 0; i < channelVersions.length(); i++) {
							JSONObject joC = (JSONObject) channelVersions.get(i);
							// An entry whose channel equals packageName wins and stops the scan,
							// while a "self" entry seen before it is kept as a fallback, a later
							// "self" overwriting an earlier one.
							if (joC.getString("channel").equals(
									packageName)) {
								channelBean = new ChannelVersion();
								channelBean.setChannelName(packageName);
								channelBean.setUpdataUrl(joC.getString("url"));
								JSONArray jaVersions = joC.getJSONArray("version");
								ArrayList<String> vs = new ArrayList<String>();
								for (int j = 0; j < jaVersions.length(); j++) {
									vs.add((String) jaVersions.get(j));
								}
								channelBean.setChannelVersion(vs);
								break;
							}else if(joC.getString("channel").equals(SELF)){
								selfBean=new ChannelVersion();
								selfBean.setChannelName(packageName);
								selfBean.setUpdataUrl(joC.getString("url"));
								JSONArray jaVersions = joC.getJSONArray("version");
								ArrayList<String> vs = new ArrayList<String>();
								for (int j = 0; j < jaVersions.length(); j++) {
									vs.add((String) jaVersions.get(j));
								}
								selfBean.setChannelVersion(vs);
							}
						}
						// Versions are compared as exact strings; the listed versions are those
						// allowed to continue. Example: current "12" with list ["11","12"]
						// mismatches at i=0, which is not last, then matches at i=1 and proceeds;
						// with ["10","11"] the last index mismatches and the update dialog opens.
						String currentVersionCode = Tools.getVersion(SplashActivity.this);
			Log.e(TAG, "当前版本号为-->" + currentVersionCode);
						if (channelBean != null) {
			Log.e(TAG, "channelBean-->" + channelBean.toString());
							// An empty list proceeds, and the loop below then runs zero times.
							if (channelBean.getChannelVersion().isEmpty()) {
								sendMsg(true);
							}
							for (int i = 0; i < channelBean.getChannelVersion()
									.size(); i++) {
								if ((currentVersionCode + "")
										.equals(channelBean.getChannelVersion()
												.get(i))) {
									sendMsg(true);
									break;
								} else {
									if (i == channelBean.getChannelVersion()
											.size() - 1) {
												ShowDialog(channelBean);
									}
								}
							}
						}else if(channelBean==null&&selfBean!=null){
			Log.e(TAG, "selfBean-->"+selfBean.toString());
							if(selfBean.getChannelVersion().isEmpty()){
								sendMsg(true);
							}
							for(int i=0;i<selfBean.getChannelVersion().size();i++){
								if((currentVersionCode+"").equals(selfBean.getChannelVersion().get(i))){
										sendMsg(true);
									break;
								}else{
									if(i==selfBean.getChannelVersion().size()-1){
										ShowDialog(selfBean);
									}
								}
							}
						} else {
	// No matching or "self" entry: proceed without an update check.
	Log.e(TAG,"为获取到当前渠道的配置!!!!!    "+packageName);
							sendMsg(true);
						}
					} else {
						sendMsg(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(true);
				}
			}else if (msg.what==UPDATE_PROGRESS){
				Log.e(TAG,"UPDATE_PROGRESS");
				// The first progress message swaps the splash image for the progress layout.
				if(ll_context.getVisibility()!=View.VISIBLE){
					ll_context.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}
				int progress=msg.getData().getInt(PROGRESS);
				pb.setProgress(progress);
				fileName.setText("更新中");
				progressText.setText(String.valueOf(progress)+"%");
				// At 100% polling stops and the installer opens for the file at downloadPath.
				if(progress==100){
					timer.cancel();
					LoadingDialog.hideLoading();
					install(downloadPath);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog stays up until a handler path, the update dialog or install hides it.
		LoadingDialog.show(SplashActivity.this);
		mSavedInstanceState = savedInstanceState;
		// Layout and views are looked up by name through ResourceUtil rather than generated ids.
		setContentView(ResourceUtil.getLayoutId(this, "activity_splash"));
		ll_context=findViewById(ResourceUtil.getId(this,"ll_content"));
		pb=findViewById(ResourceUtil.getId(this,"pb_update"));
		progressText=findViewById(ResourceUtil.getId(this,"progress"));
		fileName=findViewById(ResourceUtil.getId(this,"file_name"));
		img = findViewById(ResourceUtil.getId(this, "uniu_splash_img"));
		try {
			String configJson = SDKUtils.getAssetConfigs(this, "package_config.json");
			// Without a config file there is no splash and the activity proceeds directly.
			if("".equals(configJson)||null==configJson){
				hasSplash=false;
				sendMsg(true);
	Log.e(TAG,"没有获取到PackageConfig文件！！！！！");
				return;
			}
			Log.e(TAG,"PackageConfig"+configJson);
			JSONObject jo = new JSONObject(configJson);
			hasSplash=!"0".equals(jo.getString("hasSplash"));
			isStatic=!"0".equals(jo.getString("isStatic"));
			String ftpServer = jo.getString("ftpServer");
			String assetURL = jo.getString("assetURL");
			String allPackageName = jo.getString("packageName");
			// Both ftpServer and assetURL must be non-empty; the URL is plain concatenation, so
			// "a/" + "b.json" gives "a/b.json". packageName is set only here, from the config
			// rather than from the app itself.
			if(!"".equals(ftpServer)&&null!=ftpServer){
				if(!"".equals(assetURL)&&null!=assetURL){
					packageName=allPackageName;
					assetPath=ftpServer+assetURL;
				}else{
					Log.e(TAG,"读取更新文件失败");
					sendMsg(true);
					return;
				}
			}else{
				Log.e(TAG,"读取更新文件失败");
				sendMsg(true);
				return;
			}
		}catch (Exception e){
			sendMsg(true);
			e.printStackTrace();
			return;
		}
	Log.e(TAG, "assetPath-->" + assetPath);
		// Network I/O runs off the UI thread; a null or empty response calls sendMsg(false), which
		// shows the toast and stays on the splash.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responce=Tools.doGET(assetPath);
				if (responce != null && !"".equals(responce)){
		Log.e(TAG, responce);
					Message msg = Message.obtain();
					msg.what = GETSERVERINFO_OVER;
					msg.obj = responce;
					mHandler.sendMessage(msg);
				}else {
					Log.e(TAG, "responce is null");
					sendMsg(false);
				}
			}
		}).start();
	}

	/**
	 * Picks the target activity from RealXml.init and falls back to BridgeActivity when the name
	 * is empty or the class cannot be loaded.
	 */
	private void startMainActivity() {
		mActivity=SplashActivity.this;
		Intent it = null;
		String addAct = RealXml.init(SplashActivity.this);
		if (addAct != null && !"".equals(addAct)) {
			try {
				Class clazz = null;
				clazz = Class.forName(addAct);
				it = new Intent(SplashActivity.this, clazz);// 自定义的xml文件中有该标签时，启动自定义的Activity
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				it = new Intent(SplashActivity.this, BridgeActivity.class);
			}
		} else {
			it = new Intent(SplashActivity.this, BridgeActivity.class);
		}
		// Launch data comes from the intent's data string, else its "data" extra. It is forwarded
		// as "data" and also committed synchronously to the "ext_str" preferences before the
		// switch.
		String pullupInfo=getIntent().getDataString();
		if (TextUtils.isEmpty(pullupInfo)){
			pullupInfo=getIntent().getStringExtra("data");
		}
	Log.e(TAG,"pullupInfo-->"+pullupInfo);
		it.putExtra("data",pullupInfo);
		SharedPreferences sp=getSharedPreferences("ext_str",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("pullupInfo",pullupInfo);
		editor.commit();
		startActivity(it);
		finish();
	}

	/**
	 * Fades from 0 to 1 over 2000 ms, then from 1 to 0 over 2000 ms with a 1000 ms offset. The
	 * children share one interpolator, and fillAfter keeps the final transparent state until the
	 * activity switches.
	 */
	private AnimationSet setAnimation() {
		set = new AnimationSet(true);
		displayAnimation = new AlphaAnimation(0, 1);
		displayAnimation.setDuration(2000);
		displayAnimation.setFillAfter(true);
		set.addAnimation(displayAnimation);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(2000);
		hideAnimation.setStartOffset(1000);
		hideAnimation.setFillAfter(true);
		set.setFillAfter(true);
		set.addAnimation(hideAnimation);
		return set;
	}

	/**
	 * Only the end of the splash animation matters; it triggers the switch to the main activity.
	 */
	private class AnimationListener2 implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			startMainActivity();
		}

		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Needs WRITE_EXTERNAL_STORAGE; without it the permission is requested, and
	 * onRequestPermissionsResult calls back here with mCv.
	 */
	private void download(ChannelVersion cv ) {
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			Log.e(TAG,"前往下载"+cv.toString());
			query=new DownloadManager.Query();
			String url=cv.getUpdataUrl();
			if(Tools.hasSdcard()) {
				timer=new Timer();
				timerTask=new TimerTask() {
					@Override
					public void run() {
						queryProgress();
					}
				};
				downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "xinwu.apk";
				File f = new File(downloadPath);
				// Deleting an earlier copy keeps the download at exactly downloadPath, which
				// install later opens.
				if (f.exists()) {
					f.delete();
				}
				dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xinwu.apk");
				request.setDescription("心舞新版本下载");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);

				// enqueue returns the id used for polling; the timer runs queryProgress at once
				// and then every 1000 ms.
				refernece = dManager.enqueue(request);
				timer.schedule(timerTask,0,1000);
			}
		}else{
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_PERMISSION);
		}
	}
	/**
	 * Runs on the Timer thread and reports only through mHandler. Any status other than FAILED
	 * counts as progress, including pending.
	 */
	private void queryProgress(){
		if(dManager!=null) {
			Cursor cursor = dManager.query(query.setFilterById(refernece));
			if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
				String filename=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));//文件绝对路径
				long bytesDownloaded=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long bytesTotal=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
				String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
				long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				String downloadUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				//下载进度
				int progress= (int)(bytesDownloaded*100/bytesTotal);
		Log.e(TAG,"bytesDownload="+bytesDownloaded+";bytesTotal= "+bytesTotal);
		Log.e(TAG,"progress="+progress);
				Message message=Message.obtain();
				Bundle bundle=new Bundle();
				bundle.putInt(PROGRESS,progress);
				message.setData(bundle);
				message.what=UPDATE_PROGRESS;
				mHandler.sendMessage(message);
			} else {
				timer.cancel();
				sendMsg(false);
			}
			if(cursor!=null)
				cursor.close();
		}
	}

	/**
	 * Opens the system installer for the downloaded APK.
	 */
	private void install(String path){
		Log.e(TAG,"前往安装");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		File file=new File(path);
		// Below Android N the file is opened with chmod and passed as a file URI. From N on, a
		// FileProvider content URI with a read grant is used under a fixed authority.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			String [] command={"chmod","777",file.getPath()};
			ProcessBuilder builder=new ProcessBuilder(command);
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uri=Uri.fromFile(file);
	Log.e(TAG,"this phone version is less than android N");
		} else {
	Log.e(TAG,"this phone version is more than android N");
			uri= FileProvider.getUriForFile(this,"com.zz.fileprovider",file);
			this.grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		LoadingDialog.hideLoading();
		// Request code 0; onActivityResult ends the process whatever the installer returns.
		startActivityForResult(intent,0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingDialog.hideLoading();
		// Stops progress polling if the activity is destroyed mid-download.
		if(timer!=null)
			timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached after the installer closes: the activity finishes and the process is killed, so
		// a fresh launch runs the new APK.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The flag is stored before posting, and the handler reads it when the message runs, so the
	 * last call before handling decides.
	 */
	private void sendMsg(boolean canGo){
		this.canGoMainActivity=canGo;
		Message msg = Message.obtain();
		msg.what = START_ACTIVITY;
		msg.obj = "startActivity";
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	Log.e(TAG,"------------onNewIntent--------------");
		super.onNewIntent(intent);
	}

	/**
	 * Cancel kills the process, so the old version cannot continue. Confirm stores the entry in
	 * mCv and starts the download, and taps outside the dialog are ignored.
	 */
	private void ShowDialog(final ChannelVersion cv) {
		LoadingDialog.hideLoading();
		downloadPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "xinwu.apk";
		final MaterialDialog dialog = new MaterialDialog(SplashActivity.this);
		dialog.content("当前版本过低，点击确定前往更新。")
				.btnText("取消", "确定")
				.title("提示")
				.titleTextSize(15)
				.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				android.os.Process.killProcess(android.os.Process.myPid());
				dialog.dismiss();
			}
		},new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				mCv=cv;
				download(cv);
			}
		});
	}

	/**
	 * Only this activity's storage request is handled: a grant retries download with mCv, and a
	 * denial shows the settings prompt. Any other request code finishes the activity and kills the
	 * process.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==REQUEST_CODE_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				download(mCv);
			}else{
				showTipsDialog();
			}
		}else{
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 显示提示对话框，让用户选择是否需要设置
	 */
	private void showTipsDialog() {
		// The negative button does nothing, leaving the user on the splash screen.
		new AlertDialog.Builder(this)
			.setTitle("提示信息")
			.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startAppSettings();
				}
			})
			.show();
	}

	/**
	 * 启动应用的设置
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI opens this app's own details page, where the permission can be
		// granted.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
