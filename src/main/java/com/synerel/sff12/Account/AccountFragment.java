/*
 * Shows the account menu as a list whose entries depend on the static login flag in
 * TixdevApplication, and turns each tap into an action. When logged in, position 0 posts a logout
 * request and rebuilds this screen. Every other tap replaces the child fragContainer with a web
 * content screen or a session list, and passes a Bundle carrying attributeMode and, for web
 * screens, a page URL and title. The attributeMode field is shared across taps, so a session entry
 * changes what later screens receive. onResume rebuilds the list while logged in, and the static
 * displayAlertMessage helper is also used by the login screen.
 */
package com.synerel.sff12.Account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.ExtraContentFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.adapter.MyArrayAdapter;
import com.synerel.sff12.session.SessionListByDateFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each entry's action is chosen by its list position, so the order of labels in the two
 * string-array resources must match the position checks in the click listener.
 */
public class AccountFragment extends Fragment {

    /**
     * Filled by setupList from one of two string arrays; every call to setupList replaces it.
     */
    String accountItems[];
    ListView accountlist;
    ArrayAdapter adapter;

    private String TAG = "AccountActivity";
    /**
     * Starts at 30, but the session entries overwrite it with 9, 8 or -9. Because it is a field,
     * later cart, checkout, signup or help taps pass the last value set. For example, a tap on "my
     * sessions" followed by a tap on cart sends 9, not 30.
     */
    int attributeMode = 30;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.list_account, container, false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, so the main menu
        // is not stacked on top of them.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TixdevActivity) getActivity()).setActionBarTitle("Account");

        // setupList calls getView(), which is only non-null once onCreateView has returned, so it
        // must run here or later.
        setupList();
    }


    /**
     * Each call builds a new adapter and a new click listener from the current login flag. It runs
     * on first display and again from onResume, so the first display while logged in builds the
     * list twice.
     */
    public void setupList() {
        // When logged in, the list uses the logout array and positions 0 to 5 are handled.
        // Otherwise it uses the login array and positions 0 to 4 are handled.
        if (TixdevApplication.isLogin == true) {
            accountItems = getResources().getStringArray(R.array.account_logout_array);
        } else {
            accountItems = getResources().getStringArray(R.array.account_login_array);
        }

        // Created once per setupList call and captured by the listener, where only the logout
        // branch uses it.
        final HttpClient httpclient = new DefaultHttpClient();
        accountlist = (ListView) getView().findViewById(R.id.accountlist);

        // A transparent cache hint lets the list background show through while scrolling.
        accountlist.setCacheColorHint(Color.TRANSPARENT);
        adapter = new MyArrayAdapter(getActivity(), R.layout.onecolumn_listitem, R.id.list_item, accountItems);


        accountlist.setAdapter(adapter);
        accountlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // The flag is read again at tap time, so the action follows the current login
                // state rather than the state when the list was built.
                if (TixdevApplication.isLogin == true) {


                    if (position == 0) { //log out
                        // The flag is cleared before the request, so the local logout holds even
                        // when the request throws.
                        TixdevApplication.isLogin = false;

                        try {
                            final HttpPost httppost = new HttpPost(TixdevApplication.iPhoneURL + "accountLogin.asp?l=1&aa=1&ia=1&vsi=" + TixdevApplication.vistorID + "&UID=" + TixdevApplication.android_id);
                            // the e-mail and password go encoded in the body, not in the address
                            httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("e", TixdevApplication.email), new BasicNameValuePair("p", TixdevApplication.password.toString().trim())), "UTF-8"));
                            // This call blocks until the server answers or fails.
                            HttpResponse response = httpclient.execute(httppost);

                            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                            StringBuffer sb = new StringBuffer("");
                            String line = "";
                            String NL = System.getProperty("line.separator");
                            // readLine strips line endings and each line gets the platform
                            // separator back. For example, a body of "OK" becomes "OK" plus one
                            // separator.
                            while ((line = in.readLine()) != null) {
                                sb.append(line + NL);
                            }
                            in.close();

                            // Aborting after the body has been read releases the connection held
                            // by this request.
                            httppost.abort();  //abort the http request

                            final String result = sb.toString();
                            Log.v(TAG, "My Response :: " + result);

                            // Log output
                            Log.d(TAG, "call to log out URL::" + TixdevApplication.iPhoneURL + "accountLogin.asp?aa=1&ia=1&l=1&vsi=" + TixdevApplication.vistorID + "&e=" + TixdevApplication.email + "&p=****" + "&UID=" + TixdevApplication.android_id + " - " + result);

                        } catch (Exception e) {
                            // Any failure lands here, for example a network error or a null
                            // password, since toString() on null throws. The alert and the screen
                            // rebuild below still run.
                            Log.d(TAG, "Errro calling logout URL" + e.getMessage());
                        }


                        // Shown whatever the server replied, because the local flag is already
                        // false.
                        displayAlertMessage("You have successfully been logged out.", getActivity(), "Logout");


                        // The new instance runs setupList with isLogin false, so it shows the
                        // login list. It is placed in the child manager's fragContainer and
                        // recorded on the back stack under TAG.
                        AccountFragment acccountActivity = new AccountFragment();
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, acccountActivity);
                        Log.d(TAG, "addToBackStack:" + acccountActivity.getTag());
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        // Runs the committed replace immediately instead of on a later pass of the
                        // main loop.
                        getChildFragmentManager().executePendingTransactions();


                    }
                    if (position == 1) { //cart         		
                        // The number is only an initial capacity, so the three keys put below
                        // still fit.
                        Bundle bundle = new Bundle(2);
                        bundle.putInt("attributeMode", attributeMode);
                        // Built from the cart base URL plus the visitor ID and application
                        // version. It differs from the checkout URL only in base and id, and from
                        // the signup URL also in lia.
                        bundle.putString("pageURL", TixdevApplication.accountCartViewURL + "?aa=1&ia=1&lia=1&vsi=" + TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&id=cartView");
                        bundle.putString("title", "View Cart");
                        // The page URL, title and current attributeMode reach the new screen only
                        // through these arguments.
                        ExtraContentFragment extraContentFragment = new ExtraContentFragment();
                        extraContentFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, extraContentFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();





                    }
                    if (position == 2) { //checkout         		
                        Bundle bundle1 = new Bundle(2);
                        bundle1.putInt("attributeMode", attributeMode);
                        bundle1.putString("pageURL", TixdevApplication.accountCheckoutURL + "?aa=1&ia=1&lia=1&vsi=" + TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&id=checkout");
                        bundle1.putString("title", "Checkout");
                        ExtraContentFragment extraContentFragment = new ExtraContentFragment();
                        extraContentFragment.setArguments(bundle1);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, extraContentFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();


                    }
                    if (position == 3) { //my sessions         		
                        // This overwrites the shared field, so the value 9 also goes to later web
                        // screens opened from this instance.
                        attributeMode = 9;
                        Bundle bundle = new Bundle(1);
                        bundle.putInt("attributeMode", attributeMode);
                        SessionListByDateFragment sessionListByDateFragment = new SessionListByDateFragment();
                        sessionListByDateFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, sessionListByDateFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();

                    }

                    // Sets the shared field to 8 for this and later taps.
                    if (position == 4) { //my favourites
                        attributeMode = 8;
                        Bundle bundle = new Bundle(1);
                        bundle.putInt("attributeMode", attributeMode);
                        SessionListByDateFragment sessionListByDateFragment = new SessionListByDateFragment();
                        sessionListByDateFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, sessionListByDateFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();
                    }


                    // Present only in the logged-in branch; it sets the shared field to -9.
                    if (position == 5) { //attended
                        attributeMode = -9;
                        Bundle bundle = new Bundle(1);
                        bundle.putInt("attributeMode", attributeMode);
                        SessionListByDateFragment sessionListByDateFragment = new SessionListByDateFragment();
                        sessionListByDateFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, sessionListByDateFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();
                   }

                } else {         

                    // Opens the login screen. After a successful login it replaces itself with a
                    // fresh AccountFragment that shows the logged-in list.
                    if (position == 0) { //log in         		
                        AccountLoginFragment acccountLoginActivity = new AccountLoginFragment();
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, acccountLoginActivity);
                        Log.d(TAG, "addToBackStack:" + acccountLoginActivity.getTag());
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();


                    }
                    if (position == 1) { //signup         		
                        Bundle bundle1 = new Bundle(2);
                        bundle1.putInt("attributeMode", attributeMode);
                        // The title is built from the application name, so it changes with
                        // TixdevApplication.appName.
                        bundle1.putString("title", TixdevApplication.appName + " Account Sign up");
                        bundle1.putString("pageURL", TixdevApplication.accountSignupURL + "?aa=1&ia=1&lia=0&vsi=" + TixdevApplication.vistorID + "&av=" + TixdevApplication.applicationVersion + "&id=accountSignup");
                        ExtraContentFragment extraContentFragment = new ExtraContentFragment();
                        extraContentFragment.setArguments(bundle1);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, extraContentFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();


                    }
                    if (position == 2) { //help              		      		
                        Bundle bundle = new Bundle(2);
                        bundle.putInt("attributeMode", attributeMode);
                        // Unlike the cart and checkout URLs, the help URL carries no visitor ID.
                        bundle.putString("pageURL", TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=accountHelp&av=" + TixdevApplication.applicationVersion + "&id=accountHelp");
                        bundle.putString("title", "Account Help");
                        ExtraContentFragment extraContentFragment = new ExtraContentFragment();
                        extraContentFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, extraContentFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();

                    }
                    if (position == 3) { //my sessions         		
                        attributeMode = 9;
                        Bundle bundle1 = new Bundle(1);
                        bundle1.putInt("attributeMode", attributeMode);
                        // Unlike the logged-in "my sessions" branch, this bundle also carries a
                        // help page URL alongside attributeMode.
                        bundle1.putString("pageURL", TixdevApplication.pageContentURL + "?aa=1&ia=1&cn=accountHelp&av=" + TixdevApplication.applicationVersion + "&id=accountHelp");
                        SessionListByDateFragment sessionListByDateFragment = new SessionListByDateFragment();
                        sessionListByDateFragment.setArguments(bundle1);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, sessionListByDateFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();

                    }
                    if (position == 4) { //my favourites  		
                        attributeMode = 8;
                        Bundle bundle = new Bundle(1);
                        bundle.putInt("attributeMode", attributeMode);
                        SessionListByDateFragment sessionListByDateFragment = new SessionListByDateFragment();
                        sessionListByDateFragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragContainer, sessionListByDateFragment);
                        fragmentTransaction.addToBackStack(TAG);
                        fragmentTransaction.commit();
                        getChildFragmentManager().executePendingTransactions();
                    }

                }
            }
        });//end item click


    }


    /**
     * Rebuilds the list on every resume while logged in, so returning from login or another screen
     * shows the logged-in entries. Nothing is done when logged out.
     */
    public void onResume() {
        super.onResume();
        ((TixdevActivity) getActivity()).setActionBarTitle("Account");
        if (TixdevApplication.isLogin == true) {
            Log.d(TAG, "resume account activity");
            accountItems[1] = "View Cart ";
            setupList();
            accountlist.invalidateViews();
            // The lookup goes through the activity's view tree, not this fragment's, and the whole
            // container is redrawn.
            ViewGroup vg = (ViewGroup) getActivity().findViewById(R.id.fragContainer);
            vg.invalidate();
        }
    }





    /**
     * Static so that any screen holding a Context can show a titled message with a single OK
     * button. The dialog is closed by OK or by a touch outside it.
     */
    public static void displayAlertMessage(String message, Context context, String msgTitle) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        alt_bld.setMessage(message).setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    // Left empty because the positive button already dismisses the dialog after
                    // this callback.
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

        AlertDialog alert = alt_bld.create();
        alert.setCanceledOnTouchOutside(true);
        // Title for AlertDialog
        alert.setTitle(msgTitle);
        // Needs a live window, so callers pass the current activity.
        alert.show();
    }




}
