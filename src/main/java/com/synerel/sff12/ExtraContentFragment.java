/*
 * Shows a web page in a WebView and routes its link clicks. onCreateView reads the page address,
 * attribute mode and title from the fragment arguments, sets the action bar title, shows a loading
 * dialog and starts the load. MyWebViewClient sends custom links elsewhere: session links open a
 * SessionFragment, external, tel, mail and store links go to other apps, and navigationPop shows
 * MoreFragment. Every other link loads in place. The JavaScript bridge "AndroidFunction" is
 * attached at creation and then kept only on pages SessionFragment.isPricingPage accepts. pageURL
 * is shared state: onPageFinished updates it, onResume rewrites and reloads it, and
 * onReceivedError picks its message from it.
 */
package com.synerel.sff12;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebView;
import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.session.SessionFragment;

@SuppressWarnings("deprecation")
public class ExtraContentFragment extends Fragment {
	/**
	 * Starts as the "pageURL" argument, then becomes each finished page's URL, so onResume reloads
	 * the last page reached rather than the first one.
	 */
	String pageURL;
	
	private String curURL;
	/**
	 * Taken from the arguments and only passed on to any SessionFragment opened from a session
	 * link.
	 */
	private int attributeMode;
	
	private String title = "";
	private static final String  TAG = "ExtraContentActivity";
	
	/**
	 * Shown once per view in onCreateView; onPageFinished dismisses it on the first finished page,
	 * and later calls find it already hidden.
	 */
	private ProgressDialog progressBar;

	/**
	 * Built once per view and reused by every load error, which resets its title, message and
	 * button each time.
	 */
	AlertDialog alertDialog;

	WebView webview;
	AmazonWebView awebview;

	
	Bundle extras;
	
	private static boolean sFactoryInit = false;
	private AmazonWebKitFactory factory = null;
	
	protected ProgressDialog mProgressDialog;

	TixdevApplication tixdev;
	SharedPreferences settings;
	
	/**
	 * One instance, added to and removed from the WebView under the name "AndroidFunction" as
	 * pages change.
	 */
	MyJavaScriptInterface myJavaScriptInterface;
	
	public void init(String url) {
		this.curURL = url;
	}
	
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
    }
    
	
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
       Bundle savedInstanceState) {
        
    	View returenView = null;
    	// The host activity's application must be a TixdevApplication, otherwise this cast throws.
    	tixdev = (TixdevApplication) this.getActivity().getApplication();
    	alertDialog = new AlertDialog.Builder(getActivity()).create();
		myJavaScriptInterface = new MyJavaScriptInterface(getActivity(), tixdev);

        //send parameters
        extras =  this.getArguments();   
		
		// The catch only prints the trace, so the arguments must hold "pageURL"; a missing value
		// leaves it null and the contains check below would fail.
		try {
			pageURL = extras.getString("pageURL");
			attributeMode = extras.getInt("attributeMode");
			title = extras.getString("title");  
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		//if it is not the session pricing url
		if (!pageURL.contains(TixdevApplication.sessionPricingURL)){
			//set title
			((TixdevActivity)getActivity()).setActionBarTitle(title);
		}
		
		// Kindle devices show the page in this WebView too: the Amazon WebView is not available
            
            //inflate webview xml
            returenView = inflater.inflate(R.layout.webview, container, false);
            
            // The webview layout must contain a view with id webView.
            webview = (WebView)returenView.findViewById(R.id.webView);
            
            //transparent background for the about page
            if (title.contains("About SFF17")){
            	// Only a title containing "About SFF17" gets this background; other pages keep the
            	// layout's own.
            	Log.d(TAG, "SET background resource");
            	webview.setBackgroundResource(R.drawable.background);
            	webview.setBackgroundColor(Color.TRANSPARENT);
            }

            //initialise web settings
            WebSettings webSettings = webview.getSettings();
            
            //enable javascript for webview
            webSettings.setJavaScriptEnabled(true);
            
            //add Javascriptinteface class
            webview.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
            
            //enable local storage for webview
            webSettings.setDomStorageEnabled(true);
            
            // Scroll bars are drawn over the page content instead of taking width from it.
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            
            //enable loading dialog display
 			progressBar = ProgressDialog.show(getActivity(), "Info", "Loading...");
 			
 			Log.d(TAG, "Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
 			
	        
 				webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        	webview.requestFocus(View.FOCUS_DOWN);
			    
			    // Renders the WebView in software instead of on a hardware layer.
			    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    
			    //scrollbar touch issue solution
			    webview.setOnTouchListener(new View.OnTouchListener()
			    {
			      @Override
			      public boolean onTouch(View v, MotionEvent event) {
			        // On press or release the WebView takes focus if it lacks it, so fields in the
			        // page can get keyboard input.
			        switch (event.getAction()) {
			          case MotionEvent.ACTION_DOWN:
			          case MotionEvent.ACTION_UP:
			            if (!v.hasFocus()) {
			              v.requestFocus();
			            }
			            break;
			        }
			        // Returning false leaves the event to the WebView, so scrolling and clicks
			        // still work.
			        return false;
			      }
			    });
				
	        // create new chrome client
	        webview.setWebChromeClient(new MyWebChromeClient());
	        		        
	        // create new webview client
	        webview.setWebViewClient(new MyWebViewClient());
	        
	        // feed WebView with the URL we saved previously
	        webview.loadUrl(pageURL);
	       
        return returenView;
    }

    
    @Override
    public void onResume()
    {
        // The lia flag is rebuilt on each resume. The check matches "lia" anywhere in the URL. Any
        // of the four old forms is stripped and the current login state is appended, e.g.
        // "list.asp?id=5&lia=0" with isLogin true becomes "list.asp?id=5&lia=1".
        if(pageURL.contains("lia")){
        	Log.d(TAG, "currentPageURL URL1"+pageURL);
        	
        	// replaceAll takes a regex, but these patterns hold no special characters, so they
        	// match literally.
        	pageURL = pageURL.replaceAll("&lia=true", "");
        	pageURL = pageURL.replaceAll("&lia=false", "");
        	pageURL = pageURL.replaceAll("&lia=1", "");
        	pageURL = pageURL.replaceAll("&lia=0", "");
        	

        	Log.d(TAG, "login currentPageURL"+pageURL);
        	// Appended after all stripping, so only one lia parameter remains, at the end.
        	pageURL += "&lia="+ (TixdevApplication.isLogin?1:0);
        }else if(pageURL.contains("signupSuccessful")){
        	
        	//do nothing
        	Log.d(TAG, "sign up successfully"+pageURL);
        }
        
    	Log.d(TAG, "login currentPageURL2"+pageURL);
        
        // feed WebView with the URL we saved previously
        if(!pageURL.contains("checkout.asp")){
        	// Every resume reloads the page except checkout pages, which stay as they are when the
        	// user comes back.
        	webview.loadUrl(pageURL); 
        }
        
        Log.d(TAG, "on resume");
		
		//if it is not the session pricing url
		if (!pageURL.contains(TixdevApplication.sessionPricingURL)){
			//set title
			((TixdevActivity)getActivity()).setActionBarTitle(title);
		}
        
        // The superclass call comes last, after the reload and title update.
        super.onResume();
    }    
    
    /**
     * WebViewClient subclass loads all hyperlinks in the existing WebView
     * Shows loading dialog when first loading content in Webview until fully loaded
     * Shows error alert dialog when content cannot be loaded (eg. no internet) 
     *
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every branch ends by returning true, so the WebView never loads a link by itself;
        	// only the final branch loads it, through loadUrl.
        	Log.i(TAG, "Processing webview url click...");
        	
        	//if open session details view
        	if (url.contains("session://")){

        		String temStr[] = url.split("//"); 
        		
        		if (temStr.length > 1){
	        		int sessionID = Integer.parseInt(temStr[1].replaceAll("[^0-9]", ""));
	        		
	        		// An id of 0 opens nothing and is only logged.
	        		if (sessionID > 0){

		                Intent sessionDetailsViewActivity = new Intent(ExtraContentFragment.this.getActivity(), SessionFragment.class);
		                
		                //send parameters
		                Bundle extras = new Bundle(2);
		                
		                extras.putInt("attributeMode", ExtraContentFragment.this.attributeMode); 
		                extras.putInt("sessionID", sessionID);
		                
		                sessionDetailsViewActivity.putExtras(extras);
		                
		                Log.d("attributeMode", ""+attributeMode);
		                
						// The session view replaces this fragment in fragContainer and goes on the
						// back stack, so Back returns here. getTag is still null before the
						// commit, so the entry has no name.
						Fragment newSession = new SessionFragment();
						newSession.setArguments(extras);
			            FragmentTransaction menuFragmentManager = getFragmentManager().beginTransaction();
			            menuFragmentManager.replace(R.id.fragContainer, newSession);
			        
						Log.d(TAG, "addToBackStack:"+newSession.getTag());
			        	menuFragmentManager.addToBackStack(newSession.getTag());
			            menuFragmentManager.commit();

						// Runs the committed transaction now instead of on a later pass.
						ExtraContentFragment.this.getFragmentManager().executePendingTransactions();
	        		}
	                
	                Log.d(TAG, "sessionID:::"+sessionID);
        		}
        		 
        	}else if(url.contains("extURL:")||url.contains("tel:") || url.contains("exturlsafarinc://")){
        		String temURL = url.replace("exturlsafarinc://", "http://");
        		
        		temURL = temURL.replace("extURL:", "");
        		
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	Uri data = Uri.parse(temURL);
            	intent.setData(data);
            	startActivity(intent);
            	
        	}else if (url.startsWith("mailto:")){
        		
        	    // MailTo splits the link into address, subject, cc and body. EXTRA_CC always gets
        	    // a one-element array, even when the link has no cc.
        	    MailTo mt = MailTo.parse(url);
        	    Intent i = new Intent(Intent.ACTION_SEND);
        	    i.setType("text/plain");
        	    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        	    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
        	    i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
        	    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
        	    startActivity(i);
        	    
        	    // Reloads the current page once the send intent has started.
        	    view.reload();
        	}else if(url.contains("market://")){
        		
        		Log.d(TAG, "market://details?id="+getActivity().getPackageName());
        		
        		// Both branches link to this app's own package, not to the id in the clicked URL.
        		// Amazon builds get the Amazon store web address and others a market URI, each in
        		// a new task.
        		if (TixdevApplication.isAmazon){
        			Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getActivity().getPackageName()));		
        			goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(goToAppstore);
        		}else{
            		Uri marketUri = Uri.parse("market://details?id="+getActivity().getPackageName());
            		Intent intent = new Intent(Intent.ACTION_VIEW);
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		intent.setData(marketUri);
            		startActivity(intent);
        		}	
        		
        	}else if (url.contains("JavascriptCall/navigationPop")){
				// Rather than popping the back stack, this pushes a new MoreFragment in
				// fragContainer, again recorded on the back stack.
				Fragment newFragment = new MoreFragment();
	            FragmentTransaction menuFragmentManager = getFragmentManager().beginTransaction();
	            menuFragmentManager.replace(R.id.fragContainer, newFragment);
	        
				Log.d(TAG, "addToBackStack:"+newFragment.getTag());
	        	menuFragmentManager.addToBackStack(newFragment.getTag());
	            menuFragmentManager.commit();

				getFragmentManager().executePendingTransactions();
				
        	}else{
            	// the AndroidFunction bridge stays only on the festival's own pages
            	if (SessionFragment.isPricingPage(url)) {
            		// The bridge is set before the load starts; onPageFinished checks again
            		// against the URL that actually finished, so redirects are covered too.
            		view.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
            	} else {
            		view.removeJavascriptInterface("AndroidFunction");
            	}
            	view.loadUrl(url);
        	}
            return true;
        }
        
        /**
         * 
         * Stop loading dialog once content has loaded
         */
         @Override
         public void onPageFinished(WebView view, String url) {

            Log.i(TAG, "Finished loading URL: " +url);
            
            //stop loading dialog
            if(progressBar.isShowing()) {
            	// isShowing guards the dismiss so later page loads skip it.
            	progressBar.dismiss();
             }
            
            // Tracks the last finished page for onResume and onReceivedError.
            pageURL = url;
            
            if (SessionFragment.isPricingPage(url)) {
            	view.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
            } else {
            	view.removeJavascriptInterface("AndroidFunction");
            }

         }

         /**
          * 
          * Show error alert dialog once content has failed to load 
          */
         @Override
         public void onReceivedError(WebView view, int errorCode, String description,
        		String failingUrl) {

             String msg = "";
             
             Log.e(TAG, "Error Loading URL: " + description + "- Errror code" + errorCode +" - pageURL:"+pageURL);
             
             // The choice rests on pageURL, the last finished page, not on failingUrl. A
             // custom-scheme page is retried over http and gets no dialogs.
             if (pageURL.contains("exturlsafarinc://")){
            	 
            	 webview.loadUrl(pageURL.replace("exturlsafarinc://", "http://"));
            	 
             }else{
            	 
                 if (pageURL.contains(TixdevApplication.sessionPricingURL)){
                 	
                 	msg = "There was an error loading the ticket pricing. Please ensure you have internet access.";
                 	
                 }else if(pageURL.contains("file:///android_asset/html/blank.html")){
                 	
                 	// An error while on the blank page gets an empty message.
                 	msg = "";
                 	
                 }else{
                 	
                 	msg = "There was an error connecting to the remote host. Please ensure that you have internet activity.";
                 	
                 }   

              	// WebViewClient's ERROR_* codes are negative, so any of them shows the alert and
              	// replaces the page with the local blank one.
              	if (errorCode != 0){
              		AccountFragment.displayAlertMessage(msg, getActivity(), "Error");
              		
              		webview.loadUrl("file:///android_asset/html/blank.html");
                }	
                 

                 // use an older mobile user agent
                 view.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

                 // Besides the alert above, the error is logged, shown as a toast and shown again
                 // in the reused dialog.
                 Log.e(TAG, "Error (1): " + description);
                 Toast.makeText(ExtraContentFragment.this.getActivity(), "Error " + description, Toast.LENGTH_SHORT).show();

                 alertDialog.setTitle("Error");
                 alertDialog.setMessage(msg);
                 // The OK handler does nothing beyond closing the dialog.
                 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
     
                     }
                 });
                 alertDialog.show();

              } 

             
         }
         
         
         @Override 
         public void onReceivedSslError (WebView view, final SslErrorHandler handler, SslError error){
        	 
        	 
        	 // The default WebViewClient cancels the load on an SSL error; the dialog below only
        	 // tells the user.
        	 super.onReceivedSslError(view, handler, error);

        	 AlertDialog.Builder builder = new AlertDialog.Builder(ExtraContentFragment.this.getActivity());
        	 builder.setMessage("SSL Error");
        	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	     @Override
        	     public void onClick(DialogInterface dialog, int which) {
        	     }
        	 });
        	 // The dialog has only an OK button and no choice, so the load stays cancelled.
        	 final AlertDialog dialog = builder.create();
        	 dialog.show();

         }   
      
    }
    
    /**
     * 
     * Subclass of WebChromeClient. 
     * Extend the default functionality of the WebChromeClient.
     *
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          // Only forwards to the default handling.
          super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
          {       
          // Lets the default WebChromeClient handle page alert() calls.
          return super.onJsAlert(view, url, message, result);
      }
    }

}
