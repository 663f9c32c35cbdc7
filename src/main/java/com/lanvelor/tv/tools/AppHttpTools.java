/*
 * Reads remote data with java.net.URL. HttpGetGson streams the catalog JSON through Gson as UTF-8,
 * and getHttpBitmap decodes an image directly from the stream. Both close the stream in a finally
 * block, and both log failures instead of throwing.
 */
package com.lanvelor.tv.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.lanvelor.tv.activity.MyApplication;
import com.lanvelor.tv.valuebean.ProductEntityList;
import com.lanvelor.tv.xdgk.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class AppHttpTools {

	/**
	 * GETs the catalog from the address in the catalog_url setting. A failed request, or an answer
	 * that is not a catalog, is logged and gives an empty ProductEntityList.
	 */
	public ProductEntityList HttpGetGson() {
		ProductEntityList product = null;
		try {
			String url = MyApplication.getContextObject().getString(R.string.catalog_url);
			InputStream in = new URL(url).openStream();
			try {
				// Gson reads straight from the stream, so the whole body is never held as a
				// String.
				product = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ProductEntityList.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("AppHttpTools", String.format("AppHttpTools,%s", e));
		}
		// Both a caught exception and a null from Gson leave product null, so callers always get
		// an object, though its fields may still be null.
		return product == null ? new ProductEntityList() : product;
	}

	/** GETs a picture and decodes it; null on failure. */
	public static Bitmap getHttpBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for bytes it cannot decode, and that null is passed back
				// as is.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("AppHttpTools", String.format("AppHttpTools,%s", e));
			return null;
		}
	}
}
