package com.geetest.zhaofei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.j157945806.ojbk.site.VerifyServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Example: the engine's part for one page. Starts the site's verification server replacement,
 * opens the captcha through the module and prints each payload the page receives. -Dapi1Url,
 * -Dapi2Url, -DisCustomApi2 and -DdialogTouch change the page's params.
 */
@RunWith(RobolectricTestRunner.class)
public class GeetestModuleExample {
    private boolean settled;

    private UZModuleContext page(String method, JSONObject params) {
        return new UZModuleContext(params, (ret, err, delete) -> {
            System.out.println(method + " -> " + ret + (err == null ? "" : " error " + err));
            settled |= err != null || ret.has("evenType");
        });
    }

    @Test
    public void run() throws Exception {
        VerifyServer server = new VerifyServer(0);
        UZWebView webView = new UZWebView(Robolectric.buildActivity(Activity.class).setup().get());
        GeetestModule module = new GeetestModule(webView);
        JSONObject params = new JSONObject()
                .put("api1Url", System.getProperty("api1Url", server.url("api1")))
                .put("api2Url", System.getProperty("api2Url", server.url("api2")))
                .put("isCustomApi2", Boolean.getBoolean("isCustomApi2"))
                .put("dialogTouch", Boolean.getBoolean("dialogTouch"));
        System.out.println("gt3TestOpen " + params);
        module.jsmethod_gt3TestOpen(page("gt3TestOpen", params));
        // The engine runs the page's main looper until the flow settles (15 s at most).
        for (int i = 0; i < 750 && !settled; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        module.jsmethod_gt3Dismiss(page("gt3Dismiss", new JSONObject()));
        module.jsmethod_gt3Dismiss(page("gt3Dismiss", new JSONObject()));
        webView.destroy();
        server.stop();
    }
}
