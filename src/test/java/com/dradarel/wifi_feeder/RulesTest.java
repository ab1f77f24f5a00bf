/*
 * Checks three rules under Robolectric. TranscodingTools.decodeUnicode turns only well-formed
 * four-hex-digit escapes into characters. CommonData prefers the in-memory member id and falls
 * back to the saved one when the field is empty. String lists survive a save and load through
 * shared preferences. The last test walks every nested class of R by reflection and asks the app's
 * resources for the name of each int id.
 */
package com.dradarel.wifi_feeder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.util.TranscodingTools;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: decoding, the saved login and lists, and R's ids. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void decodeUnicodeTurnsEscapesIntoCharactersOnly() {
        assertEquals("宠物宝", TranscodingTools.decodeUnicode("\\u5ba0\\u7269\\u5b9d"));
        assertEquals("My 宠物 1", TranscodingTools.decodeUnicode("My \\u5ba0\\u7269 1"));
        assertEquals("\\uZZZZ and \\u12", TranscodingTools.decodeUnicode("\\uZZZZ and \\u12"));
    }

    @Test
    public void commonDataFallsBackToTheSavedLoginAndKeepsLists() {
        Context app = RuntimeEnvironment.getApplication();
        // The static field is cleared so the lookup has to come from storage; with nothing saved
        // yet the result is "".
        CommonData.member_id = "";
        assertEquals("", CommonData.member_id(app));
        CommonData.Save(app, "member_id", "10007");
        assertEquals("10007", CommonData.member_id(app));
        // A non-empty in-memory value wins over the saved "10007".
        CommonData.member_id = "10008";
        assertEquals("10008", CommonData.member_id(app));
        // The field is static, so it is reset here to keep it from carrying into later tests.
        CommonData.member_id = "";

        // A key that was never saved gives an empty array, not null.
        assertEquals(0, CommonData.getSharedPreference(app, "pic_list").length);
        // The second URL holds a comma, so the list must come back whole and not split at it.
        String[] pics = {"http://a.example/1.png", "http://a.example/2,3.png"};
        CommonData.setSharedPreference(app, "pic_list", pics);
        assertArrayEquals(pics, CommonData.getSharedPreference(app, "pic_list"));
    }

    @Test
    public void everyResourceHasTheIdThatRGivesItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int known = 0;
        // Only nested classes such as R.id or R.string are scanned; int[] fields are dropped by
        // the type check below.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (field.getType() != int.class) {
                    continue;
                }
                try {
                    // An id with no resource throws NotFoundException and is skipped, so only real
                    // resources count.
                    String name = resources.getResourceName(field.getInt(null));
                    assertEquals(field.toString(), "com.dradarel.wifi_feeder:" + type.getSimpleName() + "/" + field.getName(), name);
                    known++;
                } catch (Resources.NotFoundException e) {
                    // a name of R.java that the app defines no resource for
                }
            }
        }
        // The floor keeps the test from passing with nothing checked, for example if every lookup
        // threw.
        assertTrue(known > 200);
    }
}
