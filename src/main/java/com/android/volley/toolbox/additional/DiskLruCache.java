package com.android.volley.toolbox.additional;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennelin.locker.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘图片缓存：每个 key 一个文件，总大小超过 maxBytes 时删除最久未用的文件。
 */
public class DiskLruCache {
	private final File directory;
	private final int maxBytes;
	private final Bitmap.CompressFormat compressFormat;
	private final int quality;
	private final LinkedHashMap<String, File> entries = new LinkedHashMap<String, File>(16, 0.75f, true);
	private long size;
	private boolean initialized;
	private boolean closed;

	public DiskLruCache(File directory, int maxBytes, Bitmap.CompressFormat compressFormat, int quality) {
		this.directory = directory;
		this.maxBytes = maxBytes;
		this.compressFormat = compressFormat;
		this.quality = quality;
	}

	/**
	 * 读入目录中已有的文件，按修改时间排为最久未用在前。
	 */
	public synchronized void initialize() {
		if (initialized || closed) {
			return;
		}
		initialized = true;
		directory.mkdirs();
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File file : files) {
			entries.put(file.getName(), file);
			size += file.length();
		}
		trimToSize();
	}

	public synchronized void put(String key, Bitmap bitmap) {
		initialize();
		if (closed) {
			return;
		}
		File file = new File(directory, key);
		File old = entries.remove(key);
		if (old != null) {
			size -= old.length();
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(compressFormat, quality, out);
		} catch (IOException e) {
			Logger.verboseWithThrowable("DiskLruCache", e, "put %s", key);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.verboseWithThrowable("DiskLruCache", e, "close %s", key);
				}
			}
		}
		if (file.exists()) {
			entries.put(key, file);
			size += file.length();
			trimToSize();
		}
	}

	public synchronized Bitmap get(String key) {
		initialize();
		File file = entries.get(key);
		if (closed || file == null) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void flush() {
		initialize();
		trimToSize();
	}

	public synchronized void clearCache() {
		for (File file : entries.values()) {
			file.delete();
		}
		entries.clear();
		size = 0;
	}

	public synchronized void close() {
		closed = true;
		entries.clear();
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, File>> iterator = entries.entrySet().iterator();
		while (size > maxBytes && iterator.hasNext()) {
			File eldest = iterator.next().getValue();
			size -= eldest.length();
			eldest.delete();
			iterator.remove();
		}
	}
}
