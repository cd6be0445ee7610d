package com.soldador.lovepoetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDataCacheTest {

    @Test
    public void cacheIsSharedAndReloadedFromTheDatabase() {
        AppApplication app = AppApplication.getInstance();
        AppDataCache cache = app.getAppDataCache();
        assertSame(AppDataCache.getInstance(), cache);
        ArrayList<Poetry> poetries = cache.getwPoetryList();

        Poetry poetry = new Poetry();
        poetry.poetryId = 42;
        poetry.poetryTitle2 = "静夜思";
        poetry.content = new ArrayList<String>(Arrays.asList("床前{明月}光，", "疑是地上霜。"));
        PoetryTable.insertPoetry(app, poetry);
        app.getSdCache();

        // Refilled in place: the list a screen already holds now shows the row.
        assertSame(poetries, cache.getwPoetryList());
        Poetry cached = null;
        for (Poetry p : poetries) {
            if (p.poetryId == 42) {
                cached = p;
            }
        }
        assertEquals(poetry.content, cached.content);

        Poetry scored = new Poetry();
        scored.poetryId = 42;
        scored.highestReadScore = 88;
        scored.highestCup = 3;
        cache.updatePoetry(scored);
        assertEquals(88, cached.highestReadScore);
        assertEquals(3, cached.highestCup);
    }

    @Test
    public void exitClosesScreensWithoutEndingTheTestJvm() {
        AppApplication app = AppApplication.getInstance();
        app.AppExit();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.size() > 0 && "finish".equals(sent.get(sent.size() - 1).getAction()));
    }
}
