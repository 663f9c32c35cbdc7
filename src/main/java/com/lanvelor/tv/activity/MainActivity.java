/*
 * Shows an advertisement picture while two background threads download the catalogue into
 * MyApplication, then opens FirstActivity. thread1 fetches the product list over HTTP, puts the ad
 * picture on screen from the UI thread and starts thread2, which downloads each product's two
 * pictures. Meanwhile thread1 downloads each product's course pictures, names and video URLs,
 * hands them to MyApplication and waits for thread2 before starting FirstActivity, which reads the
 * small and big picture lists.
 */
package com.lanvelor.tv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lanvelor.tv.tools.AppHttpTools;
import com.lanvelor.tv.valuebean.ProductEntityList;
import com.lanvelor.tv.valuebean.ProductEntityList.VideoInfo;
import com.lanvelor.tv.valuebean.ProductEntityList.VideoInfo.Data;
import com.lanvelor.tv.xdgk.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	private List<String[]> courseListResCode;
	private List<String[]> courseListResName;
	private List<Bitmap[]> bitmaplist;

	/**
	 * thread1 is started in onCreate; thread2 is started only by thread1, after productEntityList
	 * is set, because MyRunable2 reads that field.
	 */
	private MyRunable myRunable1 = new MyRunable();
	private Thread thread1 = new Thread(myRunable1, "线程一");
	private MyRunable2 myRunable2 = new MyRunable2();
	private Thread thread2 = new Thread(myRunable2, "线程二");
	private ArrayList<VideoInfo> productEntityList;

	private List<Bitmap> bitmapSmallList;
	private List<Bitmap> bitmapBigList;
	private List<String> productNameList = new ArrayList<String>();
	private MyApplication myApp;
	private Bitmap advertisementBmp;

	// 重写onCreat方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		courseListResName = new ArrayList<String[]>();
		courseListResCode = new ArrayList<String[]>();
		bitmaplist = new ArrayList<Bitmap[]>();
		bitmapSmallList = new ArrayList<Bitmap>();
		bitmapBigList = new ArrayList<Bitmap>();

		myApp = (MyApplication) getApplication();
		thread1.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process at once, stopping any download still running.
			System.exit(0);
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen for any reason, including the start of FirstActivity, finishes it.
		this.finish();
		MobclickAgent.onPause(this);
	}

	class MyRunable implements Runnable {
		private List<Data> courseList;
		private String[] videoArr;
		private String[] nameArr;
		private Bitmap bm;
		private Bitmap[] bmpArrs;

		@SuppressWarnings("unchecked")
		@SuppressLint({ "ShowToast", "NewApi" })
		@Override
		public void run() {
			AppHttpTools apptools = new AppHttpTools();
			ProductEntityList product = apptools.HttpGetGson();
			// Shared with thread2 through this field, so it must be assigned before thread2.start
			// below.
			productEntityList = (ArrayList<VideoInfo>) product.getVideoInfo();
			String adPicUrl = product.getAdPic();
			// Without an ad URL from the server the bundled drawable is shown.
			if (adPicUrl == null) {
				advertisementBmp = BitmapFactory.decodeResource(
						getResources(), R.drawable.hello);
			} else {
				advertisementBmp = AppHttpTools.getHttpBitmap(adPicUrl);
			}
			// Views may only be touched on the UI thread, so the picture is set there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = (ImageView) findViewById(R.id.advertisement);
					imageView.setImageBitmap(advertisementBmp);
				}
			});
			thread2.start();
			try {
				for (int j = 0; j < productEntityList.size(); j++) {
					courseList = productEntityList.get(j).getData();
					int size = courseList.size();
					bmpArrs = new Bitmap[size];// Bitmap数组
					videoArr = new String[size];
					nameArr = new String[size];
					String productName = productEntityList.get(j).getName();
					productNameList.add(productName);
					// Index i in the three arrays is the same course, and each array is added
					// under product j, so the lists line up by product and course.
					for (int i = 0; i < size; i++) {
						bm = AppHttpTools.getHttpBitmap(courseList.get(i)
								.getImgUrl());

						bmpArrs[i] = bm;
						String name = courseList.get(i).getName();
						String videoUrl = courseList.get(i).getVideoUrl();
						videoArr[i] = videoUrl;
						nameArr[i] = name;
					}
					bitmaplist.add(bmpArrs);// bitmaplist的list中添加Bitmap数组
					courseListResName.add(nameArr);
					courseListResCode.add(videoArr);
				}
				myApp.setProductNameList(productNameList);
				myApp.setBitmaplist(bitmaplist);
				myApp.setCourseListResName(courseListResName);
				myApp.setCourseListResCode(courseListResCode);
				// FirstActivity is only started if every product and course loaded, once thread2 has
				// loaded the product pictures. Any exception is logged and the app stays on this
				// screen.
				thread2.join();
				Intent tent = new Intent(MainActivity.this, FirstActivity.class);
				startActivity(tent);
			} catch (Exception e) {
				Log.e("Robin", "firstActivity获取视频资源失败");
				e.printStackTrace();
			}
		}
	}

	class MyRunable2 implements Runnable {
		private Bitmap bm;

		@Override
		public void run() {
			try {
				// Index j in both lists is product j, which FirstActivity relies on to pair small
				// and big pictures. On any exception the lists are not handed to MyApplication.
				for (int j = 0; j < productEntityList.size(); j++) {
					bm = AppHttpTools.getHttpBitmap(productEntityList.get(j)
							.getImgUrl21());
					bitmapSmallList.add(bm);
					bm = AppHttpTools.getHttpBitmap(productEntityList.get(j)
							.getImgUrl22());
					bitmapBigList.add(bm);
				}
				myApp.setBitmapSmallList(bitmapSmallList);
				myApp.setBitmapBigList(bitmapBigList);
			} catch (Exception e) {
				Log.e("Robin", "获取firstActivity图片失败");
				e.printStackTrace();
			}
		}
	}
}
