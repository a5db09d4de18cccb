/*
 * Offers a PagerAdapter-like contract as a standalone class. Each ViewGroup overload casts the
 * container to View and forwards to the matching View overload, so subclasses override the View
 * versions. The View versions of instantiateItem and destroyItem throw unless overridden, while
 * the other hooks do nothing by default. Data changes reach registered observers through a
 * DataSetObservable.
 */
package com.fennelin.locker.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {

	/**
	 * Observers are added only through the package-private register methods below, so only classes
	 * in this package can listen.
	 */
	private DataSetObservable observable = new DataSetObservable();

	/**
	 * 代替 startUpdate(ViewGroup container) ，避免隐藏方法
	 *
	 */
	public void startUpdate(ViewGroup container) {
		startUpdate((View) container);
	}

	/**
	 * 代替 instantiateItem(ViewGroup container, int position) ，避免隐藏方法
	 *
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}

	/**
	 * 代替 destroyItem(ViewGroup container, int position, Object object)
	 * ，避免隐藏方法
	 *
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View) container, position, object);
	}

	/**
	 * 代替 setPrimaryItem(ViewGroup container, int position, Object object)
	 * ，避免隐藏方法
	 *
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		setPrimaryItem((View) container, position, object);
	}

	/**
	 * 代替 finishUpdate(ViewGroup container)， 避免隐藏方法
	 *
	 */
	public void finishUpdate(ViewGroup container) {
		finishUpdate((View) container);
	}

	public void startUpdate(View container) {
	}

	public Object instantiateItem(View container, int position) {
		throw new UnsupportedOperationException(
				"Required method instantiateItem was not overridden");
	}

	public void destroyItem(View container, int position, Object object) {
		throw new UnsupportedOperationException(
				"Required method destroyItem was not overridden");
	}

	public void setPrimaryItem(View container, int position, Object object) {
	}

	public void finishUpdate(View container) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Returns -1 for every object unless a subclass overrides it.
	 */
	public int getItemPosition(Object object) {
		return -1;
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	/**
	 * Each page takes the full width unless a subclass overrides this.
	 */
	public float getPageWidth(int position) {
		return 1.f;
	}
	
	/**
	 * Every page gets the same weight of 1 by default.
	 */
	public float getPageWeight(int position) {
		return 1.f;
	}
}
