package com.android.volley.toolbox.additional;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.fennelin.locker.util.Utils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class holds our bitmap caches (memory and disk).
 */
public class FennelinImageCache {
	private MemoryLruImageCache memoryCache;
        
	private DiskLruCache diskCache;												//disk cache of bitmaps
	private ImageCacheParams params;

	private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;	//default compress format for the disk cache
	public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;			//default bitmap config
	
	
	//construct the caches described by the given cache params
	public FennelinImageCache(ImageCacheParams params) {
		initCaches(params);
	}
	
	//initialize the memory & disk caches enabled in the cache params object
	private void initCaches(ImageCacheParams params) {
		this.params = params;

        if(this.params.memoryCacheEnabled){
        	memoryCache= new MemoryLruImageCache(this.params.memCacheSize);
        }
		
		//if disk caching enabled, then create a disk cache; the disk work runs on a background task
		if (this.params.diskCacheEnabled) {
			//initialize a new disk cache with max size passed in
			diskCache = new DiskLruCache(params.diskCacheDir, params.diskCacheSize, params.compressFormat, params.compressQuality);			
			// Command 1 maps to flushDiskCache in CacheTask.runAction, and initDiskCache is
			// command 0. The task runs off the calling thread, so put or get may run before it
			// finishes.
			new CacheTask().execute(1);
		}
	}
	
	//add a new bitmap to the memory and disk caches
	//@ data - identifies key to use. Each bitmap entry will have unique key identifying it
	//@ value - bitmap to store in the cache
	public void put(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}

		//if mem cache is enabled && the bitmap isn't already in memory, then store bitmap in mem cache
		if (memoryCache != null && memoryCache.get(data)==null) {
			memoryCache.put(data, bitmap);
		}
		
		//add bitmap to the disk cache
		if (diskCache != null) {
            // The disk cache is keyed by the MD5 hex of data, while the memory cache uses data
            // itself.
            final String key = hashKey(data);
			diskCache.put(key, bitmap);

		}	
	}

    public void putInMemory(String data, Bitmap bitmap){
        if((data == null) || (bitmap == null))
            return;

        if(memoryCache != null && memoryCache.get(data)==null){
			memoryCache.put(data, bitmap);
		}

    }
	
	//get a bitmap from the disk cache
	public Bitmap get(String data){
		// Only the disk cache is read here; memory lookups go through getMemoryCache(). Returns
		// null when disk caching is disabled or closed. data must not be null, since hashKey
		// dereferences it.
		Bitmap diskValue = null;
		
		//check the disk cache to see if the value is in the cache
		if (diskCache != null) {
            final String key = hashKey(data);
			diskValue = diskCache.get(key);
		}
		
		return diskValue;
	}
	
	//close the disk cache
	public void closeDiskCache(){
		if(diskCache != null){
			diskCache.close();
			// Nulling the field turns later disk puts and gets into no-ops, and nothing here
			// reopens the cache.
			diskCache = null;
		}
	}
	
	//clear the memory component of the cache
	private void clearMemoryCache(){
        if((memoryCache != null)){
			memoryCache.evictAll();
            // After this, getMemoryCache() returns null and putInMemory does nothing until a new
            // FennelinImageCache is built.
            memoryCache = null;
		}
	}
	
	//clear out both memory & disk caches
	public void clearAll(){
		closeDiskCache();
		clearMemoryCache();
	}

	public ImageLoader.ImageCache getMemoryCache(){
		return this.memoryCache;
	}

	//parameters used for creating the caches
	public static class ImageCacheParams {
		public int memCacheSize = 1024 * 1024 * 5; // default 5M memory cache
		public int diskCacheSize = 1024 * 1024 * 100;   // default 100M disk cache
		public File diskCacheDir;													//directory of the disk cache
		
		public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;				//what format to compress the bitmap as when writting to a file
		public int compressQuality = 100;											//quality to compress bitmap as when saving to a file
		
		public boolean memoryCacheEnabled = true;									//boolean to set whether to attempt to cache to memory or not
		public boolean diskCacheEnabled = true;										//boolean to set whether to attempt to cache to disk or not
        public boolean diskCacheOnly = false;
        public boolean memCacheOnly = false;
		
		//constructor to init default values for an ImageCacheParams object
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = getDiskCacheDir(context, uniqueName);						//initialize the disk cache dir to be the passed in uniqueName
			
			//disk cache inside the internal cache dir gets a smaller size
			if(diskCacheDir.getAbsolutePath().contains(context.getCacheDir().getPath())){
				diskCacheSize = 1024 * 1024 * 5;
			}
		}	
		
		//set the memory cache size as a percent
		//percentage of app memory to use for cache
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.05f || percent > 0.8f) {		//only 5% to 80% of the memory class is allowed
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must "
						+ "be between 0.05 and 0.8 (inclusive)");
			}
			//percent of the memory size to use for the cache
			memCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);
		}
        private static int getMemoryClass(Context context) {
            return  ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
	}
	
	//a fragment which is retained across configuration changes
	public static class RetainFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
	
	//runs the different ops on the disk cache using the asynctask
	protected class CacheTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			return runAction(params);
		}

		protected Void runAction(Object... params){
			// params[0] must be an Integer command: 0 init, 1 flush, 2 clear, 3 release. Other
			// values do nothing, and a missing or non-Integer argument throws.
			switch ((Integer) params[0]) {			//depending on the command, need to process the correspoinding task
				case 0:
					initDiskCache();
					break;
				case 1:
					flushDiskCache();
					break;
				case 2:
					clearDiskCache();
					break;
				case 3:
					releaseDiskCache();
					break;
				default:
					break;
			}
			return null;
		}
	}
	
	//flush the disk cache
	protected void flushDiskCache(){
		if(diskCache != null){
			diskCache.flush();
		}
	}
	
	protected void initDiskCache() {
		if (diskCache != null) {
			diskCache.initialize();
		}
	}
	
	//clear all images of the disk cache
	protected void clearDiskCache(){
		if (diskCache != null) {
			diskCache.clearCache();
		}
	}
	
	//close out the disk cache
	protected void releaseDiskCache(){
		if(diskCache != null){
			diskCache.close();
			diskCache =null;
		}
	}
			
	//return a unique key to the corresponding input data string by taking an MD5 of the data's string
	public static String hashKey(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII keys hash according to
			// that encoding.
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback key is the decimal hashCode, which may be negative and collides far
			// more readily than MD5.
			cacheKey = String.valueOf(key.hashCode());
		}

		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<bytes.length; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
			// "ffffffff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Single digits are padded so every byte takes two chars; 0x0A becomes "0a", and an
			// MD5 digest always yields 32 chars.
			if (hex.length() == 1)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
	
	//get a usable cache dir
	//@param context
	//@param uniqueName
	//@return A file ref to the caching dir
    public static File getDiskCacheDir(Context context, String uniqueName){
    	String cachePath;
		// Internal storage is chosen only when external storage is both unmounted and removable;
		// otherwise the external root is tried first.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && isExternalStorageRemovable()) {
			cachePath = context.getCacheDir().getPath();
		} else {
			File externalCacheRoot = getExternalCacheRoot(context);
			if (externalCacheRoot != null) {
				cachePath = externalCacheRoot.getPath();
			} else {
				cachePath = context.getCacheDir().getPath();
			}
		}
		return new File(cachePath + File.separator + uniqueName);
    }
    	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		if (Utils.isGingerbreadOrLater()) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread, external storage is assumed to be removable.
		return true;
	}
	
	//get the external app cache dir
	//@param context
	//@return the ext cache dir
	@TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheRoot(Context context) {
		if (Utils.isFroyoOrLater()) {
		    File file = context.getExternalCacheDir();
			if (file != null) {
				return file;
			}
		} // case failure fall through

        // This path is built by hand when the API is below Froyo or getExternalCacheDir returned
        // null.
        String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        String path=null;
		try {
			path = android.os.Environment.getExternalStorageDirectory().getPath();
			if(!TextUtils.isEmpty(path)){
				return new File(path + cacheDir);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Null tells getDiskCacheDir to fall back to the internal cache dir.
		return null;
    }

	
}
