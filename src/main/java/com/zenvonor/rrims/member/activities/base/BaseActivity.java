/*
 * Common base for the app's activities. onCreate gives each instance its own Toastor, HttpUtils
 * and SharedPreferencesHelper and configures the shared ImageLoader singleton, so subclasses must
 * call super.onCreate before using any of them. The remaining methods wrap those objects: response
 * parsing through JSONHelper, storage of member data, password, credit and gift-search history
 * through the preferences helper, redirects to LoginActivity on errors, and package version
 * lookup. The static sessionId is shared by every activity and is what request code sends as the
 * cookie header.
 */
package com.zenvonor.rrims.member.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.litesuits.common.assist.Toastor;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.LoginActivity;
import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.SharedPreferencesHelper;

import java.io.File;

public class BaseActivity extends Activity {
	private static final String TAG_LOG = BaseActivity.class.getSimpleName();
	public Toastor toast;
	public HttpUtils httpUtils;

	protected SharedPreferencesHelper sharedPreferencesHelper;

	public static MainActivity mainActivity;

	/**
	 * Static, so one value serves all activities; getSessionParams leaves out the header while it
	 * is null.
	 */
	public static String sessionId;

	public static Long gain = 0L;

	private Toast mToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toast = new Toastor(this);
		httpUtils = new HttpUtils();
		sharedPreferencesHelper = new SharedPreferencesHelper();

		// Limits traced from the numbers: 2 * 1024 * 1024 = 2,097,152 bytes of memory cache, 50 *
		// 1024 * 1024 = 52,428,800 bytes and at most 100 files on disc. Three loader threads run
		// at NORM_PRIORITY - 2 = 3, and LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800) // 每个缓存文件的最大长宽
				.discCacheExtraOptions(480, 800, null) // 每个缓存文件的最大长宽
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) //缓存的文件数量
				.discCache(new UnlimitedDiscCache(new File(Environment.getExternalStorageDirectory() + "/myApp/imgCache"))) //自定义缓存路径
				.defaultDisplayImageOptions(getDisplayOptions())
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
				.writeDebugLogs() // Remove for release app
						.build();//开始构建
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取DisplayOption,用于设定图片加载额外选项
	 */
	private DisplayImageOptions getDisplayOptions() {
		// Default options for any display call that passes none: fallback images for empty or
		// failed URIs, caching in memory and on disc, and RGB_565 decoding.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_no_image) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic_image_load_failed) //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
				.displayer(new RoundedBitmapDisplayer(20)) //是否设置为圆角，弧度为多少
				.displayer(new FadeInBitmapDisplayer(100)) //是否图片加载好后渐入的动画时间
				.build();//构建完成
	}

	//错误处理
	public void dealOnFail(Activity activity, BaseResponse result, boolean isShowToast) {
		if (isShowToast) {
			Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
		}

		// A SYSTEM_ERROR result sends the user back to LoginActivity and finishes the calling
		// activity; other error types only show the optional toast. MainActivity.isActive is
		// cleared first when the caller is MainActivity.
		if (result.getErrorType().equals(BaseResponse.SYSTEM_ERROR)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			if (activity instanceof MainActivity) {
				MainActivity.isActive = false;
			}
			startActivity(intent);
			activity.finish();
		}
	}

	public void dealOnFail(Activity activity, String msg, boolean isShowToast) {
		if (isShowToast) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}

		// Unlike the BaseResponse overload, this one redirects to LoginActivity on every call; the
		// toast is optional.
		Intent intent = new Intent(activity, LoginActivity.class);
		if (activity instanceof MainActivity) {
			MainActivity.isActive = false;
		}
		startActivity(intent);
		activity.finish();
	}

	//解析服务器返回的json数据
	public <T extends BaseResponse> T convertResponse(ResponseInfo<Object> objectResponseInfo, Class<T> clazz) {
		// The raw result is turned into text with toString and handed to JSONHelper, which builds
		// the requested BaseResponse subtype.
		return JSONHelper.convertResponse(objectResponseInfo.result.toString(), clazz);
	}

	/**
	 * These storage methods delegate to the SharedPreferencesHelper created in onCreate, so they
	 * depend on onCreate having run.
	 */
	public String getGiftSearchHistory(BaseActivity context) {
		return sharedPreferencesHelper.getGiftSearchHistory(context);
	}

	public void saveGiftSearchHistory(BaseActivity context, String history) {
		sharedPreferencesHelper.saveGiftSearchHistory(context, history);
	}

	public void savePsw(BaseActivity context, String sharePsw) {
		sharedPreferencesHelper.savePsw(context, sharePsw);
	}

	public String getPsw(BaseActivity context) {
		return sharedPreferencesHelper.getPsw(context);
	}

	public Member getMember() {
		return sharedPreferencesHelper.getMemberInfo(this);
	}

	protected void saveMember(String memberJson) {
		sharedPreferencesHelper.saveMemberInfo(this, memberJson);
	}

	public Long getCredit() {
		return sharedPreferencesHelper.getCredit(this);
	}

	protected void saveCredit(String credit) {
		sharedPreferencesHelper.saveCredit(this, credit);
	}

	public void onHttpFailure(HttpException e, String s) {
		// A non-null exception gets the generic network-error string; otherwise the message s is
		// shown as it is.
		if (e != null) {
			toast.showToast(getString(R.string.error_network_connect_fail));
		} else {
			toast.showToast(s);
		}
	}

	//获取版本号
	public Integer getVersionCode() {
		Integer versionCode;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo =
					packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		}
		catch (Exception e) {
			e.printStackTrace();
			// -1 is returned when the package lookup throws.
			versionCode = -1;
		}
		return versionCode;
	}

	public String getVersionName() {
		String versionName;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo =
					packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
			// null is returned when the lookup throws, so callers should check before using the
			// name.
			versionName = null;
		}
		return versionName;
	}

	public Toastor getToast() {
		return toast;
	}

	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	/**
	 * Builds a new RequestParams on each call; the cookie header is added only when a session id
	 * has been stored.
	 */
	public static RequestParams getSessionParams() {
		RequestParams params = new RequestParams();
		if (sessionId != null) {
			params.addHeader("cookie", sessionId);
		}
		return params;
	}

	public void showToast(String content) {
		// One Toast is created on first use and then reused with new text, so rapid calls update
		// the same toast instead of stacking several.
		if (mToast == null) {
			mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(content);
		}
		mToast.show();
	}
}
