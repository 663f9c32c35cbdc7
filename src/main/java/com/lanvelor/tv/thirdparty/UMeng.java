/*
 * Selects MobclickAgent's normal scenario type for the given context; nothing else is set up here.
 */
package com.lanvelor.tv.thirdparty;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMeng {

	/** Starts Umeng's statistics; the activities report their page sessions to MobclickAgent. */
	public static void openAppStatistics(Context context) {
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
}
