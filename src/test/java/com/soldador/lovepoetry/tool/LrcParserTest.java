package com.soldador.lovepoetry.tool;

import static org.junit.Assert.assertEquals;

import com.soldador.lovepoetry.db.LRCbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    /** The read screen's timings: each line 2000 ms before its written time, its text as read aloud. */
    @Test
    public void repeatOrcLinesComeTwoSecondsEarly() {
        ArrayList<LRCbean> lines = LrcParser.parserLrc(
                "[00:03.00]{床}前明月光，[00:05.80][00:06.50]疑是地上霜。[01:08]\n[01:10.125]举头望明月，");
        assertEquals(2, lines.size()); // the last line has no closing tag
        assertEquals(1000, lines.get(0).beginTime);
        assertEquals(3800, lines.get(0).endTime);
        assertEquals("床前明月光", lines.get(0).lrcBody);
        assertEquals(4500, lines.get(1).beginTime);
        assertEquals(66000, lines.get(1).endTime); // text that formats to "" closes like a bare tag
        assertEquals("疑是地上霜", lines.get(1).lrcBody);
    }

    /** A tag with nothing after it before the first line (a title, a lead-in time) closes no line. */
    @Test
    public void aLeadingBareTagOpensNoLine() {
        for (String lrc : new String[] {"[ti:静夜思]\n[00:03.00]床前明月光，[00:05.80]",
                "[00:01.00][00:03.00]床前明月光，[00:05.80]"}) {
            ArrayList<LRCbean> lines = LrcParser.parserLrc(lrc);
            assertEquals(1, lines.size());
            assertEquals("床前明月光", lines.get(0).lrcBody);
            assertEquals(3800, lines.get(0).endTime);
        }
    }
}
