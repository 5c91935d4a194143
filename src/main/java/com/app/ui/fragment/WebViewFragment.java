/*
 * Builds a WebView in code with JavaScript enabled and loads the "url" argument, prefixing paths
 * that start with "/" with RequestApiData.serverUrl(). onBackPressed and onRefresh are public so
 * the host can call them.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.api.RequestApiData;
import com.yy.util.DialogTools;

/**
 * 网页; 相对地址(如"/pay/getNofeeMessage.gy")按 server_url 补全。网页加载完(或出错)时关闭界面的加载框
 */
public class WebViewFragment extends Fragment {
	private WebView webView;

	public static WebViewFragment newInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				DialogTools.getInstance().dismissLoadingDialog();
			}
		});
		String url = getArguments().getString("url");
		if (url != null) {
			// Example: "/a.gy" becomes serverUrl() followed by "/a.gy", and full URLs load as
			// given; a null URL leaves the page blank.
			webView.loadUrl(url.startsWith("/") ? RequestApiData.serverUrl() + url : url);
		}
		return webView;
	}

	/** 网页能后退就后退，否则关闭界面 */
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			// Finishes the whole host activity, not just this fragment.
			getActivity().finish();
		}
	}

	public void onRefresh() {
		if (webView != null) {
			webView.reload();
		}
	}
}
