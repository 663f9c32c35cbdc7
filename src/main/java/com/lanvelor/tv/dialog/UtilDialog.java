/*
 * Builds a dialog showing a QR-code bitmap, a message and a button that runs AliPay.Pay with the
 * given adapter on the activity's UI thread. Before returning, it calls the supplied CheckLogin
 * with the scene id, so the login check starts when the dialog is built rather than when it is
 * shown; the caller still has to show the dialog.
 */
package com.lanvelor.tv.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.tv.thirdparty.AliPay;
import com.lanvelor.tv.xdgk.R;

public class UtilDialog
{
	/**
	 * Callback the caller supplies; createQRCode invokes it once with the dialog's scene id.
	 */
	public interface CheckLogin
	{
		void doCheckLogin(Long sceneId);
	}

	// A.创建 自定义对话框
	@SuppressLint("NewApi")
	public static Dialog createQRCode(final BaseAdapter adapter, final String msg, Bitmap bitmap, Long sceneId,
			final Activity activity, CheckLogin cl)
	{
		View newView = View.inflate(activity, R.layout.dialog_qrcode, null);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int hight = dm.heightPixels;
		ImageView qrImage = (ImageView) newView.findViewById(R.id.qrImage);
		// The cast requires the image's parent in dialog_qrcode to be a LinearLayout.
		LinearLayout.LayoutParams linearParm = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
		// The image takes two fifths of each screen dimension, e.g. a 1920x1080 display gives
		// 768x432 pixels.
		linearParm.width = width * 2 / 5;
		linearParm.height = hight * 2 / 5;
		qrImage.setLayoutParams(linearParm);
		qrImage.setImageBitmap(bitmap);

		TextView tv = (TextView) newView.findViewById(R.id.textView1);

		tv.setText(msg);

		Button button = (Button) newView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						AliPay.Pay(adapter, activity.getApplicationContext());
					}
				});
			}
		});

		Dialog Qdialog = new Dialog(activity, R.style.dialog);

		Qdialog.setContentView(newView);

		cl.doCheckLogin(sceneId);
		return Qdialog;
	}

}
