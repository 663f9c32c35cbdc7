package com.lanvelor.tv.thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvelor.tv.dialog.UtilDialog;
import com.lanvelor.tv.filetools.file;
import com.lanvelor.tv.stubs.SignInStandIn;
import com.lanvelor.tv.xdgk.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The QR login through the sign-in service (on this machine the sign-in stand-in in stubs/): the
 * token of a login is kept in an app-private file.
 */
public class QRUtil {
	private static final String TOKEN_FILE = "token";
	private static final int QR_SIZE = 400;
	private static final long CHECK_MILLIS = 500;

	/**
	 * Any non-empty text in the token file counts as signed in; the token itself is not checked
	 * here.
	 */
	public static boolean haveToken() {
		return !file.readTxtFile(TOKEN_FILE).isEmpty();
	}

	/**
	 * Shows the QR code of a new login scene. Until the dialog closes, the scene is checked; on a
	 * login the token is stored, the dialog closes and the adapter's views are rebuilt.
	 */
	public static void doLoadQRCode(final Activity activity, final BaseAdapter adapter) {
		// The scene and its bitmap are made on the calling thread, before the hop to the UI
		// thread, so only the dialog work runs there.
		final long scene = SignInStandIn.newScene();
		final Bitmap bitmap = encode(SignInStandIn.address(scene));
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Written by the dismiss listener on the UI thread and read by the polling thread;
				// AtomicBoolean makes the change visible across the two threads.
				final AtomicBoolean closed = new AtomicBoolean();
				// A one-element array lets the inner callbacks reach the dialog this call creates.
				// The dismiss goes through runOnUiThread after at least one 500 ms sleep, so by
				// then this runnable has stored the dialog.
				final Dialog[] dialog = new Dialog[1];
				dialog[0] = UtilDialog.createQRCode(adapter, activity.getString(R.string.qr_message), bitmap, scene,
						activity, new UtilDialog.CheckLogin() {

							@Override
							public void doCheckLogin(final Long sceneId) {
								Thread check = new Thread(new Runnable() {

									@Override
									public void run() {
										String token = null;
										// Each pass sleeps first, so the first query comes 500 ms
										// after the thread starts. A dismissed dialog or a
										// finishing activity ends the polling at the next pass.
										while (token == null && !closed.get() && !activity.isFinishing()) {
											try {
												Thread.sleep(CHECK_MILLIS);
											} catch (InterruptedException e) {
												// An interrupt ends the polling quietly, with
												// nothing stored.
												return;
											}
											token = SignInStandIn.token(sceneId);
										}
										// Reached when the dialog closed or the activity finished
										// before any token came.
										if (token == null) {
											return;
										}
										ArrayList<String> lines = new ArrayList<String>();
										lines.add(token);
										file.writeResultToFile(TOKEN_FILE, lines);
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												dialog[0].dismiss();
												adapter.notifyDataSetChanged();
											}
										});
									}
								});
								// A daemon thread does not keep the JVM alive while it is still
								// polling.
								check.setDaemon(true);
								check.start();
							}
						});
				dialog[0].setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface d) {
						closed.set(true);
					}
				});
				dialog[0].show();
			}
		});
	}

	/**
	 * Maps each module of the matrix to one pixel in row-major order, black when set and white
	 * otherwise; pixel (3, 2) lands at index 2 × 400 + 3 = 803. On a WriterException the error is
	 * logged and the method returns null.
	 */
	private static Bitmap encode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			Log.e("QRUtil", String.format("QRUtil,%s", e));
			return null;
		}
	}
}
