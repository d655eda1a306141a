/*
 * Hosts the e-card shop in a BuyEcardWebView. On creation it registers with the WeChat SDK and
 * wires the WebView clients. It then reads the launch extras to choose between one product's page
 * and the product list, and sends that choice as a message code that dispatcherMsg turns into a
 * page load. Each load goes through a login URL that carries the target page as an encoded
 * callback. The page callbacks share state with the retry layout and the back handling: loadError,
 * loadErrorUrl, mCurrLoadHtmlUrl and a per-URL title cache. Order pages are handed to
 * EcardMallCashAct, and its result ends this screen with 201, as the page's own status callbacks
 * end it with 201 or 202.
 */
package com.zaltator.secondary.ui.ecard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ProductListBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.ProductResRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsShareUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.webview.BuyEcardWebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * ecard 商城界面
 */
public class EcardMallAct extends BaseActivity {
    /**
     * Message codes sent through mMainHandler and matched in dispatcherMsg: 1 loads the product
     * list, and 2 loads one product, with the Product in msg.obj.
     */
    public static final int JUMP_TO_PRODUCT_LIST_WHAT = 1;
    public static final int JUMP_TO_PRODUCT_DETAIL_WHAT = 2;
    public static final int OPEN_WX_PAY_FAIL_WHAT = 3;
    /**
     * Request code for EcardMallCashAct. onActivityResult finishes this screen for it only when
     * the result is RESULT_OK and carries a non-null Intent.
     */
    public static final int PAY_FINSHED_REQUEST_CODE = 0x01;

    private BuyEcardWebView mBuyECardWebView;

    /**
     * Last http(s) URL the page navigated to through shouldOverrideUrlLoading, used as the key
     * when caching a received title.
     */
    private String mCurrLoadHtmlUrl;
    private IWXAPI api;
    /**
     * Page titles keyed by EtsUtils.getKeyUrl of a URL. The map is created in initData, before any
     * load starts, because loads start only from initData's messages.
     */
    private Map<String, String> mTitleMap = null;
    /**
     * Set by any failed request and cleared only by initView or a retry. While it is set,
     * onPageFinished keeps the fail layout visible and back() closes the screen instead of
     * stepping back in the page.
     */
    private boolean loadError = false;
    private String loadErrorUrl = "";
    /**
     * Comes from the key_close_ecard_mall extra; when true, back() closes the screen without
     * asking the page about its history.
     */
    private boolean isBackCloseMall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_mall);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        TCAgent.onEvent(this,"进入E卡订购流程");
        // Kept for sharing; shareWeb2WxSession only logs when this is null.
        api = EtsShareUtils.getInstance().regToWx(this);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loadError = false;
        isSetLocal = false;
        initDuckFailView();
        mBuyECardWebView = (BuyEcardWebView) findViewById(R.id.becwv_content);
        mBuyECardWebView.setmBuyECardStatuListener(new MyBuyEcardStatusListener());
        mBuyECardWebView.setBackgroundColor(0);
        mBuyECardWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadError) {
                    mLayoutDuckLoadFail.setVisibility(View.GONE);
                }

                // Location is pushed into the page once per activity, after the first page
                // finishes, so that a page exists to receive it.
                if (!isSetLocal) {
                    isSetLocal = true;
                    setCurrentLocal();
                }
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // If onReceivedTitle already cached a title for this URL key, it is shown at once
                // instead of waiting for the new page's title.
                String keyUrl = EtsUtils.getKeyUrl(url);
                String title = mTitleMap.get(keyUrl);
                if (!StringUtils.strEmpty(title)) {
                    hidenLoadProgress();
                    mTvTopBarTitle.setText(title);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                try {
                    // There are three routes: the order-commit URL opens EcardMallCashAct for a
                    // result, any non-http(s) scheme goes to an external app, and web URLs load
                    // here with the app's user agent. Returning true stops the WebView loading the
                    // URL itself. If starting an activity throws, for example because no app
                    // handles the scheme, ret stays true and the link is dropped.
                    if(url.contains(SystemConstant.BUY_ECARD_COMMIT_ORDER_URL)){
                        Intent intent = new Intent(getCurrentContext(), EcardMallCashAct.class);
                        intent.putExtra("key_url", url);
                        startActivityForResult(intent, PAY_FINSHED_REQUEST_CODE);
                    }else if(!url.startsWith("http:") && !url.startsWith("https:")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Request code 3 is not PAY_FINSHED_REQUEST_CODE, so a RESULT_OK return
                        // does nothing; any other result triggers the WeChat-installed check in
                        // onActivityResult.
                        startActivityForResult(intent, 3);
                    }else {
                        view.getSettings().setUserAgentString(EtsUtils.getUserAgentStr());
                        mCurrLoadHtmlUrl = url;
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return ret;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                hidenLoadProgress();
                // On M and later the WebResourceRequest overload handles the fail layout, so this
                // callback shows it only on earlier versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
                    loadErrorUrl = failingUrl;
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadError = true;
                hidenLoadProgress();
                // Every failed request sets loadError, but only a main-frame failure shows the
                // retry layout and records the URL to reload.
                if (request.isForMainFrame()) {
                    mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
                    Uri uri = request.getUrl();
                    loadErrorUrl = uri.toString();
                }
            }
        });
        mBuyECardWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.strEmpty(title)) {
                    hidenLoadProgress();
                    // Titles that look like a web URL, a payment scheme or the site's own domain
                    // are replaced by a placeholder.
                    if (title.startsWith("http://")
                            || title.startsWith("https://")
                            || title.startsWith("alipay:")
                            || title.contains("examplecorp.example")) {
                        title = "跳转中  ";
                    }
                    mTvTopBarTitle.setText(title);


                    // Only the first title seen for a URL key is kept; later titles for the same
                    // key do not overwrite it.
                    String keyUrl = EtsUtils.getKeyUrl(mCurrLoadHtmlUrl);
                    if (!mTitleMap.containsKey(keyUrl)) {
                        mTitleMap.put(keyUrl, title);
                    }
                }
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayoutDuckLoadFail.setEnabled(false);
                // With no network nothing reloads and loadError stays set. Otherwise loadError is
                // cleared before the recorded failing URL is reloaded, so that onPageFinished can
                // hide the layout.
                if (!NetworkUtils.isNetworkConnected()) {
                    UIUtils.showShortToast("网络异常，请检查！");
                } else {

                    loadError = false;
                    showLoadProgress();
                    mBuyECardWebView.loadUrl(loadErrorUrl);
                }
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });


        initTopBarView("", "", "");
        mLayoutTopBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }


    /**
     * 获取数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A positive key_resId asks for that resource's product; a missing extra (-1) or zero goes
        // straight to the list.
        int resId = intent.getIntExtra("key_resId", -1);
        isBackCloseMall = intent.getBooleanExtra("key_close_ecard_mall", false);
        FileLogUtils.i(LOG_TAG, "resId = " + resId);
        mTitleMap = new HashMap<>();
        showLoadProgress();
        if (resId > 0) {
            getProductNetData(resId);
        } else {
            mMainHandler.sendEmptyMessage(JUMP_TO_PRODUCT_LIST_WHAT);
        }
    }

    /**
     * 获取产品信息接口
     *
     * @param resId 教材对应的id
     */
    public void getProductNetData(int resId) {
        ProductResRequest productResRequest = new ProductResRequest(this);
        productResRequest.setResId(resId);
        productResRequest.setUiDataListener(new UIDataListener<ProductListBean>() {
            @Override
            public void onSuccess(ProductListBean productListBean) {
                // Only a list of exactly one product opens that product directly. For example, two
                // products, an empty list, a null bean or a request error all fall back to the
                // product list.
                if (productListBean != null && productListBean.getProduct() != null
                        && productListBean.getProduct().size() == 1) {
                    Message message = Message.obtain();
                    message.what = JUMP_TO_PRODUCT_DETAIL_WHAT;
                    message.obj = productListBean.getProduct().get(0);
                    mMainHandler.sendMessage(message);
                } else {
                    mMainHandler.sendEmptyMessage(JUMP_TO_PRODUCT_LIST_WHAT);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mMainHandler.sendEmptyMessage(JUMP_TO_PRODUCT_LIST_WHAT);
            }
        });
        productResRequest.sendPostRequest();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogUtils.i(LOG_TAG, "onActivityResult[requestCode==" + requestCode + "," + "resultCode==" + resultCode + "]");
        // Trace: EcardMallCashAct's goOrder and closeWebView return RESULT_OK with an Intent, so
        // this finishes with 201. Its back() returns RESULT_OK without data, so this screen stays
        // open.
        if (resultCode == RESULT_OK) {
            if (PAY_FINSHED_REQUEST_CODE == requestCode) {
                if (data != null) {//付款成功，刷新付费状态
                    EtsUtils.setLearnTabFlushFlag(true);
                    setResult(201);
                    finish();
                }
            }

        } else {
            // Any non-OK result, from either request code, only checks whether WeChat is
            // installed.
            if (!EtsUtils.isWeixinAvilible(this)) {
                UIUtils.showShortToast("请先安装微信");
            }
        }
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        switch (msg.what) {
            case JUMP_TO_PRODUCT_LIST_WHAT:
                mBuyECardWebView.loadUrl(getProductListUrl(), getExtraHeaders());
                break;
            case JUMP_TO_PRODUCT_DETAIL_WHAT:
                ProductListBean.Product product = (ProductListBean.Product) msg.obj;
                // With policy control on, the product opens in the parent-purchase page rather
                // than the confirm page; both loads send the same extra headers.
                if(EtsUtils.isOpenPolicyControl()){
                    //跳转家长代购充值页面
                    mBuyECardWebView.loadUrl(getParentBuyUrl(product.getId()), getExtraHeaders());
                }else {
                    mBuyECardWebView.loadUrl(getProductDetailUrl(product.getId()), getExtraHeaders());
                }
                break;
        }
    }


    /**
     * 获取家长代购充值页面
     */
    private String getParentBuyUrl(String productId) {
        String phone = EtsUtils.getPhone();
        // The login phone is appended as the login parameter, and getProductLoginUrl then wraps
        // the whole URL.
        String buyIndexUrl = SystemConstant.BUY_ECARD_PARENT_BUY_URL + "?id=" + productId
                +"&login="+phone;
        FileLogUtils.i(LOG_TAG, "getParentBuyUrl buyIndexUrl = " + buyIndexUrl);
        return getProductLoginUrl(buyIndexUrl);
    }


    /**
     * 获取产品信息入口
     */
    private String getProductDetailUrl(String productId) {
        // is_open_buy is fixed at 0 here, whereas getProductListUrl derives it.
        String buyIndexUrl = SystemConstant.BUY_ECARD_COMFIRM_URL + "?id=" + productId
                +"&is_open_buy=0";
        FileLogUtils.i(LOG_TAG, "getProductDetailUrl buyIndexUrl = " + buyIndexUrl);
        return getProductLoginUrl(buyIndexUrl);
    }

    /**
     * 获取产品列表入口
     */
    private String getProductListUrl() {
        // For example, with policy control open the query is is_open_buy=1; otherwise it is
        // is_open_buy=0.
        String buyIndexUrl = SystemConstant.BUY_ECARD_INDEX_URL + "?" +
                "is_open_buy="+(EtsUtils.isOpenPolicyControl()?1:0);
        FileLogUtils.i(LOG_TAG, "getProductListUrl buyIndexUrl = " + buyIndexUrl);
        return getProductLoginUrl(buyIndexUrl);
    }

    /**
     * 跳转到产品网站，并且跳转到具体的产品页面
     */
    private static String getProductLoginUrl(String buyIndexUrl) {
        // Every shop entry goes through the login URL. The client token goes in client_token, and
        // the target page travels URL-encoded in callback_url, so its own ? and & do not break the
        // outer query.
        return SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL + "?" +
                "client_token=" + EtsUtils.getToken() + "&" +
                "callback_url=" + StringUtils.toURLEncoded(buyIndexUrl);
    }

    public static Map<String, String> getExtraHeaders() {
        // A new map on each call, sized for its two headers and sent with every shop entry load.
        Map<String, String> extraHeaders = new HashMap<String, String>(2);
        extraHeaders.put("Referer", "https://www.examplecorp.example");
        extraHeaders.put("Author", "123");
        return extraHeaders;
    }


    /**
     * Guards setCurrentLocal so that it runs only after the first finished page; initView resets
     * it.
     */
    private boolean isSetLocal = false;

    /**
     * 拼接参数，设置当前城市，学段
     */
    public void setCurrentLocal() {
        // Location is sent only when both the province id and the city id are non-empty; otherwise
        // nothing is pushed.
        if (mBuyECardWebView != null) {
            String provinceId = EtsUtils.getLocationProvinceId();
            String cityId = EtsUtils.getLocationCityId();
            FileLogUtils.i(LOG_TAG, "provinceId==" + provinceId + "    " + "cityId==" + cityId);
            if (!StringUtils.strEmpty(provinceId)
                    && !StringUtils.strEmpty(cityId)) {
                mBuyECardWebView.setUserCurrentLocal(provinceId, cityId);

            }
        }
    }

    @Override
    public void back() {
        if (isBackCloseMall) {
            goBack();
        } else {
            FileLogUtils.i(LOG_TAG, "back hasGoBackUrl");
            // The page is asked asynchronously whether it has history. It steps back in the page
            // only when it has history and no load error is set; in every other case the
            // activity's own back runs.
            mBuyECardWebView.hasGoBackUrl(new BuyEcardWebView.HasGoBackMethodListener() {
                @Override
                public void hasBackUrlMethod(boolean isHas) {
                    FileLogUtils.i(LOG_TAG, "back  hasBackUrlMethod ==" + isHas);
                    if (isHas) {
                        if (mBuyECardWebView != null && !loadError) {
                            mBuyECardWebView.backUpUrl();
                        } else {
                            goBack();
                        }

                    } else {
                        goBack();
                    }
                }
            });

        }
    }

    public EcardMallAct getCurrentContext() {
        return this;
    }

    /**
     * Calls BaseActivity.back directly, bypassing this class's override.
     */
    public void goBack() {
        super.back();
    }

    /**
     * Status callbacks from the page. Result 201 follows an order and 202 a chosen test card, and
     * either one closes the shop.
     */
    class MyBuyEcardStatusListener extends BuyEcardWebView.BuyEcardStatusListener {

        @Override
        public void goOrder() {
            EtsUtils.setLearnTabFlushFlag(true);
            setResult(201);
            finish();
        }

        @Override
        public void setTopColor(final String color) {
            FileLogUtils.i(LOG_TAG, "setTopColor color = " + color);
            // Posting to the top bar view runs the colour change on its UI thread, whatever thread
            // delivered the callback.
            mLayoutTopBarContent.post(new Runnable() {
                @Override
                public void run() {
                    setTopBgColor(color);
                }
            });

        }


        @Override
        public void closeWebView() {
            finish();
            hidenLoadProgress();
        }

        @Override
        public void goTestEcard(String ecardId, String resId) {
            // Stores the card id and resource id through EtsUtils before returning 202.
            EtsUtils.setTestEcardInfo(resId, ecardId);
            setResult(202);
            finish();
        }

        @Override
        public void shareWeb2WxSession(String title, String description, String url) {
            if (!EtsUtils.isWeixinAvilible(EcardMallAct.this)) {
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 1");
                UIUtils.showShortToast("请先安装微信");
            } else if (api != null) {
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 2");
                // The launcher icon is decoded as the share thumbnail; if api is null the share is
                // only logged.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                SendMessageToWX.Req req = EtsShareUtils.getInstance().
                        shareWeb2WxSession(url, title, description, thumb);
                api.sendReq(req);
            } else {
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 3");
            }


        }

        @Override
        public void goHuaweiPay(String params) {
        }
    }

    public void setTopBgColor(String color) {
        try {
            // parseColor throws on an unknown string, and the catch swallows it, leaving the bars
            // unchanged. -1 is opaque white, 0xFFFFFFFF: "#FFFFFF" gives a light status bar and
            // the white top bar, while any other colour gives a dark status bar and the green top
            // bar style. The parsed colour then tints both bars.
            int ColorInt = Color.parseColor(color);
            if (-1 == ColorInt) {
                SystemBarUtils.getInstance().setStatusBarLightMode(this);
                setTopBarWhiteBg();
            } else {
                SystemBarUtils.getInstance().setStatusBarDarkMode(this);
                setTopBarGreenBg();
            }
            SystemBarUtils.getInstance().setStatusBarColor(getCurrentContext(), ColorInt);
            this.mLayoutTopBarContent.setBackgroundColor(ColorInt);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
