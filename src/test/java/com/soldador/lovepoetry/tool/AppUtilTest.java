package com.soldador.lovepoetry.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldador.lovepoetry.db.Poetry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void formatStringKeepsOnlyReadAloudCharacters() {
        assertEquals("床前明月光", AppUtil.formatString(" 床前{明月}光，\n"));
        assertEquals("疑是地上霜", AppUtil.formatString("onResult = 疑是地上霜。"));
        assertEquals("", AppUtil.formatString("\n"));
        assertEquals("", AppUtil.formatString(null));
        assertEquals("床前明月光", AppUtil.formatPoetryString("床前{明月}光"));
        assertEquals("明月：月亮", AppUtil.wipeBrackets("【明月】：（月亮）"));
        assertEquals(2, AppUtil.getSubcount("a{bc}d{ef}", "{"));
    }

    @Test
    public void readScoreComesFromPinyinSimilarity() {
        assertEquals("chuangqianmingyueguang", AppUtil.getStringPinYin("床前明月光"));
        // A homophone recognised in place of the right character still scores fully.
        String poem = AppUtil.getStringPinYin("床前明月光");
        assertEquals(1f, AppUtil.getSimilarityRatio(AppUtil.getStringPinYin("窗前明月光"), poem), 0f);
        assertEquals(1f, AppUtil.getSimilarityRatio("abc", "abc"), 0f);
        assertEquals(0f, AppUtil.getSimilarityRatio("", "abc"), 0f);
        assertEquals(0.75f, AppUtil.getSimilarityRatio("abcd", "abxd"), 1e-6f);
        assertEquals(0.5f, AppUtil.getSimilarityRatio("abcd", "ab"), 1e-6f);
    }

    @Test
    public void medalBands() {
        assertEquals(3, AppUtil.getMedal(100));
        assertEquals(3, AppUtil.getMedal(85));
        assertEquals(2, AppUtil.getMedal(84));
        assertEquals(2, AppUtil.getMedal(75));
        assertEquals(1, AppUtil.getMedal(74));
        assertEquals(1, AppUtil.getMedal(60));
        assertEquals(0, AppUtil.getMedal(59));
        assertEquals(0, AppUtil.getMedal(0));
    }

    @Test
    public void starsScaleWithPoemLength() {
        Poetry poetry = new Poetry();
        poetry.content = new ArrayList<String>(Arrays.asList("床前明月光，", "疑是地上霜。"));
        // 10 characters: up to 20 s gives 3 stars, up to 40 s gives 2, slower 1.
        assertEquals(3, AppUtil.getStar(poetry, 20000));
        assertEquals(2, AppUtil.getStar(poetry, 20001));
        assertEquals(2, AppUtil.getStar(poetry, 40000));
        assertEquals(1, AppUtil.getStar(poetry, 40001));
        poetry.content.add("举头望明月，");
        poetry.content.add("低头思故乡。");
        assertEquals(3, AppUtil.getStar(poetry, 40000));
    }

    @Test
    public void versionCompare() {
        assertTrue(AppUtil.versonCompare("1.0", "1.1") < 0);
        assertTrue(AppUtil.versonCompare("1.9", "1.10") < 0);
        assertTrue(AppUtil.versonCompare("2.0", "1.10") > 0);
        assertEquals(0, AppUtil.versonCompare("1.0", "1.0.0"));
        assertTrue(AppUtil.versonCompare("1.0", "") > 0);
        assertTrue(AppUtil.versonCompare("", "1.0") < 0);
        assertEquals(0, AppUtil.versonCompare("", ""));
    }

    @Test
    public void listsRoundTripThroughOneString() {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(
                "床前{明月}光，", "a,b \"c\"", "【注】[1] (x)", "", "\\/"));
        assertEquals(list, AppUtil.string2list(AppUtil.list2string(list)));
        ArrayList<String> empty = new ArrayList<String>();
        assertEquals(empty, AppUtil.string2list(AppUtil.list2string(empty)));
        assertEquals(empty, AppUtil.string2list(AppUtil.list2string(null)));
        assertEquals(empty, AppUtil.string2list(null));
    }

    @Test
    public void fastDoubleClickIsPerKeyAndWindow() throws InterruptedException {
        Object key = new Object();
        assertFalse(AppUtil.isFastDoubleClick(key, 3000));
        assertTrue(AppUtil.isFastDoubleClick(key, 3000));
        assertFalse(AppUtil.isFastDoubleClick("other", 3000));
        assertFalse(AppUtil.isFastDoubleClick(key, 0));
    }

    @Test
    public void recordIsSavedAsWav() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtil.saveRecordPath(context, Arrays.asList(new byte[]{1, 2, 3, 4}, new byte[]{5, 6}));
        byte[] wav = Files.readAllBytes(new File(AppUtil.getTempRecordPath(context)).toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 6, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        assertEquals(16, b.getShort(34));
        assertEquals(6, b.getInt(40));
        assertEquals(5, wav[48]);
        AppUtil.saveRecordPath(context, null);
        assertEquals(44, new File(AppUtil.getTempRecordPath(context)).length());
    }
}
