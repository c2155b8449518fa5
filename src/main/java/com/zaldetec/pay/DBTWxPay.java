/*
 * H5 支付页: shows the pay page given in extra "url" (WeChat mweb_url or Heepay) in a WebView.
 * Links to the weixin:// or alipays:// apps are handed to the system; web links stay in the page.
 */
package com.zaldetec.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class DBTWxPay extends Activity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://"))
					return false;
				//微信/支付宝等app的链接交给系统打开
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Toast.makeText(DBTWxPay.this, "无法打开支付应用", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null)
			mWebView.loadUrl(url);
	}
}
