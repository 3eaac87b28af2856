/*
 * Shows a captcha dialog to script pages and reports each of its events back through the callback
 * of the open call. jsmethod_gt3TestOpen checks the URLs, builds the SDK utility and config with a
 * listener, and starts the custom flow. A button click runs RequestAPI1, which GETs captchaURL;
 * its JSON goes into the config before getGeetest continues. When the dialog ends, the result is
 * either sent to the page or POSTed to validateURL by RequestAPI2, whose answer shows a success or
 * failure dialog. The fields are shared by calls, listener and async tasks; dismiss and onClean
 * null gt3GeetestUtils, which both tasks check before touching it.
 */
package com.geetest.zhaofei;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GeetestModule extends UZModule {
    /**
     * The api1 address, read by RequestAPI1 on a background thread.
     */
    private String captchaURL;
    /**
     * Null unless isCustomApi2 was true. Its emptiness decides in onDialogResult whether the
     * result goes to the page or to a POST.
     */
    private String validateURL;
    /**
     * Non-null from a successful open until dismiss or onClean.
     */
    private GT3GeetestUtils gt3GeetestUtils;
    /**
     * Kept so RequestAPI1 can add the api1 JSON to the same config after the request returns.
     */
    private GT3ConfigBean gt3ConfigBean;
    public GeetestModule(UZWebView webView) {
        super(webView);
    }
    @Override
    protected void onClean() {
        super.onClean();
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
            gt3GeetestUtils = null;
        }
    }
    /**
     * 用于显示极验
     * <p/>
     * 1.函数名  gt3TestOpen
     * 2.参数
     * api1Url
     * 类型：字符串，默认值：无
     * 说明：请求的api地址，为开发者自己的二次验证地址，用于获取gt和challenge值，返回JSON
     * <p/>
     * api2Url
     * 类型：字符串，默认值：无
     * 说明：提交给服务器的验证数据，并获取验证结果，仅在 isCustomApi2 为 true 时使用
     * <p/>
     * dialogTouch
     * 类型：布尔值，默认值：false
     * 说明：true 表示点击屏幕关闭资源；false 表示屏蔽点击屏幕关闭的功能
     *
     * isCustomApi2
     * 类型：布尔值，默认值：false
     * 说明：true 时由模块请求 api2Url 完成验证；false 时验证结果通过 gt3GetDialogResult 事件返回
     * <p/>
     * 3.事件监听  gt3GetDialogResult/gt3CloseDialog/gt3DialogSuccessResult/gt3DialogOnError
     */
    public void jsmethod_gt3TestOpen(UZModuleContext moduleContext) {
        String api1Url = moduleContext.optString("api1Url");
        String api2Url = moduleContext.optString("api2Url");
        boolean dialogTouch = moduleContext.optBoolean("dialogTouch", false);
        boolean isCustomApi2 = moduleContext.optBoolean("isCustomApi2", false);
        // A missing api1Url ends the call with an error reply before any SDK object is created.
        if (TextUtils.isEmpty(api1Url)) {
            errorPublic(moduleContext, "api1Url is can not null!");
            return;
        }
        if (isCustomApi2) {
            if (TextUtils.isEmpty(api2Url)) {
                errorPublic(moduleContext, "api2Url is can not null!");
                return;
            }
        } else {
            // Without custom api2, a URL left from an earlier call is cleared so onDialogResult
            // cannot route to a POST.
            api2Url = null;
        }
        captchaURL = api1Url;
        validateURL = api2Url;

        /**
         * gt3GeetestUtils:极验工具类
         * gt3ConfigBean:极验配置类
         * gt3ConfigBean.isCanceledOnTouchOutside:
         * true 表示点击屏幕关闭资源；false 表示屏蔽点击屏幕关闭的功能
         * gt3ConfigBean.lang:用于设置自定义语言
         * gt3ConfigBean.timeout:设置请求的超时时间，单位ms
         * gt3ConfigBean.webviewTimeout:设置webview的超时时间，单位ms
         * gt3ConfigBean.listener:回调监听，需要对什么事件进行监听就实现相对应的方法
         * gt3GeetestUtils.init(gt3ConfigBean):调用之前初始化配置
         * gt3GeetestUtils.startCustomFlow();:开启自定义流程
         */
        // A captcha still open from an earlier call is released before it is replaced.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
        }
        // A fresh utility and config are built on each open, tied to the module's current context.
        gt3GeetestUtils = new GT3GeetestUtils(context());
        gt3ConfigBean = new GT3ConfigBean();
        gt3ConfigBean.setPattern(1);
        gt3ConfigBean.setCanceledOnTouchOutside(dialogTouch);
        gt3ConfigBean.setLang(null);
        // Both timeouts are 10000 ms, that is 10 seconds.
        gt3ConfigBean.setTimeout(10000);
        gt3ConfigBean.setWebviewTimeout(10000);
        // The listener captures moduleContext, so every event of this flow is delivered to the
        // callback of this open call.
        gt3ConfigBean.setListener(new GT3Listener() {
            /**
             * api1接口返回数据
             *
             * @param result
             */
            public void onApi1Result(String result) {
            }

            @Override
            public void onDialogReady(String s) {

            }

            /**
             * 验证结束监听，判断是否需要请求api2，不请求api2时直接把验证结果返回给前端
             *
             * @param result
             */
            @Override
            public void onDialogResult(String result) {
                // An unparsable result leaves temp null. successPublic then omits the data key,
                // and the page gets only status and event name.
                if (TextUtils.isEmpty(validateURL)) {
                    JSONObject temp = null;
                    try {
                        temp = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    successPublic(moduleContext, "gt3GetDialogResult", temp);
                    gt3GeetestUtils.dismissGeetestDialog();
                } else {
                    // The raw result string becomes the POST body.
                    new RequestAPI2().execute(result);
                }

            }

            public void onApi2Result(String result) {
            }

            @Override
            public void onReceiveCaptchaCode(int i) {
            }

            @Override
            public void onStatistics(String result) {
            }

            @Override
            public void onClosed(int code) {
                // Code 3 is forwarded as it is; any other close code is reported as 1.
                if (code == 3) {
                    successPublic(moduleContext, "gt3CloseDialog", code);
                } else {
                    successPublic(moduleContext, "gt3CloseDialog", 1);
                }
            }

            @Override
            public void onSuccess(String result) {
                // An empty result is replaced by a built object, for example status "success" plus
                // a fixed info text.
                if (TextUtils.isEmpty(result)) {
                    JSONObject data = new JSONObject();
                    setJSONObject(data, "status", "success");
                    setJSONObject(data, "info", "登陆成功");
                    successPublic(moduleContext, "gt3DialogSuccessResult", data);
                } else {
                    successPublic(moduleContext, "gt3DialogSuccessResult", result);
                }
            }

            /**
             * 验证出错回调，把错误码和描述返回给前端
             *
             * @param errorBean
             */
            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                // The SDK error code and description become code and msg in the gt3DialogOnError
                // event.
                JSONObject data = new JSONObject();
                setJSONObject(data, "code", errorBean.errorCode);
                setJSONObject(data, "msg", errorBean.errorDesc);
                successPublic(moduleContext, "gt3DialogOnError", data);
            }

            /**
             * 点击按钮进行api1二次验证请求，判断处理
             */
            @Override
            public void onButtonClick() {
                // Each click starts a new GET, and its handler continues the flow only if the SDK
                // still exists.
                new RequestAPI1().execute();
            }
        });
        // Config must be applied by init before the custom flow starts.
        gt3GeetestUtils.init(gt3ConfigBean);
         /*开启验证流程*/
        gt3GeetestUtils.startCustomFlow();
    }
    /**
     * 用于关闭极验
     *
     * @param moduleContext
     */
    public void jsmethod_gt3Dismiss(UZModuleContext moduleContext) {
        // Calling dismiss without an open captcha, or twice, replies with an error.
        if (gt3GeetestUtils == null) {
            errorPublic(moduleContext, "initGeetest not run!");
        } else {
            // The utility is nulled after destory, so a request still running finds null and
            // returns without touching it.
            gt3GeetestUtils.dismissGeetestDialog();
            gt3GeetestUtils.destory();
            gt3GeetestUtils = null;
            successPublic(moduleContext);
        }

    }
    /**
     * Plain success reply, status true, with no event name.
     */
    public void successPublic(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }
    /**
     * Error reply: status false in the result, and the message under msg in the error object.
     */
    public void errorPublic(UZModuleContext moduleContext, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }
    /**
     * The data key is omitted when value is null. The "evenType" key carries the event name that
     * the page listens for.
     */
    public void successPublic(UZModuleContext moduleContext, String eventType, Object value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType", eventType);
            if (value != null) {
                ret.put("data", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }
    /**
     * Puts one key and logs any JSONException, so callers need no try block.
     */
    public void setJSONObject(JSONObject data, String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * api2请求：提交验证结果，根据返回的status显示成功或失败
     */
    class RequestAPI2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String json_res = null;
            // An empty result sends no POST; the null reply then leads to the failure dialog.
            if (!TextUtils.isEmpty(params[0])) {
                json_res = HttpUtils.requestPost(validateURL, params[0]);
            }
            return json_res;
        }
        @Override
        protected void onPostExecute(String result) {
            // A dismiss or onClean while the POST ran has released the SDK: the answer is dropped.
            if (gt3GeetestUtils == null) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject res_json = new JSONObject(result);
                    // A missing status key throws and is caught below, which also shows the
                    // failure dialog.
                    String status = res_json.getString("status");
                    if ("success".equals(status)) {
                        gt3GeetestUtils.showSuccessDialog();
                    } else {
                        gt3GeetestUtils.showFailedDialog();
                    }
                }catch (Exception e) {
                    gt3GeetestUtils.showFailedDialog();
                    e.printStackTrace();
                }
            } else {
                gt3GeetestUtils.showFailedDialog();
            }
        }
    }
    /**
     * api1请求：用GET获取gt、challenge等参数
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // A reply that fails to parse leaves jsonObject null, and that null is what goes into
            // the config.
            String json_res = HttpUtils.requestGet(captchaURL);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json_res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        /**
         * This runs on the UI thread. The api1 JSON must be in the config before getGeetest
         * continues the flow, unless a dismiss or onClean has released the SDK meanwhile.
         */
        @Override
        protected void onPostExecute(JSONObject api1Json) {
            if (gt3GeetestUtils == null) {
                return;
            }
            //把config里设置进去
            gt3ConfigBean.setApi1Json(api1Json);
            //设置好了api1的数据，继续验证流程
            gt3GeetestUtils.getGeetest();
        }
    }
}
