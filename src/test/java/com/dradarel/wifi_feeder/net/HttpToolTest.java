/*
 * Calls HttpTool.doPost directly with a listener that records each callback in calls. It checks
 * that only onStart has run when doPost returns, then waits for three entries. Form fields full of
 * reserved and non-ASCII characters, and a File sent as multipart, are both stored by the service
 * and read back. A reply that is not JSON ends in onFail with code -10001. With the service
 * stopped, a "Net Err" toast shows and onComplete never runs.
 */
package com.dradarel.wifi_feeder.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.login.LoginActivity;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** HttpTool's form and multipart posts, the feeder.server setting, and the failure path. */
public class HttpToolTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test, so entries never carry from one test to the next.
     */
    private final List<String> calls = new ArrayList<>();

    private List<String> post(Context context, String url, Map<String, Object> params) throws Exception {
        HttpTool.doPost(context, url, params, new HttpListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResult(JSONObject reply) {
                calls.add("result " + (reply != null));
            }

            @Override
            public void onComplete(JSONObject reply) {
                calls.add("complete " + reply.optString("state"));
            }

            @Override
            public void onFail(String code, String message) {
                calls.add("fail " + code);
            }
        });
        // Right after doPost returns only onStart has been recorded; the rest of the callbacks
        // come later.
        assertEquals(Arrays.asList("start"), calls);
        // Three entries in all: start, result, then complete or fail.
        waitFor(() -> calls.size() == 3);
        return calls;
    }

    /**
     * Fields for a signed-in call: the member id and the MD5 of "secret1", the password these
     * tests sign up with.
     */
    private Map<String, Object> login(String member) {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", member);
        params.put("psw", FDMD5Util.getMD5("secret1"));
        return params;
    }

    @Test
    public void postsFormFieldsToTheServerThatTheSettingNames() throws Exception {
        String me = signUp("ray@example.com", "secret1");
        Map<String, Object> params = login(me);
        // &, =, + and non-ASCII text would come back changed if the form encoding were dropped.
        params.put("new_name", "Zoë & 宠物 = 1+1");
        assertEquals(Arrays.asList("start", "result true", "complete 10001"), post(RuntimeEnvironment.getApplication(),
                "http://api.elsewhere.example/ServerApi/any/?act=user/change_user_name.asp", params));
        assertEquals("Zoë & 宠物 = 1+1", call("user/get_user", "member_id", me, "psw", FDMD5Util.getMD5("secret1"))
                .getJSONObject("user").getString("name"));
    }

    @Test
    public void postsAFileAsMultipart() throws Exception {
        String me = signUp("sue@example.com", "secret1");
        File head = File.createTempFile("head", ".png");
        // Raw bytes with a zero, CR and LF, and two dashes; they must come back unchanged, byte
        // for byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2, '-', '-'};
        Files.write(head.toPath(), bytes);
        Map<String, Object> params = login(me);
        params.put("head", head);
        assertEquals(Arrays.asList("start", "result true", "complete 10001"), post(RuntimeEnvironment.getApplication(),
                "http://api.feeder.example/ServerApi/master_V1/?act=user/change_head.asp", params));
        String url = call("user/get_user", "member_id", me, "psw", FDMD5Util.getMD5("secret1")).getJSONObject("user")
                .getString("head");
        // The head URL that get_user returns is fetched, and its bytes must equal the ones
        // written.
        assertArrayEquals(bytes, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void failsOnAReplyThatIsNotJsonAndWhenTheServiceIsGone() throws Exception {
        // The reply here is not JSON: onResult gets null and onFail gets code -10001.
        assertEquals(Arrays.asList("start", "result false", "fail -10001"), post(RuntimeEnvironment.getApplication(),
                "http://api.feeder.example/ad/1", new HashMap<>()));
        service.stop();
        LoginActivity screen = start(LoginActivity.class);
        // onFail is not overridden here, so the HttpListener built with the screen handles the
        // failure; onComplete throws if it is ever reached.
        HttpTool.doPost(screen, "http://api.feeder.example/ServerApi/master_V1/?act=user/get_user.asp", new HashMap<>(),
                new HttpListener(screen) {
                    @Override
                    public void onComplete(JSONObject reply) {
                        throw new AssertionError("no reply to complete");
                    }
                });
        waitFor(() -> "Net Err".equals(ShadowToast.getTextOfLatestToast()));
    }
}
