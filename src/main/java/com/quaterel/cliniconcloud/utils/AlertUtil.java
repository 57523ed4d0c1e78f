/*
 * Thin wrappers around two libraries. The three dialog builders pass fixed button labels to
 * AlertView and forward the listener, whose position argument follows the scheme in the class
 * comment. The HUD methods delegate to SimpleHUD, which keeps at most one prompt on screen.
 */
package com.quaterel.cliniconcloud.utils;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import info.qualetro.simplehud.SimpleHUD;

/**
 * iOS 风格对话框（AlertView）和提示框（SimpleHUD）。点击位置：其他按钮 0…n-1，取消 -1。
 */
public class AlertUtil
{
	/** 确定(0) / 取消(-1) */
	public static void ConfirmAlertDialogIOS(Context context, String title, String msg, OnItemClickListener listener, boolean cancelable)
	{
		// "取消" is passed as the cancel button, so it reports -1, and "确定" is the only other
		// button, so it reports 0.
		new AlertView(title, msg, "取消", null, new String[] { "确定" }, context, AlertView.Style.Alert, listener).setCancelable(cancelable).show();
	}

	/** 只有一个确定(0)按钮 */
	public static void HintAlertDialogIOS(Context context, String title, String msg, OnItemClickListener listener, boolean cancelable)
	{
		// No cancel button is passed, so the only button position that can be reported is 0.
		new AlertView(title, msg, null, null, new String[] { "确定" }, context, AlertView.Style.Alert, listener).setCancelable(cancelable).show();
	}

	/** 选项 0…n-1，取消 -1 */
	public static void SheetAlertDialogIOS(Context context, String title, String[] items, OnItemClickListener listener, boolean cancelable)
	{
		new AlertView(title, null, "取消", null, items, context, AlertView.Style.ActionSheet, listener).setCancelable(cancelable).show();
	}

	public static void showInfoMessage(Context context, String msg)
	{
		SimpleHUD.showInfoMessage(context, msg);
	}

	public static void showErrorMessage(Context context, String msg)
	{
		SimpleHUD.showErrorMessage(context, msg);
	}

	public static void showLoadingMessage(Context context, String msg)
	{
		// Defaults to cancelable, so the Back key can close the loading HUD.
		SimpleHUD.showLoadingMessage(context, msg, true);
	}

	public static void showLoadingMessage(Context context, String msg, boolean cancelable)
	{
		SimpleHUD.showLoadingMessage(context, msg, cancelable);
	}

	public static void dismiss()
	{
		SimpleHUD.dismiss();
	}
}
