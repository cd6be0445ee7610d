package com.soldador.lovepoetry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.lovepoetry.activity.LogoActivity;
import com.soldador.lovepoetry.activity.LogoGuideActivity;
import com.soldador.lovepoetry.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a user does, in its host: `mvn -B test -Dtest=StartApp`. The server stand-in runs on
 * loopback; the launcher activity opens, and the screens it leads to are followed until the main screen has its
 * content. Each screen is written to target/screens/ as a PNG and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
	private int shot;

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		show(logo);
		waitFor("the splash to finish", logo::isFinishing);
		Activity next = follow(logo, LogoGuideActivity.class);
		ViewPager pager = (ViewPager) next.findViewById(R.id.viewpager);
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i, false);
			show(next);
		}
		pager.beginFakeDrag();
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		MainActivity main = follow(next, MainActivity.class);
		waitFor("the content", () -> !AppDataCache.getInstance().getPoetryList().isEmpty());
		show(main);
		System.out.println("main screen: " + AppDataCache.getInstance().getPoetList().size() + " poets, "
				+ AppDataCache.getInstance().getPoetryList().size() + " poems");
	}

	/** Writes a picture of the activity's window and prints the texts it shows. */
	private void show(Activity a) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File out = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(out + ":" + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
