/*
 * Shows the product pictures held by MyApplication as a paged, D-pad driven carousel. init makes
 * one pager page per five pictures, links each item to its neighbours through vlist beans, splits
 * the beans into per-page lists and places a visible small button and a hidden big button for each
 * item. onKeyDown moves currentindext along that chain and swaps which button of each item shows;
 * at page edges it also moves the bookmark markers and passes the key on so the pager can turn.
 * Enter or centre clicks the selected big button, which opens PlayMainActivity with that item's
 * position.
 */
package com.lanvelor.tv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanvelor.tv.thirdparty.AliPay;
import com.lanvelor.tv.valuebean.Valuebean;
import com.lanvelor.tv.valuebean.ViewList;
import com.lanvelor.tv.xdgk.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
@SuppressLint("InlinedApi")
public class FirstActivity extends ActionBarActivity {
	/**
	 * One-based page counter that onKeyDown keeps between 1 and the page count.
	 */
	private int index = 1;
	private MyApplication myapplication;
	private int screenWidth;
	private int screenHigth;
	private List<View> viewList;
	private ViewPager viewPager;
	private List<Bitmap> bmpSmallList;
	private List<Bitmap> bmpBigList;
	private ViewList vlist;
	/**
	 * Filled page by page in slot order, so position k in this list and in iblistBig is the item
	 * whose bean index is k.
	 */
	private List<ImageButton> iblistSmall;
	private List<ImageButton> iblistBig;
	private List<Valuebean> pageBeanList;
	/**
	 * One bean list per page, read by createSmall and createBig through the page and slot numbers.
	 */
	private List<List<Valuebean>> pageBeanDoubleList;

	private RelativeLayout rel;

	/**
	 * One marker per page; it is only created when there are at least two pages.
	 */
	private List<ImageView> imageViewList;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		init();
	}

	@SuppressWarnings({ "unchecked" })
	@SuppressLint("InflateParams")
	private void init() {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = getLayoutInflater();
		viewList = new ArrayList<View>();
		myapplication = (MyApplication) getApplication();
		bmpSmallList = myapplication.getBitmapSmallList();
		bmpBigList = myapplication.getBitmapBigList();
		// pageNum returns a page for every five items and one more for the rest, so 7 items give
		// 2 pages and 10 give 2.
		int num = pageNum(bmpSmallList.size());
		for (int i = 0; i < num; i++) {
			View view = inflater.inflate(R.layout.viewpager1, null);
			viewList.add(view);
		}
		// The adapter hands out these same View objects, so buttons added to them further down
		// still show.
		viewPager.setAdapter(new MyPagerAapter());
		// These must be set before the button loops below, which size and place every button from
		// them.
		screenWidth = dm.widthPixels;
		screenHigth = dm.heightPixels;
		vlist = new ViewList();
		iblistSmall = new ArrayList<ImageButton>();
		iblistBig = new ArrayList<ImageButton>();
		pageBeanDoubleList = new ArrayList<List<Valuebean>>();

		// Each bean gets index i and the neighbour indices i+1 and i-1, with -1 for the neighbour
		// missing at either end; onKeyDown walks this chain.
		for (int i = 0; i < bmpSmallList.size(); i++) {
			if (i == 0) {
				vlist.setList(vlist.creatBean(i, bmpSmallList.get(i),
						bmpBigList.get(i), i + 1, -1, -1, -1));
			} else if (i == bmpSmallList.size() - 1) {
				vlist.setList(vlist.creatBean(i, bmpSmallList.get(i),
						bmpBigList.get(i), -1, i - 1, -1, -1));
			} else {
				vlist.setList(vlist.creatBean(i, bmpSmallList.get(i),
						bmpBigList.get(i), i + 1, i - 1, -1, -1));
			}
		}
		// With 12 items there are 3 pages, so the else branch slices items 0-4, 5-9 and 10-11;
		// with 10 items this branch slices 0-4 and 5-9.
		if (viewList.size() * 5 == vlist.getList().size()) {
			for (int j = 0; j < viewList.size(); j++) {
				pageBeanList = new ArrayList<Valuebean>();
				for (int k = j * 5; k < (j + 1) * 5; k++) {
					pageBeanList.add(vlist.getList().get(k));
				}
				pageBeanDoubleList.add(pageBeanList);
			}
		} else {
			for (int j = 0; j < viewList.size(); j++) {
				if (j == viewList.size() - 1) {
					pageBeanList = new ArrayList<Valuebean>();
					for (int k = j * 5; k < vlist.getList().size(); k++) {
						pageBeanList.add(vlist.getList().get(k));
					}
					pageBeanDoubleList.add(pageBeanList);
				} else {
					pageBeanList = new ArrayList<Valuebean>();
					for (int k = j * 5; k < (j + 1) * 5; k++) {
						pageBeanList.add(vlist.getList().get(k));
					}
					pageBeanDoubleList.add(pageBeanList);
				}
			}

		}

		// Page i, slot j is item i*5+j, so the order in both button lists matches the bean
		// indices.
		for (int i = 0; i < viewList.size(); i++) {
			for (int j = 0; j < pageBeanDoubleList.get(i).size(); j++) {
				iblistSmall
						.add(createSmall(viewList.get(i),
								pageBeanDoubleList.get(i).get(j), i, j));
				iblistBig.add(createBig(viewList.get(i),
						pageBeanDoubleList.get(i).get(j), i, j));
			}
		}

		// Only big buttons get the listener, and MyOnClickListener finds the item from the
		// button's position in iblistBig.
		for (int j = 0; j < iblistBig.size(); j++) {
			iblistBig.get(j).setOnClickListener(new MyOnClickListener());
		}
		TextView tv_log = (TextView) this.findViewById(R.id.tv_log);
		String packageName = this.getPackageName();
		// The label is only printed; if the package lookup fails the error is logged and init goes
		// on.
		try {
			String appName = getAppName(packageName);
			System.out.println(appName);
		} catch (NameNotFoundException e1) {
			Log.e("FirstActivitye1",
					String.format("FirstActivitye1,%s", e1));
			e1.printStackTrace();
		}
		tv_log.setTextSize(16.0f);
		tv_log.setText("");
		// addImageViewToBookMark
		if (viewList.size() > 1) {
			imageViewList = new ArrayList<ImageView>();
			int size = viewList.size();
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(this);
				imageViewList.add(imageView);
			}
			// Even and odd page counts use different centring formulas for the markers.
			if (size % 2 == 0) {
				// 偶数书签
				creatEvenBookMark(size);
			} else {
				creatOddBookMark(size);
			}
		}
	}

	/**
	 * Marks are 50 px apart around the screen centre and shifted 25 px right, the middle mark
	 * included. With width 1920 and 3 pages, the marks sit at 935, 985 and 1035. The first page's
	 * mark starts as bookmark1 and the rest as bookmark0.
	 */
	@SuppressWarnings("deprecation")
	private void creatOddBookMark(int size) {
		for (int i = 0; i < size; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel = (RelativeLayout) findViewById(R.id.bookmark);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			int width = screenWidth / 2;

			if (size / 2 == i) {
				params.setMargins(25 + width, 0, 0, 0);
			} else if (i < size / 2) {
				params.setMargins(25 + (i - size / 2) * 50 + width, 0, 0, 0);
			} else {
				params.setMargins(25 + (i - size / 2) * 50 + width, 0, 0, 0);
			}
			if (i == 0) {
				imageViewList.get(i).setImageResource(R.drawable.bookmark1);
			} else {
				imageViewList.get(i).setImageResource(R.drawable.bookmark0);
			}
			rel.addView(imageViewList.get(i), params);
		}
	}

	/**
	 * Marks are 50 px apart with mark size/2-1 on the screen centre; with width 1920 and 4 pages
	 * they sit at 910, 960, 1010 and 1060. Both branches use the same formula.
	 */
	private void creatEvenBookMark(int size) {
		for (int i = 0; i < size; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel = (RelativeLayout) findViewById(R.id.bookmark);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			int width = screenWidth / 2;

			if (i + 1 <= (size / 2)) {
				params.setMargins((i + 1 - size / 2) * 50 + width, 0, 0, 0);
			} else {
				params.setMargins((i + 1 - size / 2) * 50 + width, 0, 0, 0);
			}
			if (i == 0) {
				imageViewList.get(i).setImageResource(R.drawable.bookmark1);
			} else {
				imageViewList.get(i).setImageResource(R.drawable.bookmark0);
			}
			rel.addView(imageViewList.get(i), params);
		}
	}

	/**
	 * Rounds num/5 up; 0 items give 0 pages.
	 */
	public int pageNum(int num) {
		int pagenum = 0;
		if (num % 5 > 0) {
			pagenum = num / 5 + 1;
		} else {
			pagenum = num / 5;
		}
		return pagenum;
	}

	public String getAppName(String packageName)
			throws NameNotFoundException {// 根据包名获取程序名称
		// Throws NameNotFoundException when no installed package has this name.
		PackageManager packageManager = getPackageManager();
		ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
		String appName = packageManager.getApplicationLabel(appInfo)
				.toString();
		return appName;
	}

	// 大图列表集合ListBig
	private ImageButton createBig(View view, Valuebean current, int i, int j) {
		// Hidden at first; changeRight and changeLeft show it for the selected item in place of
		// its small button.
		ImageButton ib1 = new ImageButton(getApplicationContext());
		ib1.setVisibility(View.INVISIBLE);
		ib1.setImageBitmap(pageBeanDoubleList.get(i).get(j).getHideImage());
		ib1.setBackgroundColor(Color.TRANSPARENT);

		ib1.setScaleType(ScaleType.FIT_CENTER);
		int num = 0;
		// Every page but the last holds 5 items, and the last holds the rest, 5 when the count is
		// a multiple of 5.
		if (viewList.size() > 1 && view != viewList.get(viewList.size() - 1)) {
			num = 5;
		} else {
			num = (vlist.getList().size() - 1) % 5 + 1;

		}
		// The division is done on ints before widening, so width 1920 with 5 items gives 76, and
		// each of the 6 slot steps is (1920-152)/6, about 294.67 px.
		float position = screenWidth / (num * 5);
		// With the figures above the big button is 290 px wide against 257 px for the small one;
		// both share one centre, so the big one appears as an enlarged copy.
		int iWidth = (int) ((screenWidth - 2 * position) / (num + 1) * 63.0f / 64);
		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.relative);
		LayoutParams param = new RelativeLayout.LayoutParams(iWidth,
				3 * screenHigth / 4);
		// getIndex()%5+1 is the slot on its page; for slot 0 at width 1920 this gives
		// 294.67+76-145, so x is 225.
		int x = (int) ((screenWidth - 2 * position) / (num + 1)
				* (current.getIndex() % 5 + 1) + position - iWidth / 2);
		// Buttons are three quarters of the screen high, so a top margin of one eighth centres
		// them vertically.
		int y = screenHigth / 8;

		param.setMargins(x, y, 0, 0);
		relative.addView(ib1, param);
		return ib1;
	}

	// 小图列表集合Listsmall
	private ImageButton createSmall(View view, Valuebean current, int i, int j) {
		ImageButton ib = new ImageButton(getApplicationContext());
		ib.setImageBitmap(pageBeanDoubleList.get(i).get(j).getResource());
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setScaleType(ScaleType.FIT_CENTER);
		int num = 0;

		if (viewList.size() > 1 && view != viewList.get(viewList.size() - 1)) {
			num = 5;
		} else {
			num = (vlist.getList().size() - 1) % 5 + 1;

		}
		float position = screenWidth / (num * 5);

		// Seven eighths of a slot step, narrower than the 63/64 big button on the same centre.
		int iWidth = (int) ((screenWidth - 2 * position) / (num + 1) * 7.0f / 8);

		RelativeLayout relative = (RelativeLayout) view
				.findViewById(R.id.relative);
		LayoutParams param = new RelativeLayout.LayoutParams(iWidth,
				3 * screenHigth / 4);
		int x = (int) ((screenWidth - 2 * position) / (num + 1)
				* (current.getIndex() % 5 + 1) + position - iWidth / 2);
		int y = screenHigth / 8;
		param.setMargins(x, y, 0, 0);
		relative.addView(ib, param);

		return ib;
	}

	/**
	 * Used when moving right, so the left neighbour is the item just left and gets its small
	 * button back; -1 there means no previous item, as on the first selection of item 0.
	 */
	public void changeRight(Valuebean vb) {
		iblistSmall.get(vb.getIndex()).setVisibility(View.INVISIBLE);
		iblistBig.get(vb.getIndex()).setVisibility(View.VISIBLE);
		iblistBig.get(vb.getIndex()).requestFocus();
		if (vb.getLeft() != -1) {
			iblistBig.get(vb.getLeft()).setVisibility(View.INVISIBLE);
			iblistSmall.get(vb.getLeft()).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of changeRight for moving left: the right neighbour is the item just left.
	 */
	public void changeLeft(Valuebean vb) {
		iblistSmall.get(vb.getIndex()).setVisibility(View.INVISIBLE);
		iblistBig.get(vb.getIndex()).setVisibility(View.VISIBLE);
		iblistBig.get(vb.getIndex()).requestFocus();
		if (vb.getRight() != -1) {
			iblistBig.get(vb.getRight()).setVisibility(View.INVISIBLE);
			iblistSmall.get(vb.getRight()).setVisibility(View.VISIBLE);
		}
	}

	class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FirstActivity.this, PlayMainActivity.class);
			// The button's position in iblistBig is the global item index, passed on as the
			// "index" extra.
			int index = iblistBig.indexOf(v);
			intent.putExtra("index", index);
			startActivity(intent);

		}
	}

	/**
	 * Serves the fixed pages in viewList; each page object is its own View, so isViewFromObject
	 * compares identity.
	 */
	class MyPagerAapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key-down goes to onKeyDown before the views see it; onKeyDown passes it on through
		// super.dispatchKeyEvent only at page edges, so the pager gets D-pad keys only there.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return this.onKeyDown(event.getKeyCode(), event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * False until the first right press, which selects item 0 instead of moving past it.
	 */
	boolean flage = false;
	/**
	 * Global index of the selected item in vlist.
	 */
	int currentindext = 0;

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// At the last item a right press is consumed and changes nothing.
			if (currentindext == vlist.getList().size() - 1) {
				result = true;
				break;
			}
			if (index < viewList.size()) {
				index++;
			}
			if (flage) {
				currentindext = vlist.getList().get(currentindext).getRight();
				// An index divisible by 5 is the first item of the next page; moving from 4 to 5
				// lights marker 1 and dims marker 0.
				if ((currentindext % 5 == 0 && (currentindext < vlist.getList()
						.size()))) {

					changeRightBookMark(currentindext);
					changeRight(vlist.getList().get(currentindext));
					result = super.dispatchKeyEvent(event);
				} else {
					changeRight(vlist.getList().get(currentindext));
					result = true;
				}
			} else {
				changeRight(vlist.getList().get(0));
				currentindext = 0;
				flage = true;
				result = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// On item 0, including before the first right press, a left press does nothing.
			if (currentindext != 0) {
				if (index > 1) {
					index--;
				}
				currentindext = vlist.getList().get(currentindext).getLeft();
				// the last item of a page was reached: switch to the previous page
				if (((currentindext + 1) % 5 == 0) && (currentindext > 1)) {
					System.out.println(currentindext);
					changeLeftBookMark(currentindext);
					changeLeft(vlist.getList().get(currentindext));
					result = super.dispatchKeyEvent(event);
				} else {
					changeLeft(vlist.getList().get(currentindext));
					result = true;
				}
			} else {
				result = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Before any right press currentindext is 0, so this opens item 0.
			iblistBig.get(currentindext).callOnClick();
			result = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Finishing leads to onDestroy, which ends the whole process.
			finish();
			result = true;
			break;
		default:

			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * n is the page being left and n-1 the page entered; for index 4, n is 1.
	 */
	private void changeLeftBookMark(int index) {
		if ((index + 1) % 5 == 0) {
			int n = (index + 1) / 5;
			imageViewList.get(n).setImageResource(R.drawable.bookmark0);
			imageViewList.get(n - 1).setImageResource(R.drawable.bookmark1);
		}
	}

	/**
	 * n is the page entered and n-1 the page left; for index 5, n is 1.
	 */
	private void changeRightBookMark(int index) {
		if (index % 5 == 0) {
			int n = index / 5;
			imageViewList.get(n).setImageResource(R.drawable.bookmark1);
			imageViewList.get(n - 1).setImageResource(R.drawable.bookmark0);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// AliPay.Destroy runs before the activity teardown, and System.exit(0) then ends the
		// process, so nothing after this runs.
		AliPay.Destroy();
		super.onDestroy();
		MobclickAgent.onKillProcess(this);
		System.exit(0);
	}

}
