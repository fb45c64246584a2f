/*
 * Exposes two methods to JavaScript in a WebView: one shows a short toast, the other hands a
 * message to showAndroidDialog on the main thread. When the message contains
 * checkoutSuccessfulMgs, the sessions in its third "/" segment have their barcode images removed
 * from SQLite and LoadUserData logs in again in the background. Any other message containing
 * "promotional" shows an error alert; the rest are read as a cart item count. LoadUserData's
 * onPreExecute and onPostExecute share the outer mProgressDialog field.
 */
package com.synerel.sff12;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;

public class MyJavaScriptInterface 
{
	Context mContext;
	TixdevApplication tixdev;
	/**
	 * Set by LoadUserData.onPreExecute and dismissed in its onPostExecute; it is held here in the
	 * outer class.
	 */
	protected ProgressDialog mProgressDialog;
	private static final String TAG = "MyJavaScriptInterface";
    public MyJavaScriptInterface(Context c, TixdevApplication tixdev) {
        mContext = c;
        this.tixdev = tixdev;
    }

    @JavascriptInterface
    public void showToast(String toast)
    {
         Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    
    @JavascriptInterface
    public void openAndroidDialog(final String message)
    {
        // The page calls in on the WebView's thread; the dialogs and the login task belong on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                showAndroidDialog(message);
            }
        });
    }

    void showAndroidDialog(String message)
    {
        int noCartItem = 0;
        Log.d(TAG, "message:" + message);
        Log.d(TAG, "index:" + message.indexOf(TixdevApplication.checkoutSuccessfulMgs));
        //Purchase succeeded: clear the session barcodes and reload them
        if(message.indexOf(TixdevApplication.checkoutSuccessfulMgs) >= 0)
        {
        	// Only the third "/" segment is used; a message with fewer than three segments skips
        	// the removal but still triggers the login below.
        	String[] resultList = message.split("/");
        	if(resultList.length >= 3){
        		String sessions = resultList[2];
        		if(!sessions.equals(""))
        		{
        			Log.d(TAG, "Call to remove session barcodes:::" + sessions);
        			if(tixdev == null)
        				Log.d(TAG, "Tixdev is null");
        			if(tixdev.sqliteManager == null)
        				Log.d(TAG, "Tixdev is null");
        			tixdev.sqliteManager.removeSessionBarcodeImages(resultList[2]);
        		}
        		
        	}
            Log.d(TAG, "update barcode:::" + message);
            // doInBackground ignores these arguments and logs in with the static TixdevApplication
            // email and password.
            new LoadUserData().execute(TixdevApplication.iPhoneURL + "accountLogin.asp?vsi=" + TixdevApplication.vistorID + "&e=" + TixdevApplication.email + "&p=" + TixdevApplication.password,TixdevApplication.email, TixdevApplication.password);
        }
        else
        //return normal message
        {
        	// The check ignores case, so "Promotional" or "PROMOTIONAL" also shows the error
        	// alert.
        	if(message.toLowerCase().contains("promotional"))
        		AccountFragment.displayAlertMessage(message, mContext, "Error");
        	else{
        		try{
        		    // A message that is not a whole number counts as zero items, and nothing is
        		    // done with the count beyond a log line when it is above zero.
        		    noCartItem = Integer.parseInt(message);
        		}catch(NumberFormatException nfe){
        			noCartItem = 0;
        			nfe.printStackTrace();
        		}
        			
        		if(noCartItem > 0)
	        		Log.d(TAG, "" + noCartItem);
        	}
        }
    }
    public class LoadUserData extends AsyncTask<String, Integer, Integer> {
    	private final ProgressDialog dialog = new ProgressDialog(mContext);

    	@Override
    	protected Integer doInBackground(String... paths) {
    		// Stays 0 if accountLogin throws or if TixdevApplication.isLogin is false after the
    		// call.
    		Integer isSuccess = 0;
    		try{
    			Log.d(TAG, "call you update barcodes");
    			tixdev.accountLogin(TixdevApplication.email, TixdevApplication.password, mContext.getApplicationContext());
    			isSuccess = TixdevApplication.isLogin?1:0;
    		}
    		catch(Exception e)
    		{
    			Log.v(TAG,"Exception: "+e.toString());
    		}
			return isSuccess;
    	}

    	@Override
    	protected void onPostExecute(Integer result) { //execute after everything has completed
    		// The dialog is dismissed whatever the result; only a result of 0 adds the failure
    		// alert.
    		if (mProgressDialog != null)
    			mProgressDialog.dismiss(); 
    		if (result == 1) {
        		if (mProgressDialog != null)
        			mProgressDialog.dismiss();

    		}
    		else if(result == 0)
    		{
    			AccountFragment.displayAlertMessage("Login to update barcode fail", mContext, "Error");
    		}
    	}

    	@Override
    	protected void onPreExecute() {
    		// The indeterminate dialog is shown on the main thread before the login starts;
    		// touching outside it closes it without stopping the task.
    		mProgressDialog = ProgressDialog.show(mContext, 
    				"Information", "Updating barcodes. Please touch outside the box to close.", true);
    		mProgressDialog.setCanceledOnTouchOutside(true);
    	}
    }
    
}
