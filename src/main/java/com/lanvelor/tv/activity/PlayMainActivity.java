/*
 * Plays the episodes of one course full screen on a TV and lets the remote switch course, episode
 * and position. Course names, episode paths and thumbnails come from the application object as
 * lists that share one course index. The names are split around the chosen course into three lists
 * shown above, in and below the middle row, and the middle row holds a strip of episode thumbnails
 * with j as the highlighted one. Each key-down goes through onKeyDown, which picks one of three
 * handlers from the visibility of rel and rel2. A player prepared on surface creation, on Enter or
 * on completion is started by preParedListener, and updateSeekBar then seeks to videoCurrent and
 * polls the position every 100 ms.
 */
package com.lanvelor.tv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvelor.tv.database.SqlExecute;
import com.lanvelor.tv.thirdparty.AliPay;
import com.lanvelor.tv.thirdparty.QRUtil;
import com.lanvelor.tv.xdgk.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMainActivity extends ActionBarActivity {

	/**
	 * Names of all courses in application order; a name's index here is the course index used with
	 * courseListResCode, courseListResName and bitmapList.
	 */
	private List<String> strlistAll = new ArrayList<String>();
	private ListView lv1;
	private TextView tv_1;
	/**
	 * Filled by setChange: courses before, at and after the course in the middle row; strlist2
	 * holds at most one name.
	 */
	private List<String> strlist1, strlist2, strlist3;
	private Myadapter1 adapter1;
	/**
	 * Course shown in the middle row; list clicks change it, but only Enter copies it into
	 * videoListIndex, so it can differ from the course that is playing.
	 */
	private int position1 = 0;
	private ListView lv2;
	private Myadapter2 adapter2;
	View view1;
	private SeekBar seek;
	private TextView tv;
	private RelativeLayout rel;
	private ListView lv3;
	private TextView tv_4;
	private Myadapter3 adapter3;
	/**
	 * At most one timer/task pair runs; the pair is cancelled and nulled in onPrepared,
	 * onCompletion and onStop, or by the task itself once the activity is finishing.
	 */
	private Timer timer;
	private TimerTask task;
	private RelativeLayout rel2;
	private MediaPlayer mediaPlayer;
	private int duration;
	/**
	 * Last position in milliseconds, written every 100 ms by the timer task and at once by the
	 * seek keys; surfaceDestroyed stores it and surfaceCreated resumes from it.
	 */
	private int currentPosition;
	private SurfaceHolder holder;
	private LinearLayout scroll;
	/**
	 * Rebuilt by createLinearView for the middle-row course and indexed by episode; ChangeLeft and
	 * ChangeRight restyle entries j and j plus or minus one.
	 */
	private RelativeLayout[] rls;
	private HorizontalScrollView hsv;
	private ImageView[] imbs;
	private ImageButton[] ibs;
	/**
	 * Course whose episode is playing; surfaceDestroyed saves it, and surfaceCreated and
	 * onCompletion read episode paths from it.
	 */
	private int videoListIndex;
	private List<String[]> courseListResName;// 每个视频的名字
	private List<String[]> courseListResCode;// 每个视频的路径
	private List<Bitmap[]> bitmapList;
	private int videoIndex = 0; // 第几集视频
	private int videoCurrent = 0; // 视频准备好后跳转到的播放位置（毫秒）
	private float scale;
	/**
	 * Screen size over a 1920x1080 design: on a 1280x720 screen x = y = 0.6667, so a 76
	 * design-pixel button becomes (int)(76 * 0.6667) = 50 pixels.
	 */
	private double y;
	private ImageButton pl;
	private double x;

	/**
	 * Highlighted thumbnail in the strip, reset to 0 whenever the strip is rebuilt; Enter plays
	 * episode j of course position1.
	 */
	int j = 0;
	int flag = 0;
	private MyApplication myapplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because a window feature can't
		// be requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playofactivity_main);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// init runs before AliPay.initAliSdk, so views, lists and the player exist before anything
		// else is set up.
		init();
		
		AliPay.initAliSdk(this);

	}

	/**
	 * Resizes every design-sized view by x and y, loads the course data, splits it around the
	 * passed course index, binds the three lists and registers the surface callback last.
	 */
	private void init() {
		// 屏幕适配
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		scale = dm.density;
		y = dm.heightPixels / 1080.0;
		x = dm.widthPixels / 1920.0;

		pl = (ImageButton) findViewById(R.id.ib_pl);
		// 获取ImgeButton的layoutParams对象
		LayoutParams param = (LayoutParams) pl.getLayoutParams();
		// 设置重新适配后的控件宽高
		param.width = (int) (76 * x);
		param.height = (int) (76 * y);
		// 设置控件边距
		param.setMargins((int) (139 * x), (int) (7 * y), 0, 0);
		// 重新设置控件
		pl.setLayoutParams(param);

		ImageButton ib_bw = (ImageButton) findViewById(R.id.ib_bw);
		LayoutParams param1 = (LayoutParams) ib_bw.getLayoutParams();
		param1.width = (int) (23 * x);
		param1.height = (int) (15 * y);
		param1.setMargins((int) (96 * x), (int) (38 * y), 0, 0);
		ib_bw.setLayoutParams(param1);

		ImageButton ib_fw = (ImageButton) findViewById(R.id.ib_fw);
		LayoutParams param2 = (LayoutParams) ib_fw.getLayoutParams();
		param2.width = (int) (23 * x);
		param2.height = (int) (15 * y);
		param2.setMargins((int) (235 * x), (int) (38 * y), 0, 0);
		ib_fw.setLayoutParams(param2);

		seek = (SeekBar) findViewById(R.id.seek);
		LayoutParams param3 = (LayoutParams) seek.getLayoutParams();
		param3.width = (int) (1353 * x);
		param3.height = (int) (6 * y);
		param3.setMargins((int) (298 * x), (int) (42 * y), 0, 0);
		seek.setLayoutParams(param3);
		seek.setOnSeekBarChangeListener(new seekBarChangeListener());
		seek.setFocusable(true);

		tv = (TextView) findViewById(R.id.tv);
		LayoutParams param4 = (LayoutParams) tv.getLayoutParams();
		param4.setMargins((int) (1691 * x), (int) (29 * y), 0, 0);
		tv.setLayoutParams(param4);

		strlist1 = new ArrayList<String>();
		strlist2 = new ArrayList<String>();
		strlist3 = new ArrayList<String>();

		rel2 = (RelativeLayout) findViewById(R.id.rel2);
		mediaPlayer = new MediaPlayer();

		// 获取传入的课程索引
		Intent intent = getIntent();
		// With no "index" extra the first course (0) is used.
		int index = intent.getIntExtra("index", 0);

		myapplication = (MyApplication) getApplication();
		// Must run before setChange, which splits the strlistAll filled here.
		setResource(myapplication.getCourseListResName(),myapplication.getCourseListResCode(),myapplication.getProductNameList(),myapplication.getBitmaplist());
		// 当点击某一个视频的时候，videoListIndex也等于其所点击的位置
		position1 = index;
		videoListIndex = position1;
		// 根据点击的视频来确定那个中间显示，那个项上面显示，那个项下面显示
		setChange(index);

		// 在Listview上面显示
		lv1 = (ListView) findViewById(R.id.lv1);
		// Bottom padding of 324 design pixels keeps the upper list's rows clear of the middle row
		// below it.
		lv1.setPadding(0, 0, 0, (int) (324 * y));
		// 在最底部显示的信息
		lv2 = (ListView) findViewById(R.id.lv2);
		LayoutParams param5 = (LayoutParams) lv2.getLayoutParams();
		param5.height = (int) (320 * y);
		param5.setMargins(0, (int) (701 * y), 0, 0);
		lv2.setLayoutParams(param5);
		// lv2 is drawn over lv1, whose area it shares from the 701 design-pixel margin down.
		lv2.bringToFront();// 将lv2显示在上面
		lv3 = (ListView) findViewById(R.id.lv3);
		adapter1 = new Myadapter1();
		adapter2 = new Myadapter2();
		adapter3 = new Myadapter3();
		// 设置适配器
		lv1.setAdapter(adapter1);
		lv2.setAdapter(adapter2);
		lv3.setAdapter(adapter3);
		// 设置监听
		lv1.setOnItemClickListener(new myOnItemClickListener());
		lv2.setOnItemClickListener(new myOnItemClickListener());
		lv3.setOnItemClickListener(new myOnItemClickListener());
		rel = (RelativeLayout) findViewById(R.id.rel);

		// Registered last, because the surface callback reads courseListResCode and videoListIndex
		// set above.
		initSv();
	}

	/**
	 * 1实例化holder对象 2视频的绑定 3调用加载索引
	 */
	private void initSv() {
		// The player is set up from the surface callback, since a player can only draw once the
		// surface exists; each new surface prepares the current episode again.
		SurfaceView sv = (SurfaceView) this.findViewById(R.id.sv);
		holder = sv.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				SqlExecute mysql = new SqlExecute();

				if (mysql.isHaving(getApplicationContext(), videoListIndex)) {

					mysql.myUpdate(getApplicationContext(), videoListIndex,
							videoIndex, currentPosition);
				} else {
					mysql.myInsert(getApplicationContext(), videoListIndex,
							videoIndex, currentPosition);
				}

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				try {

					// a surface made again goes on with the course and episode where it was left
					videoCurrent = currentPosition;

					// 1初始化mediaPlayer对象
					mediaPlayer.reset();
					// 2设置要播放的视频
					mediaPlayer
							.setDataSource(courseListResCode.get(videoListIndex)[videoIndex]);
					// 3最简单的视频加载
					mediaPlayer.prepareAsync();

					// 4多媒体播放器和holder对象关联
					mediaPlayer.setDisplay(holder);

					// 5设置 视频已经准备好 的 监听事件
					// 当mediaPlayer.prepareAsync()后调用视频已准备好监听事件， mediaPlayer.start();
					// 开始播放视频
					mediaPlayer.setOnPreparedListener(new preParedListener());

					// 设置监听错误所有信息
					mediaPlayer
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {

								@Override
								public boolean onError(MediaPlayer mp,
										int what, int extra) {
									Log.d("tag", "OnError - Error code: "
											+ what + " Extra code: " + extra);
									switch (what) {
									case MediaPlayer.MEDIA_ERROR_UNKNOWN:
										Log.d("tag", "MEDIA_ERROR_UNKNOWN");
										break;
									case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
										Log.d("tag", "MEDIA_ERROR_SERVER_DIED");
										break;
									case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
										Log.d("tag",
												"MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
										break;
									case MediaPlayer.MEDIA_ERROR_MALFORMED:
										Log.d("tag", "MEDIA_ERROR_MALFORMED");
										break;
									case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
										Log.d("tag", "MEDIA_ERROR_UNSUPPORTED");
										break;
									case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
										Log.d("tag", "MEDIA_ERROR_TIMED_OUT");
										break;
									case MediaPlayer.MEDIA_ERROR_IO:
										Log.d("tag", "MEDIA_ERROR_IO");
										break;
									}
									// extra is checked against the MEDIA_INFO constants; a code
									// matching none of them gets only the first log line.
									switch (extra) {
									case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
										Log.d("tag",
												"MEDIA_INFO_BAD_INTERLEAVING");
										break;
									case MediaPlayer.MEDIA_INFO_BUFFERING_END:
										Log.d("tag",
												"MEDIA_INFO_BUFFERING_END");
										break;
									case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
										Log.d("tag",
												"MEDIA_INFO_METADATA_UPDATE");
										break;
									case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
										Log.d("tag",
												"MEDIA_INFO_NOT_SEEKABLE");
										break;
									case MediaPlayer.MEDIA_INFO_BUFFERING_START:
										Log.d("tag",
												"MEDIA_INFO_METADATA_UPDATE");
										break;
									case MediaPlayer.MEDIA_INFO_UNKNOWN:
										Log.d("tag", "MEDIA_INFO_UNKNOWN");
										break;
									case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
										Log.d("tag",
												"MEDIA_INFO_VIDEO_RENDERING_START");
										break;
									case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
										Log.d("tag",
												"MEDIA_INFO_VIDEO_TRACK_LAGGING");
										break;
									}
									return false;
								}
							});

				} catch (Exception e) {

					// Any failure here, such as a bad path or an episode index outside the array,
					// is only logged and nothing plays.
					Log.e("PlayMainActivitye1", String.format(
							"PlayMainActivitye1,%s", e));
					e.printStackTrace();
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});
	}

	/**
	 * Appends the product names to strlistAll and keeps the other three lists as given; all four
	 * lists must be ordered by the same course index.
	 */
	public void setResource(List<String[]> nameList,
			List<String[]> codeVieoList, List<String> productNameList,List<Bitmap[]> bmpList) {

		for (int i = 0; i < productNameList.size(); i++) {

			strlistAll.add(productNameList.get(i));
		}
		
		setCourseListResName(nameList);
		setCourseListResCode(codeVieoList);
		setCourseListResImg(bmpList);
	}

	public void setCourseListResName(List<String[]> name) {
		this.courseListResName = name;
	}

	public void setCourseListResCode(List<String[]> codeVieoList) {
		this.courseListResCode = codeVieoList;
	}

	public void setCourseListResImg(List<Bitmap[]> bmpList) {
		this.bitmapList = bmpList;
	}

	/**
	 * Every callback is empty; seeking goes through the left and right keys in onKeyDown2, not
	 * through this listener.
	 */
	class seekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class preParedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Starts playback, stops any running progress timer and lets updateSeekBar start a new
		 * one, so replays and episode changes never leave two timers writing the seek bar.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			// 视频一播放就立刻开启定时器 并且只开启一个
			if (task != null && timer != null) {
				task.cancel();
				timer.cancel();
				task = null;
				timer = null;
			}
			// 更新进度条
			updateSeekBar();
		}
	}

	// 更新进度条 状态
	/**
	 * 1获取视频总时长并且设置给seekBar 设置当前的进度值 2更新进度条上的文本信息
	 */
	private void updateSeekBar() {
		// 1获取视频总时长并且设置给seekBar
		duration = mediaPlayer.getDuration();

		// duration is read here, once per prepare, and the timer task reuses it for every tick and
		// for the total time text.
		System.out.println("seekTo->" + videoCurrent);
		// videoCurrent is 0 for a newly chosen episode, the position of an interrupted reload, or
		// the position where the surface was left.
		mediaPlayer.seekTo(videoCurrent);// 跳帧播放

		/*
		 * 2每隔一段时间更新进度条上的文本信息 3实时更新seekBar的位置
		 */

		// 开启定时器
		timer = new Timer();
		task = new TimerTask() {

			// Runs on the timer's thread; the text view is only set through runOnUiThread.
			@SuppressLint("NewApi")
			@Override
			public void run() {

				// 活动都不在了就该取消定时器，否则内存泄露
				if (isFinishing() && timer != null && task != null) {
					task.cancel();
					timer.cancel();
					timer = null;
					task = null;
				} else {
					// 播放进去后 更新时间如 00:00/00:00
					// 1计算currentPositoin时间和duration时间
					currentPosition = mediaPlayer.getCurrentPosition();
					seek.setMax(duration);
					seek.setProgress(currentPosition);// 设置当前seekBar的进度值
					// 计算分钟 秒 时间 格式化显示
					int minute1 = (currentPosition / 1000) / 60;
					int second1 = ((currentPosition - (minute1 * 1000 * 60))) / 1000;
					int minute2 = (duration / 1000) / 60;
					int second2 = ((duration - (minute2 * 1000 * 60))) / 1000;
					String min1 = minute1 + "", sec1 = second1 + "", min2 = minute2
							+ "", sec2 = second2 + "";
					if (minute1 < 10) {
						min1 = "0" + minute1;
					}
					if (second1 < 10) {
						sec1 = "0" + second1;
					}
					if (minute2 < 10) {
						min2 = "0" + minute2;
					}
					if (second2 < 10) {
						sec2 = "0" + second2;
					}
					// 格式化时间00:00/00:00
					final String timeall = min1 + ":" + sec1 + "/" + min2 + ":"
							+ sec2;
					// 2需要在主线程中更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 更新文本信息
							tv.setText(timeall);
						}
					});
				}
			}
		};
		// First tick at once, then every 100 ms, so the seek bar and text trail the player by at
		// most about 100 ms.
		timer.schedule(task, 0, 100);// 每100毫秒执行一次run()方法

		// 监听视频播放完成
		mediaPlayer
				.setOnCompletionListener(new myOnCompletionListener());

	}

	// 实现全局监听
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-downs are routed; onKeyDown always returns true, so each key-down, Back
		// included, is consumed here, and key-ups go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return onKeyDown(event.getKeyCode(), event);
		}

		return super.dispatchKeyEvent(event);
	}

	// 选择方法
	public int choise() {
		// Returns 1 when both panels are gone (plain playback), 2 when only the controls in rel2
		// show, 3 when only the course list in rel shows; any other mix of visibilities falls back
		// to 1.
		int a = 1;
		if (rel.getVisibility() == View.GONE
				&& rel2.getVisibility() == View.GONE) {
			a = 1;
		} else {
			if (rel2.getVisibility() == View.VISIBLE
					&& rel.getVisibility() == View.GONE) {
				a = 2;
			} else {
				if (rel.getVisibility() == View.VISIBLE
						&& rel2.getVisibility() == View.GONE) {
					a = 3;
				}
			}
		}
		return a;
	}

	// 进入到键盘事件中
	public boolean onKeyDown1(int keyCode, KeyEvent event) {
		// Left, right and Enter bring up the controls, up and down bring up the course list, Back
		// finishes the activity; the caller ignores the return value.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			rel2.setVisibility(View.VISIBLE); // 显示播放控件
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rel2.setVisibility(View.VISIBLE); // 显示播放控件
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			rel2.setVisibility(View.GONE); // 影藏播放控件
			rel.setVisibility(View.VISIBLE); // 显示下面的listview
			rel.requestFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			rel2.setVisibility(View.GONE); // 影藏播放控件
			rel.setVisibility(View.VISIBLE); // 显示下面的listview
			rel.requestFocus();
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			rel2.setVisibility(View.VISIBLE); // 显示播放控件
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}

	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		switch (keyCode) {// 根据用户按键响应具体的功能事件
		case KeyEvent.KEYCODE_BACK:// 返回点击
			rel2.setVisibility(View.GONE); // 影藏播放控件
			seek.requestFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// 每次都是1/100
			int secsOnePercent = seek.getMax() / 100;// 1%对应的时间
			if (secsOnePercent < 1000) {
				secsOnePercent = 1000;// 最小秒
			}
			int tmpProgressRight = seek.getProgress() + secsOnePercent;
			// Clamped to the end; the player and currentPosition move at once, and the seek bar
			// follows on the next timer tick.
			if (tmpProgressRight > seek.getMax()) {
				tmpProgressRight = seek.getMax();
			}
			currentPosition = tmpProgressRight;
			mediaPlayer.seekTo(currentPosition);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// 每次都是1/100
			int secsOnePercent1 = seek.getMax() / 100;// 1%对应的时间
			if (secsOnePercent1 < 1000) {
				secsOnePercent1 = 1000;// 最小秒
			}
			int tmpProgressLeft = seek.getProgress() - secsOnePercent1;
			if (tmpProgressLeft < 0) {
				tmpProgressLeft = 0;
			}
			currentPosition = tmpProgressLeft;
			mediaPlayer.seekTo(currentPosition);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			rel2.setVisibility(View.GONE); // 影藏播放控件
			rel.setVisibility(View.VISIBLE); // 显示下面的listview
			rel.requestFocus();
			// 继续交给默认处理
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_UP:
			rel2.setVisibility(View.GONE); // 影藏播放控件
			rel.setVisibility(View.VISIBLE); // 显示下面的listview
			rel.requestFocus();
			break;
		case KeyEvent.KEYCODE_ENTER:// 确认键enter
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// 如果正在播放，就点击了，就停止
			if (mediaPlayer.isPlaying()) {
				pl.setImageResource(R.drawable.stop);// 设置背景
				mediaPlayer.pause(); // 就暂停
			} else {
				// 如果暂停的时候点击了就设置成播放
				try {
					pl.setImageResource(R.drawable.play);// 设置背景
					mediaPlayer.start(); // 开始播放

				} catch (Exception e) {

					Log.e("PlayMainActivitye3", String.format(
							"PlayMainActivitye3,%s", e));
					e.printStackTrace();
				}

			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}

	// 课程列表显示时的按键处理
	public boolean onKeyDown3(int keyCode, KeyEvent event) {
		// With the course list open: up or down opens the course next to the middle one, left and
		// right move the thumbnail highlight, Enter plays the highlighted episode and Back closes
		// the list.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			rel.setVisibility(View.GONE);
			seek.requestFocus();
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			// The last row of lv1 is the course just above the middle one; the listener uses only
			// the parent and position, so a row view that isn't laid out does no harm.
			if (strlist1.size() > 0)
				lv1.getOnItemClickListener().onItemClick(lv1,
						lv1.getChildAt(strlist1.size() - 1),
						strlist1.size() - 1, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (strlist3.size() > 0)
				lv1.getOnItemClickListener().onItemClick(lv3, lv3.getChildAt(0),
						0, 0);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			ChangeLeft();
			// After moving, the strip scrolls 355 design pixels per step: right only from j = 3
			// on, left only while j is at most length - 4. With 10 episodes, going right from 2 to
			// 3 scrolls, and going left scrolls back while j is 6 or less.
			if (j <= bitmapList.get(position1).length - 4) {
				hsv.smoothScrollBy((int) (-355 * x), 0);
			}

			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ChangeRight();
			if (j >= 3) {
				hsv.smoothScrollBy((int) (355 * x), 0);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:// 确认键enter
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Playback switches to the course in the middle row from its start; the player is
			// stopped before the AliPay.isOrdler check, so the old episode halts whatever the
			// callback decides.
			pl.setImageResource(R.drawable.play);
			videoListIndex = position1;
			videoCurrent = 0;
			// 切换视频前先停止播放
			mediaPlayer.stop();

			AliPay.isOrdler(new AliPay.ordleredCallback() {

				@Override
				public void ordlered(final boolean isOrdler) {
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							if (isOrdler) {
								// 正常播放
							} else {
								// 未登录时只能试看前两集
								if (!QRUtil.haveToken() && j >= 2) {

									// 防止用户多次点击
									long now = System.currentTimeMillis();
									// Debounce across both branches and onCompletion: a second
									// request within 1000 ms of the last (say 400 ms later)
									// returns without showing anything.
									if (now - clickmiles < 1000) {
										return;
									}
									clickmiles = now;

									QRUtil.doLoadQRCode(PlayMainActivity.this, adapter2);
									return;
								}

								// 用户登陆后，允许试看前5集
								if (QRUtil.haveToken() && j >= 5) {
									long now = System.currentTimeMillis();
									if (now - clickmiles < 1000) {
										return;
									}
									clickmiles = now;
									AliPay.Pay(adapter2, PlayMainActivity.this);
									return;
								}
							}
							// 播放选中的那一集
							videoIndex = j;
							try {
								// 1初始化mediaPlayer对象
								mediaPlayer.reset();
								// 2设置要播放的视频
								mediaPlayer
										.setDataSource(courseListResCode.get(position1)[videoIndex]);
								// 3最简单的视频加载
								mediaPlayer.prepareAsync();

							} catch (Exception e) {

								Log.e("PlayMainActivitye4",
										String.format("PlayMainActivitye4,%s",
												e));
								e.printStackTrace();
							}
							
						}
					});

				}
			});
			
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// choise always yields 1, 2 or 3, so the default case isn't reached and each key-down is
		// reported as handled whatever the chosen handler returns.
		boolean processed = true;
		switch (choise()) {
		case 1:
			onKeyDown1(keyCode, event);
			break;
		case 2:
			onKeyDown2(keyCode, event);
			break;
		case 3:
			onKeyDown3(keyCode, event);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return processed;

	}

	// Listview选择的切换
	public void setChange(int index) {
		// Example: five courses and index 2 give strlist1 = courses 0 and 1, strlist2 = course 2,
		// strlist3 = courses 3 and 4; an index past the end puts every course in strlist1 and
		// leaves strlist2 empty.
		strlist1.clear();
		strlist2.clear();
		strlist3.clear();

		for (int i = 0; i < strlistAll.size(); i++) {
			if (i < index) {
				strlist1.add(strlistAll.get(i));
			} else {
				if (i == index) {
					strlist2.add(strlistAll.get(i));
				} else {
					if (i > index) {
						strlist3.add(strlistAll.get(i));
					}
				}
			}
		}

	}

	/**
	 * Upper list rows: a new row is inflated for each call and convertView is not reused; tv_1
	 * keeps the last row's text view.
	 */
	class Myadapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return strlist1.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (!strlist1.isEmpty() && strlist1 != null) {
				view = View.inflate(getApplicationContext(), R.layout.text1,
						null);
				tv_1 = (TextView) view.findViewById(R.id.tv_1);
				tv_1.setText(strlist1.get(position));
			}
			return view;
		}

	}

	/**
	 * Middle row: each getView rebuilds the thumbnail strip for position1 through setGallery,
	 * which replaces hsv, the view arrays and resets j to 0, so notifyDataSetChanged after a
	 * course change shows the new course's episodes.
	 */
	class Myadapter2 extends BaseAdapter {
		private TextView tv_2;

		@Override
		public int getCount() {
			return strlist2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			view1 = View.inflate(getApplicationContext(), R.layout.text2, null);
			tv_2 = (TextView) view1.findViewById(R.id.tv_2);
			hsv = (HorizontalScrollView) view1.findViewById(R.id.scrollview);

			setGallery(view1);
			tv_2.setText(strlist2.get(position));

			// Focus goes back to the course panel after each rebuild so its keys keep reaching
			// onKeyDown3.
			rel.requestFocus();
			return view1;
		}

	}

	/**
	 * Lower list rows, built the same way as Myadapter1 from strlist3.
	 */
	class Myadapter3 extends BaseAdapter {

		@Override
		public int getCount() {
			return strlist3.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (!strlist3.isEmpty() && strlist3 != null) {
				view = View.inflate(getApplicationContext(), R.layout.text3,
						null);
				tv_4 = (TextView) view.findViewById(R.id.tv_4);
				tv_4.setText(strlist3.get(position));
			}
			return view;
		}

	}

	// 设置横向滚动条
	private void setGallery(View view) {

		// One 330x186 design-pixel layout object is passed for every thumbnail of course
		// position1.
		scroll = (LinearLayout) view.findViewById(R.id.scrolllinear1);

		// 创建子控件的布局参数
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.width = (int) (330 * x);
		param.height = (int) (186 * y);
		param.topMargin = (int) (30 * y);

		createLinearView(bitmapList.get(position1),courseListResName.get(position1), scroll, param);

	}

	// 一个动态加载Linearlayout的方法
	private void createLinearView(Bitmap[] bitmapArr, String[] courseListNameArr,
			LinearLayout linear, LinearLayout.LayoutParams param) {

		ibs = new ImageButton[bitmapArr.length];// 课程封面图片个数数组
		rls = new RelativeLayout[bitmapArr.length];
		imbs = new ImageView[bitmapArr.length];
		// 循环创建子控件
		for (int i = 0; i < bitmapArr.length; i++) {
			if (i == 0) {
				param.leftMargin = (int) (12 * x);
			} else {
				if (i + 1 >= bitmapArr.length) {
					param.rightMargin = (int) (12 * x);
				}
			}

			// 实例化子控件的布局
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 将布局内容填充到子控件中去
			final View view = inflater.inflate(R.layout.img, null);

			ibs[i] = (ImageButton) view.findViewById(R.id.ib);
			ibs[i].setImageBitmap(bitmapArr[i]);
			imbs[i] = (ImageView) view.findViewById(R.id.purchased);
			TextView tView = (TextView) view.findViewById(R.id.tv_3);
			tView.setText(courseListNameArr[i]);

			if (i == 0) {
				rls[i] = (RelativeLayout) view.findViewById(R.id.rl1);
				LayoutParams params = (LayoutParams) rls[i].getLayoutParams();
				params.width = (int) (320 * x);
				params.bottomMargin = (int) (5 * y);
				rls[i].setLayoutParams(params);

				LayoutParams params1 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ibs[i].setLayoutParams(params1);
				ibs[i].setPadding((int) (5 * x), (int) (5 * y), (int) (5 * x),
						(int) (5 * y));// 设置内区域边距

				LayoutParams params2 = (LayoutParams) imbs[i].getLayoutParams();
				params2.width = (int) (93 * x);
				params2.height = (int) (93 * y);
				params2.setMargins(0, 0, 0, 0);
				imbs[i].setLayoutParams(params2);
				imbs[i].setImageResource(R.drawable.corner1);
				// The highlight starts on the first episode whenever the strip is built.
				j = 0;
			} else {
				if (i == 1) {
					imbs[i].setImageResource(R.drawable.corner1);
				}
				rls[i] = (RelativeLayout) view.findViewById(R.id.rl1);
				LayoutParams params = (LayoutParams) rls[i].getLayoutParams();
				params.width = (int) (294 * x);
				params.height = (int) (50 * y);
				rls[i].setLayoutParams(params);

				LayoutParams params1 = (LayoutParams) ibs[i].getLayoutParams();
				params1.width = (int) (294 * x);
				params1.height = (int) (166 * y);
				ibs[i].setLayoutParams(params1);

				LayoutParams params2 = (LayoutParams) imbs[i].getLayoutParams();
				params2.width = (int) (93 * x);
				params2.height = (int) (93 * y);
				params2.setMargins(0, (int) (11 * y), (int) (18 * x), 0);
				imbs[i].setLayoutParams(params2);
			}

			// The loop index is copied into a final so each isOrdler callback sets the badge of
			// its own thumbnail.
			final int xd = i;
			AliPay.isOrdler(new AliPay.ordleredCallback() {

				@Override
				public void ordlered(final boolean isOrdler) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Badge rule matches Enter: corner2 on every episode when isOrdler is
							// true, else corner1 on the first five with a token or the first two
							// without; others keep the layout's image.
							if (isOrdler) {
								imbs[xd].setImageResource(R.drawable.corner2);
							} else {
								// 登录用户前5集、未登录用户前2集可试看
								if (QRUtil.haveToken() && xd < 5) {
									imbs[xd].setImageResource(R.drawable.corner1);
								} else if (xd < 2) {
									imbs[xd].setImageResource(R.drawable.corner1);
								}
							}

						}
					});

				}
			});

			linear.addView(view, param);
		}

	}

	/** 向右变化 */
	public void ChangeRight() {

		if (j < bitmapList.get(position1).length - 1) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.width = (int) (294 * x);
			params.height = (int) (166 * y);
			params.topMargin = (int) (10 * y);
			params.leftMargin = (int) (18 * x);

			ibs[j].setLayoutParams(params);
			ibs[j].setPadding(0, 0, 0, 0);// 设置内区域边距
			LayoutParams params2 = (LayoutParams) imbs[j].getLayoutParams();
			params2.setMargins(0, (int) (11 * y), (int) (18 * x), 0);
			imbs[j].setLayoutParams(params2);

			LayoutParams params1 = (LayoutParams) rls[j].getLayoutParams();
			params1.width = (int) (294 * x);
			params1.bottomMargin = 0;
			rls[j].setLayoutParams(params1);

			j = j + 1;
			LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			ibs[j].setLayoutParams(params3);
			ibs[j].setPadding((int) (5 * x), (int) (5 * y), (int) (5 * x),
					(int) (5 * y));// 设置内区域边距

			LayoutParams params4 = (LayoutParams) imbs[j].getLayoutParams();
			params4.setMargins(0, 0, 0, 0);

			imbs[j].setLayoutParams(params4);

			LayoutParams params5 = (LayoutParams) rls[j].getLayoutParams();
			params5.width = (int) (320 * x);
			params5.bottomMargin = (int) (5 * y);
			rls[j].setLayoutParams(params5);

		}

	}

	/** 向左变化 */
	public void ChangeLeft() {

		if (j != 0) {

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.width = (int) (294 * x);
			params.height = (int) (166 * y);
			params.topMargin = (int) (10 * y);
			params.leftMargin = (int) (18 * x);

			ibs[j].setPadding(0, 0, 0, 0);// 设置内区域边距
			ibs[j].setLayoutParams(params);
			LayoutParams params1 = (LayoutParams) imbs[j].getLayoutParams();
			params1.setMargins(0, (int) (11 * y), (int) (18 * x), 0);

			imbs[j].setLayoutParams(params1);

			LayoutParams rlparam1 = (LayoutParams) rls[j].getLayoutParams();
			rlparam1.width = (int) (294 * x);
			rlparam1.bottomMargin = 0;
			rls[j].setLayoutParams(rlparam1);

			j = j - 1;

			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			ibs[j].setPadding((int) (5 * x), (int) (5 * y), (int) (5 * x),
					(int) (5 * y));// 设置内区域边距
			ibs[j].setLayoutParams(param);

			LayoutParams params2 = (LayoutParams) imbs[j].getLayoutParams();
			params2.setMargins(0, 0, 0, 0);
			imbs[j].setLayoutParams(params2);

			LayoutParams rlparam = (LayoutParams) rls[j].getLayoutParams();
			rlparam.width = (int) (320 * x);
			rlparam.bottomMargin = (int) (5 * y);
			rls[j].setLayoutParams(rlparam);

		}

	}

	/** 监听视频播放完成 ,自动播放下一个视频 */
	class myOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// 将原来的定时器关闭
			if (task != null && timer != null) {
				task.cancel();
				timer.cancel();
				task = null;
				timer = null;
			}
			
			Log.e("Tobin","怎么会到这里，每次点击新视频视频mediaPlayer.getCurrentPosition()"+mediaPlayer.getCurrentPosition());
			
			if(mediaPlayer.getCurrentPosition() > duration -2000){

				AliPay.isOrdler(new AliPay.ordleredCallback() {
					
					@Override
					public void ordlered(boolean isOrdler) {
						
						if (isOrdler) {
							// 正常播放
						}else{
							
							// 未登录时只能试看前两集
							if (!QRUtil.haveToken() && (videoIndex + 1) >= 2) {

								// 防止用户多次点击
								long now = System.currentTimeMillis();
								if (now - clickmiles < 1000) {
									return;
								}
								clickmiles = now;

								// Sets videoIndex to -1 before showing the QR code, so the +1 of
								// a later auto-advance would give episode 0.
								videoIndex = -1;
								QRUtil.doLoadQRCode(PlayMainActivity.this, adapter2);
								return;
							}

							// 用户登陆后，允许试看前5集
							if (QRUtil.haveToken() && (videoIndex + 1) >= 5) {

								long now = System.currentTimeMillis();
								if (now - clickmiles < 1000) {
									return;
								}
								clickmiles = now;

								videoIndex = -1;
								AliPay.Pay(adapter2, PlayMainActivity.this);
								return;
							}
							
						}

						// the course's last episode has no next one
						if (videoIndex + 1 >= courseListResCode.get(videoListIndex).length) {
							return;
						}
						
						// 上一集播放完了，自动播放下一集
						// 当前index也要改变
						// preParedListener starts the next episode once it is prepared
						try {
							// videoCurrent is cleared so the next episode starts at 0 when
							// updateSeekBar seeks; videoIndex advances before the new path is
							// read.
							videoCurrent = 0;// 视频跳帧当前时间
							mediaPlayer.stop();
							mediaPlayer.reset();
							videoIndex = videoIndex + 1;
							mediaPlayer.setDataSource(courseListResCode.get(videoListIndex)[videoIndex]);
							mediaPlayer.prepareAsync();
						} catch (Exception e) {

							Log.e("PlayMainActivitye2", String.format(
									"PlayMainActivitye2,%s", e));
							e.printStackTrace();
						}
					}
					
				});
				
			}else{
				
				// 播放中途结束时，从当前位置重新加载本集；播放还没开始时不处理
				if(mediaPlayer.getCurrentPosition() > 0){
					
					try {
						// The interrupted position is stored in videoCurrent, which updateSeekBar
						// seeks to once preParedListener starts the reloaded episode.
						videoCurrent = mediaPlayer.getCurrentPosition();
						mediaPlayer.reset();
						mediaPlayer.setDataSource(courseListResCode.get(videoListIndex)[videoIndex]);
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						Log.e("PlayMainActivitye2", String.format("PlayMainActivitye2,%s", e));
						e.printStackTrace();
					}
					
				}
				
			}
			
		}

	}

	// 应用回到前台，UMeng 统计
	@Override
	protected void onResume() {
		// Forwards the resume to the analytics agent after the framework's own handling.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 应用切到后台，UMeng 统计
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop released the player; the surface made again plays through a new one
		mediaPlayer = new MediaPlayer();
	}

	@Override
	protected void onStop() {

		// The timer is cancelled first, so no later scheduled run reads the released player.
		// 将定时器关闭
		if (timer != null && task != null) {
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}

		// stop() is called only while playing.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// After release this player can't be used again; onRestart creates the one the next
		// surface prepares, and surfaceDestroyed has already saved the position by then.
		mediaPlayer.release();// 释放资源

		super.onStop();

	}

	// 上次点击的时间，用于防止重复点击
	public static long clickmiles = 0;

	/** 监听事件，事件分发中判断操作 */
	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 以下代码实现点击ListView 的item 后  切换课程内容 ，课程封面，课程介绍
			int index;
			switch (parent.getId()) {
			case R.id.lv1:// 点击 上一个 显示的列表 ,则点击的项之上及其点击项在上面显示，之下 显示下面
				// position 是一个 相对序列位置
				index = strlistAll.indexOf(strlist1.get(position));
				position1 = index;
				setChange(index);
				// 更新adapter实例以及切换界面
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
				break;
			case R.id.lv3:// 点击 下一个 显示的列表 ,则点击的项之上及其点击项在上面显示，之下 显示下面
				index = strlistAll.indexOf(strlist3.get(position));
				position1 = index;
				setChange(index);
				// 更新adapter实例以及切换界面
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				adapter3.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}

}
