/*
 * Turns lyric text into lists of LRCbean entries holding body text and begin and end times in
 * milliseconds. The parserLrc methods split line-level "[mm:ss.xx]text" markup and time each tag
 * through a parseLrcTime4Offset variant. parserVLrc splits word-level markup, where each word sits
 * between two time tags, and times the words with parseLrcTime. Each parser logs every entry it
 * produced.
 */
package com.soldador.lovepoetry.tool;

import com.soldador.lovepoetry.db.LRCbean;

import java.util.ArrayList;

public class LrcParser {
    private static String TAG = "LrcParser";


    /**
     * 将分钟秒的时间转换为毫秒为单位的时间
     *
     * @param timeString
     * @return int 毫秒为单位的时间
     * @throws NumberFormatException
     */
    public static int parseLrcTime(String timeString) throws NumberFormatException {
        // Same conversion with no shift: "01:23.45" gives 83450.
        return parseLrcTime4Offset(timeString, 0);
    }

    /**
     * 将分钟秒的时间转换为毫秒，并提前2000毫秒
     *
     * @param timeString
     * @return
     * @throws NumberFormatException
     */
    public static int parseLrcTime4Offset(String timeString) throws NumberFormatException {
        // Repeats the two-argument version with the offset fixed at 2000, so "01:23.45" gives
        // 83450 - 2000 = 81450.
        int time = -1;
        String s[] = timeString.split(":|\\.");
        if (s.length > 1 && s.length <= 3) {
            char c = s[0].charAt(0);
            if (c >= '0' && c <= '9') {
                int minute = Integer.parseInt(s[0]);
                int second = Integer.parseInt(s[1]);
                int millisecond = 0;
                if (s.length == 3) {
                    millisecond = Integer.parseInt(s[2]);
                    if (millisecond < 100 && millisecond > 10) {
                        millisecond *= 10;
                    }
                }
                time = ((minute * 60) + second) * 1000 + millisecond - 2000;
            }
        }
        return time;
    }

    /**
     * @param timeString
     * @param offset
     * @return
     * @throws NumberFormatException
     */
    public static int parseLrcTime4Offset(String timeString, int offset) throws NumberFormatException {
        int time = -1;
        // Splits on either ':' or '.', so "01:23.45" becomes ["01", "23", "45"]; a single part,
        // more than three parts or a first part not starting with a digit leave -1, and
        // non-numeric parts throw NumberFormatException.
        String s[] = timeString.split(":|\\.");
        if (s.length > 1 && s.length <= 3) {
            char c = s[0].charAt(0);
            if (c >= '0' && c <= '9') {
                int minute = Integer.parseInt(s[0]);
                int second = Integer.parseInt(s[1]);
                int millisecond = 0;
                if (s.length == 3) {
                    millisecond = Integer.parseInt(s[2]);
                    // A fraction from 11 to 99 is read as hundredths and scaled to milliseconds,
                    // so 45 becomes 450; other values are used as is.
                    if (millisecond < 100 && millisecond > 10) {
                        millisecond *= 10;
                    }
                }
                // Example: 1 minute, 23 seconds and 450 ms with offset 500 gives (60 + 23) * 1000
                // + 450 - 500 = 82950.
                time = ((minute * 60) + second) * 1000 + millisecond - offset;
            }
        }
        return time;
    }


    /**
     * "[time]text" opens an entry with beginTime. The next "[time]" with no text closes it with
     * endTime and adds it to the list. An entry with no closing tag is never added, and a tag
     * with no text before any entry was opened closes nothing.
     */
    public static ArrayList<LRCbean> parserLrc(String articlelrc, int offset) {
        ArrayList<LRCbean> lrc = new ArrayList<LRCbean>();
        LRCbean lrcbean = null;
        // Splitting on '[' leaves pieces like "00:01.00]Hello"; the empty piece before the first
        // bracket fails the length check below.
        String strs[] = articlelrc.split("\\[");
        // Example: "[00:01.00]Hi[00:03.00]" with offset 0 yields one entry with the formatted "Hi"
        // as body, beginTime 1000 and endTime 3000.
        for (int i = 0; i < strs.length; i++) {
            String sentencearr[] = strs[i].split("\\]");
            // Time parts of length 0 or 1 are ignored entirely.
            if (sentencearr[0].length() > 1) { //不为句号
                if (sentencearr.length > 1) {   //是句子
                    String content = AppUtil.formatString(sentencearr[1]);
                    // Text that formats to null or empty is handled like a bare time tag and
                    // closes the open entry.
                    if (content != null && content.length() > 0) {
                        lrcbean = new LRCbean();
                        lrcbean.lrcBody = content;
                        lrcbean.beginTime = parseLrcTime4Offset(sentencearr[0], offset);
                        DebugLog.loge(TAG, "lrcBean --lrcBean.beginTime=" + lrcbean.beginTime + "lrcBean.lrcBody=" + lrcbean.lrcBody);
                    } else if (lrcbean != null) {//是时间戳
                        lrcbean.endTime = parseLrcTime4Offset(sentencearr[0], offset);
                        lrc.add(lrcbean);
                        DebugLog.loge(TAG, "lrcBean = " + lrcbean);
                    }
                } else if (lrcbean != null) {
                    // A piece with nothing after ']' splits to one element, since split drops
                    // trailing empty strings, so it closes the open entry with this tag's time.
                    lrcbean.endTime = parseLrcTime4Offset(sentencearr[0], offset);
                    lrc.add(lrcbean);
                }

            }
        }
        for (LRCbean bean : lrc) {
            DebugLog.loge(TAG, "parserLrc---=" + bean.toString());
        }
        return lrc;
    }


    /**
     * @param articlelrc
     * @return
     */
    public static ArrayList<LRCbean> parserLrc(String articlelrc) {
        // Same parsing as the offset version, but every time is taken 2000 ms early through the
        // one-argument parseLrcTime4Offset.
        ArrayList<LRCbean> lrc = new ArrayList<LRCbean>();
        LRCbean lrcbean = null;
        String strs[] = articlelrc.split("\\[");
        for (int i = 0; i < strs.length; i++) {
            String sentencearr[] = strs[i].split("\\]");
            if (sentencearr[0].length() > 1) { //不为句号
                if (sentencearr.length > 1) {   //是句子
                    String content = AppUtil.formatString(sentencearr[1]);
                    if (content != null && content.length() > 0) {
                        lrcbean = new LRCbean();
                        lrcbean.lrcBody = content;
                        lrcbean.beginTime = parseLrcTime4Offset(sentencearr[0]);
                        DebugLog.loge(TAG, "lrcBean --lrcBean.beginTime=" + lrcbean.beginTime + "lrcBean.lrcBody=" + lrcbean.lrcBody);
                    } else if (lrcbean != null) {//是时间戳
                        lrcbean.endTime = parseLrcTime4Offset(sentencearr[0]);
                        lrc.add(lrcbean);
                        DebugLog.loge(TAG, "lrcBean = " + lrcbean);
                    }
                } else if (lrcbean != null) {
                    lrcbean.endTime = parseLrcTime4Offset(sentencearr[0]);
                    lrc.add(lrcbean);
                }

            }
        }
        for (LRCbean bean : lrc) {
            DebugLog.loge(TAG, "parserLrc---=" + bean.toString());
        }
        return lrc;
    }

    /**
     * v 解析视频lrc
     *
     * @param vlrc
     * @param len
     * @return
     */
    public static ArrayList<LRCbean> parserVLrc(String vlrc, int len) {
        ArrayList<LRCbean> lrc = new ArrayList<LRCbean>();
        // Only the last piece of this split is kept; in the regex '.' matches any character, and
        // text with no match is kept whole.
        String timeTagArr[] = vlrc.split("1.6\\]");
        String timedText = timeTagArr[timeTagArr.length - 1]; //  时间戳所在位置
        // Brackets become angle marks, so a word reads "<t0>A<t1>", and tabs and line breaks are
        // removed; single spaces then separate sentences.
        timedText = timedText.replace("]", ">");   //置换  ]-->>
        timedText = timedText.replace("[", "<");   //置换  [--><
        timedText = timedText.replaceAll("[\\t\\n\\r]", "");   // 去掉换行符
        String sentencesArr[] = timedText.split(" ");    // 用空格隔开句子

        for (int i = 0; i < sentencesArr.length; i++) {
            // Splitting on "><" cuts between two adjacent tags: "<t0>A<t1><t1>B<t2>" gives
            // "<t0>A<t1" and "t1>B<t2>".
            String wordArr[] = sentencesArr[i].split("\\><");  // 每个字 同时拿到头尾的时间戳
            for (int j = 0; j < wordArr.length; j++) {
                String lrcBeanArr[] = wordArr[j].split(">|<");
                LRCbean lrcbean = new LRCbean();
                // Each word piece splits on '>' or '<' into [..., begin, text, end], so "<t0>A<t1"
                // gives ["", "t0", "A", "t1"]; taking the last three skips the leading empty
                // string, and a piece with fewer than three parts throws.
                lrcbean.beginTime = parseLrcTime(lrcBeanArr[lrcBeanArr.length - 3]);
                lrcbean.lrcBody = lrcBeanArr[lrcBeanArr.length - 2];
                lrcbean.endTime = parseLrcTime(lrcBeanArr[lrcBeanArr.length - 1]);
                lrc.add(lrcbean);
            }
        }

        for (LRCbean bean : lrc) {
            DebugLog.loge(TAG, "parserLrc=" + bean.toString());
        }
        return lrc;
    }

}
