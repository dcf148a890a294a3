/*
 * Shows either a web address or an HTML string in a PwyWeb view, chosen from intent extras, with
 * the action bar shown only on request.
 */
package com.bridarix.view.activity;

import android.os.Bundle;
import android.view.View;

import com.bridarix.R;
import com.bridarix.utils.TextUtil;
import com.bridarix.view.widget.PwyWeb;

public class DefaultWebViewActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_web);
		// A "title" extra alone is enough to show the bar, even when no "hasActionBar" flag is
		// set.
		if(getIntent().getBooleanExtra("hasActionBar", false) || getIntent().hasExtra("title")) {
			findViewById(R.id.view_action_bar).setVisibility(View.VISIBLE);
			String title = getIntent().getStringExtra("title");
			initActionBar(title, -1);
		} else {
			findViewById(R.id.view_action_bar).setVisibility(View.GONE);
		}
		String url =  getIntent().getStringExtra("url");
		String content =  getIntent().getStringExtra("content");
		PwyWeb wv = (PwyWeb)findViewById(R.id.wv);
		// The URL takes priority; the "content" HTML is loaded only when "url" is empty or absent,
		// with no base URL.
		if (!TextUtil.isEmpty(url)) {
			wv.loadUrl(url);
		} else {
			//参数mimeType 定义要显示的数据的 MIME 类型，例如 "text/html"。如果值为空，则默认为 "text/html"。
			//参数encoding 定义加载数据所使用的编码。
			wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	}
}
