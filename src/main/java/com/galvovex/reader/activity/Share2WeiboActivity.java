/*
 * Posts the text and optional image from the launching intent to Sina or Tencent microblog, and
 * first binds the account through OAuth 1.0 when no stored token exists. Tapping the share button
 * starts either a posting runnable or a request-token runnable on a new thread. Those threads
 * report back only through the Handler fields, which update the UI on the main thread. Binding is
 * a round trip: the request-token step opens WebViewActivity with an authorization URL, and a
 * later intent whose data URI carries the callback's flag reaches onNewIntent, which exchanges it
 * for an access token stored through ShareHelper. The Sina consumer and provider and the static
 * Tencent OAuth state are shared between these steps, so the exchange depends on the request-token
 * step having run first.
 */
package com.galvovex.reader.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.AccessInfo;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.HttpDownloader;
import com.galvovex.reader.common.PropertiesUtils;
import com.galvovex.reader.common.ShareHelper;
import com.galvovex.reader.common.UrlConstants;
import com.mobclick.android.MobclickAgent;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONObject;

import weibo4andriod.Status;
import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;

/***
 * 发送微博内容
 */
public class Share2WeiboActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEditText = null;
    private Button shareBtn = null;
    private TextView counterTextView = null;
    private TextView accountTextView;
    private ImageView imageView = null;
    /**
     * Decides in onClick between posting and binding; onResume reloads it from ShareHelper, and
     * the binding handlers set it.
     */
    private boolean isOAuthCertificated = false; //判断是否验证过
    private ProgressDialog dialog = null;
    /**
     * Taken from the launching intent and mapped through ShareHelper.getOAuthType wherever the
     * code must pick Sina or Tencent; stays null if the intent has no content extra.
     */
    private String shareTargetName = null; //分享目标的名字
    /**
     * Created by RetrieveRequestToken, so it holds the request token that
     * RetrieveAccessTokenThread exchanges; handleSina then reads the resulting token and secret
     * from it to save them.
     */
    private CommonsHttpOAuthConsumer httpOauthConsumer = null;

    private OAuthProvider httpOauthprovider = null;
    /**
     * Static and reassigned by onCreate and by both Tencent request-token paths, so the exchange
     * and posting use whichever objects were assigned last, across all instances.
     */
    public static OAuthClient authTencent;
    public static OAuth oauthTencent;
    public static T_API tencentApi;
    /**
     * Set to an empty string when the intent has content but no image; otherwise either a full
     * http URL or a path relative to readApp.pubServer, resolved by getImageUrl.
     */
    private String theImagePath = null;

    /**
     * A provider id and '&' are appended, giving flag=sina& or flag=tencent&;
     * RetrieveAccessTokenThread reads flag back from the returned URI to choose the provider.
     */
    private static final String callBackUrl = "founderapp://Share2WeiboActivity?flag=";

    /**
     * Indexed by the code sent to handle: 0 is success, 1 to 4 follow Tencent's ret value, and 5
     * is the general failure; UpdateTencentThread clamps codes above 5 down to 5.
     */
    public String[] tencentResult = new String[]{"分享成功", "参数错误", "频率受限", "鉴权失败", "服务器内部错误", "分享失败"};

    /**
     * Last step of every post attempt for either provider: closes the dialog and the activity,
     * then shows the text for msg.what; the analytics event is recorded for every outcome and
     * provider.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            finish();
            String shareFlag = tencentResult[msg.what];

            Toast.makeText(mContext, shareFlag, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(mContext, "share2Sina");
        }

    };

    /**
     * Receives the outcome of a request-token step: -1 means failure, anything else carries the
     * authorization URL in its bundle, which is passed to WebViewActivity under the key url.
     */
    Handler retrieveHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.hide();
            if (msg.what == -1) {
                isOAuthCertificated = false;
                accountTextView.setText("账号尚未绑定");
                Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
            } else {
                String authUrl = msg.getData().getString("authUrl");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("url", authUrl);
                intent.putExtras(bundle);
                intent.setClass(mContext, WebViewActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Filled by RetrieveAccessTokenThread from the user_id parameter of the Sina access-token
     * response; null or empty means the exchange returned no user.
     */
    private SortedSet<String> userInfoSet = null;
    /**
     * Ignores msg.what and judges success only by userInfoSet; on success the first user_id and
     * the consumer's access token and secret are saved through ShareHelper.oAuthCertificate.
     */
    Handler handleSina = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (userInfoSet == null || userInfoSet.isEmpty()) {
                isOAuthCertificated = false;
                accountTextView.setText("账号尚未绑定");
                Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
            } else {
                isOAuthCertificated = true;
                accountTextView.setText("账号已绑定");
                Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                String userID = userInfoSet.first(); //用户名
                String accessToken = httpOauthConsumer.getToken(); //access_token
                String accessSecret = httpOauthConsumer.getTokenSecret(); //access_sercret
                AccessInfo accessInfo = new AccessInfo();
                accessInfo.setUserID(userID);
                accessInfo.setAccessToken(accessToken);
                accessInfo.setAccessSecret(accessSecret);
                accessInfo.setAccessType(ShareHelper.getOAuthType(shareTargetName));
                ShareHelper.oAuthCertificate(mContext, accessInfo);
            }
        }
    };
    /**
     * -1 means failure; any other code saves the token and secret left in the static oauthTencent
     * by the exchange, with the literal user id "USERID" and the Tencent type.
     */
    Handler handleTencent = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                isOAuthCertificated = false;
                accountTextView.setText("账号尚未绑定");
                Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
            } else {
                isOAuthCertificated = true;
                accountTextView.setText("账号已绑定");
                Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                AccessInfo accessInfo = new AccessInfo();

                accessInfo.setUserID("USERID");
                accessInfo.setAccessToken(oauthTencent.getOauth_token());
                accessInfo.setAccessSecret(oauthTencent.getOauth_token_secret());
                accessInfo.setAccessType(ShareHelper.SHARE_TYPE_WEIBO_TENCENT);
                ShareHelper.oAuthCertificate(mContext, accessInfo);
            }
        }
    };
    private TextView tipsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharetomicroblog, R.layout.title_contain_back_progress2);
        initTitleView(getString(R.string.share_2_weibo));

        // Fills fields declared outside this class; mContext is the application context, used for
        // toasts from handlers and threads.
        instance = this;
        mContext = getApplicationContext();
        readApp = (ReaderApplication) getApplication();
        // Fresh Tencent OAuth state for each creation; the request-token step replaces it again
        // before binding.
        oauthTencent = new OAuth(PropertiesUtils.getConfig("app_tencent_consumer_key"), PropertiesUtils.getConfig("app_tencent_consumer_secret"));
        authTencent = new OAuthClient();
        tencentApi = new T_API();
        this.initView();
        // Built on the activity rather than mContext because a dialog needs an activity window.
        dialog = new ProgressDialog(instance);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Only an intent with a content extra sets the target and image path; without one both
        // stay null.
        if (null != bundle && bundle.containsKey("content")) {
            shareTargetName = bundle.getString("shareTargetName");
            this.contentEditText.setText(bundle.getString("content"));
            theImagePath = "";
            if (bundle.containsKey("theImagePath"))
                theImagePath = bundle.getString("theImagePath");
            // Replaces the generic title with the display name looked up for the share target.
            initTitleView(ShareHelper.SHARE_NAME_MAP.get(shareTargetName));
        }
        // Recounts on every edit callback so the counter follows the text as it is typed.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textCountSet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textCountSet();
            }

            @Override
            public void afterTextChanged(Editable s) {
                textCountSet();
            }
        };
        this.contentEditText.addTextChangedListener(watcher);
        // Initial count for prefilled content, since setText ran before the watcher was attached.
        textCountSet();
        // Only visibility depends on the path; the image itself is not loaded here.
        if (StringUtils.isBlank(theImagePath)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloaded on every resume, so a binding saved while another screen such as
        // WebViewActivity was in front shows up on return.
        isOAuthCertificated = ShareHelper.isOAuthCertificated(mContext, ShareHelper.getOAuthType(shareTargetName));
        if (isOAuthCertificated) {
            accountTextView.setText("账号已绑定");
        } else {
            accountTextView.setText("账号尚未绑定");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 字符计数器
     */
    private void textCountSet() {
        // Limit is 140 characters counted by String.length(). For example, 100 characters shows
        // 还可以输入 and 40 in black, and 150 shows 已超出 and 10 in red.
        String textContent = contentEditText.getText().toString();
        int currentLength = textContent.length();
        if (currentLength <= 140) {
            tipsTextView.setText("还可以输入");
            counterTextView.setTextColor(Color.BLACK);
            counterTextView.setText(String.valueOf(140 - currentLength));
        } else {
            tipsTextView.setText("已超出");
            counterTextView.setTextColor(Color.RED);
            counterTextView.setText(String.valueOf(currentLength - 140));
        }
    }

    /**
     * Must run after setContentView; the listener set here is the only path into onClick.
     */
    private void initView() {
        contentEditText = (EditText) findViewById(R.id.share_account);
        shareBtn = (Button) findViewById(R.id.head_progress);
        accountTextView = (TextView) findViewById(R.id.theT);
        counterTextView = (TextView) findViewById(R.id.share_tips);
        tipsTextView = (TextView) findViewById(R.id.share_weibo_image);
        imageView = (ImageView) findViewById(R.id.title_bar_view);
        shareBtn.setOnClickListener(this);
    }

    /**
     * 检查是否满足条件
     */
    private boolean isChecked() {
        // Uses the same 140-character limit as textCountSet; blank text is rejected before length
        // is checked, and each failure shows its own toast.
        boolean ret = true;
        if (StringUtils.isBlank(contentEditText.getText().toString())) {
            Toast.makeText(mContext, "说点什么吧", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (contentEditText.getText().toString().length() > 140) {
            int currentLength = contentEditText.getText().toString().length();
            Toast.makeText(mContext, "已超出" + (currentLength - 140) + "字", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // When bound, validate and post; when not bound, start binding instead, so a tap on an
        // unbound account never posts. All network work runs on new threads and returns through
        // the handlers.
        switch (v.getId()) {
            case R.id.head_progress:
                if (isOAuthCertificated) {
                    if (isChecked()) {
                        dialog.setMessage("分享中...");
                        dialog.show();
                        if (ShareHelper.getOAuthType(shareTargetName) == ShareHelper.SHARE_TYPE_WEIBO_SINA) {
                            Thread thread = new Thread(new UpdateStatusThread());
                            thread.start();
                        } else if (ShareHelper.SHARE_TYPE_WEIBO_TENCENT == ShareHelper.getOAuthType(shareTargetName)) {
                            Thread thread = new Thread(new UpdateTencentThread());
                            thread.start();
                        }
                    }
                } else {
                    dialog.setMessage("请等待...");
                    dialog.show();
                    if (ShareHelper.getOAuthType(shareTargetName) == ShareHelper.SHARE_TYPE_WEIBO_SINA) {
                        Thread thread = new Thread(new RetrieveRequestToken());
                        thread.start();
                    } else if (ShareHelper.SHARE_TYPE_WEIBO_TENCENT == ShareHelper.getOAuthType(shareTargetName)) {
                        Thread thread = new Thread(new RetrieveTencentRequestToken());

                        thread.start();
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with a data URI, such as the OAuth redirect to callBackUrl, starts the
        // access-token exchange, which runs on a new thread.
        Uri uri = intent.getData();
        if (null != uri) {
            Thread thread = new Thread(new RetrieveAccessTokenThread(uri));
            thread.start();
        }
    }

    /**
     * 发送状态消息
     */
    class UpdateStatusThread implements Runnable {

        @Override
        public void run() {
            // Downloads the image, if any, into the cache folder as Weibo.JPG and uploads it with
            // the text; without an image only the text is posted.
            File file = null;
            if (!StringUtils.isBlank(theImagePath)) {
                String url = getImageUrl(theImagePath);
                HttpDownloader httpDloadr = new HttpDownloader();
                httpDloadr.downFileByWeibo(mContext, url, UrlConstants.CACHE_FOLDER, "Weibo.JPG", FileUtils.getStorePlace());
                file = FileUtils.getFile(mContext, UrlConstants.CACHE_FOLDER, "Weibo.JPG", FileUtils.getStorePlace());
            }
            AccessInfo accessInfo = ShareHelper.getAccessInfo(mContext, ShareHelper.getOAuthType(shareTargetName));
            // The client reads its consumer key and secret from these system properties, so they
            // are set before the Weibo object is built.
            System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
            System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
            Weibo weibo = new Weibo();
            weibo.setToken(accessInfo.getAccessToken(), accessInfo.getAccessSecret());
            Status status = null;
            try {
                String msg = Share2WeiboActivity.this.contentEditText.getText().toString();
                // Text is URL-encoded as UTF-8 only if some character takes more than one byte in
                // the default charset; 你好 is 2 chars but 6 UTF-8 bytes, so it is encoded, while
                // plain ASCII is sent unchanged.
                if (msg.getBytes().length != msg.length())
                    msg = URLEncoder.encode(msg, "UTF-8");
                if (null != file)
                    status = weibo.uploadStatus(msg, file);
                else
                    status = weibo.updateStatus(msg);
            } catch (WeiboException e) {
                status = null;
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                status = null;
                e1.printStackTrace();
            }

            // Any non-null status counts as success (code 0); every failure path reaches code 5.
            if (status != null) {
                handle.sendEmptyMessage(0);
            } else {
                handle.sendEmptyMessage(5);
            }
        }

    }

    class RetrieveAccessTokenThread implements Runnable {
        private Uri uri;

        public RetrieveAccessTokenThread(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void run() {
            // flag was set by callBackUrl plus sina& or tencent& when the request token was
            // fetched.
            String strFlag = uri.getQueryParameter("flag");
            if (ShareHelper.getOAuthType(strFlag) == ShareHelper.SHARE_TYPE_WEIBO_SINA) {
                //oauth1.0验证
                String verifier = uri.getQueryParameter("oauth_verifier");
                try {
                    // Sina path uses OAuth 1.0a, so the verifier from the redirect accompanies the
                    // exchange; it needs the consumer and provider left by RetrieveRequestToken.
                    httpOauthprovider.setOAuth10a(true);
                    httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);
                } catch (OAuthMessageSignerException e) {
                    e.printStackTrace();
                } catch (OAuthNotAuthorizedException e) {
                    e.printStackTrace();
                } catch (OAuthExpectationFailedException e) {
                    e.printStackTrace();
                } catch (OAuthCommunicationException e) {
                    e.printStackTrace();
                }
                // Read even when the exchange threw; handleSina then decides by whether user_id
                // came back, not by the -1 code.
                userInfoSet = httpOauthprovider.getResponseParameters().get("user_id");
                handleSina.sendEmptyMessage(-1);
            } else if (ShareHelper.getOAuthType(strFlag) == ShareHelper.SHARE_TYPE_WEIBO_TENCENT) {
                String oauth_token = uri.getQueryParameter("oauth_token");
                String oauth_verifier = uri.getQueryParameter("oauth_verifier");

                // Tencent path needs both token and verifier from the redirect; if either is
                // blank, binding fails at once.
                if (StringUtils.isBlank(oauth_token) || StringUtils.isBlank(oauth_verifier)) {
                    handleTencent.sendEmptyMessage(-1);
                } else {
                    try {
                        oauthTencent.setOauth_verifier(oauth_verifier);
                        oauthTencent.setOauth_token(oauth_token);
                        oauthTencent = authTencent.accessToken(oauthTencent);
                        // Status 2 from the exchange counts as failure and any other status as
                        // success.
                        if (oauthTencent.getStatus() == 2) {
                            handleTencent.sendEmptyMessage(-1);
                        } else {
                            handleTencent.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // If the exchange throws, the HTTP-based exchange is tried once with the
                        // same token and verifier; only its exception reports -1.
                        try {
                            getTencentAccessTokenByHttp(oauth_verifier, oauth_token);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            handleTencent.sendEmptyMessage(-1);
                        }
                    }
                }
            }
        }
    }


    /**
     * Same exchange as the primary Tencent path but through accessTokenHttp; it updates the static
     * oauthTencent that handleTencent reads, and leaves exceptions to the caller.
     */
    public void getTencentAccessTokenByHttp(String verifier, String token) throws Exception {
        oauthTencent.setOauth_verifier(verifier);
        oauthTencent.setOauth_token(token);
        oauthTencent = authTencent.accessTokenHttp(oauthTencent);
        if (oauthTencent.getStatus() == 2) {
            handleTencent.sendEmptyMessage(-1);
        } else {
            handleTencent.sendEmptyMessage(1);
        }
    }

    class UpdateTencentThread implements Runnable {

        @Override
        public void run() {
            // Posts through T_API with the stored token and secret, choosing the picture variant
            // when an image file was obtained; the JSON reply is flattened to string values to
            // pick a result code.
            AccessInfo accessInfo = ShareHelper.getAccessInfo(mContext, ShareHelper.getOAuthType(shareTargetName));
            String strResult;
            try {

                File file = getFileByUrl(theImagePath);
                String msg = Share2WeiboActivity.this.contentEditText.getText().toString();
                if (null == file) {
                    strResult = tencentApi.addByMobile(oauthTencent, "json", msg, readApp.pubServer, PropertiesUtils.getConfig("app_tencent_consumer_secret"), accessInfo.getAccessSecret(), accessInfo.getAccessToken());
                } else
                    strResult = tencentApi.addByMobile_pic(oauthTencent, "json", msg, readApp.pubServer, PropertiesUtils.getConfig("app_tencent_consumer_secret"), accessInfo.getAccessSecret(), accessInfo.getAccessToken(), file);


                JSONObject oJsonObj = new JSONObject(strResult);
                HashMap<String, String> resMap = new HashMap<String, String>();
                Iterator it = oJsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    resMap.put(key, oJsonObj.get(key).toString());
                }

                // Stays 5 unless a key decides: ret 3 gives 鉴权失败, msg "OK" gives 0 because it is
                // lower-cased first, and ret 9 is clamped to 5 below.
                int iFlag = 5;

                if (resMap.containsKey("ret")) {
                    iFlag = Integer.parseInt(resMap.get("ret").toString());
                } else if (resMap.containsKey("msg")) {
                    if ("ok".equals(resMap.get("msg").toLowerCase())) {
                        iFlag = 0;
                    }
                }

                handle.sendEmptyMessage(iFlag > 5 ? 5 : iFlag);


            } catch (
                    Exception e
                    )

            {
                // Any failure, including the download, the post, JSON parsing or a non-numeric
                // ret, ends as code 5.
                e.printStackTrace();
                e.getMessage();
                handle.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Same download as UpdateStatusThread, into the cache folder as Weibo.JPG; returns null for a
     * blank path and is called here only from worker threads.
     */
    public File getFileByUrl(String imagePath) {
        File file = null;
        if (!StringUtils.isBlank(imagePath)) {
            String url = getImageUrl(imagePath);
            HttpDownloader httpDloadr = new HttpDownloader();
            httpDloadr.downFileByWeibo(mContext, url, UrlConstants.CACHE_FOLDER, "Weibo.JPG", FileUtils.getStorePlace());
            file = FileUtils.getFile(mContext, UrlConstants.CACHE_FOLDER, "Weibo.JPG", FileUtils.getStorePlace());
        }
        return file;
    }

    /**
     * 获取OAuth1.0验证
     */
    class RetrieveRequestToken implements Runnable {

        @Override
        public void run() {

            try {
                // Creates the consumer and provider that RetrieveAccessTokenThread reuses; the
                // consumer keeps the request token the exchange needs.
                httpOauthConsumer = new CommonsHttpOAuthConsumer(
                        PropertiesUtils.getConfig("app_sina_consumer_key"), PropertiesUtils.getConfig("app_sina_consumer_secret")
                );
                httpOauthprovider = new DefaultOAuthProvider(
                        "http://api.t.sina.com.cn/oauth/request_token",
                        "http://api.t.sina.com.cn/oauth/access_token",
                        "http://api.t.sina.com.cn/oauth/authorize");
                // The callback carries flag=sina& so the redirect is routed to the Sina branch;
                // any exception in this block reports -1.
                String authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer, callBackUrl + "sina&");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("authUrl", authUrl);
                msg.setData(bundle);
                retrieveHandle.sendMessage(msg);
            } catch (Exception e1) {
                e1.printStackTrace();
                retrieveHandle.sendEmptyMessage(-1);
            }
        }

    }

    /**
     * HTTP-based fallback for the Tencent request token: rebuilds the static OAuth state, requests
     * a token with the tencent callback, then either reports -1 for status 1 or sends the mobile
     * authorization URL built from the token. Exceptions go to the caller.
     */
    public void bindTencentByHttp() throws Exception {
        String authUrl;
        oauthTencent = new OAuth(PropertiesUtils.getConfig("app_tencent_consumer_key"), PropertiesUtils.getConfig("app_tencent_consumer_secret"));
        authTencent = new OAuthClient();

        oauthTencent.setOauth_callback(callBackUrl + "tencent&");
        oauthTencent = authTencent.requestTokenHttp(oauthTencent);
        if (oauthTencent.getStatus() == 1)
            retrieveHandle.sendEmptyMessage(-1);
        else {
            String oauth_token = oauthTencent.getOauth_token();
            authUrl = "http://open.t.qq.com/oauth_html/mobile.php?oauth_token=" + oauth_token + "&type=0";
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("authUrl", authUrl);
            msg.setData(bundle);
            retrieveHandle.sendMessage(msg);
        }
    }

    class RetrieveTencentRequestToken implements Runnable {

        @Override
        public void run() {

            try {
                String authUrl;
                try {
                    oauthTencent = new OAuth(PropertiesUtils.getConfig("app_tencent_consumer_key"), PropertiesUtils.getConfig("app_tencent_consumer_secret"));
                    authTencent = new OAuthClient();
                    oauthTencent.setOauth_callback(callBackUrl + "tencent&");
                    oauthTencent = authTencent.requestToken(oauthTencent);
                    // Here status 1 means failure, while the access-token step treats status 2 as
                    // failure.
                    if (oauthTencent.getStatus() == 1)
                        retrieveHandle.sendEmptyMessage(-1);
                    else {
                        String oauth_token = oauthTencent.getOauth_token();
                        authUrl = "http://open.t.qq.com/oauth_html/mobile.php?oauth_token=" + oauth_token + "&type=0";
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("authUrl", authUrl);
                        msg.setData(bundle);
                        retrieveHandle.sendMessage(msg);
                    }
                } catch (Exception e1) {
                    // fall back to the plain HTTP request token flow
                    bindTencentByHttp();
                }
            } catch (Exception e1) {

                // Reached when the fallback also throws, and the binding is reported as failed.
                e1.getStackTrace();
                retrieveHandle.sendEmptyMessage(-1);
            }
        }

    }


    /**
     * A path containing http anywhere is used unchanged; otherwise it is appended to
     * readApp.pubServer, so images/a.jpg becomes pubServer followed by images/a.jpg. Blank input
     * returns an empty string.
     */
    public String getImageUrl(String imageUrl) {
        String strImageUrl = "";
        if (!StringUtils.isBlank(imageUrl)) {
            if (imageUrl.indexOf("http") > -1)
                strImageUrl = imageUrl;
            else
                strImageUrl = readApp.pubServer + imageUrl;
        }
        return strImageUrl;
    }
}
