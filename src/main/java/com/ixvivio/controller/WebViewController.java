/*
 * Wraps a WebView with fixed settings and routes its page events to optional listeners. The
 * constructor turns on JavaScript and DOM storage and makes the back key walk the WebView history.
 * It also installs a private WebViewClient that blocks network images while a page loads, cancels
 * on certificate errors, lets an intercept listener claim URLs and loads all other URLs in the
 * same view. setOnPageLoadListener also swaps in a WebChromeClient for progress. Listeners are
 * stored on the client and read when each event arrives.
 */
package com.ixvivio.controller;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewController {
	private WebView webView;
	
	private WebViewClientProcessor webViewClientProcessor;
	
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewController(WebView webView) {
		this.webView=webView;
		this.webView.setHorizontalScrollBarEnabled(false); //禁止横向滚动条
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open()，默认为false
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setSavePassword(false); //禁止保存密码
		this.webView.getSettings().setSaveFormData(false); //禁止保存表单
		this.webView.getSettings().setUseWideViewPort(true);//适配手机屏幕
		this.webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Goes back once, on the key's down, and consumes it only when the WebView has history
				// to go back to; otherwise the key passes on to the host.
				return keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN&&tryGoBack();
			}
        });
		// The client is created here, before any listener setter can run, because those setters
		// write onto it.
		webViewClientProcessor=new WebViewClientProcessor();
		this.webView.setWebViewClient(webViewClientProcessor);
		this.webView.getSettings().setJavaScriptEnabled(true);//默认关闭，手动打开JavaScript功能
	}

	public WebView getWebView() {
		return webView;
	}


	/**
	 * 页面加载回调
	 */
	public interface OnPageLoadListener{
		void onPageStarted();
		void onProgressChanged(int newProgress);
		void onPageFinished();
		void onReceivedError();
	}
	
	public void loadUrlAndCallPageStarted(String url) {
		// The listener is told at once, ahead of the WebView's own onPageStarted callback, which
		// calls it again.
		if (webViewClientProcessor.onPageLoadListener!=null) {
			webViewClientProcessor.onPageLoadListener.onPageStarted();
		}

		webView.loadUrl(url);
	}
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
	
	public void postUrlAndCallPageStarted(String url, byte[] postData) {
		if (webViewClientProcessor.onPageLoadListener!=null) {
			webViewClientProcessor.onPageLoadListener.onPageStarted();
		}
		webView.postUrl(url,postData);
	}
	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url,postData);
	}
	
	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	public void addJavascriptInterface(Object javascriptInterface, String interfaceName) {
		webView.addJavascriptInterface(javascriptInterface,interfaceName);
	}
	
	//返回true，已经goBack，否则不能goBack
	public boolean tryGoBack() {
		// Returns true only when a history entry existed and goBack was issued; the back-key
		// listener uses this to decide whether to consume the key.
		boolean canGoBack = webView.canGoBack();
		//页面回退
		if (canGoBack) {
			webView.goBack();
		}
		return canGoBack;
	}


	private class WebViewClientProcessor extends WebViewClient{
		/**
		 * Both listeners may be null, and each callback below checks before using them.
		 */
		private OnPageLoadListener onPageLoadListener;
		private InterceptUrlListener interceptUrlListener;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//页面加载初期阻塞网络图片
			view.getSettings().setBlockNetworkImage(true);

			if (onPageLoadListener!=null) {
				onPageLoadListener.onPageStarted();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (onPageLoadListener!=null){
				onPageLoadListener.onReceivedError();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//加载完成以后把阻塞的网络图片放开
			view.getSettings().setBlockNetworkImage(false);
			if (onPageLoadListener!=null) {
				onPageLoadListener.onPageFinished();
			}
		}

		//证书错误时不再继续加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//拦截并处理的，不再跳转页面
			if (interceptUrlListener!=null&&interceptUrlListener.onInterceptUrl(url)){
				//已经拦截，
				return true;
			}
			//非拦截处理的，到webview继续加载内容
			view.loadUrl(url);
			// 已由本方法自行加载，返回true
			return true;
		}


		/**
		 * Maps a WebViewClient error code to a short reason string; codes not listed, such as
		 * ERROR_UNKNOWN, give "unknown".
		 */
		private String getErrReason(int errCode) {
			String reason="";
			switch (errCode) {
				case WebViewClient.ERROR_HOST_LOOKUP:
					reason="dns_no_response";
					break;
				case WebViewClient.ERROR_AUTHENTICATION:
					reason="auth_fail";
					break;
				case WebViewClient.ERROR_CONNECT:
					reason="no_connection";
					break;
				case WebViewClient.ERROR_TIMEOUT:
					reason="time_out";
					break;
				case WebViewClient.ERROR_REDIRECT_LOOP:
					reason="redirect_error";
					break;
				case WebViewClient.ERROR_BAD_URL:
					reason="bad_url";
					break;
				case WebViewClient.ERROR_FILE_NOT_FOUND:
					reason="not_found";
					break;
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
					reason="too_many_request";
					break;
				default:
					reason="unknown";
					break;
			}
			return reason;
		}
	}

	public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
		webViewClientProcessor.onPageLoadListener = onPageLoadListener;
		// A non-null listener gets a chrome client that forwards progress values from 0 to 100.
		// Clearing the listener also removes the chrome client, so progress reports stop.
		if (webViewClientProcessor.onPageLoadListener!=null) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Reads the field at call time; it is non-null here because setting a null
					// listener replaces this chrome client.
					webViewClientProcessor.onPageLoadListener.onProgressChanged(newProgress);
				}
			});
		}else {
			webView.setWebChromeClient(null);
		}
	}

	public interface InterceptUrlListener{
		//是否拦截
		boolean onInterceptUrl(String  url);
	}
	/**
	 * May be called at any time; the client reads the listener on each URL navigation.
	 */
	public void setInterceptUrlListener(InterceptUrlListener interceptUrlListener) {
		webViewClientProcessor.interceptUrlListener = interceptUrlListener;
	}
}
