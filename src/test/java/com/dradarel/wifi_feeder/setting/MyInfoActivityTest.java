/*
 * Exercises the my-info screen against the server, logging in as the same account at the start of
 * each test through open(). The tests cover renaming and setting the gender, uploading a cropped
 * head image picked from the album, and logging out. Changes made on the screen are checked twice:
 * on its labels, and on the server record read back with user().
 */
package com.dradarel.wifi_feeder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.login.LoginActivity;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My info: name, gender, head, log out. */
public class MyInfoActivityTest extends AppTestCase {
    /**
     * Member id returned by the login in open(); user() and the head-path check need it.
     */
    private String me;

    /**
     * Fetches the current user record, sending the MD5 of the password as psw; it works only after
     * open() has set me.
     */
    private JSONObject user() throws Exception {
        return call("user/get_user", "member_id", me, "psw", FDMD5Util.getMD5("secret1")).getJSONObject("user");
    }

    private MyInfoActivity open() throws Exception {
        me = logIn("kai@example.com", "secret1");
        MyInfoActivity info = start(MyInfoActivity.class);
        // Before any test goes on, the screen must show the logged-in email and the app name
        // followed by " 1.0".
        assertEquals("kai@example.com", text(info, R.id.setting_email));
        assertEquals(string(R.string.App_name) + " 1.0", text(info, R.id.myapp));
        return info;
    }

    @Test
    public void renamesAndSetsTheGender() throws Exception {
        MyInfoActivity info = open();
        tap(info, R.id.nick_name_click);
        Dialog rename = ShadowDialog.getLatestDialog();
        // A name of only spaces is refused: the dialog must still be showing after OK.
        type(rename.findViewById(R.id.pop2_ed), "   ");
        rename.findViewById(R.id.pop2_sure_btn).performClick();
        assertTrue(rename.isShowing());
        type(rename.findViewById(R.id.pop2_ed), "Kai");
        rename.findViewById(R.id.pop2_sure_btn).performClick();
        assertFalse(rename.isShowing());
        // The label is polled rather than read at once, so an update that arrives after the server
        // call still passes.
        waitFor(() -> "Kai".equals(text(info, R.id.nick_name_tv)));
        assertEquals("Kai", user().getString("name"));

        tap(info, R.id.gender_click);
        Dialog gender = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) gender.findViewById(R.id.gender_radiogroup)).getChildAt(1)).setChecked(true);
        gender.findViewById(R.id.pop2_sure_btn).performClick();
        // The gender label must change as soon as OK is pressed, while the server copy is polled
        // below.
        assertEquals(string(R.string.Gril), text(info, R.id.gender_tv));
        waitFor(() -> {
            try {
                return "0".equals(user().getString("gender"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Change-password must open ResetPwdActivity. A freshly started MyInfoActivity must then
        // show the saved name and gender again.
        tap(info, R.id.change_password);
        assertTrue(next(info) instanceof ResetPwdActivity);
        MyInfoActivity again = start(MyInfoActivity.class);
        waitFor(() -> "Kai".equals(text(again, R.id.nick_name_tv)) && string(R.string.Gril).equals(text(again, R.id.gender_tv)));
    }

    @Test
    public void uploadsAHeadFromTheAlbum() throws Exception {
        MyInfoActivity info = open();
        tap(info, R.id.setting_head_click);
        // Inside the head dialog, tv2 is the album choice and must start an ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with a content URI must lead to a crop request. The crop result
        // carries a 30x30 bitmap in the "data" extra, and afterwards the server's head field must
        // contain /head/<member id>.png.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap head = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
        waitForToast(R.string.OK_toast);
        assertTrue(user().getString("head").contains("/head/" + me + ".png"));
    }

    @Test
    public void logsOutAndForgetsTheLogin() throws Exception {
        MyInfoActivity info = open();
        tap(info, R.id.logout_text);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the positive button starts the logout; idle() runs before the checks on
        // finishing, the next screen and the stored login values.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
        assertTrue(next(info) instanceof LoginActivity);
        assertEquals("0", FDSharedPreferencesUtil.get(info, "LinkFeeder", "mauto"));
        assertEquals("", CommonData.member_id(info));
    }
}
