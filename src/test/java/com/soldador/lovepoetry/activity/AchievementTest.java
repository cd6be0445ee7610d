/*
 * Checks the achievement grid against content loaded from the local server. It gives every poem of
 * poet 1 two stars in the shared cache, then opens the screen from the main screen's button. It
 * reads one card with stars and one without, then taps the first and checks the details dialog it
 * opens.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AchievementTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A card per poet: stars earned of 3 per poem, level; a poet with stars shows its picture; a tap opens its facts. */
	@Test
	public void cardsShowStarsAndOpenThePoetsFacts() {
		MainActivity main = openMainWithContent();
		int poems = 0;
		for (Poetry p : AppDataCache.getInstance().getPoetryList())
			if (p.poetId == 1) {
				p.highestStar = 2;
				poems++;
			}
		main.findViewById(R.id.bt_achievement).performClick();
		AchievementActivity a = follow(main, AchievementActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.gv_achievement);
		assertEquals(5, grid.getCount());
		int at = -1, locked = -1;
		for (int i = 0; i < grid.getCount(); i++)
			if (((Poet) grid.getItemAtPosition(i)).poetId == 1) at = i; else locked = i;
		View card = grid.getChildAt(at), back = grid.getChildAt(locked);
		assertEquals(String.valueOf(2 * poems), text(card, R.id.tv_has_star));
		assertEquals(String.valueOf(3 * poems), text(card, R.id.tv_total_star));
		assertEquals("Lv" + Poet.countLevel(2 * poems), text(card, R.id.tv_scale));
		assertEquals(View.GONE, back.findViewById(R.id.iv_poet_picture).getVisibility());
		ImageView pic = (ImageView) card.findViewById(R.id.iv_poet_picture);
		// The server's picture is 96 px wide, the placeholder 80.
		waitFor("the poet's picture", () -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 96);

		// Tapping the card's position opens a dialog whose name and origin text come from the
		// server's data for poet 1.
		grid.performItemClick(card, at, at);
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog);
		assertEquals("李白", text(dialog, R.id.tv_name));
		assertTrue(text(dialog, R.id.tv_poet_name_origin).endsWith("字太白，号青莲居士"));
	}
}
