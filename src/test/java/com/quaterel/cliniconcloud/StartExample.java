package com.quaterel.cliniconcloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaterel.cliniconcloud.activity.home.HomeActivity;
import com.quaterel.cliniconcloud.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start example, not part of the test run: the replacement server, then the app from its launcher,
 * as a user would start it; prints the home screen's texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends TestSupport
{
	@Test
	public void start() throws Exception
	{
		System.out.println("replacement server at " + System.getProperty("cliniconcloud.server"));
		HomeActivity home = next(launch(), HomeActivity.class);
		waitFor(() -> MyApplication.getmAppConfig().getInt("advertId", -1) != -1);
		settle();
		View root = home.getWindow().getDecorView();
		for (String text : texts(root))
		{
			System.out.println("  " + text);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/home.png");
	}
}
