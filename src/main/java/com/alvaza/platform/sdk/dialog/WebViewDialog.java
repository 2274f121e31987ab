/*
 * Shows a full-screen dialog with a titled header, a back button and a WebView that displays
 * agreement.html from the app's assets. initChildView finds the views, sets the title and enables
 * JavaScript. It then reads the whole asset into memory and loads it as an HTML string. The root
 * size overrides make the dialog fill the display, and the back button dismisses it.
 */
package com.alvaza.platform.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebViewDialog extends BaseDialog implements View.OnClickListener {

    private WebView mWebView;
    private ImageButton ibWvBack;
    private TextView tvWvTitle;

    public WebViewDialog(Context context) {
        super(context);
    }

    @Override
    public void initChildView() {
        mWebView = findViewByName("webView");
        ibWvBack = findViewByName("ib_wv_back");
        tvWvTitle = findViewByName("tv_wv_title");

        ibWvBack.setOnClickListener(this);
        tvWvTitle.setText(getWordByKey("candy_protocol_title"));
        // Settings are applied before any content is loaded, so the page has JavaScript from the
        // start.
        initWebViewSetting();

        try {
            //从assets目录下读取HTML文本数据
            InputStream inputStream = activity.getResources().getAssets().open("agreement.html");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 only at end of stream; each pass writes just the length bytes
            // actually read, which can be fewer than the 1024 the buffer holds.
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
            // toString decodes the bytes with the platform default charset, while the WebView is
            // told below that the data is utf-8.
            String agreementHTMLData = byteArrayOutputStream.toString();
            inputStream.close();
            byteArrayOutputStream.close();
            // With a null base URL the page's relative links resolve against about:blank.
            mWebView.loadDataWithBaseURL(null, agreementHTMLData,
                    "text/html", "utf-8", null);
        } catch (IOException e) {
            // If the asset cannot be opened or read, only the stack trace is printed and the
            // WebView gets no content.
            e.printStackTrace();
        }
    }

    private void initWebViewSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected int getRootViewHeight() {
        // Full display height and width in pixels, so the dialog covers the screen.
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getRootViewWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v == ibWvBack) {
            dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "dialog_web_view";
    }
}
