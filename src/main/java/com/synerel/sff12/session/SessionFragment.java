/*
 * Shows one session from the local SQLite store as a screen with five tab buttons (Details,
 * Sessions, Tickets, Guest, Trailer); each button shows its own panel and hides the others.
 * onCreateView reads sessionID and attributeMode from the fragment arguments, loads the Session,
 * fills the details panel and the date-grouped list of showings, and wires rows that replace this
 * fragment in fragContainer with another session, a venue or a guest, pushing the change on the
 * back stack. The Tickets panel is a WebView that exposes a JavaScript bridge only while it shows
 * a page on the pricing host. Rating a session takes two background HTTP calls, and their outcome
 * reaches the UI through numbered messages to a shared handler.
 */
package com.synerel.sff12.session;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerel.sff12.Account.AccountFragment;
import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.HttpHelper;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.MyJavaScriptInterface;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.WriterDetailsFragment;
import com.synerel.sff12.adapter.MyIndexerAdapter;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.TabInfo;
import com.synerel.sff12.model.Venue;
import com.synerel.sff12.mywidgets.AutoResizeTextView;
import com.synerel.sff12.mywidgets.MyFragmentTabHost;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.venue.VenueDetailsViewFragment2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener of all five tab buttons. It needs arguments holding "sessionID" and
 * "attributeMode"; a missing key reads as 0.
 */
public class SessionFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "SessionFragment";
	MyFragmentTabHost tabHost;
	private static HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private static final String SAVED_STATE_KEY =  SessionFragment.class.getSimpleName();
	/**
	 * Created in onCreateView for the header image. loadSessionDetails replaces it with a loader
	 * on the application context and a different placeholder when the session has child sessions.
	 */
	ImageLoader loader = null;
	Bundle extras = null;
	MyTextView runTime;
	TextView ratingText;
	LinearLayout tabContentLayout;
	LinearLayout l1;
	TextView rateSessionText = null; 
	RatingBar sessionRating, ratingBar;
	MenuItem item2, item1, share;
	/**
	 * Starts as the argument value, but loadSessionGuests sets it to -20. From then on every
	 * bundle this fragment builds carries -20, including those for child, parent, venue and listed
	 * sessions.
	 */
	int attributeMode;
	ViewGroup contentView;

	TixdevApplication tixdev;
	/**
	 * Read from the arguments in onCreateView and again in loadSessionDetails. It feeds the
	 * tickets URL, the child-session queries and the vote requests.
	 */
	int sessionID;
	/**
	 * Set by loadSessionDetails from the loaded Session. Any value above 0 shows the "Showing
	 * with" row, and onClickParentSession opens that id.
	 */
	int parentSessionID;
	ScrollView scrollView;
	ListView guestList, childSessionList;
	ImageView wishlistImg;
	SimpleCursorAdapter adapterGuestList;

	Button btnDetails, btnSessions, btnTickets, btnGuest, btnTrailer;
	ImageView statusImg;
	String venueNameStr = "";
	/**
	 * Holds the last value chosen on the rating dialog's bar. The dialog's update button sends it,
	 * and message 2 writes it back to the screen and the Session.
	 */
	float myRating;
	private Dialog rankDialog;
	/**
	 * Reassigned in the order onCreateView calls the loaders. loadSessionDetails sets and closes
	 * its own child query, loadSessionDateTime gives its cursor to the times adapter, and
	 * loadChildSessions leaves the child-list cursor here last.
	 */
	private Cursor cursor;
	/**
	 * Written on a vote thread with the server reply, minus any "ERROR:" text. The handler reads
	 * it when it shows the text for messages 0 and 3.
	 */
	String voteResult = "";
	String sessionName = "";
	private SimpleDateFormat  gTimeFormatDataItem = new SimpleDateFormat("HH:mm aa");
	private SimpleDateFormat  gDateFormatDataItem = new SimpleDateFormat("EEE, dd MMM yyyy");
	private SimpleDateFormat  gDateFormatGroupItem = new SimpleDateFormat("EEE, dd MMMM");
	private WebView webview;
	private String sessionTicketsURL = "";
	/**
	 * Shown modally each time loadSessionTickets starts a load, and dismissed by the first
	 * onPageFinished that finds it still showing.
	 */
	private ProgressDialog progressBar;
	
	private ListView sessionTimeList;
	SessionTimeByDateAdapter sessionTimesAdapter;
	
	/**
	 * Stays null when the lookup returns nothing. It becomes an empty Session when an SQLException
	 * reaches onCreateView's catch.
	 */
	private Session session;
	private MyIndexerAdapter adapter;
	
	/**
	 * Builds the screen in a fixed order: arguments, wishlist, tab buttons, then the Session
	 * lookup. When a Session is found, it fills the details and times panels, sets the
	 * mode-specific tabs and builds the child-session list. When the lookup returns null, only the
	 * buttons and the default panel are set up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu would not run, and the
    	// Share item would never be set up.
    	setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.session_details_view, container, false);
        tixdev = (TixdevApplication) getActivity().getApplication();
		loader = new ImageLoader(getActivity(), R.drawable.client_session_detail_thumbnail2x);
        // getArguments must be non-null here. A missing int key gives 0, so sessionID 0 just makes
        // the lookup below find nothing.
        extras = this.getArguments();
		sessionID = extras.getInt("sessionID");
		attributeMode = extras.getInt("attributeMode");
		// Loaded before loadSessionDetails and the times adapter's bindView, because both test
		// sessionID strings against it to choose the wishlist icon.
		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
		btnDetails = (Button) view.findViewById(R.id.btn_Details);
		btnSessions = (Button) view.findViewById(R.id.btn_Sessions);
		btnTickets = (Button) view.findViewById(R.id.btn_Tickets);
		btnGuest = (Button) view.findViewById(R.id.btn_Guest);
		btnTrailer = (Button) view.findViewById(R.id.btn_Trailer);
		
		btnDetails.setOnClickListener(this);
		btnSessions.setOnClickListener(this);
		btnTickets.setOnClickListener(this);
		btnGuest.setOnClickListener(this);
		btnTrailer.setOnClickListener(this);
		
		// The Details panel starts visible with its button highlighted, the same state the Details
		// branch of onClick produces.
		view.findViewById(R.id.sessionDetails).setVisibility(View.VISIBLE);
		view.findViewById(R.id.sessionTimes).setVisibility(View.GONE);
		view.findViewById(R.id.sessionTickets).setVisibility(View.GONE);
		view.findViewById(R.id.sessionGuests).setVisibility(View.GONE);
		
		btnDetails.setBackgroundResource(R.drawable.ui_button_selected);			
	    try {
	    	Log.d(TAG, "onCreateView- attributeMode:::" + attributeMode);
			// Every step below depends on a non-null session. loadSessionDetails and
			// loadSessionDateTime read its fields without checking again.
			session = tixdev.sqliteManager.getSessionDetailsFromID(sessionID);
			if (session != null) {
				((TixdevActivity) getActivity()).setActionBarTitle(session.getSessionName());
				
				AutoResizeTextView sessionName = 	(AutoResizeTextView) view.findViewById(R.id.details_sessionName);
				sessionName.setText(session.getSessionName());
				Log.d(TAG, "details_sessionName()::" + session.getSessionName());
				
				MyTextView classification = 	(MyTextView) view.findViewById(R.id.classification);
				if(session.getClassification() == "")
					classification.setText("");
				else
					classification.setText(session.getClassification());
					
				
				ImageView img = (ImageView) view.findViewById(R.id.details_sessionImage);
				// The full image URL is the 320-pixel base URL followed by the session's image
				// name. The view's tag is set to that URL before the loader is asked to fill it.
				String imageUrl = TixdevApplication.sessionImageURL_320 + session.getSessionImage();
				img.setTag(imageUrl);
				loader.DisplayImageBackground(imageUrl, getActivity(), img);
				System.gc();
				
				// loadSessionDetails runs first. It sets sessionID, attributeMode and
				// parentSessionID and closes its own child-session cursor before
				// loadSessionDateTime reuses the cursor field.
				loadSessionDetails(view);
				loadSessionDateTime(view);
				
				// In attributeMode 12 or -12, the tickets tab reads "Pricing" and the Sessions tab
				// is hidden. onSelectedButton accepts either label for the same button.
				if(attributeMode == 12 || attributeMode == -12) {
					btnTickets.setText("Pricing");
					btnSessions.setVisibility(View.GONE);
				}
				else
					btnTickets.setText("Tickets");
				
				// The Guest tab appears only when the application flag enableGuestTab is set and
				// the mode is not 12 or -12. Every other case hides it.
				if(TixdevApplication.enableGuestTab)
				{
					if(attributeMode != 12 && attributeMode != -12)
						btnGuest.setVisibility(View.VISIBLE);
					else
						btnGuest.setVisibility(View.GONE);
				}
				else
					btnGuest.setVisibility(View.GONE);
				
				// The Trailer tab shows only for a non-empty video reference. onClick later opens
				// that same string with ACTION_VIEW.
				mediaResource = session.getSessionVideo();
				if(mediaResource != null && mediaResource.length() > 0)
					btnTrailer.setVisibility(View.VISIBLE);
				else
					btnTrailer.setVisibility(View.GONE);
				
				childSessionList = (ListView) view. findViewById(R.id.childSessionslist);
				// Runs before the list gets its divider and click listener. When the session has
				// no child sessions, the list is left without an adapter.
				loadChildSessions();
				childSessionList.setScrollingCacheEnabled(false);

				// The divider is a horizontal gradient from transparent through the divider colour
				// back to transparent, two pixels high.
				int[] colors = {0, getResources().getColor(R.color.listDeivider), 0};
				childSessionList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
				childSessionList.setDividerHeight(2);
				childSessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick (AdapterView<?> av, View v, int position, long id) {
						// The adapter returns its Cursor moved to the tapped row, so the row's
						// sessionName column is read straight from it.
						Cursor cursor = (Cursor) childSessionList.getItemAtPosition(position);
						String sessionName = cursor.getString(cursor.getColumnIndex("sessionName")); 
						int childSessionID = 0;
						try {
							// The child session is found by name, not by id. If the lookup finds none
							// or throws, the fragment that opens gets sessionID 0.
							Session childSession = tixdev.sqliteManager.getSessionDetailsFromName(sessionName, 0);
							if (childSession != null)
								childSessionID =  childSession.getSessionID();
						} catch (SQLException e) {
							childSessionID = 0;
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Bundle bundle = new Bundle(2);
						bundle.putInt("attributeMode", attributeMode);
						bundle.putInt("sessionID", childSessionID);			

						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						SessionFragment sessionDetailsViewActivity = new SessionFragment();
						sessionDetailsViewActivity.setArguments(bundle);		
						// Replacing the fragment in fragContainer and pushing under the name
						// "SessionFragment" lets Back return to this session.
						transaction.replace(R.id.fragContainer, sessionDetailsViewActivity);			 
						transaction.addToBackStack("SessionFragment");
						transaction.commit();
				    }
				});
			}
		} catch (SQLException e1) {
			// Any SQLException from the lookup or from the loaders above lands here and leaves an
			// empty Session, so onResume and shareIt still have an object to read. A
			// ParseException leaves session as it was.
			session = new Session();
			e1.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
        return view;
	}
	
	/**
	 * Each tab button hides the other three panels, shows its own and highlights itself. Tickets
	 * and Guest reload their content on every click. Trailer changes no panel; it only highlights
	 * its button and starts the viewer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() ==  R.id.btn_Details) {
			getView().findViewById(R.id.sessionTimes).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTickets).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionGuests).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionDetails).setVisibility(View.VISIBLE);
			onSelectedButton((Button) getView().findViewById(R.id.btn_Details));

		}
		if (v.getId() == R.id.btn_Sessions) {
			getView().findViewById(R.id.sessionDetails).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTickets).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionGuests).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTimes).setVisibility(View.VISIBLE);
			onSelectedButton((Button) getView().findViewById(R.id.btn_Sessions));
		}
		if (v.getId() == R.id.btn_Tickets) {
			getView().findViewById(R.id.sessionDetails).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTimes).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionGuests).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTickets).setVisibility(View.VISIBLE);
			onSelectedButton((Button) getView().findViewById(R.id.btn_Tickets));
			// Called on every Tickets click. It rebuilds the WebView clients, shows a new progress
			// dialog and loads the pricing URL again.
			loadSessionTickets(v);
		}
		if (v.getId() == R.id.btn_Guest) {
			getView().findViewById(R.id.sessionDetails).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTimes).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionTickets).setVisibility(View.GONE);
			getView().findViewById(R.id.sessionGuests).setVisibility(View.VISIBLE);
			onSelectedButton((Button) getView().findViewById(R.id.btn_Guest));
			loadSessionGuests(v);
		}
		if (v.getId() == R.id.btn_Trailer) {
			onSelectedButton((Button) getView().findViewById(R.id.btn_Trailer));
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(mediaResource)));
		}
	}
	
	
	/**
	 * Chooses the highlight by the button's visible text, not its id. A label other than Details,
	 * Sessions, Tickets, Pricing, Guest or Trailer matches no branch and leaves every background
	 * unchanged.
	 */
	public void onSelectedButton(Button btn) {
		if(btn.getText().equals("Details")) {
			getView().findViewById(R.id.btn_Details).setBackgroundResource(R.drawable.ui_button_selected);
			getView().findViewById(R.id.btn_Sessions).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Tickets).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Guest).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Trailer).setBackgroundResource(R.drawable.ui_button_gray);	
			}
		if(btn.getText().equals("Sessions")) {
			getView().findViewById(R.id.btn_Details).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Sessions).setBackgroundResource(R.drawable.ui_button_selected);		
			getView().findViewById(R.id.btn_Tickets).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Guest).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Trailer).setBackgroundResource(R.drawable.ui_button_gray);	
			}
		if(btn.getText().equals("Tickets") || btn.getText().equals("Pricing")) {
			getView().findViewById(R.id.btn_Details).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Sessions).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Tickets).setBackgroundResource(R.drawable.ui_button_selected);
			getView().findViewById(R.id.btn_Guest).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Trailer).setBackgroundResource(R.drawable.ui_button_gray);	
			}
		if(btn.getText().equals("Guest")) {
			getView().findViewById(R.id.btn_Details).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Sessions).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Tickets).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Guest).setBackgroundResource(R.drawable.ui_button_selected);		
			getView().findViewById(R.id.btn_Trailer).setBackgroundResource(R.drawable.ui_button_gray);	
			}
		if(btn.getText().equals("Trailer")) {
			getView().findViewById(R.id.btn_Details).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Sessions).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Tickets).setBackgroundResource(R.drawable.ui_button_gray);
			getView().findViewById(R.id.btn_Guest).setBackgroundResource(R.drawable.ui_button_gray);		
			getView().findViewById(R.id.btn_Trailer).setBackgroundResource(R.drawable.ui_button_selected);	
		}
	}

	/**
	 * Clears whatever items the activity put in the menu, so that only main_activity_menu's items
	 * remain while this fragment is shown.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		super.onCreateOptionsMenu(menu,inflater);
		
	}
	
	/**
	 * The two right-hand items are hidden only if the menu has them. action_share is expected in
	 * main_activity_menu and is used directly.
	 */
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(R.id.btnRight1) != null)
			menu.findItem(R.id.btnRight1).setVisible(false);

		if (menu.findItem(R.id.btnRight2) != null)
			menu.findItem(R.id.btnRight2).setVisible(false);
		
		item1 = menu.findItem(R.id.action_share);
        item1.setTitle("Share");
        item1.setEnabled(true);
		item1.setVisible(true);
		
		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				 // A "Loading..." dialog stays up for a fixed 1000 ms. A Handler made on the UI
				 // thread then dismisses it and runs shareIt on that same thread.
				 final ProgressDialog csprogress = new ProgressDialog(getActivity());
				    csprogress.setMessage("Loading...");
				    csprogress.show();
				    Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
				      public void run() {
				    	  csprogress.dismiss();
			        	  shareIt();
				      }
				    }, 1000); 				
				return true;
			}
		});
    }
	
	   @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

		}
	   

		  /**
		   * Only logs. Nothing is saved or released on pause or destroy.
		   */
		  @Override
		public void onPause() {
			super.onPause();
			Log.d(TAG, "onPause");
		}
		  
		 
			@Override
			public void onDestroy() {
				super.onDestroy();
				Log.d(TAG, "Destroy");
			}
			
			
	/**
	 * Binds the session's guests, one attributeValue per attribute_view row. A tap opens
	 * WriterDetailsFragment with that row's id, value and description. When the query returns
	 * null, the Guest tab is hidden instead.
	 */
	private void loadSessionGuests(View v) {
		String[] from; 
		int[] to;
		from = new String[]{"attributeValue"};
		to = new int[]{R.id.attributeValue};
		guestList = (ListView) getView().findViewById(R.id.guestList);
		
		// Overwrites the fragment-wide attributeMode, so the guest bundles below and any later
		// navigation from this screen use -20.
		attributeMode = -20;		
		Cursor guestCursor = tixdev.sqliteManager.readSessionGuests(session.getSessionID());
		if(guestCursor != null) {
			Log.d(TAG, "Count:" + guestCursor.getCount());
			adapterGuestList = new SimpleCursorAdapter(getActivity(), R.layout.attribute_view, guestCursor, from, to);
			guestList.setAdapter(adapterGuestList);
			guestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick (AdapterView<?> av, View v, int position, long id) {
					Log.d(TAG, "List on click, position :" + position);
					Cursor cursor = (Cursor) guestList.getItemAtPosition(position);
					int attributeID = cursor.getInt(cursor.getColumnIndex("attributeID")); 
					String attributeValue = cursor.getString(cursor.getColumnIndex("attributeValue")); 
					String attributeDesc = cursor.getString(cursor.getColumnIndex("attributeDesc"));
					// The size passed to Bundle is only an initial capacity. It grows to hold the
					// five entries added below.
					Bundle bundle = new Bundle(1);
					WriterDetailsFragment writerDetailsFragment = new WriterDetailsFragment();
	        		bundle.putInt("attributeMode", attributeMode);
	        		bundle.putInt("attributeID", attributeID);	 
	        		bundle.putBoolean("sortAZ", true);
	        		bundle.putString("attributeValue", attributeValue);
	        		bundle.putString("attributeDesc", attributeDesc);
					Log.d(TAG, "attributeValue: " +  attributeValue);
					writerDetailsFragment.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragContainer, writerDetailsFragment);			 
					transaction.addToBackStack("SessionFragment");
					transaction.commit();
	    			// Runs the replace now instead of on a later pass of the main loop, so the
	    			// guest screen is in place before the handler returns.
	    			getFragmentManager().executePendingTransactions();
			    }
			});
		}
		else {
			Log.d(TAG, "btnGuest gone");
			btnGuest.setVisibility(View.GONE);
		}
	}
		
	/**
	 * Builds the pricing URL from fixed flags plus lia (1 when logged in, 0 when not), the visitor
	 * id, the session id and the app version. For session 42 and a logged-in user, the query is
	 * "?aa=1&ia=1&lia=1&vsi=<visitor>&s=42&av=<version>".
	 */
	private void loadSessionTickets(View v) {
		sessionTicketsURL = TixdevApplication.sessionPricingURL + "?aa=1&ia=1&lia=" + (TixdevApplication.isLogin ? 1 : 0) + "&vsi=" + TixdevApplication.vistorID + "&s=" + sessionID+ "&av=" + TixdevApplication.applicationVersion;
		webview = (WebView) getView().findViewById(R.id.webView);
		final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(getActivity(), tixdev);

		WebSettings settings = webview.getSettings();
		// JavaScript and DOM storage are enabled, and the bridge object is registered as
		// "AndroidFunction" before the first load, so the pricing page can call it as soon as it
		// opens.
		settings.setJavaScriptEnabled(true);
		webview.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		settings.setDomStorageEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Both overrides only call the default handling, so progress and JavaScript alerts act as
		// in a plain WebChromeClient.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public boolean onJsAlert(WebView view, String url,String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// One alert dialog per load. onReceivedError sets its title, message and OK button each
		// time it fires and shows it again.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		this.progressBar = ProgressDialog.show(getActivity(), "Info", "Loading...");
		// From KitKat on, a cached copy of a page is used whenever one exists, even if stale, and
		// the network is used only when nothing is cached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	 				
				Log.i(TAG, "Processing webview url click...");
				if (url.contains("session://")) {
					String[] temStr = url.split("//");
					if(temStr.length > 1) {
						// Only the digits after "//" are kept, so "session://12/" gives 12.
						int sessionID = Integer.parseInt(temStr[1].replaceAll("[^0-9]", ""));
						if(sessionID > 0) {
							Intent intent = new Intent(getActivity(), SessionFragment.class);
							Bundle bundle = new Bundle(2);
							bundle.putInt("attributeMode", attributeMode);
							bundle.putInt("sessionID", sessionID);
							intent.putExtras(bundle);
							Log.d("attributeMode", "" + attributeMode);
							Fragment sessionDetailsViewActivity = new SessionFragment();
							sessionDetailsViewActivity.setArguments(bundle);
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.replace(R.id.fragContainer, sessionDetailsViewActivity);			 	
							Log.d(TAG, "addToBackStack:" + sessionDetailsViewActivity.getTag());
							transaction.addToBackStack(sessionDetailsViewActivity.getTag());
							transaction.commit();
	            			getFragmentManager().executePendingTransactions();

						}
						Log.d(TAG, "sessionID:::" + sessionID);
					} 
				} else if(url.contains("extURL:") || url.contains("exturlsafari://") || url.contains("tel:")){
					Log.d(TAG, "url1:::" + url);
					String s1 = url.replace("extURL:", "http://");
					String s = s1.replace("exturlsafari://", "http://");
					
		 			Log.d(TAG, "url2:::" + s);
					Uri data = Uri.parse(s);
		 			Intent intent = new Intent(Intent.ACTION_VIEW, data);
		 			startActivity(intent);
		 		} else if (url.startsWith("mailto:")) {
		        	  // The mailto link is split into recipient, subject, cc and body for an
		        	  // ACTION_SEND intent. The page is then reloaded, since the WebView itself
		        	  // does not navigate.
		        	  MailTo mt = MailTo.parse(url);
		        	  Intent i1 = new Intent(Intent.ACTION_SEND);    
		        	  i1.setType("text/plain");
		        	  i1.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
		        	  i1.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
		        	  i1.putExtra(Intent.EXTRA_CC, mt.getCc());
		        	  i1.putExtra(Intent.EXTRA_TEXT, mt.getBody());
		        	  startActivity(i1);
		        	  view.reload();
		         } else if (url.contains("market://")){
		            	Log.d(TAG, "market://details?id=" + getActivity().getPackageName());
		 				// Opens the store page for this app's own package. With isAmazon set, an
		 				// HTTP store link is used instead of a market: URI, and both intents start
		 				// in a new task.
		 				if(TixdevApplication.isAmazon) {
		 					Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+ getActivity().getPackageName()));
		 					goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 					startActivity(goToAppstore);
		 				} else {
		 					final Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		 					Intent intent = new Intent(Intent.ACTION_VIEW);
		 					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 					intent.setData(marketUri);
		 					startActivity(intent);
		 				}
		            } else {
		            	// Every other link loads inside this WebView. The bridge is attached
		            	// before the load only when the target host equals the pricing host and
		            	// removed otherwise, so pages on other hosts do not get it.
		            	if (isPricingPage(url)) {
		            		view.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		            	} else {
		            		view.removeJavascriptInterface("AndroidFunction");
		            	}
		            	view.loadUrl(url);		            	
		            }	 	 		
				// Returning true for every URL means the WebView never follows a link by itself.
				// Each branch above decides what happens.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, final String url) {
				 Log.i(TAG, "Finished loading URL: " + url);
				 if (progressBar.isShowing()) {
					 	progressBar.dismiss();
			     }
				 if (isPricingPage(url)) {
					 view.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
				 } else {
					 view.removeJavascriptInterface("AndroidFunction");
				 }
					// Each finished load scrolls the tickets panel back to the top, unless the
					// screen has gone meanwhile.
					if (getView() == null)
						return;
					ScrollView sessionTickets = (ScrollView) getView().findViewById(R.id.sessionTickets);
					sessionTickets.scrollTo(0, 0);
					Log.i(TAG, "Scrolled to the top: ");
		     }
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				Toast.makeText(getActivity(), "Error " + description, Toast.LENGTH_SHORT).show();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});
		webview.loadUrl(sessionTicketsURL);
	}
	
	/**
	 * Compares only the host part, ignoring case, and ignores scheme, port and path. A page on the
	 * pricing host returns true, a subdomain of it returns false, and a null URL, an unset pricing
	 * URL or a URL with no host returns false.
	 */
	public static boolean isPricingPage(String url) {
		if (url == null || TixdevApplication.sessionPricingURL == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String pricingHost = Uri.parse(TixdevApplication.sessionPricingURL).getHost();
		return host != null && host.equalsIgnoreCase(pricingHost);
	}
	
	/**
	 * Fills the Sessions panel with the rows that readSessionsFromDatabase returns for mode 7,
	 * this session's name as search text, offset 0 and no A to Z sort. A tapped row opens its own
	 * sessionID in a new SessionFragment.
	 */
	private void loadSessionDateTime(View view) {
		
		int offset = 0;
		Boolean sortAZ = false;
		customerWishlist = tixdev.sqliteManager.returnSessionWishlist();
		this.getArguments();
		// searchOption is static, so it holds the name of whichever SessionFragment ran this
		// method last.
		searchOption = session.getSessionName();
	
		sessionTimeList = (ListView) view. findViewById(R.id.session_time_list);
		Log.d(TAG, "attribute mode: 7, sortAZ:" + sortAZ);
		cursor= tixdev.sqliteManager.readSessionsFromDatabase(7, searchOption, offset, sortAZ);
		
		sessionTimesAdapter = new SessionTimeByDateAdapter	(getActivity(), cursor);
		sessionTimeList.setAdapter(sessionTimesAdapter);

		sessionTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> av, View v, int position, long id) {
				Fragment sessionDetailsViewActivity = new SessionFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Cursor cursor = (Cursor) sessionTimeList.getItemAtPosition(position);
				int sessionID = cursor.getInt(cursor.getColumnIndex("sessionID")); 
				Bundle bundle = new Bundle(1);
				bundle.putInt("attributeMode", attributeMode);
				bundle.putInt("sessionID", sessionID);
				sessionDetailsViewActivity.setArguments(bundle);
				transaction.replace(R.id.fragContainer, sessionDetailsViewActivity);			 
				Log.d(TAG, "addToBackStack:" + sessionDetailsViewActivity.getTag());
				transaction.addToBackStack("SessionFragment");
				transaction.commit();     
		    
		    }
		});
	}
	
	private void loadChildSessions() {
		cursor = tixdev.sqliteManager.returnChildSessions(sessionID);
		// The child list gets an adapter only when the query returns rows. An empty or null result
		// leaves it with nothing to show.
		if(cursor != null && cursor.getCount() > 0) {
			String[] from = {"sessionName", "sessionDesc", "sessionImageURL"};
			int[] to = {R.id.sessionName, R.id.sessionDesc, R.id.sessionImage};
			adapter = new MyIndexerAdapter(getActivity(), R.layout.session_view, cursor, "sortSessionName", from, to,"S");
			adapter.setViewBinder(VIEW_BINDER_CHILDLIST);
			childSessionList.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Handles only the sessionDesc column. The text is cut to its first 150 characters before
	 * Html.fromHtml, and true is returned so the adapter does not bind it again. A 400-character
	 * description shows its first 150. Every other column returns false and uses the adapter's
	 * default binding.
	 */
	static final SimpleCursorAdapter.ViewBinder VIEW_BINDER_CHILDLIST = new SimpleCursorAdapter.ViewBinder() {
		public boolean setViewValue(final View view, Cursor cursor, int columnIndex) {
			boolean retval = false;
			try {
				if(columnIndex == cursor.getColumnIndex("sessionDesc")) {
					if (cursor.getString(columnIndex).length() > 150) {
						((MyTextView)view).setText(Html.fromHtml(cursor.getString(columnIndex).substring(0, 150)));
					} else { 
						((MyTextView)view).setText(Html.fromHtml(cursor.getString(columnIndex)));
					}
					retval = true;
				}
				
			} catch(StringIndexOutOfBoundsException e) {
				retval = false;
			}
			return retval;
		}
	};
	
	/**
	 * Groups showings by day with two row layouts. A header row, which has a date header, starts
	 * each new sessionDate; a plain row continues the day. For dates A, A, B the view types are 0,
	 * 1, 0.
	 */
	private class SessionTimeByDateAdapter extends CursorAdapter
	{	
        private static final int VIEW_TYPE_GROUP_START = 0;
        private static final int VIEW_TYPE_GROUP_CONT = 1;
        private static final int VIEW_TYPE_COUNT = 2;
        
        private String TAG = SessionTimeByDateAdapter.class.getSimpleName();
        ImageLoader loader = null;
        LayoutInflater mInflater;

		public SessionTimeByDateAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			loader = new ImageLoader(context, R.drawable.client_session_thumbnail2x);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
        public int getViewTypeCount()
        {
                return VIEW_TYPE_COUNT;
        }
		
		/**
		 * Moves the adapter's own cursor to the row being asked about. isNewGroup puts it back on
		 * that row before returning.
		 */
		@Override
        public int getItemViewType(int position)
        {
                if (position == 0)
                        return VIEW_TYPE_GROUP_START;

                // Check group
                Cursor cursor = getCursor();
                cursor.moveToPosition(position);
                boolean newGroup = isNewGroup(cursor, position);
                
                return newGroup ? VIEW_TYPE_GROUP_START : VIEW_TYPE_GROUP_CONT;
        }
		
		/**
		 * CursorAdapter calls this with the cursor already on the row. The type is worked out
		 * again as in getItemViewType so the inflated layout matches the type the ListView
		 * recycles it under.
		 */
		@Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
                int nViewType;
                final int position = cursor.getPosition();
                if (position == 0)
                        nViewType = VIEW_TYPE_GROUP_START;
                else
                {
                        boolean newGroup = isNewGroup(cursor, position);
                        nViewType = (newGroup ? VIEW_TYPE_GROUP_START
                                        : VIEW_TYPE_GROUP_CONT);
                }
                
                View v;
                
                if (nViewType == VIEW_TYPE_GROUP_START)
                {
                	Log.d(TAG, "VIEW_TYPE_GROUP_START - session_time_cell_header");
                        v = mInflater.inflate(R.layout.session_time_cell_header, parent, false);
                        View vHeader = v.findViewById(R.id.sessionDateHeader);
                        // The empty listener makes the date header clickable, so a tap on it goes
                        // to this no-op instead of reaching the list's row click.
                        vHeader.setOnClickListener(new View.OnClickListener()
                                {
                                        @Override
                                        public void onClick(View v)
                                        {
                                        }
                                });
                   		Log.d(TAG, " AFTER VIEW_TYPE_GROUP_START - session_time_cell_header");
                }
                else{
                	Log.d(TAG, "VIEW_TYPE_GROUP_CONT - session_time_cell");
                	
                	v = mInflater.inflate(R.layout.session_time_cell, parent, false);
                }
                return v;
        }
		
		/**
		 * Compares this row's sessionDate string with the previous row's and restores the cursor
		 * afterwards. The caller must pass a position above 0; both callers answer row 0
		 * themselves.
		 */
		private boolean isNewGroup(Cursor cursor, int position)
        {
                final int sessionDate = cursor.getColumnIndex("sessionDate");
                
                String nWhenThis = cursor.getString(sessionDate);
                cursor.moveToPosition(position - 1);
                String nWhenPrev = cursor.getString(sessionDate);
                // Start new group when day changes
                cursor.moveToPosition(position);
                return !nWhenThis.equals(nWhenPrev);
        }
		
		

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			Date dt = new Date(cursor.getLong(cursor.getColumnIndex("sessionDateTime")));
			try {			
				MyTextView tv = (MyTextView) view.findViewById(R.id.sessionID); 
				tv.setText( cursor.getString(cursor.getColumnIndex("sessionID")));
				
				MyTextView tv1 = (MyTextView) view.findViewById(R.id.venueName);
								
				// A venue name in a row with sessionStatus 0 gets weight 70. Any other status gets
				// 43, leaving room for the status label or icon.
				if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 0) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (0, 
			                LinearLayout.LayoutParams.WRAP_CONTENT,
			                70f);
					tv1.setLayoutParams(param);	
				}
				else {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (0, 
			                LinearLayout.LayoutParams.WRAP_CONTENT,
			                43f);
					tv1.setLayoutParams(param);	
				}
				tv1.setSingleLine(true);
				tv1.setEllipsize(TextUtils.TruncateAt.END);
				tv1.setText( cursor.getString(cursor.getColumnIndex("venueName")));
					
				tv = (MyTextView) view.findViewById(R.id.sessionTime); 
				try {
					// The stored sessionDateTime text is parsed with curFormater (yyyy-MM-dd
					// HH:mm:ss) and shown as "h:mm aaa". A value ending 19:30:00 shows as 7:30
					// with the locale's PM marker. If the parse fails, the field is left blank.
					tv.setText(DateFormat.format(timeTemplate, curFormater.parse(cursor.getString(cursor.getColumnIndex("sessionDateTime")))));
				} catch (ParseException e) {
					Log.d(TAG, "Error 2");	
					tv.setText("");
					e.printStackTrace();
				}
				
				ImageView statusImg = (ImageView) view.findViewById(R.id.sessionStatusImg);
				// Status codes map to labels as follows: 1 Cancelled, 2 Postponed, 4 Sold Out, 6
				// the selling-fast icon, 8 Standby in the standby colour. The label, its colour
				// and the icon are reset first, so a recycled row keeps no earlier status.
				tv = (MyTextView) view.findViewById(R.id.sessionStatus);
				tv.setText("");
				tv.setTextColor(getResources().getColor(R.color.text_primary));
				statusImg.setImageResource(0);
				if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 1) {
					tv = (MyTextView) view.findViewById(R.id.sessionStatus);
					tv.setText("Cancelled");
				}else if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 2) {
					tv = (MyTextView) view.findViewById(R.id.sessionStatus);
					tv.setText("Postponed");
				}
			    else if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 4) {
					tv = (MyTextView) view.findViewById(R.id.sessionStatus);
					tv.setText("Sold Out");
				}
			    else if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 6) {
			       	statusImg.setImageResource(R.drawable.program_sellingfast);
			    } 
				else if(cursor.getLong(cursor.getColumnIndex("sessionStatus")) == 8) {
					tv = (MyTextView) view.findViewById(R.id.sessionStatus);
					tv.setTextColor(getResources().getColor(R.color.standby));
					tv.setText("Standby");
				}
			    else {
					tv = (MyTextView) view.findViewById(R.id.sessionStatus);
			       	tv.setText("");
			       	statusImg.setBackgroundResource(0);
			    }
					
				// The icon is cleared before it is decided, so a recycled row never keeps another
				// row's icon. It shows only for logged-in users with wishlists enabled, on or off
				// depending on whether the row's sessionID string is in the wishlist.
				ImageView wishlistImg = (ImageView) view.findViewById(R.id.wishlistIcon);
				wishlistImg.setVisibility(View.GONE);
				wishlistImg.setBackgroundResource(0);
				
				if (TixdevApplication.isLogin && TixdevApplication.enableWishlist) {
					wishlistImg.setVisibility(View.VISIBLE);
					if (customerWishlist.contains(cursor.getString(cursor.getColumnIndex("sessionID")))) {
						wishlistImg.setBackgroundResource(R.drawable.wishlist_on2x);
					} else {
						wishlistImg.setBackgroundResource(R.drawable.wishlist_off2x);
					}
				} else {
					Log.d(TAG, "Wishlist gone");
					wishlistImg.setVisibility(View.GONE);
					wishlistImg.setBackgroundResource(0);
				}
					

				// Only the header layout contains sessionDateHeader, so plain rows get null here
				// and skip the date. Header rows show the day as "EEE dd MMM yyyy".
				tv = (MyTextView) view.findViewById(R.id.sessionDateHeader);
				if(tv != null) {
					try {
						Log.d(TAG, "Set dateTime header" + cursor.getString(cursor.getColumnIndex("sessionDateTime")));
						tv.setText(DateFormat.format(sessionTimeDateTemplate, curFormater.parse(cursor.getString(cursor.getColumnIndex("sessionDateTime")))));
						} catch (ParseException e) {
						Log.d(TAG, "Error 3");	
						tv.setText("");
						e.printStackTrace();
					}
				}
			} catch (Exception e) {		
				Log.d(TAG, "Error 4" + e.getMessage());
		           e.printStackTrace();
		     } 
		}
	}
		
		
	/**
	 * All four items take the anchor view's id as their item id, so only their titles tell them
	 * apart.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
	 	
	 	menu.setHeaderTitle("Share");
	 	menu.add(0, v.getId(), 0, "Share via email");
	 	
	 	menu.add(0, v.getId(), 0, "Share via Facebook");	
	 	
	 	menu.add(0, v.getId(), 0, "Share via Twitter");	
	 	
	 	menu.add(0, v.getId(), 0, "Cancel");
	}
	public void closeMenu(int id) {
		getActivity().closeContextMenu();
	}
	/**
	 * The subject is prefixed with the app name and " - ". The HTML body is turned into styled
	 * text, and the user picks the mail app from a chooser.
	 */
	public void shareEmail(String emailSubject, String emailBody) throws ParseException {
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TixdevApplication.appName + " - " + emailSubject);
	    emailIntent.setType("text/html");
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
	    startActivity(Intent.createChooser(emailIntent, "Send your email via:"));
	}
	
	   /**
	    * Patterns for DateFormat.format: the full date and time on the details panel, the day in
	    * group headers, and the time in each showing row.
	    */
	   private static final String dateTemplate =	  "EEE dd MMM yyyy h:mm aaa";
	   private static final String sessionTimeDateTemplate =	  "EEE dd MMM yyyy";
	   private static final String timeTemplate =	  "h:mm aaa";
	   
		static  String searchOption = "";
		/**
		 * Static, so every instance shares it. It reads the stored sessionDateTime text before
		 * each row's time and header are formatted.
		 */
		static  SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    


	/**
	 * Sets the title again on every resume, including a return from another activity, when
	 * onCreateView does not run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Resume - attributeMode"+ attributeMode);
		if (session != null) {
			((TixdevActivity) getActivity()).setActionBarTitle(session.getSessionName());
		}
	}
	
	
	
	/**
	 * The subject is the app name, " - " and the session name. The body is the session name, " -
	 * ", its date and time, and a space, followed by whatever convertURL returns for a
	 * link-shortening request wrapping the website's session2.asp page for this session id.
	 */
	private void shareIt() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TixdevApplication.appName + " - " + session.getSessionName());
		String s = TixdevApplication.websiteURL + "session2.asp?sn=" + session.getSessionID();
		String eventURL =  TixdevApplication.convertURL("http://tinyurl.com/api-create.php?url=" + TixdevApplication.websiteURL + "session2.asp?s=" + session.getSessionID());
		String shareBody = session.getSessionName() + " - " + session.getSessionDateTime() + " ";
		
		shareBody = shareBody + eventURL;
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	
	/**
	 * Reads the arguments again and then fills the Details panel in order: id, date, venue,
	 * runtime, parent row, description, status, attributes, wishlist, mode-specific hiding, venue
	 * tap, rating, and an inline list of child sessions.
	 */
	public void loadSessionDetails(View view) {
		Bundle extras = this.getArguments();
		sessionID = extras.getInt("sessionID");
		attributeMode = extras.getInt("attributeMode");
		Log.d(TAG, " attributeMode:" + attributeMode);
		Log.d(TAG, " sessionID::" + sessionID);	
				
		top_border_tableRow1 = view.findViewById(R.id.top_border_tableRow1);
		top_border_tableRow2 = view.findViewById(R.id.top_border_tableRow2);
		top_border_tableRow3 = view.findViewById(R.id.top_border_tableRow3);
		top_border_tableRow6 = view.findViewById(R.id.top_border_tableRow6);
		
		top_border_tableRow8 = view.findViewById(R.id.top_border_tableRow8);
		
        sessionRating = (RatingBar) view.findViewById(R.id.sessionRating);
        rateSessionText = (TextView) view.findViewById(R.id.rateSessionText);
    	
		MyTextView sessionIDTxt = ((MyTextView)view.findViewById(R.id.sessionID));
    	sessionIDTxt.setText("" + sessionID);
    	
		MyTextView sessionDate = ((MyTextView)view.findViewById(R.id.sessionDate));
		Log.d(TAG, session.getSessionDateTime().toString());
		// The session's date and time are shown with dateTemplate: abbreviated weekday, day, short
		// month, year and a 12-hour time.
		sessionDate.setText(DateFormat.format(dateTemplate, session.getSessionDateTime()).toString());

		// A null venue becomes "No venue", so the length test further down hides row 2 only for an
		// empty name.
		if ( session.getVenuename() == null) {
			venueNameStr = "No venue";
		} else {
			venueNameStr = session.getVenuename();
		}
		AutoResizeTextView venueNameBtn = (AutoResizeTextView) view.findViewById(R.id.venueNameBtn);
		venueNameBtn.setText(venueNameStr);
		
		runTime = (MyTextView)view.findViewById(R.id.runTime);
		// A runtime of 95 is shown as "95 mins".
		runTime.setText(session.getRuntime() + " mins");
		
		TableRow row8 = (TableRow) view.findViewById(R.id.tableRow8);
		LayoutInflater inflaterShowingWith = getActivity().getLayoutInflater();
		// Each call inflates a fresh item into row 8, sized with weight 90, bold black and 14
		// units. It stays hidden with its border unless the session has a parent.
		View showingView = inflaterShowingWith.inflate(R.layout.tablerow_listitem, null);
		MyTextView showingWith = (MyTextView) showingView.findViewById(R.id.list_item);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (0, 
                LinearLayout.LayoutParams.WRAP_CONTENT,
                90f);
		
		showingWith.setLayoutParams(param);
		
		showingWith.setTextSize(14);
		showingWith.setTextColor(Color.BLACK);
		showingWith.setTypeface(Typeface.DEFAULT_BOLD);
		row8.addView(showingView);
		parentSessionID = session.getParentSessionID();
		Log.d(TAG, "parentSessionID :" + parentSessionID);
		// A parent id above 0 shows row 8 as a tappable "Showing with" label that calls
		// onClickParentSession. If the lookup throws, the label is built from an empty Session. If
		// it returns null, the label stays blank.
		if (parentSessionID > 0) {
			row8.setVisibility(View.VISIBLE);
			showingView.setBackgroundResource(R.drawable.parent_session_selector);
			showingView.setOnClickListener(new View.OnClickListener() {				
				@Override
	    		public void onClick(View v) {
		    		onClickParentSession(v);
	    		}	    		
	    	});
			Session parentSession = new Session();
			try {
				parentSession = tixdev.sqliteManager.getSessionDetailsFromID(parentSessionID);
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (parentSession != null)
				showingWith.setText("Showing with " + parentSession.getSessionName());
		} else {
			row8.setVisibility(View.GONE);
			top_border_tableRow8.setVisibility(View.GONE);
		}
		
		WebView sessionDesc = (WebView) view.findViewById(R.id.sessionDesc); 
		String startheader = "<html><body>";
		String endheader = "</body></html>";
		// The description HTML is wrapped in html and body tags and loaded as UTF-8 text. A null
		// encoding tells loadData the data is not base64.
		String data_html =  startheader + session.getSessionDesc() + endheader;

		sessionDesc.loadData(data_html, "text/html; charset=UTF-8", null);
		Log.d(TAG,  startheader+data_html+endheader);

		Log.d(TAG, "Status:" + extras.getInt("sessionStatus"));
		
		// Uses the same status codes as the showing rows. Cancelled, postponed, sold out and
		// standby hide the icon and write statusText (standby in its own colour). Code 6 shows the
		// selling-fast image as the icon's background. Any other code just hides the icon.
		statusImg = (ImageView) view.findViewById(R.id.sessionStatusImg);
		if(session.getSessionStatus() == 1) {
			statusImg.setVisibility(View.GONE);
			MyTextView statusText = (MyTextView) view.findViewById(R.id.statusText);
			statusText.setText("Cancelled");
		}
		else if (session.getSessionStatus() == 2) {
			statusImg.setVisibility(View.GONE);
			MyTextView statusText = (MyTextView) view.findViewById(R.id.statusText);
			statusText.setText("Postponed");
		}
		else if(session.getSessionStatus() == 4) {
			statusImg.setVisibility(View.GONE);
			MyTextView statusText = (MyTextView) view.findViewById(R.id.statusText);
			statusText.setText("Sold Out");
		}
	    else if(session.getSessionStatus() == 6) {
	       	statusImg.setBackgroundResource(R.drawable.program_sellingfast);
	    } else if(session.getSessionStatus() == 8) {
			statusImg.setVisibility(View.GONE);
			MyTextView statusText = (MyTextView) view.findViewById(R.id.statusText);
			statusText.setTextColor(getResources().getColor(R.color.standby));
			statusText.setText("Standby");
	    } else {
	    	statusImg.setVisibility(View.GONE);
			MyTextView statusText = (MyTextView) view.findViewById(R.id.statusText);
	    }
			
		MyTextView sessionArributes = ((MyTextView)view.findViewById(R.id.attributes));
		sessionArributes.setText(session.getAttributeIDs());
		Log.d(TAG, "sessionArributes:::" + session.getAttributeIDs());
	
		wishlistImg = (ImageView) view.findViewById(R.id.wishlistIcon);
		Log.d(TAG, "customer wishlist:::" + customerWishlist.toString());
		Log.d(TAG, "enableWishlist:::" + TixdevApplication.enableWishlist);
		// Wishlist membership is tested with the id as a string: session 42 looks for "42".
		// Logged-out users, or apps with wishlists off, get no icon.
		if (TixdevApplication.isLogin && TixdevApplication.enableWishlist) {
			wishlistImg.setVisibility(View.VISIBLE);
			if (customerWishlist.contains("" +sessionID)) {
				Log.d(TAG, "Wishlist on 1:" + sessionID);
				wishlistImg.setBackgroundResource(R.drawable.wishlist_on2x);
			} else {
				Log.d(TAG, "Wishlist off 1:" + sessionID);
				wishlistImg.setBackgroundResource(R.drawable.wishlist_off2x);
			}
		} else {
			wishlistImg.setVisibility(View.GONE);
			wishlistImg.setBackgroundResource(0);
		}
	
	
		TableRow tableRow1;
		TableRow tableRow2;
		TableRow tableRow3;
		TableRow tableRow6;

		tableRow2 = (TableRow) view.findViewById(R.id.tableRow2);
		// Modes 12 and -12 hide rows 1, 2, 3 and 6 with their borders, plus the date, runtime and
		// rating. Other modes hide the venue row only when the venue name is empty.
		if(attributeMode == 12 || attributeMode == -12) {
			tableRow1 = (TableRow) view.findViewById(R.id.tableRow1);
			tableRow1.setVisibility(View.GONE);
			top_border_tableRow1.setVisibility(View.GONE);			
			
			tableRow2.setVisibility(View.GONE);
			top_border_tableRow2.setVisibility(View.GONE);
			
			tableRow3 = (TableRow) view.findViewById(R.id.tableRow3);
			tableRow3.setVisibility(View.GONE);
			top_border_tableRow3.setVisibility(View.GONE);
			
			tableRow6 = (TableRow) view.findViewById(R.id.tableRow6);
			tableRow6.setVisibility(View.GONE);
			top_border_tableRow6.setVisibility(View.GONE);
	
			sessionDate.setVisibility(View.GONE);
			
			runTime.setVisibility(View.GONE);
			
			sessionRating.setVisibility(View.GONE);
			rateSessionText.setVisibility(View.GONE);	
			
		} else {
			if(venueNameStr.length() <= 0){
				tableRow2.setVisibility(View.GONE);
				top_border_tableRow2.setVisibility(View.GONE);
			}
		}

		
		LinearLayout venueLayout = (LinearLayout) view.findViewById(R.id.venueNameLayout);
		venueLayout.setBackgroundResource(R.drawable.parent_session_selector);	
		// A tap loads the Venue by the session's venueID and passes all its fields, with the image
		// name joined to venueImageURL, to VenueDetailsViewFragment2. If the lookup throws, the
		// screen stays where it is.
		venueLayout.setOnClickListener(new View.OnClickListener () {
		
			@Override
			public void onClick(View v) {
		    	Log.d("SessionDetailsCell", "onclick venue:" + session.getVenueID());				
				Bundle bundle = new Bundle(1);
				

				try {
					Venue venue = tixdev.sqliteManager.getVenueDetailFromID(session.getVenueID());
					bundle.putInt("attributeMode", attributeMode);
					bundle.putInt("venueID", venue.getVenueID());
					bundle.putString("venueName", venue.getVenueName());
					bundle.putString("address", venue.getAddress());
					bundle.putString("city", venue.getCity());
					bundle.putString("state", venue.getState());
					
					bundle.putString("latitude", venue.getLatitude());
					bundle.putString("longitude", venue.getLongitude());
					bundle.putString("pinIcon", venue.getPinIcon());
					bundle.putString("category", venue.getCategory());
					
					bundle.putString("phone", venue.getPhone());
					bundle.putString("website", venue.getWebsite());
					bundle.putString("venueImageURL", TixdevApplication.venueImageURL + venue.getV_image());
		        	bundle.putString("v_desc", venue.getV_desc());
		        	bundle.putString("transportInfo", venue.getTransportInfo());
		        	bundle.putString("access", venue.getAccess());
		        	bundle.putString("offer", venue.getOffer());
		        	
		        	Log.d(TAG, "attributeMode:" + attributeMode);
			    	VenueDetailsViewFragment2 venueDetailsViewActivity = new VenueDetailsViewFragment2();

					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					venueDetailsViewActivity.setArguments(bundle);
		            transaction.replace(R.id.fragContainer, venueDetailsViewActivity);
		 	    	Log.d(TAG, "transportInfo:" + venue.getTransportInfo());
					transaction.addToBackStack(venueDetailsViewActivity.getTag());
					transaction.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		// With voting on, the bar shows. A logged-in user sees their stored rating, and a "You
		// rated" caption when it is above 0. The touch listener returns true for every event, so
		// touches never move the bar; only a finger lift acts. Logged-in users who have not rated
		// start isVoteOk, and others get a login warning. With voting off, row 6 and the bar are
		// hidden.
		if(TixdevApplication.isSessionVote ) {
			sessionRating.setVisibility(View.VISIBLE);
			rateSessionText.setVisibility(View.VISIBLE);
			if (TixdevApplication.isLogin) {
				sessionRating.setRating(session.getSessionRating());
				if (session.getSessionRating() > 0) {
					rateSessionText = (MyTextView)view.findViewById(R.id.rateSessionText);
					rateSessionText.setText("You rated this session");
				}
			}
			
			sessionRating.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						if (TixdevApplication.isLogin) {
							// only rate if this session has not been rated
							if (session.getSessionRating() <= 0) {
								isVoteOk(session.getSessionID());
							}
						} else {
		        			AccountFragment.displayAlertMessage("Please log into your account to rate sessions", getActivity(),  "Warning");
						}
					}
					
					return true;
				}
			});
		} else {
			tableRow6 = (TableRow) view.findViewById(R.id.tableRow6);
			tableRow6.setVisibility(View.GONE);
			top_border_tableRow6.setVisibility(View.GONE);
			sessionRating.setVisibility(View.GONE);
			rateSessionText.setVisibility(View.GONE);
		}
		
		
		l1 = (LinearLayout) view.findViewById(R.id.l1);
  		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);

  		contentView = (ViewGroup) view.findViewById(R.id.groupView);
	
  		// Queries the child sessions again, this time for the inline list in the Details panel.
  		// The cursor is closed at the end of this method, once every row is built.
  		cursor = tixdev.sqliteManager.returnChildSessions(sessionID);
		Log.d(TAG, "NUmber of child session" + cursor.getCount());
		if(cursor.getCount() > 0) {
			loader = new ImageLoader(getActivity().getApplicationContext(), R.drawable.client_session_thumbnail2x);
			l1.setVisibility(View.VISIBLE);
			cursor.moveToFirst();
			// Each child row shows its name in black at size 12 and a 60 by 60 pixel icon loaded
			// from sessionImageURL. The sessionName field is overwritten by each row, so it ends
			// holding the last child's name.
			while(!cursor.isAfterLast()) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View vi = inflater.inflate(R.layout.childsessionlistitem, null);
				MyTextView tv = (MyTextView) vi.findViewById(R.id.list_item); 
	            tv.setTextColor(Color.BLACK);
	            sessionName = cursor.getString(cursor.getColumnIndex("sessionName"));  
	            tv.setTextSize(12);
	            tv.setText(sessionName);
	            String imageUrl = cursor.getString(cursor.getColumnIndex("sessionImageURL"));
	            ImageView iv = (ImageView)vi.findViewById(R.id.listIcon);
	            iv.getLayoutParams().height = 60;
	            iv.getLayoutParams().width = 60;
	            Log.d(TAG, "imageUrl:::" + imageUrl);
				iv.setTag(imageUrl);
				loader.DisplayImage(imageUrl, getActivity(), iv);
				vi.setBackgroundResource(R.drawable.parent_session_selector);
				vi.setTag(sessionName);
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
		    		public void onClick(View v) {
			    		int childSessionID = 0;
			    		try {
			    			// Each child row stores its session name as its tag, and the target
			    			// session is looked up by that name. A failed lookup opens sessionID 0.
			    			Session session = tixdev.sqliteManager.getSessionDetailsFromName(v.getTag().toString(), 0);
			    			if (session != null)
			    				childSessionID =  session.getSessionID();
			    		} catch (SQLException e) {
			    			childSessionID = 0;
							e.printStackTrace();
			    		} catch (ParseException e) {
			    			e.printStackTrace();
			    		}
						Bundle bundle = new Bundle(2);
						bundle.putInt("attributeMode", attributeMode);
						bundle.putInt("sessionID", childSessionID);

						SessionFragment sessionFragment = new SessionFragment();
						sessionFragment.setArguments(bundle);
						
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.fragContainer, sessionFragment);			 
						Log.d(TAG, "addToBackStack:" + sessionFragment.getTag());
						transaction.addToBackStack("SessionFragment");
						transaction.commit();
				        getFragmentManager().executePendingTransactions();						
		    		}
				});
				l1.addView(vi);
				cursor.moveToNext();
			}
		} else {
			l1.setVisibility(View.GONE);
		
		}
		cursor.close();
	}
	View top_border_tableRow1;
	View top_border_tableRow2;
	View top_border_tableRow3;
	View top_border_tableRow6;
	View top_border_tableRow8;
	/**
	 * Opens the parent session in place of this one with the current attributeMode, pushes it
	 * under "SessionFragment" and runs the transaction at once.
	 */
	public void onClickParentSession(View v) {
		Bundle bundle = new Bundle(1);
		bundle.putInt("attributeMode", attributeMode);
		bundle.putInt("sessionID", parentSessionID);

		Intent intent = new Intent(getActivity(), SessionFragment.class);
		intent.putExtras(bundle);
		
		SessionFragment sessionFragment = new SessionFragment();
		sessionFragment.setArguments(bundle);
		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragContainer, sessionFragment);			 
		Log.d(TAG, "addToBackStack:" + sessionFragment.getTag());
		transaction.addToBackStack("SessionFragment");
		transaction.commit();
        getFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Runs on a new thread so the HTTP call stays off the UI thread. The reply has "ERROR:"
	 * removed and is checked for "OK": a match sends message 1 (open the rating dialog), anything
	 * else sends 0. A reply of "ERROR:Not allowed" becomes "Not allowed" and is shown as a
	 * warning.
	 */
	public void isVoteOk(final int sessionID) {
		new Thread() {
    		public void run() {
    				HttpGet requestForTest = new HttpGet(TixdevApplication.sessionVoteURL + "?ok=1&av=" + TixdevApplication.applicationVersion + "&s="+ sessionID + "&v=Android&bs=0");
    				Log.d(TAG, TixdevApplication.sessionVoteURL + "?ok=1&av=" + TixdevApplication.applicationVersion + "&s="+ sessionID + "&v=Android&bs=0");
					// If the request throws, message -1 shows the connection warning.
					try {
						HttpResponse response = new DefaultHttpClient().execute(requestForTest);
						voteResult  = HttpHelper.request(response);
						voteResult = voteResult.replace("ERROR:", "");
						Log.d(TAG, "OK to vote result::" + voteResult);
						if (voteResult.contains("OK")) {
							Log.d(TAG, "OK to vote::" + voteResult);
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
					} 
			}
		}.start();
	}

	/**
	 * Sends the rating on a new thread, with the float written as-is: 3.5 becomes "r=3.5". On an
	 * "OK" reply the local database is updated on this thread before message 2 is sent. Any other
	 * reply sends 3, and an exception sends -1.
	 */
	public void insertSessionVote(final int sessionID, final float rating) {
		new Thread() {
    		public void run() {
    				HttpGet requestForTest = new HttpGet(TixdevApplication.sessionVoteURL + "?ia=1&lia=1&vsi=" 	+ TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&s="+ sessionID + "&r=" + rating + "&v=Android&bs=0");
    				Log.d(TAG, TixdevApplication.sessionVoteURL + "?ia=1&lia=1&vsi=" 	+ TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&s="+ sessionID + "&r=" + rating + "&v=Android&bs=0");
					try {
						HttpResponse response = new DefaultHttpClient().execute(requestForTest);
						voteResult = HttpHelper.request(response);
						voteResult = voteResult.replace("ERROR:", "");
						Log.d(TAG, "result update vote:" + voteResult);
						if (voteResult.contains("OK")) {
							Log.d(TAG, "result insert vote::" + voteResult);
							tixdev.sqliteManager.updateSessionRating(sessionID, rating);
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					} 
			}
		}.start();
	}
	
	
	/**
	 * Set from the session's video field in onCreateView. The Trailer tab is shown only when it is
	 * non-empty and opens it with ACTION_VIEW.
	 */
	String mediaResource;
      
     /**
      * Bound to the looper of the thread that constructs the fragment, so messages from the two
      * vote threads are handled on that thread. Codes: 1 open the dialog, 2 vote saved, 3 and 0
      * show the server text, anything else shows the connection warning.
      */
     final Handler handler = new Handler() 
       {

       	  public void handleMessage(Message msg) 
       	  {

       		  try {
       			if (msg.what == 1) {
       				// Builds the rating dialog. Moving its bar updates the text and myRating.
       				// Update sends myRating for this fragment's sessionID, keeping its earlier
       				// value (0 on first use) if the bar was never moved; Cancel only closes the
       				// dialog.
       				rankDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
       				rankDialog.setContentView(R.layout.rank_dialog);
       				rankDialog.setCancelable(true);
       				ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
       				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
       					@Override
       					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
       						ratingText = (TextView) rankDialog.findViewById(R.id.rank_dialog_text1);
       						ratingText.setText(String.valueOf(rating));
       						myRating = rating;
       					}
       				});
       				
       				Button updateButton = (Button) rankDialog.findViewById(R.id.rank_dialog_update);
       				Button cancelButton = (Button) rankDialog.findViewById(R.id.rank_dialog_cancel);
       				updateButton.setOnClickListener(new View.OnClickListener() {
       					@Override
       					public void onClick(View v) {
       						Log.d(TAG, "ID:" + sessionID + "-bs:0-rating" + myRating);
       						insertSessionVote(sessionID, myRating);
       						rankDialog.dismiss();
       					}
       				});
       				cancelButton.setOnClickListener(new View.OnClickListener() {
       					@Override
       					public void onClick(View v) {
       						rankDialog.dismiss();
       					}
       				});
       				
       				rankDialog.show();
       				
       				
       			} else if (msg.what == 2){
       				AccountFragment.displayAlertMessage("Thank you for voting", getActivity(), "Thank you");
       				// The bar on screen and the session's rating are updated only after the
       				// server accepted the vote, so the session cannot be rated again.
       				sessionRating.setRating(myRating);
       				// The float rating is rounded up for the Session: 3.5 is stored as 4 and 0.5
       				// as 1, so any rating above 0 blocks the touch check from starting another
       				// vote.
       				session.setSessionRating((int) Math.ceil(myRating));
       			} else if (msg.what == 3){
       				AccountFragment.displayAlertMessage(voteResult, getActivity(), "Warning");		 					
       			}  else if (msg.what == 0){
       				AccountFragment.displayAlertMessage(voteResult, getActivity(), "Warning");
       			}  else {
       				AccountFragment.displayAlertMessage("Please ensure that you have internet activity." , getActivity(), "Warning");
       			}
					} catch (Exception e) {
						AccountFragment.displayAlertMessage("Please ensure that you have internet activity." , getActivity(), "Warning");
						e.printStackTrace();
						}
       		  }
       	};

}
