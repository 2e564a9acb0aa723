/*
 * Hosts a sign-up web form in a WebView with JavaScript and DOM storage on, restoring saved
 * WebView state or else loading the sign-up URL. A chrome client sends file inputs to a system
 * picker and keeps the WebView's callback in mUploadMessage until onActivityResult hands back the
 * picked Uri or null. MyWebViewClient sends links that match a fixed list of substrings to outside
 * apps and loads all others in place. It also shows a blocking progress dialog on the first
 * resource load, hides it when a page finishes, and on a certificate error cancels the load and
 * finishes the activity after the user confirms. The back key steps through WebView history before
 * falling back to the default.
 */
package com.welnozo.dash.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity{

	private WebView wvSignUp;
	private ProgressDialog mProgressDialog;
	/**
	 * Request code that links onActivityResult to the picker started by any openFileChooser
	 * variant.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending WebView callback, set by each openFileChooser and cleared after one result is
	 * delivered, so each callback is answered at most once.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A result with no pending callback, for example one that was already answered, is
			// ignored.
			if (null == mUploadMessage) return;
			// A cancelled pick or an intent without data gives null, which tells the WebView that
			// no file was chosen; it is still delivered so the form can accept a later pick.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity_layout);
		setActionBarTitle(Constants.getPreference("sign_up_title_key"));

		wvSignUp = (WebView)findViewById(R.id.wv_signup);

		WebSettings webSettings = wvSignUp.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvSignUp.getSettings().setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false);

		wvSignUp.getSettings().setLoadWithOverviewMode(true);
		wvSignUp.getSettings().setUseWideViewPort(true);

		// restoreState returns null when the bundle holds no WebView state, so the URL loads on a
		// fresh launch or a failed restore and a restored history is kept otherwise.
		if( savedInstanceState == null || wvSignUp.restoreState(savedInstanceState) == null)
			wvSignUp.loadUrl(Constants.SIGNUP_URL);

		// MyWebViewClient replaces this client at the end of onCreate, so only that client's
		// callbacks take effect.
		wvSignUp.setWebViewClient(new WebViewClient());
		wvSignUp.setWebChromeClient(new WebChromeClient(){
			/* File chooser callbacks invoked by the WebView for file inputs in the web form. */

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// One-argument variant: stores the callback and opens a picker limited to images.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			// Two-argument variant: acceptType is ignored and the picker offers any MIME type.
			public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
				mUploadMessage = uploadMsg; 
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser( i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			// Three-argument variant: acceptType and capture are ignored, and the picker is
			// limited to images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
				mUploadMessage = uploadMsg;  
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
				i.addCategory(Intent.CATEGORY_OPENABLE);  
				i.setType("image/*");  
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

		});

		wvSignUp.setWebViewClient(new MyWebViewClient());
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Substrings tested against each URL the page navigates to.
		 */
		private List<String> urlsToOpenInNewWindow = new ArrayList<String>();

		private boolean isURLOpenedInNewWindow(String url){

			urlsToOpenInNewWindow.add("cpf.html");
			urlsToOpenInNewWindow.add("http://www.bank.example/online-terms-conditions.html");
			urlsToOpenInNewWindow.add("http://www.bank.example/website-privacy-statement.html");
			urlsToOpenInNewWindow.add("https://play.google.com/store/apps/details?id=com.SingTel.mWallet&hl=en");
			urlsToOpenInNewWindow.add("https://www.bankgroup.example/sg/personal-banking-terms-conditions.html");
			urlsToOpenInNewWindow.add("http://www.wallet.example/declaration/wallet-easy.html");
			urlsToOpenInNewWindow.add("http://www.wallet.example/declaration/wallet-advance.html");
			urlsToOpenInNewWindow.add("http://www.wallet.example/terms.html");
			urlsToOpenInNewWindow.add("https://itunes.apple.com/sg/app/singtel-mwallet/id640036406?mt=8");

			boolean isValid= false;

			for(int i=0; i<urlsToOpenInNewWindow.size(); i++){

				// Substring test instead of equality, so extra query parameters or a longer path
				// still match.
				if(url.contains(urlsToOpenInNewWindow.get(i).toString())){
					isValid=true;
					break;
				}

			}
			return isValid;

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Matching URLs leave the WebView: ACTION_VIEW lets the system choose an app, and the
			// "new_window" extra is set to true.
			if(isURLOpenedInNewWindow(url)){

				final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
				final Bundle extras = new Bundle();
				extras.putBoolean("new_window", true);
				intent.putExtras(extras);
				startActivity(intent);
			}else{
				// All other URLs load in this WebView; returning true below tells the WebView that
				// both branches handled the load.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// The field is never set back to null, so the dialog is built and shown only for the
			// first resource load in this activity.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(SignUpActivity.this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.loader_hero_animation));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Neither touch nor back can dismiss it; only onPageFinished or onDestroy do.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Wait..");
				mProgressDialog.show();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Never proceed on an invalid certificate
			handler.cancel();
			// The load is already cancelled; pressing the dialog button closes the activity.
			UIOperationUtils.showDialog(SignUpActivity.this, "Slow or no internet connection available, please try again.", "Error", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Delegates to the default handling, which cancels the authentication request.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the dialog once the page is done so the user can use the form.
			if(mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back moves through WebView history while there is any; on the first page the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && wvSignUp.canGoBack()) {
			wvSignUp.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the activity's window.
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
