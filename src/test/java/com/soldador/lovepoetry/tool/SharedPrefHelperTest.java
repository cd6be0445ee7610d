package com.soldador.lovepoetry.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefHelperTest {

    @Test
    public void eachPutStoresItsOwnType() {
        SharedPrefHelper.putString("key_user_nickname", "李白");
        SharedPrefHelper.putString("is_news_version", true);
        SharedPrefHelper.putString("study_selectedindex", 3);
        SharedPrefHelper.putString("check_updates_time", 1234567890123L);
        assertEquals("李白", SharedPrefHelper.getString("key_user_nickname", ""));
        assertTrue(SharedPrefHelper.getBoolean("is_news_version", false));
        assertEquals(3, SharedPrefHelper.getInt("study_selectedindex", 0));
        assertEquals(1234567890123L, SharedPrefHelper.getLong("check_updates_time", -1));
    }

    @Test
    public void defaultsAndFirstUse() {
        assertEquals(-1, SharedPrefHelper.getInt("study_poet_index", -1));
        assertTrue(SharedPrefHelper.getBoolean("key_setting_music_switch", true));
        assertTrue(SharedPrefHelper.isFirstUse());
        SharedPrefHelper.putString("isFirstUse", false);
        assertFalse(SharedPrefHelper.isFirstUse());
    }
}
