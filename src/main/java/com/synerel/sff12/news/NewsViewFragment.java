/*
 * Lists news items from the local database in a ListView. A shared ViewBinder shortens the article
 * HTML and reformats the date for each row. Tapping a row opens NewsDetailViewFragment with that
 * row's newsID in its arguments, replacing the fragment in fragContainer and adding the change to
 * the back stack. While the fragment is resumed, a receiver for TixdevApplication.ACTION_NEW_NEWS
 * rebuilds the list on each broadcast; onResume registers it and onPause unregisters it.
 */
package com.synerel.sff12.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.Toast;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.mywidgets.MyTextView;
import com.synerel.sff12.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsViewFragment extends BaseFragment {
    private final String TAG = "NewsViewActivity";
    private ListView newsViewList;
    /**
     * Holds the result of the latest readNewsFromDatabase call; each setupList call replaces it.
     */
    private Cursor cursor;
    private SimpleCursorAdapter adapter;
    /**
     * Non-null exactly while registered, so onResume never registers twice and onPause only
     * unregisters a registered receiver.
     */
    private NewsReceiver receiver=null;

    /**
     * Shared by every adapter setupList builds. Returning true means the view was set here;
     * returning false lets SimpleCursorAdapter bind the raw column text itself, which is what
     * happens for the title and after any exception.
     */
    static final ViewBinder VIEW_BINDER = new ViewBinder() {

        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            try{
            	// Articles longer than 150 characters are passed to truncateHTML with a limit of
            	// 150; for example, a 400-character article gets limit 150, while a 90-character
            	// one gets its own length, 90.
            	if (columnIndex == cursor.getColumnIndex("newsArticle")) {
            		if (cursor.getString(columnIndex).length() > 150){
	                    ((MyTextView) view).setText(Html.fromHtml(Utils.truncateHTML(cursor.getString(columnIndex), 150, "...")));
            		}else{
            			((MyTextView) view).setText(Html.fromHtml(Utils.truncateHTML(cursor.getString(columnIndex), cursor.getString(columnIndex).length(), "..."))); 
            		}
	                return true;
            	}else if (columnIndex == cursor.getColumnIndex("newsDate")) {
                    // The stored date is parsed as yyyy-MM-dd and shown in the same format the
                    // detail screen uses.
                    SimpleDateFormat postFormater = new SimpleDateFormat("E dd MMM yyyy"); 
            		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            		Log.d("NEWs view ", "news date:" + cursor.getString(columnIndex));
                    // A null date shows today's date; a string that does not parse raises
                    // ParseException, and the method ends by returning false.
                    if ( cursor.getString(columnIndex) != null){	
                    	((MyTextView) view).setText(postFormater.format(curFormater.parse(cursor.getString(columnIndex))));
                    }else {
                    	((MyTextView) view).setText(postFormater.format(new Date()));
                    }
                    return true;
            	}else{
            		return false;
            	}
            } catch (StringIndexOutOfBoundsException e){
            	Log.d("outbound exception", "columnIndex" + columnIndex);	
            } catch (ParseException e){
                e.printStackTrace();           	
            } catch (Exception e){
                e.printStackTrace();           	
            }

            return false;
        }
	};

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_view_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {   
        super.onActivityCreated(savedInstanceState);
    	((TixdevActivity)getActivity()).setActionBarTitle("Festival News");        
        newsViewList = (ListView) getView().findViewById(R.id.news_view_list);
        setupList();
        // Three colours feed a right-to-left gradient that is drawn as the row divider.
        int[] colors = {getResources().getColor(R.color.listDeividerLeft), getResources().getColor(R.color.listDeivider), getResources().getColor(R.color.listDeividerRight)}; 
        newsViewList.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
        newsViewList.setDividerHeight(TixdevApplication.listDeividerHeight);
        newsViewList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The adapter returns its cursor moved to the tapped row, so newsID is read from
               // that row.
               Cursor cursor = (Cursor) newsViewList.getItemAtPosition(position);
               int newsID = cursor.getInt(cursor.getColumnIndex("newsID"));
               
               Bundle data = new Bundle(1);
               data.putInt("newsID", newsID);
               
               FragmentTransaction transaction = getFragmentManager().beginTransaction();
               NewsDetailViewFragment newsDetailViewFragment = new NewsDetailViewFragment();
               newsDetailViewFragment.setArguments(data);
               // The new fragment has not been added yet, so getTag() is null and the back-stack
               // entry is unnamed; pressing back returns to this list.
               transaction.replace(R.id.fragContainer, newsDetailViewFragment);
               Log.d(TAG, "addToBackStack:" + newsDetailViewFragment.getTag());

               transaction.addToBackStack(newsDetailViewFragment.getTag());
               transaction.commit();
            }
        });
        Log.d(TAG, "On create news list");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((TixdevActivity)getActivity()).setActionBarTitle("Festival News");        
        if (receiver == null){
			receiver = new NewsReceiver();
        	Log.d(TAG, "register receiver");
			getActivity().registerReceiver(receiver, new IntentFilter(TixdevApplication.ACTION_NEW_NEWS));
        }
    }
   
    @Override
    public void onPause() {
        super.onPause();
    	if (receiver != null){
        	Log.d(TAG, "unregister receiver");
    		getActivity().unregisterReceiver(receiver);
    		receiver = null;
    	}
    }
    
    /**
     * It is an inner class so onReceive can call the enclosing fragment's setupList.
     */
    class NewsReceiver extends BroadcastReceiver{ 
		@Override 
			public void onReceive(Context context, Intent intent) { 
				Log.d(TAG, "refest the list");
				setupList();
	    }
    }

    /**
     * Each call runs a fresh query. If it returns rows, the previous adapter's cursor is closed
     * and a new adapter is bound. If it returns none, the new cursor is closed and a toast is
     * shown, while the list keeps its old adapter.
     */
    private void setupList() {
        cursor = tixdev.sqliteManager.readNewsFromDatabase();
        if (cursor != null && cursor.getCount() > 0){
            String[] from = {"newsTitle", "newsDate", "newsArticle", "newsID"};
            if (adapter != null) // the rows the list showed before
                adapter.getCursor().close();

            adapter = new SimpleCursorAdapter(this.getActivity(), R.layout.news_view, cursor, from, new int[] {R.id.newsTitle, R.id.newsDate, R.id.newsDesc});
            adapter.setViewBinder(VIEW_BINDER);
            newsViewList.setAdapter(adapter);
        } else {
        	if (cursor != null)
        		cursor.close();
        	Toast toast = Toast.makeText(getActivity(), "There are no news items", Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();

        }
    }

}
