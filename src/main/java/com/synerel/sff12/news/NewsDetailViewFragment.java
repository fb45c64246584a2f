/*
 * Shows one news item in full. It reads the item whose ID came in the fragment arguments from the
 * local database, then fills the inflated layout: the action bar title, the title, a formatted
 * date, the HTML article in a WebView, and the image fetched through ImageLoader. All of this
 * happens in onActivityCreated, after onCreateView has inflated the layout that getView() returns.
 */
package com.synerel.sff12.news;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.ImageLoader;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.model.News;
import com.synerel.sff12.mywidgets.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Expects its arguments Bundle to hold an int under "newsID", as NewsViewFragment supplies.
 */
public class NewsDetailViewFragment extends BaseFragment{

    private final String TAG = NewsDetailViewFragment.class.getSimpleName();
    /**
     * Holds the item last read in onActivityCreated; on a first run it stays null if the lookup
     * throws ParseException.
     */
    private News news;
    ImageLoader loader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_details_view, container, false);
    }

    @SuppressLint("SimpleDateFormat")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new loader is made each time the activity is created, with a drawable resource passed
        // in; it is used only for the image at the end.
        loader = new ImageLoader(this.getActivity(), R.drawable.client_session_detail_thumbnail2x);
        Bundle args = getArguments();
        // Bundle.getInt gives 0 when "newsID" is absent, so a missing argument leads to a lookup
        // of ID 0.
        int newsID = args.getInt("newsID");
        // On SQLException an empty News is used so the screen is still filled. On ParseException
        // news keeps its previous value, which is null on a first run, and the check below then
        // stops the method.
        try {
            news = tixdev.sqliteManager.getNewsDetailFromID(newsID);
            Log.d(TAG, "Get news object ok");
        } catch (SQLException e) {
            news = new News();
            e.printStackTrace();
        } catch (ParseException e){
        	e.printStackTrace();
        }
        // Returning here leaves the title, date, article and image views as the layout inflated
        // them.
        if (news == null)
        	return;

        ((TixdevActivity) getActivity()).setActionBarTitle(news.getNewsTitle());
        MyTextView newsTitle = (MyTextView) getView().findViewById(R.id.detail_newsTitle);
        newsTitle.setText(Html.fromHtml(news.getNewsTitle()));
        MyTextView newsDate = (MyTextView) getView().findViewById(R.id.detail_newsDate);
        // The pattern gives a short weekday, a two-digit day, a short month name and a four-digit
        // year, using the default locale.
        SimpleDateFormat postFormater = new SimpleDateFormat("E dd MMM yyyy"); 
        if (news.getNewsDate() != null){
        	newsDate.setText(postFormater.format(news.getNewsDate()));
        } else {
        	// With no stored date, today's date is shown.
        	newsDate.setText(postFormater.format(new Date()));
        }
        
        WebView newsArticle = (WebView) getView().findViewById(R.id.detail_newsArticle);
        // The article is stored as an HTML fragment, so it is wrapped in html/body before loading.
        // It is handed over as it is, not as URL-encoded data, so '#' and '%' stay text.
        String startheader = "<html><body>";
        String endheader = "</body></html>"; 
        // String concatenation turns a null article into the text "null" inside the body.
        String data_html = startheader + news.getNewsArticle() + endheader;
        newsArticle.loadDataWithBaseURL(null, data_html, "text/html", "UTF-8", null);
        ImageView imgView = (ImageView) getView().findViewById(R.id.detail_newsImage);
        Log.d(TAG, TixdevApplication.websiteURL + news.getNewsImage());

        // The image URL is the site URL followed by the stored image path, so the stored value
        // must be a path relative to TixdevApplication.websiteURL.
        loader.DisplayImage(TixdevApplication.websiteURL + news.getNewsImage(), getActivity(), imgView);

        Log.d(TAG, "News ID: " + news.getNewsID() + "- newsTitle: " + news.getNewsTitle() + " - newsDate" + newsDate +
                "- newsArticle: " + news.getNewsArticle() + "- newsArticle: " + news.getNewsImage());
    }

}
