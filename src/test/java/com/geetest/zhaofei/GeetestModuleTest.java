/*
 * Tests GeetestModule against a local VerifyServer and the engine classes the module runs on. call
 * builds a UZModuleContext whose answers land in page, with error objects also kept in pageErrors.
 * settle runs the main looper in 20 ms steps until a condition holds, and field reads the module's
 * private state by reflection. open starts a captcha and waits for the provider error; the tests
 * then drive the listener directly, as the provider would.
 */
package com.geetest.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3Listener;
import com.j157945806.ojbk.site.VerifyServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** GeetestModule as the APICloud engine calls it; the provider's part is played on the listener. */
@RunWith(RobolectricTestRunner.class)
public class GeetestModuleTest {
    /**
     * Every answer the module sends, in order, including error answers; pageErrors holds only
     * their err objects.
     */
    private final List<JSONObject> page = new ArrayList<>();
    private final List<JSONObject> pageErrors = new ArrayList<>();
    private VerifyServer server;
    private UZWebView webView;
    private GeetestModule module;

    @Before
    public void openPage() throws Exception {
        server = new VerifyServer(0);
        webView = new UZWebView(Robolectric.buildActivity(Activity.class).setup().get());
        module = new GeetestModule(webView);
    }

    @After
    public void closePage() {
        webView.destroy();
        server.stop();
    }

    private UZModuleContext call(Object... params) throws Exception {
        JSONObject json = new JSONObject();
        // Params come as alternating name and value; an odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            json.put((String) params[i], params[i + 1]);
        }
        return new UZModuleContext(json, (ret, err, delete) -> {
            page.add(ret);
            if (err != null) {
                pageErrors.add(err);
            }
        });
    }

    /**
     * Both steps are needed: idleFor runs work posted to the main looper, and the sleep gives
     * background threads such as the HTTP fetch time to finish. 750 rounds of at least 20 ms allow
     * about 15 s before the assertion fails.
     */
    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private Object field(String name) throws Exception {
        Field field = GeetestModule.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(module);
    }

    private GT3ConfigBean open(boolean customApi2) throws Exception {
        module.jsmethod_gt3TestOpen(call("api1Url", server.url("api1"), "api2Url", server.url("api2"),
                "isCustomApi2", customApi2));
        GT3ConfigBean bean = (GT3ConfigBean) field("gt3ConfigBean");
        // getGeetest asks the provider, which can't be reached here: the flow settles on its error.
        settle(() -> page.stream().anyMatch(ret -> "gt3DialogOnError".equals(ret.optString("evenType"))));
        return bean;
    }

    private JSONObject last() {
        return page.get(page.size() - 1);
    }

    /**
     * Looks the view up by its resource name in the dialog's own package, so no generated R class
     * is needed; false if the latest dialog is hidden or lacks that view.
     */
    private boolean dialogShows(String viewName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = dialog.getContext().getResources().getIdentifier(viewName, "id",
                dialog.getContext().getPackageName());
        return dialog.isShowing() && dialog.findViewById(id) != null;
    }

    @Test
    public void openFetchesApi1ContinuesWithTheProviderAndHandsTheResultToThePage() throws Exception {
        GT3ConfigBean bean = open(false);
        // The challenge came from this server's api1 and, with isCustomApi2 false, was never
        // posted to api2, so it is still listed as issued.
        assertTrue(server.issued(bean.getApi1Json().getString("challenge")));
        assertEquals("gt3DialogOnError", last().getString("evenType"));
        assertEquals("206", last().getJSONObject("data").getString("code"));

        // Without a custom api2, a dialog result goes straight to the page as data; text that is
        // not JSON still fires gt3GetDialogResult, only without data.
        bean.getListener().onDialogResult("{\"geetest_challenge\":\"c\"}");
        assertEquals("gt3GetDialogResult", last().getString("evenType"));
        assertEquals("c", last().getJSONObject("data").getString("geetest_challenge"));
        bean.getListener().onDialogResult("not json");
        assertEquals("gt3GetDialogResult", last().getString("evenType"));
        assertFalse(last().has("data"));
    }

    @Test
    public void customApi2PostsTheResultAndItsStatusPicksTheDialog() throws Exception {
        GT3ConfigBean bean = open(true);
        String challenge = bean.getApi1Json().getString("challenge");
        JSONObject result = new JSONObject().put("geetest_challenge", challenge)
                .put("geetest_validate", "v").put("geetest_seccode", "v|jordan");
        // With isCustomApi2 the module posts the result to api2; the server's success removes the
        // challenge, and the dialog showing gt3_success_tv1 appears.
        bean.getListener().onDialogResult(result.toString());
        settle(() -> dialogShows("gt3_success_tv1"));
        assertFalse(server.issued(challenge));
        // The challenge is spent: the same result again is refused.
        bean.getListener().onDialogResult(result.toString());
        // The second post gets fail, which brings up the dialog with gt3_ot_tv1; neither outcome
        // reaches the page as an error.
        settle(() -> dialogShows("gt3_ot_tv1"));
        assertTrue(pageErrors.isEmpty());
    }

    @Test
    public void missingUrlsGoToThePageAsErrors() throws Exception {
        // The first call lacks api1Url. The second sets isCustomApi2, which makes api2Url
        // required, and lacks it. The messages are checked word for word, and the first answer
        // carries status false.
        module.jsmethod_gt3TestOpen(call("api2Url", server.url("api2")));
        module.jsmethod_gt3TestOpen(call("api1Url", server.url("api1"), "isCustomApi2", true));
        assertEquals("api1Url is can not null!", pageErrors.get(0).getString("msg"));
        assertEquals("api2Url is can not null!", pageErrors.get(1).getString("msg"));
        assertFalse(page.get(0).getBoolean("status"));
        // Neither failed call created the captcha object.
        assertNull(field("gt3GeetestUtils"));
    }

    @Test
    public void providerEventsReachThePage() throws Exception {
        GT3Listener listener = open(false).getListener();
        page.clear();
        // onClosed(3) reaches the page as 3 while onClosed(2) arrives as 1, so the module maps
        // some close codes before passing them on.
        listener.onClosed(3);
        listener.onClosed(2);
        assertEquals(3, page.get(0).getInt("data"));
        assertEquals(1, page.get(1).getInt("data"));
        // An empty onSuccess result becomes a data object with status success, while a non-empty
        // one goes through as the plain string.
        listener.onSuccess("");
        assertEquals("success", last().getJSONObject("data").getString("status"));
        listener.onSuccess("ok");
        assertEquals("gt3DialogSuccessResult", last().getString("evenType"));
        assertEquals("ok", last().getString("data"));
        // onFailed hands the error's message to the page as data.msg under the gt3DialogOnError
        // event.
        listener.onFailed(new GT3ErrorBean("204", "timeout", 0, "c", "t", "4.3.4.6"));
        assertEquals("gt3DialogOnError", last().getString("evenType"));
        assertEquals("timeout", last().getJSONObject("data").getString("msg"));
    }

    @Test
    public void dismissNeedsAnOpenCaptcha() throws Exception {
        // A dismiss before any open is an error, and so is a second dismiss after a successful
        // one, which clears gt3GeetestUtils.
        module.jsmethod_gt3Dismiss(call());
        assertEquals("initGeetest not run!", pageErrors.get(0).getString("msg"));
        open(false);
        page.clear();
        module.jsmethod_gt3Dismiss(call());
        assertTrue(last().getBoolean("status"));
        assertNull(field("gt3GeetestUtils"));
        module.jsmethod_gt3Dismiss(call());
        assertEquals(2, pageErrors.size());
    }

    @Test
    public void dismissWhileApi1IsFetchedDropsItsAnswer() throws Exception {
        // Makes AsyncTask background work run at once on the calling thread, so its onPostExecute
        // waits in the main looper until idle. The last answer still being dismiss's status true
        // shows the late api1 answer is dropped.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        module.jsmethod_gt3TestOpen(call("api1Url", server.url("api1")));
        module.jsmethod_gt3Dismiss(call());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last().getBoolean("status"));
    }

    @Test
    public void thePageGoingCleansTheModuleUp() throws Exception {
        open(false);
        assertNotNull(field("gt3GeetestUtils"));
        // Destroying the web view runs the module's onClean, which clears gt3GeetestUtils, so a
        // later dismiss is an error again.
        webView.destroy();
        assertNull(field("gt3GeetestUtils"));
        module.jsmethod_gt3Dismiss(call());
        assertEquals("initGeetest not run!", pageErrors.get(0).getString("msg"));
    }
}
