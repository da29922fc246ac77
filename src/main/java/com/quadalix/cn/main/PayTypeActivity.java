/*
 * Shows a web page in this screen. On creation it inflates the layout, wraps the WebView and
 * progress bar in a MyWebView, and loads the locked-notice URL from the application's current user
 * info. Tapping the back image closes the screen through the inner click listener.
 */
package com.quadalix.cn.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.view.MyWebView;

import org.talbenor.data.TeamApplication;

public class PayTypeActivity extends MyActivity {

	private MyWebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);
		init();
	}

	private void init(){
		WebView webview = (WebView) findViewById(R.id.webView);
		ProgressBar probar = (ProgressBar)findViewById(R.id.loading_probar);
		MyListener listener = new MyListener();
		myWebView = new MyWebView(webview, probar, null);
		findViewById(R.id.back_image).setOnClickListener(listener);
		// The cast requires the app's Application class to be TeamApplication; any other type
		// throws ClassCastException here, before anything is loaded.
		TeamApplication ta = (TeamApplication) this.getApplication();
		myWebView.startLoadData();
		myWebView.loadUrl(ta.getUserInfo().getLocked_notice_url());
	}

	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			default:
				break;
			}
		}

	}

}
