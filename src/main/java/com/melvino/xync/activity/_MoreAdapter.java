/*
 * Adapter for a list of App entries that draws one row per app and acts on taps according to each
 * app's state. getView inflates a new row and sets the action label from the state. A tap on
 * layou_two is routed by the state at the time of the tap: delegate to
 * _More1Activity.updateAttention, install a downloaded APK from /sdcard, or open the app's URL
 * through an ACTION_VIEW intent. Icons come from the /sdcard/appstore_cache file named after the
 * remark id, or else from getBitMap, which downloads, shows and caches them. The static context
 * set by the constructor is shared with the static installApk and the toast call.
 */
package com.melvino.xync.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvino.xync.R;
import com.melvino.xync.model.App;
import com.melvino.xync.ui.CustomDialog;
import com.melvino.xync.util.CheckAppExite;
import com.melvino.xync.util.CheckNetwork;
import com.melvino.xync.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class _MoreAdapter extends BaseAdapter {
	List<App> apps = null;
	private LayoutInflater mInflater;
	/**
	 * Static, so each new adapter overwrites it for all adapters and for installApk. The click
	 * handler casts it to _More1Activity, so the adapter must be built with that activity.
	 */
	static Context context;
	int state;
	Handler handler;
	private String appStoreUrl;//博应用url地址
	/**
	 * The handler must belong to the UI thread, because getBitMap posts icon updates through it.
	 * An empty _url changes the update flow, which then opens the app URL directly instead of
	 * showing the dialog.
	 */
	public _MoreAdapter(Context context, List<App> _apps, Handler _handler,String _url) {
		mInflater = LayoutInflater.from(context);
		this.apps = _apps;
		_MoreAdapter.context = context;
		this.handler = _handler;
		this.appStoreUrl=_url;
	}

	@Override
	public int getCount() {
		// apps must be non-null; the constructor stores the list as given without copying it.
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
	
		// convertView is ignored. Every call inflates a fresh row and fills a new holder that is
		// never attached as a tag.
		final ViewHolder holder = new ViewHolder();
		View res = mInflater.inflate(R.layout.more_item, null);
		holder.icon = (ImageView) res.findViewById(R.id.app_icon);
		holder.name = (TextView) res.findViewById(R.id.app_name);
		holder.summary = (TextView) res.findViewById(R.id._more_summary);
		holder.iv_download = (ImageView) res
				.findViewById(R.id._more_iv_download);
		holder.tv_download = (TextView) res
				.findViewById(R.id._more_tv_download);
		holder.download_count = (TextView) res
				.findViewById(R.id._more_download_count);
		holder.size = (TextView) res.findViewById(R.id._more_size);
		// This is the same view id as iv_download, so both holder fields point at one ImageView.
		holder.state_down_load=(ImageView) res.findViewById(R.id._more_iv_download);
		final App app = apps.get(position);
		// Any other state, for example 2, leaves the label and icon as the layout defines them.
		if(app.getState()==_More1Activity.DOWNLOAD){//下载
			holder.tv_download.setText("下载");
			holder.state_down_load.setBackgroundResource(R.drawable.ico_updown);
 		}else if(app.getState()==_More1Activity.OPEN){//打开
			holder.tv_download.setText("打开");
			holder.state_down_load.setBackgroundResource(R.drawable.ico_open);
		}else if (app.getState()==8){//更新
			holder.tv_download.setText("更新");
			holder.state_down_load.setBackgroundResource(R.drawable.ico_updown);
		}
		holder.tv_download.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
						
			}
		});
		LinearLayout two_layout =(LinearLayout) res.findViewById(R.id.layou_two);
		two_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//下载处理函数
				// The state is read again at tap time, so changes made after the row was bound,
				// such as by updateAttention, decide the action.
				int state=app.getState();
				//下载或打开状态，交给updateAttention处理
				if(state==_More1Activity.DOWNLOAD || state==_More1Activity.OPEN){
					((_More1Activity) context).updateAttention(app, appStoreUrl);
				}
				//已下载状态，安装APK
				if(state == 2 ){
					String url=app.getUrl();
					System.out.println(url+"*****糖似的懂*****");
					// For a url ending in ".../game.apk", installApk opens /sdcard/game.apk in the
					// system installer.
					boolean flag=installApk(url);
					if(flag && CheckAppExite.isAvilible(context, app)==3){//已安装才设为打开，否则回到列表时由onResume更新
						app.setState(_More1Activity.OPEN);//设置状态位打开
						// Invalidating makes the list rebind, so this row's label switches to the
						// OPEN text and icon.
						notifyDataSetInvalidated();
					}
				} else if(state==8) {//更新
					// Without a network connection, the user only gets a toast and no intent is
					// started.
					if(CheckNetwork.isNetworkAvailable(context))	{
						boolean flag =  CheckAppExite.isAvilible(context, "com.melvino.appstore");//博应用是否已安装
						if(flag)	{//1、已安装
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(app.getUrl());
							intent.setData(content_url);
							context.startActivity(intent);
						}else  {//2、未安装
							// When the entry is the store app itself, its URL is opened directly
							// rather than asking the user to install what they are about to get.
							if(app.getPackageName().equals("com.melvino.appstore") ){//2、1 当前应用是博应用，直接下载
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(app.getUrl());
								intent.setData(content_url);
								context.startActivity(intent);
							}else{//2、2 当前应用不是博应用
								// The dialog offers two paths. The positive button opens
								// appStoreUrl, and the negative one continues with this app's own
								// URL. Each button dismisses the dialog after starting its intent.
								if(!TextUtils.isEmpty(appStoreUrl)){
									final CustomDialog dialog = new CustomDialog(context);
									dialog.setTitle("提示");
									dialog.setMessage("安装博应用，可下载更多精品应用，高频彩、六合彩、百家乐、斗地主、麻将多不胜数。");
									dialog.setPositiveButton("下载博应用", new View.OnClickListener() {
											public void onClick(View v) { // 下载博应用
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												Uri content_url = Uri.parse(appStoreUrl);
												intent.setData(content_url);
												context.startActivity(intent);
												dialog.dialog_dismiss();
												}
										});
									    dialog.setNegativeButton("继续下载", new View.OnClickListener() {
										        @Override
										        public void onClick(View v) {
										            Intent intent = new Intent();
												    intent.setAction(Intent.ACTION_VIEW);
													Uri content_url = Uri.parse(app.getUrl());
												    intent.setData(content_url);
												    context.startActivity(intent);
													dialog.dialog_dismiss();
										          }
										    });
									     dialog.show();
								}else{//没有博应用地址，直接用当前url下载
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(app.getUrl());
									intent.setData(content_url);
									context.startActivity(intent);
								}
							}
						}
					}else  {
						Utils.toastMes(_MoreAdapter.context, "网络异常，请检查网络设置");
					}
				}
				
			}
		});
		/*从sd中获取icon图标*/
		
		/* 检查SD卡是否挂载 */
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// This hard-coded path must match the one getBitMap writes to. The cache key is the
			// remark id.
			File cacheDir = new File("/sdcard/appstore_cache");
			File iconFile = new File(cacheDir, app.getRemark_id() + ".png");
			// The isInDir check rejects an icon file that would resolve outside the cache
			// directory, for example a remark id containing "../". Such rows always fall through
			// to a network fetch.
			if (iconFile.exists() && !iconFile.isDirectory() && isInDir(cacheDir, iconFile)) {
				/* 缓存中有图标 */
				Bitmap bmp;
				try {
					// decodeFile returns null for an unreadable file, which clears the icon. An
					// OutOfMemoryError leaves the layout's default image.
					bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
					holder.icon.setImageBitmap(bmp);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				/* 从Server获取图像 */
				/* 再开启一个线程来获取网络图片 */
				getBitMap(app, handler, holder.icon);
			}
		}

		holder.name.setText(app.getAppName());

		holder.summary.setText(app.getSummary());

		holder.name.setText(app.getAppName());
		
		// Both counts are shown as received, with a fixed label prefix and no formatting.
		holder.download_count.setText("下载数:" + app.getToalDownload());
		holder.size.setText("大小:" + app.getPackageSize());
		LinearLayout one_layout =(LinearLayout) res.findViewById(R.id.layou_one);
		one_layout.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		return res;
	}

	/**
	 * 从网络加载图片
	 * 
	 * @param app
	 * @param handler
	 * @param iv
	 */
	public static void getBitMap(final App app, final Handler handler,
			final ImageView iv) {
		// Each call starts its own thread with no cancellation. Because rows are never recycled,
		// iv always belongs to the row that asked for it.
		new Thread() {

			public void run() {
				System.gc();
				URL myFileUrl = null;
				try {
					// If the URL is malformed, myFileUrl stays null. The following openConnection
					// then throws a NullPointerException, which the generic catch swallows, so the
					// icon stays unset.
					myFileUrl = new URL(app.getIcon1());// 获取网络图片url
				} catch (MalformedURLException e) {

					e.printStackTrace();
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();

					// decodeStream returns null for data that is not an image. Then the icon is
					// cleared, and compress throws inside the posted runnable, where the exception
					// is caught, so nothing is saved.
					final Bitmap bmp = BitmapFactory.decodeStream(is);

					is.close();
					// View changes must run on the UI thread. The PNG write below also runs there,
					// after the image is shown.
					handler.post(new Runnable() {
						// 这里是View在UI线程上进行绘制
						public void run() {
							try {
								iv.setImageBitmap(bmp);
								// 然后保存图片到本地
								File path = new File("/sdcard/appstore_cache");
								// The cache directory is created lazily on the first successful
								// download.
								if (!path.exists()) {
									path.mkdirs();
								}

								File f = new File(path, app.getRemark_id() + ".png");
								// The same containment rule as the cache read keeps a remark id
								// from writing outside the cache directory.
								if (isInDir(path, f)) {
									OutputStream os = new FileOutputStream(f);
									// PNG is lossless, so the quality value of 100 has no effect
									// here.
									bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
									os.close();

									Log.i("tag", "文件保存成功!");
								}
							} catch (OutOfMemoryError e) {
								Log.i("tag", "内存溢出!");
								System.gc();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} catch (OutOfMemoryError e) {
					Log.i("tag", "内存溢出!");
					System.gc();

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * stops a sibling such as appstore_cache2 from matching, and makes the directory itself not
	 * count as inside. An IOException counts as outside.
	 */
	private static boolean isInDir(File dir, File f) {
		try {
			return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * This is a plain per-call grouping of the row's views. It is never stored on the view, so it
	 * lives only for one getView.
	 */
	class ViewHolder {
		public ImageView icon;//应用图标
		public TextView name;//应用名称
		public TextView summary;//说明
		public ImageView iv_download;
		public TextView tv_download;
		public TextView download_count;
		public TextView size;//大小
		public ImageView state_down_load;//下载状态图标
	}
	
	/**
	 * Returns false only for a null or empty url. Otherwise it returns true even if the file is
	 * missing. It relies on the static context, so an adapter must have been constructed first.
	 */
	public static boolean installApk(String url){//安装APK
		boolean flag=true;
		if(url==null||url.equals("")){
			flag= false;
		}  else {
			String apk_name=url.substring(url.lastIndexOf("/")+1).trim();
			System.out.println(apk_name+"*****apkname****");
			String fileName = "/sdcard/"+apk_name;
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			// The APK MIME type makes the intent resolve to the system package installer.
			intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive"); 
			context.startActivity(intent); 
		}
		return flag;
        	
	}

}
