package com.soldador.lovepoetry.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import com.soldador.lovepoetry.AppTestBase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class PoetryTableTest extends AppTestBase {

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
		PoetryTable.insertPoetry(ctx, first);

		Poetry refreshed = poetry(7, "春晓（新）");
		ArrayList<Poetry> list = new ArrayList<Poetry>();
		list.add(refreshed);
		list.add(poetry(8, "静夜思"));
		PoetryTable.insertUndatePoetryList(ctx, list);

		ArrayList<Poetry> all = PoetryTable.fetchAllPoetry(ctx);
		assertEquals(all.toString(), 2, all.size());
		Poetry stored = all.get(0).poetryId == 7 ? all.get(0) : all.get(1);
		assertEquals("春晓（新）", stored.poetryTitle2);
		assertEquals(88, stored.highestReadScore);
		assertEquals(3, stored.highestStar);
		assertEquals(Arrays.asList("春眠不觉晓，", "处处闻{啼鸟}。"), stored.content);
	}
}
