/*
 * Keeps a single prompt dialog in a static field. Every show call first dismisses the current
 * dialog, then builds a new one from the simplehud layout with an icon and optional text, and
 * stores it. Timed prompts post a delayed dismiss on the main looper, which only acts if their
 * dialog is still the current one.
 */
package info.qualetro.simplehud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 图标加文字的提示框。新的提示替换正在显示的提示；info/error/success 约 1.5 秒后自动消失，
 * loading 一直显示到 dismiss()。
 */
public class SimpleHUD
{
	private static final long DISMISS_DELAY = 1500;
	/**
	 * The HUD now on screen, or null when nothing is showing.
	 */
	private static Dialog dialog;

	public static void showLoadingMessage(Context context, String msg, boolean cancelable)
	{
		show(context, msg, R.drawable.simplehud_spinner, cancelable, false);
	}

	public static void showInfoMessage(Context context, String msg)
	{
		show(context, msg, R.drawable.simplehud_info, true, true);
	}

	public static void showErrorMessage(Context context, String msg)
	{
		show(context, msg, R.drawable.simplehud_error, true, true);
	}

	public static void showSuccessMessage(Context context, String msg)
	{
		show(context, msg, R.drawable.simplehud_success, true, true);
	}

	public static void dismiss()
	{
		try
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		catch (IllegalArgumentException e)
		{
			// its activity is already gone, and its window with it
		}
		// Cleared on every path, including a failed dismiss, so the next show starts fresh.
		dialog = null;
	}

	private static void show(Context context, String msg, int icon, boolean cancelable, boolean autoDismiss)
	{
		dismiss();
		// A finishing activity gets no prompt, and the field stays null because dismiss has
		// already run.
		if (context instanceof Activity && ((Activity) context).isFinishing())
		{
			return;
		}
		final Dialog hud = new Dialog(context, R.style.SimpleHUD);
		hud.setContentView(R.layout.simplehud);
		hud.setCancelable(cancelable);
		TextView message = (TextView) hud.findViewById(R.id.simplehud_message);
		message.setText(msg);
		// An empty or null msg hides the text line and leaves only the icon.
		message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		ImageView image = (ImageView) hud.findViewById(R.id.simplehud_image);
		image.setImageResource(icon);
		if (!autoDismiss)
		{
			// Only the loading icon spins.
			image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progressbar));
		}
		hud.show();
		dialog = hud;
		if (autoDismiss)
		{
			// Uses the main looper, so the delayed dismiss runs on the UI thread whichever thread
			// called show.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// If another prompt replaced this one within 1.5 seconds, dialog no longer
					// equals hud, and the newer prompt is left alone.
					if (dialog == hud)
					{
						dismiss();
					}
				}
			}, DISMISS_DELAY);
		}
	}
}
