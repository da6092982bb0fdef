package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import com.mf.stubs.PhoneBookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: `mvn -q test -Dtest=StartApp` starts the app as Android's launcher does,
 * twice (a fresh install, then the next start), and saves each screen it reaches as
 * target/screens/N-Activity.png, printing the activity's name. The web service stand-in
 * answers on port 80, offering the app's own version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shot;

	@Test
	public void start() throws Exception {
		PhoneBookServer.start(80);
		AppHost.prepare();
		for (int run = 0; run < 2; run++) {
			Activity screen = AppHost.start(AppHost.launcherIntent());
			save(screen);
			screen.finish();
		}
	}

	private void save(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		System.out.println("screen: " + name);
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
