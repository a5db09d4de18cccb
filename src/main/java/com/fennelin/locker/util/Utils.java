/*
 * Static helpers that hold no state and read only the Context or arguments they are given. They
 * cover platform version checks, screen size and density with scaling to a 540x960 base, package
 * queries with app launch and install, input validation by regular expression, notification
 * building, ad eligibility checks on Ad fields, and manifest meta-data lookups. Some helpers build
 * on others: startAppAndAddPoints on launchApp, the scale methods on the screen getters,
 * getUsableSpace on isGingerbreadOrLater, and isValidNickName on isNickNameWithinLength.
 */
package com.fennelin.locker.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fennelin.locker.activate.ActivateLogSender;
import com.fennelin.locker.data.Ad;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void noOp() {
	}

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO; // Froyo or greater
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD; // Gingerbread or greater
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; // Honeycomb or greater
	}

	public static int dipToPx(float density, float dip) {
		// Adding 0.5 rounds positive results to the nearest pixel: at density 1.5, 11 dip gives
		// 16.5 + 0.5 = 17. For negative input the cast truncates toward zero, so -10 dip gives
		// -14.5, which becomes -14.
		return (int) (dip * density + 0.5);
	}

	public static int getScreenHeight(Context context) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	/**
	 * Get screen density, same as getResources().getDisplayMetrics().density
	 * 
	 * @param context
	 */
	public static float getScreenDensity(Context context) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public static String getUserAgent(Context context) {
		// Creates a throwaway WebView only to read its default user agent, then destroys it. Like
		// any WebView use, this must run on the UI thread.
		final WebView webView = new WebView(context);
		final String userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
		return userAgent;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager())
				.toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		String mVerName = null;
		try {
			// Returns null if the package lookup fails; getVersionCode below returns 0 in that
			// case.
			mVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mVerName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void launchApp(Context mContext, String packageName) {
		PackageManager packageManager = mContext.getPackageManager();
		// The launch intent is null when the package is missing or has no launcher activity, and
		// then nothing happens. No FLAG_ACTIVITY_NEW_TASK is added, so mContext should be an
		// Activity.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mContext.startActivity(intent);
			Logger.info("Utils",
					"launch app = %s ", packageName);
		}
	}

	public static void startAppAndAddPoints(Context context, Ad ad) {
		// Does nothing when offline. The app launch runs before the activation log is sent, so an
		// exception from launchApp stops the log; any exception is logged and swallowed.
		if (HostInfo.isOnline(context)) {
			try {
				launchApp(context, ad.getPn());
				new ActivateLogSender(ad).execute(new String[] { ad.getAlog() });
			} catch (Exception e) {
				Logger.verboseWithThrowable("Utils", e,
						"startupApp & addPoints");
			}
		}
	}

	/**
	 * apkPath is the path of the apk file
	 */
	public static void installApk(Context context, String apkPath) {
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets this start the installer from any Context, including a
		// service.
		installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installAPKIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(installAPKIntent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo != null ? true : false;
	}

	/**
	 * 判断手机号是否合法
	 * 
	 * @param mobileNum
	 * @return true-是合法的手机号格式
	 */
	public static boolean isValidMobile(String mobileNum) {
		if (!TextUtils.isEmpty(mobileNum)) {
			// Requires exactly 11 digits: a 1, then 2-9, then nine digits. "13812345678" passes;
			// "12812345678" and "1381234567" fail.
			String regex = "^1[23456789]\\d{9}$";
			return mobileNum.matches(regex);
		}

		return false;
	}

	/**
	 * 判断验证码是否合法
	 * 
	 * @param validateCode
	 * @return true-合法
	 */
	public static boolean isValidValidateCode(String validateCode) {
		if (!TextUtils.isEmpty(validateCode)) {

			// matches() tests the whole string, so exactly six characters of any kind other than
			// line terminators are needed: "12ab56" passes, "12345" fails.
			String regex = ".{6}";
			return validateCode.matches(regex);
		}

		return false;
	}

	/**
	 * 验证密码，6～16,字母、数字、下划线、@、[、]、#
	 * 
	 * @param pwdStr
	 */
	public static boolean isValidPassword(String pwdStr) {
		if (!TextUtils.isEmpty(pwdStr)) {

			// Accepts 6 to 16 characters drawn from digits, ASCII letters, comma, [, _, #, @ and
			// ]. "abc_123" passes, "abc12" (five characters) fails, and a space anywhere fails.
			String regex = "^[\\dA-Za-z,\\[,\\_,\\#,\\@,\\]]{6,16}$";
			return pwdStr.matches(regex);
		}
		return false;
	}
	/**
	 * 验证昵称长度
	 * 
	 * @param nickName
	 * @param length 允许的最大长度
	 */
	public static boolean isNickNameWithinLength(String nickName, int length) {
		String regEx = "[\\u4e00-\\u9fa5]";// 匹配中文字符
		Pattern pattern = Pattern.compile(regEx);
		// nickName must be non-null here, since the matcher is built before any check.
		Matcher matcher = pattern.matcher(nickName);
		// 统计匹配到的中文个数
		int _length = 0;
		while (matcher.find()) {
			// The pattern has no groups, so groupCount() is 0 and each matched character adds
			// exactly 1.
			for (int i = 0; i <= matcher.groupCount(); i++) {
				_length++;
			}
		}
		// 总输入长度为:中文个数*2+英文字符个数
		_length = _length * 2 + (nickName.length() - _length);
		return _length <= length;
	}

	/**
	 * 验证昵称，汉字、字母，长度不超过 length
	 * 
	 * @param nickName
	 */
	public static boolean isValidNickName(String nickName, int length) {
		if (TextUtils.isEmpty(nickName))
			return false;

		// Only ASCII letters and the CJK range are allowed, so digits, spaces and symbols fail
		// before the weighted length check runs.
		String regex = "^[a-zA-Z\u4e00-\u9fa5]+$";
		return nickName.matches(regex) && isNickNameWithinLength(nickName, length);
	}

	/**
	 * 用 Notification.Builder 生成带标题、内容与点击意图的通知，沿用原通知的图标、时间、提示文字、flags 与 defaults。
	 */
	public static Notification setLatestEventInfo(Notification notification, Context context, CharSequence title,
			CharSequence text, PendingIntent intent) {
		// Copies icon, time and ticker from the given notification into a newly built one; the
		// input notification itself is not modified.
		Notification built = new Notification.Builder(context).setSmallIcon(notification.icon)
				.setWhen(notification.when).setTicker(notification.tickerText).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).build();
		// Flags are OR'd into whatever build() set, while defaults replace the built value
		// outright.
		built.flags |= notification.flags;
		built.defaults = notification.defaults;
		return built;
	}

	public static void sendLocalBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * @param value
	 * @param bit
	 *            小数位数（当前固定保留两位）
	 */
	public static String formatDecimal(double value, int bit) {
		String formatDecimal;
		try {
			// Always two decimals, with DecimalFormat's default half-even rounding: 3.14159 gives
			// "3.14", 2 gives "2.00", and 0.125 gives "0.12".
			formatDecimal = new DecimalFormat("0.00").format(value);
		} catch (Exception e) {
			formatDecimal = "";
			e.printStackTrace();
		}
		return formatDecimal;

	}

	/** 宽度适配，以 540 宽为基准 **/
	public static int scaleWidth(Context context, float pixelsAt540) {
		// Example: on a 1080-pixel-wide screen the factor is 1080/540 = 2.0, so 100 becomes 200.
		// Fractions are truncated, not rounded.
		float scaleWidth = (float) getScreenWidth(context) / 540;
		return (int) (scaleWidth * pixelsAt540);
	}

	/** 高度适配，以 960 高为基准 **/
	public static int scaleHeight(Context context, float pixelsAt960) {
		float scaleHeight = (float) getScreenHeight(context) / 960;
		return (int) (scaleHeight * pixelsAt960);
	}

	/**
	 * @param dir
	 */
	@SuppressLint("NewApi")
	public static long getUsableSpace(File dir) {
		long usableSpace = 0;
		if (Utils.isGingerbreadOrLater()) {
			usableSpace = dir.getUsableSpace();
		} else {
			final StatFs statFs = new StatFs(dir.getPath());
			// The cast to long comes before the multiply, so 4096-byte blocks times 1,000,000
			// blocks (about 4.1e9) does not overflow int.
			usableSpace = (long) statFs.getBlockSize()
					* statFs.getAvailableBlocks();
		}
		return usableSpace;
	}

	public static boolean isImageAd(Ad ad) {
		boolean isImgAd = false;
		// An image ad needs a non-empty id, stat exactly 1 and a non-empty limg. A null stat or
		// any other value gives false.
		if (!TextUtils.isEmpty(ad.getId())) {
			Integer stat = ad.getStat();
			if (stat != null && stat == 1) {
				isImgAd = true;
				if (TextUtils.isEmpty(ad.getLimg())) {
					isImgAd = false;
				}
			}
		}
		return isImgAd;
	}

	public static boolean isAdDisplayable(Ad ad) {
		boolean isCurrentDisplayable = false;
		if (!TextUtils.isEmpty(ad.getId())) {
			Integer stat = ad.getStat();
			// Any non-zero stat is displayable. Only stat 1 also requires limg, so stat 2 with an
			// empty limg still returns true.
			if (stat != null && stat != 0) {
				isCurrentDisplayable = true;
				if (stat == 1) {
					if (TextUtils.isEmpty(ad.getLimg())) {
						isCurrentDisplayable = false;
					}
				}
			}
		}
		return isCurrentDisplayable;
	}

	public static boolean isAdComplete(Ad ad) {
		boolean isComplete = false;
		// Ignores stat: a non-empty id and a non-empty limg are enough.
		if (!TextUtils.isEmpty(ad.getId())) {
			if (TextUtils.isEmpty(ad.getLimg())) {
				isComplete = false;
			} else {
				isComplete = true;
			}
		}
		return isComplete;
	}

	/**
	 * 返回渠道信息
	 * 
	 * @param context
	 */
	public static String getBaiduChannel(Context context) {
		try {
			ApplicationInfo ap = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns the channel meta-data value as a string, or null when the key is absent or
			// the package lookup fails.
			Object value = ap.metaData.get("BaiduMobAd_CHANNEL");
			if (null != value) {
				return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 返回渠道邀请码信息
	 * 
	 * @param context
	 */
	public static String getInviteCode(Context context) {
		try {
			ApplicationInfo ap = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Same lookup as getBaiduChannel, but for the invite code key; returns null when the
			// key is absent or the lookup fails.
			Object value = ap.metaData.get("FennelinLocker_Invite_Code");
			if (null != value) {
				return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

}
