/*
 * Shows the barcodes stored for one session, one at a time, and lets the user swipe sideways
 * through them while the screen is held bright and awake. The window's brightness is raised when
 * the view is created and written back in onPause, onStop and onDestroy. When ticket voting is on,
 * the Vote menu item starts a worker thread that asks the server whether the shown barcode may
 * vote. The reply goes through the handler on the main thread, which opens a rating dialog, and
 * submitting it starts a second thread that posts the rating and records it locally.
 * listOfBarcodes and currentIndex are filled in onActivityCreated and shared by the touch handler,
 * the menu and the vote flow.
 */
package com.synerel.sff12.Account;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.CustomTypefaceSpan;
import com.synerel.sff12.HttpHelper;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.session.SessionFragment;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers itself as the touch listener of the horizontal layout, so swipes there reach onTouch.
 */
public class AccountBarcodesFragment extends BaseFragment implements View.OnTouchListener { 
	
	private static String TAG = "AccountBarcodesActivity";
	ImageLoader loader;
	
	private ViewFlipper vf;
	/**
	 * X position of the last ACTION_DOWN, compared with the X of ACTION_UP to decide the swipe
	 * direction.
	 */
	private float oldTouchValue;

	/**
	 * Window brightness saved before this fragment raises it, and restored on pause, stop and
	 * destroy.
	 */
	float curBrightnessValue;
	int attributeMode;
	/**
	 * Barcode strings read from the local database for sessionID. Each one is parsed as an int for
	 * vote checks and is also used to build its image file name.
	 */
	ArrayList<String> listOfBarcodes;
	/**
	 * Position in listOfBarcodes of the barcode on screen. The swipe guards in onTouch keep it in
	 * 0..size-1.
	 */
	private int currentIndex = 0;
	int sessionID;
	MenuItem voteItem, sessionInfoItem;
	
	/**
	 * Written by the worker threads and shown by the handler for messages 0 and 3.
	 */
	String voteResult = "";
	
	private Dialog rankDialog;
	private RatingBar ratingBar;
	TextView ratingText;
	/**
	 * Last value reported by the dialog's rating bar, read when Update is pressed.
	 */
	float myRating;
	/**
	 * Barcode sent with a vote, set from currentIndex by the Vote click and by onTouch.
	 */
	int currSessionBarcode = 0;
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu first so the inflated items replace any already present instead of being
		// added to them.
		menu.clear();
	    getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The two right-hand action items are used here as Vote and Session Info.
		voteItem = menu.findItem(R.id.action_btnRight1);
		sessionInfoItem = menu.findItem(R.id.action_btnRight2);
		
		// When voting is off, the Vote item keeps its inflated state and gets no listener.
		if (TixdevApplication.isTicketVote){
			SpannableStringBuilder VoteTitle = new SpannableStringBuilder("Vote");
			// The span covers characters 0 to 4, exactly the four letters of "Vote".
			VoteTitle.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, 4,
				    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			voteItem.setEnabled(true);
			voteItem.setVisible(true);
			voteItem.setTitle(VoteTitle);
			voteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					// Reads the barcode at click time, so the check and the dialog apply to the
					// barcode currently shown.
					currSessionBarcode = Integer.parseInt(listOfBarcodes.get(currentIndex));
					
					Log.d(TAG, "currSessionBarcode create::" + currSessionBarcode);
					
					// Ask the server whether this ticket may still vote
					if (TixdevApplication.isTicketVote){
						// A barcode already marked as voted in the local database sends no
						// request; only its title changes.
						if (!tixdev.sqliteManager.isVoted(currSessionBarcode)){
							isVoteOk(currSessionBarcode);
						}
						else{
							item.setTitle("Voted");
						}
					}
					
					return true;
				}
				
			});
			
			// Exceptions from the list lookup or the parse are printed and dropped, so Session
			// Info below is still set up.
			try {
				
				if (!tixdev.sqliteManager.isVoted(Integer.parseInt(listOfBarcodes.get(currentIndex)))){
					voteItem.setTitle("Vote");
					voteItem.setEnabled(true);
				}
				else{
					voteItem.setTitle("Voted");
					voteItem.setEnabled(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		SpannableStringBuilder SessionInfoTitle = new SpannableStringBuilder("Session Info");
		SessionInfoTitle.setSpan(new CustomTypefaceSpan("", TixdevApplication.FONT_BOLD), 0, SessionInfoTitle.length(),
			    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sessionInfoItem.setEnabled(true);
		sessionInfoItem.setVisible(true);
		sessionInfoItem.setTitle(SessionInfoTitle);
		
		sessionInfoItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				//Open info
				Bundle SessionInfoBundle = new Bundle(2);
				
				
				// Session Info replaces this fragment in fragContainer and goes on the back stack,
				// so Back returns to the barcodes.
				FragmentManager manager = getFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				
				SessionInfoBundle.putInt("attributeMode", attributeMode);
				SessionInfoBundle.putInt("sessionID", sessionID);
				
				SessionFragment sessionDetailsViewActivity = new SessionFragment();
				sessionDetailsViewActivity.setArguments(SessionInfoBundle);
				transaction.replace(R.id.fragContainer, sessionDetailsViewActivity);
				
				Log.d(TAG, "addToBackStack:" + sessionDetailsViewActivity.getTag());	
				// The new fragment has not been added yet, so its tag, and therefore the back
				// stack entry name, is null here.
				transaction.addToBackStack(sessionDetailsViewActivity.getTag());
				transaction.commit();
				
				return true;
			}
			
		});
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the two menu callbacks above would not be invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.acccount_barcode, container, false);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
		Log.d(TAG, "onActivityCreated");
		((TixdevActivity) getActivity()).setActionBarTitle("Barcode");
		// Remember the window's brightness (-1 when it sets none), then brighten the screen and keep it on.
		// Saved so onPause, onStop and onDestroy can write it back.
		curBrightnessValue = getActivity().getWindow().getAttributes().screenBrightness;
		Log.d(TAG, "curBrightnessValue" + curBrightnessValue);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Brightness runs from 0 to 1, so 0.9 is close to full.
		lp.screenBrightness = 0.9F;
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivity().getWindow().setAttributes(lp);
				
		loader=new ImageLoader(getActivity(), R.drawable.stub);
		
		//get background element and setonTouch event
		LinearLayout layMain_tmp = (LinearLayout) getView().findViewById(R.id.horizontal);
		// Only touches on this layout drive the swipe navigation.
		layMain_tmp.setOnTouchListener(this);
		
		
		//get barcode and display
		listOfBarcodes = new ArrayList<String>();
		Bundle extras = getArguments();
		Log.d(TAG,"get attributeMode");
		// The caller must set arguments; a missing key reads as 0.
		attributeMode = extras.getInt("attributeMode");
		Log.d(TAG,"get sessionID");
		sessionID = extras.getInt("sessionID");
		
		// Replaces the empty list created just above with the session's barcodes; at least one is
		// needed for the image lookup below.
		listOfBarcodes = tixdev.sqliteManager.readBarcodesFromSession(sessionID);
				
		vf = (ViewFlipper) getView().findViewById(R.id.viewFlipper);
		// Load animations
		vf.setInAnimation(getActivity(), android.R.anim.fade_in);
		vf.setOutAnimation(getActivity(), android.R.anim.fade_out);
		
		ImageView iv = (ImageView) getView().findViewById(R.id.barcode);
		// The minimum size is set before the image is loaded.
		iv.setMinimumWidth(500);
		iv.setMinimumHeight(2000);
		
		// The path is cacheDir/imageFolderName/ followed by the hashCode of "barcode" plus the
		// barcode string, then ".png". A negative hash puts a minus sign in the file name.
		Log.d(TAG, "image path::" + getActivity().getApplicationContext().getCacheDir() + "/" + TixdevApplication.imageFolderName + 
				"/" + ("barcode" + listOfBarcodes.get(currentIndex)).hashCode() + ".png");
		
		// Mounted or not, the image is read from the image folder under the cache dir, where
		// FileCache stores it.
		if (Environment.getExternalStorageState().equals( 
				Environment.MEDIA_MOUNTED)){
			// The first barcode (index 0) is shown first. createFromPath returns null when the
			// file is missing, which leaves the view empty.
			iv.setImageDrawable(Drawable.createFromPath(getActivity().getApplicationContext().getCacheDir() + "/" + TixdevApplication.imageFolderName + "/" + ("barcode" + listOfBarcodes.get(currentIndex)).hashCode() + ".png"));
		}
		else{
			iv.setImageDrawable(Drawable.createFromPath(getActivity().getApplicationContext().getCacheDir() + "/" + TixdevApplication.imageFolderName + "/" + ("barcode" + listOfBarcodes.get(currentIndex)).hashCode() + ".png"));
		}		
		
		System.gc();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Repeats the restore from onPause and onStop, clearing keep-screen-on and putting back
		// the saved brightness.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.screenBrightness = curBrightnessValue;
		lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivity().getWindow().setAttributes(lp);
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.screenBrightness = curBrightnessValue;
		lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivity().getWindow().setAttributes(lp);
	}
	
	/**
	 * Flips to the next child only; currentIndex and the image are left unchanged.
	 */
	public void ClickHandler(View view) {
		Log.d(TAG, "current barcode:" + currSessionBarcode);
		vf.showNext();
	}

	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	int action = event.getAction();
	// Masking strips the pointer-index bits so ACTION_DOWN and ACTION_UP match whatever the
	// pointer index is.
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		Log.d("ACTION_DOWN", "" + action);
		oldTouchValue = event.getX();
		break;
		case MotionEvent.ACTION_UP:
		Log.d("ACTION_UP - oldTouchValue", "" + oldTouchValue);
		float currentX = event.getX();
		Log.d("ACTION_UP - currentX", "" + currentX);
		
		/* previous image */
		if (oldTouchValue < currentX) {
			vf.setInAnimation(inFromLeftAnimation());
			vf.setOutAnimation(outToRightAnimation());
			Log.d("current display child1:::", vf.getDisplayedChild() + "");
			// Example with three barcodes at index 0: a rightward swipe fails the guard, and
			// nothing changes.
			if (currentIndex > 0 && currentIndex < listOfBarcodes.size()) {
				currentIndex--;
				ImageView iv = (ImageView) getView().findViewById(R.id.barcode);
				// The single ImageView gets the new barcode's image before the flipper animates.
				iv.setImageDrawable(Drawable.createFromPath(getActivity().getApplicationContext().getCacheDir() + "/" + TixdevApplication.imageFolderName + "/" + ("barcode" + listOfBarcodes.get(currentIndex)).hashCode() + ".png"));
				System.gc();
				vf.showPrevious();
			}
		}
		/* next image */
		if (oldTouchValue > currentX) {
			vf.setInAnimation(inFromRightAnimation());
			vf.setOutAnimation(outToLeftAnimation());
			Log.d("current display child2:::", vf.getDisplayedChild() + "");
			// Example with three barcodes: from index 1 a leftward swipe moves to 2, and a further
			// swipe fails 2 < 2 and stays.
			if (currentIndex >= 0 && currentIndex < listOfBarcodes.size()-1) {
				currentIndex++;
				ImageView iv = (ImageView) getView().findViewById(R.id.barcode);
				iv.setImageDrawable(Drawable.createFromPath(getActivity().getApplicationContext().getCacheDir() + "/" + TixdevApplication.imageFolderName + "/" + ("barcode" + listOfBarcodes.get(currentIndex)).hashCode() + ".png"));
				System.gc();
				vf.showNext();
			}
		}
		// Refreshes the Vote item for the barcode now shown. If the menu has not been prepared,
		// voteItem is null and the exception is caught.
		try {
			
			if (!tixdev.sqliteManager.isVoted(Integer.parseInt(listOfBarcodes.get(currentIndex)))){
				voteItem.setTitle("Vote");
				voteItem.setEnabled(true);
			}
			else{
				voteItem.setTitle("Voted");
				voteItem.setEnabled(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("current display child3:::", vf.getDisplayedChild() + "");
		break;
		}
		
		// Runs for every touch event, not only ACTION_UP, so currSessionBarcode always matches
		// currentIndex.
		currSessionBarcode = Integer.parseInt(listOfBarcodes.get(currentIndex));
		
		Log.d(TAG, "touch - isvoted:" + tixdev.sqliteManager.isVoted(currSessionBarcode));
		Log.d(TAG, "currSessionBarcode::" + currSessionBarcode);
		
		// Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP arrive
		// here.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Animation right to left swipe
	public static Animation inFromRightAnimation() {
		// Slides in from one parent width to the right over 350 ms, speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(350);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	// Current Page Out
	public static Animation outToLeftAnimation() {
		// Slides the outgoing view one parent width to the left.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(350);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	// Animation LEFT to RIGHT swipe
	public static Animation inFromLeftAnimation() {
		// Enters from one parent width on the left.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(350);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	// Current Page Out
	public static Animation outToRightAnimation() {
		// Leaves toward the right by one parent width.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(350);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	@Override
	public void onPause(){
		Log.d(TAG, "ON PAUSE");
		super.onPause();
		
		// Restoring on pause means the raised brightness never lasts beyond this screen being in
		// front.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.screenBrightness = curBrightnessValue;
		lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivity().getWindow().setAttributes(lp);
		
		System.gc();
	}
	
	/**
	 * Created when the fragment is constructed, normally on the main thread, so the worker threads
	 * post here to touch the UI. Message codes: 1 opens the rating dialog, 2 confirms a vote, and
	 * 3 and 0 show voteResult as a warning.
	 */
	final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
				
            	if (msg.what == 1){
            		// Builds a new dialog on each message 1; rankDialog always refers to the
            		// latest one.
            		rankDialog = new Dialog(getActivity(), R.style.FullHeightDialog);         
            		rankDialog.setContentView(R.layout.rank_dialog);
            		rankDialog.setCancelable(true);         
            		
            		ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
            		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            		@Override
            		public void onRatingChanged(RatingBar ratingBar, float rating,
            		boolean fromUser) {
            				// Echoes the chosen rating, for example 3.5, in the dialog's text
            				// view.
            				ratingText = (TextView) rankDialog.findViewById(R.id.rank_dialog_text1);
            				ratingText.setText(String.valueOf(rating));
            				myRating = rating;
            		    }
            		});
            	
            		Button updateButton = (Button) rankDialog.findViewById(R.id.rank_dialog_update);
            		Button cancelButton = (Button) rankDialog.findViewById(R.id.rank_dialog_cancel);
            		
            		//if update button is clicked, post rating to URL
            		updateButton.setOnClickListener(new View.OnClickListener() {
            			@Override
            		    public void onClick(View v) {
            				Log.d(TAG, "sessionID:" + sessionID + "-bs:" + currSessionBarcode + "-rating" + myRating);
            				// Sends the current sessionID, currSessionBarcode and myRating; the
            				// dialog closes without waiting for the reply.
            				insertBarcodeSessionVote(sessionID, currSessionBarcode, myRating);
            		        rankDialog.dismiss();
            		    }
            		});
            		
            		//if cancel button is clicked, close the custom dialog
            		cancelButton.setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            		        rankDialog.dismiss();
            		    }
            		});
            		
                    rankDialog.show();
            	}
            	else if (msg.what == 2){
            		AccountFragment.displayAlertMessage("Thank you for voting", getActivity(), "Thank you");
            		voteItem.setTitle("Voted");
            		voteItem.setEnabled(false);
            	}
            	else if (msg.what == 3){
            		AccountFragment.displayAlertMessage(voteResult, getActivity(), "Warning");
            	}
            	else if (msg.what == 0){
        			AccountFragment.displayAlertMessage(voteResult, getActivity(), "Warning");
            	}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
		
	//Rating barcodesession
    public void insertBarcodeSessionVote(final int sessionID, final int barcodeSessionID, final float rating){		
		// Runs the request off the main thread; the result comes back only through the handler.
		new Thread() {
			
			@Override
			public void run()
			{
				// Values are concatenated without encoding. A rating of 4.5 becomes r=4.5 in the
				// query.
				final HttpGet requestForTest = new HttpGet(TixdevApplication.sessionVoteURL + "?ia=1&lia=1&vsi=" + 
						TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&s=" + 
						sessionID + "&r=" + rating + "&v=Android&bs=" + barcodeSessionID);
				
				Log.d(TAG, TixdevApplication.sessionVoteURL + "?ia=1&lia=1&vsi=" + 
						TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&s=" + 
						sessionID + "&r=" + rating + "&v=Android&bs=" + barcodeSessionID);
				
				try {
					HttpResponse response = new DefaultHttpClient().execute(requestForTest);
										
					
					voteResult = HttpHelper.request(response);
					Log.d(TAG, "result update vote:" + voteResult);
					// Success is any response body that contains "OK". Only then is the rating
					// stored locally and message 2 sent.
					if (voteResult.contains("OK")){
						Log.d(TAG, "result insert vote::" + voteResult);
						
						//Save vote flag to SQLITE
						tixdev.sqliteManager.updateBarcodeSessionRating(barcodeSessionID, rating);
						
						handler.sendEmptyMessage(2);
					}
					else{
											
						handler.sendEmptyMessage(3);
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					// On any failure, this fixed text replaces the server reply shown by message
					// 3.
					voteResult = "Please ensure that you have internet activity.";
					handler.sendEmptyMessage(3);
				}
			}
			
		}.start();
	}
	
	public void isVoteOk(final int bs){		
		new Thread() {
			
			@Override
			public void run()
			{
				// The ok=1 query only asks whether voting is allowed; it carries no rating.
				final HttpGet requestForTest = new HttpGet(TixdevApplication.sessionVoteURL + "?ok=1" + "&av=" + TixdevApplication.applicationVersion + "&s=" + sessionID + "&v=Android&bs=" + bs);
				
				Log.d(TAG, TixdevApplication.sessionVoteURL + "?ok=1" + "&av=" + TixdevApplication.applicationVersion + "&s=" + sessionID + "&v=Android&bs=" + bs);
				
				// When the request fails, message 0 warns that the connection is needed.
				try {
					HttpResponse response = new DefaultHttpClient().execute(requestForTest);
					
					voteResult = HttpHelper.request(response);
					
					Log.d(TAG, "OK to vote result::" + voteResult);
					
					// Any body containing "OK" opens the rating dialog through message 1.
					if (voteResult.contains("OK")){
						Log.d(TAG, "OK to vote::" + voteResult);
						handler.sendEmptyMessage(1);
						
					}
					else{						
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					voteResult = "Please ensure that you have internet activity.";
					handler.sendEmptyMessage(0);
				}
			}
			
		}.start();
	}

}
