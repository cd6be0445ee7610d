/*
 * Checks the poem table through Robolectric's application context and the AppProvider content URI,
 * and checks the parsing of the server's poem list. The poetry() helper builds a minimal poem with
 * fixed content and translation, so a test only has to set the fields it compares. One test
 * refreshes a stored poem, one sends whole and broken batches while a ContentObserver watches, and
 * one parses a list in which some keys are missing.
 */
package com.soldador.lovepoetry.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;

import org.json.JSONObject;
import org.junit.Test;
import com.soldador.lovepoetry.AppTestBase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class PoetryTableTest extends AppTestBase {

	/**
	 * Every poem gets poetId 1, two content lines, two translation lines and an empty word list;
	 * only the id and title vary.
	 */
	private static Poetry poetry(int id, String title) {
		Poetry p = new Poetry();
		p.poetryId = id;
		p.poetId = 1;
		p.poetryTitle2 = title;
		p.content = new ArrayList<String>(Arrays.asList("春眠不觉晓，", "处处闻{啼鸟}。"));
		p.translate = new ArrayList<String>(Arrays.asList("a", "b"));
		p.words = new ArrayList<String>();
		return p;
	}

	/** Rows go through AppProvider; a content refresh rewrites the text but keeps the user's progress. */
	@Test
	public void upsertKeepsProgressAndRewritesContent() {
		Context ctx = RuntimeEnvironment.getApplication();
		Poetry first = poetry(7, "春晓");
		first.highestReadScore = 88;
		first.highestStar = 3;
		first.isRead = true;
		// The poem is stored with progress (score 88, 3 stars, read) before the refresh, so the
		// refresh has progress it could overwrite.
		PoetryTable.insertPoetry(ctx, first);

		Poetry refreshed = poetry(7, "春晓（新）");
		ArrayList<Poetry> list = new ArrayList<Poetry>();
		list.add(refreshed);
		list.add(poetry(8, "静夜思"));
		// Poem 7 comes back with a new title and no progress set, together with poem 8, which is
		// new; the asserts below expect one row updated and one added.
		PoetryTable.insertUpdatePoetryList(ctx, list);

		ArrayList<Poetry> all = PoetryTable.fetchAllPoetry(ctx);
		assertEquals(all.toString(), 2, all.size());
		// The order fetchAllPoetry returns is not relied on, so poem 7 is picked out by its id.
		Poetry stored = all.get(0).poetryId == 7 ? all.get(0) : all.get(1);
		assertEquals("春晓（新）", stored.poetryTitle2);
		assertEquals(88, stored.highestReadScore);
		assertEquals(3, stored.highestStar);
		assertEquals(Arrays.asList("春眠不觉晓，", "处处闻{啼鸟}。"), stored.content);
	}

	/** A batch through AppProvider.bulkInsert goes in whole or not at all, and tells the lists watching the table. */
	@Test
	public void bulkInsertIsWholeAndNotifies() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous observer set a flag the test method can read.
		final boolean[] changed = {false};
		// With a null Handler, ContentObserver calls onChange directly instead of posting it, so
		// the flag is set before the asserts read it.
		ctx.getContentResolver().registerContentObserver(AppProvider.POETRY_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});
		ContentValues a = new ContentValues();
		a.put("poetry_id", 7);
		ContentValues b = new ContentValues();
		b.put("poetry_id", 8);
		// The batch repeats poetry_id 7, and the test expects the whole batch to be refused (0
		// rows, an empty table, no notification), not its first two rows kept.
		assertEquals(0, ctx.getContentResolver().bulkInsert(AppProvider.POETRY_URI, new ContentValues[] {a, b, a}));
		assertEquals(0, PoetryTable.fetchAllPoetry(ctx).size());
		assertFalse(changed[0]);
		// The same two rows without the duplicate go in, and this time the observer fires.
		assertEquals(2, ctx.getContentResolver().bulkInsert(AppProvider.POETRY_URI, new ContentValues[] {a, b}));
		assertEquals(2, PoetryTable.fetchAllPoetry(ctx).size());
		assertTrue(changed[0]);
	}

	/** A poem in the server's list without its words or translation is read, and so are the poems after it. */
	@Test
	public void aPoemWithoutWordsStaysInTheList() throws Exception {
		// Poem 1 has neither translate nor words, and poem 2 after it has only empty arrays.
		ArrayList<Poetry> list = Poetry.parsePoetry(new JSONObject("{\"data\":["
				+ "{\"poetry_id\":1,\"content\":[\"床前明月光，\"]},"
				+ "{\"poetry_id\":2,\"content\":[],\"translate\":[],\"words\":[]}]}"));
		assertEquals(2, list.size());
		assertEquals(Arrays.asList("床前明月光，"), list.get(0).content);
		// A missing words key is expected to give an empty list, not null.
		assertEquals(0, list.get(0).words.size());
	}
}
