/*
 * Holds app-wide shared state in the single Application instance: product names, course resource
 * name and code arrays, several bitmap lists, an advertisement bitmap and a list of video info
 * entries. Each getter returns the stored reference and each setter replaces it, so every caller
 * works on the same objects rather than copies. onCreate saves the application context in a static
 * field that getContextObject exposes, which lets static helpers reach a Context without being
 * handed one.
 */
package com.lanvelor.tv.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.lanvelor.tv.thirdparty.UMeng;
import com.lanvelor.tv.valuebean.ProductEntityList;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application
{
	private List<String> productNameList = new ArrayList<String>();
	private List<String[]> courseListResName = new ArrayList<String[]>();
	private List<String[]> courseListResCode = new ArrayList<String[]>();
	private List<Bitmap[]> bitmaplist = new ArrayList<Bitmap[]>();
	private List<Bitmap> bitmapSmallList = new ArrayList<Bitmap>();
	private List<Bitmap> bitmapBigList = new ArrayList<Bitmap>();
	private Bitmap advertisementBmp;
	private ArrayList<ProductEntityList.VideoInfo> productEntityList;
	/**
	 * Static so it can be read without an instance; stays null until onCreate has run, so callers
	 * that use it earlier get null.
	 */
	private static Context context;
	
	/**
	 * Starts true and changes only through setMainFlag.
	 */
	private boolean mainFlag = true;
	
	public boolean isMainFlag() {
		return mainFlag;
	}

	public void setMainFlag(boolean mainFlag) {
		this.mainFlag = mainFlag;
	}

	public ArrayList<ProductEntityList.VideoInfo> getProductEntityList() {
		return productEntityList;
	}

	public void setProductEntityList(ArrayList<ProductEntityList.VideoInfo> productEntityList) {
		this.productEntityList = productEntityList;
	}

	public List<Bitmap> getBitmapSmallList() {
		return bitmapSmallList;
	}

	public void setBitmapSmallList(List<Bitmap> bitmapSmallList) {
		this.bitmapSmallList = bitmapSmallList;
	}

	public Bitmap getAdvertisementBmp() {
		return advertisementBmp;
	}

	public void setAdvertisementBmp(Bitmap advertisementBmp) {
		this.advertisementBmp = advertisementBmp;
	}

	public List<Bitmap> getBitmapBigList() {
		return bitmapBigList;
	}

	public void setBitmapBigList(List<Bitmap> bitmapBigList) {
		this.bitmapBigList = bitmapBigList;
	}

	/**
	 * Returns the context saved in onCreate, or null if called before the application has been
	 * created.
	 */
	public static Context getContextObject(){  
        return context;  
    }

	public List<String> getProductNameList() {
		return productNameList;
	}

	public void setProductNameList(List<String> productNameList) {
		this.productNameList = productNameList;
	}

	public List<String[]> getCourseListResName() {
		return courseListResName;
	}

	public void setCourseListResName(List<String[]> courseListResName) {
		this.courseListResName = courseListResName;
	}

	public List<String[]> getCourseListResCode() {
		return courseListResCode;
	}

	public void setCourseListResCode(List<String[]> courseListResCode) {
		this.courseListResCode = courseListResCode;
	}

	public List<Bitmap[]> getBitmaplist() {
		return bitmaplist;
	}

	public void setBitmaplist(List<Bitmap[]> bitmaplist) {
		this.bitmaplist = bitmaplist;
	}
	
	@Override
	public void onCreate() {
		// Statistics are opened before the static context is stored, and the superclass call comes
		// last.
		UMeng.openAppStatistics(getApplicationContext());
		context = getApplicationContext();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
