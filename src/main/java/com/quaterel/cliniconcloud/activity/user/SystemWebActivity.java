package com.quaterel.cliniconcloud.activity.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

/**
 * Web page at the "url" extra under the "title" extra (text). Links open in the same view.
 */
public class SystemWebActivity extends BaseSwipeBackActivity
{
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_system_web);
		ViewUtil.setHead(this, getIntent().getStringExtra("title"));
		ViewUtil.setBackBtn(this);
		WebView webView = (WebView) findViewById(R.id.system_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initListener()
	{
	}

	@Override
	protected void initData()
	{
	}
}
