/*
 * Holds one news item: an ID, title, article text, image string, date and read flag, each
 * reachable through a getter and setter.
 */
package com.synerel.sff12.model;

import java.util.Date;

public class News {

    //private variables
    private int newsID;
    private String newsTitle;
    private String newsArticle;
    private String newsImage;
    private Date newsDate;
    private Boolean newsRead;


    /**
     * Only the ID is set, to 0; every other field starts null.
     */
    public News() {
        this.newsID = 0;
    }

    public News(int newsID, String newsTitle, String newsArticle, String newsImage, Date newsDate, Boolean newsRead) {
        this.newsID = newsID;
        this.newsTitle = newsTitle;
        this.newsArticle = newsArticle;
        this.newsImage = newsImage;
        this.newsDate = newsDate;
        this.newsRead = newsRead;
    }

    /**
     * Leaves newsID at its default of 0, so setNewsID must be called to give it one.
     */
    public News(String newsTitle, String newsArticle, String newsImage, Date newsDate, Boolean newsRead) {
        this.newsTitle = newsTitle;
        this.newsArticle = newsArticle;
        this.newsImage = newsImage;
        this.newsDate = newsDate;
        this.newsRead = newsRead;
    }

    public void setNewsID(int newsID) {
        this.newsID = newsID;
    }

    /**
     * Returns only the title, or null when none is set, so wherever a News is turned into text it
     * appears as its title.
     */
    @Override
    public String toString() {
        return newsTitle;
    }

    public int getNewsID() {
        return this.newsID;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsTitle() {
        return this.newsTitle;
    }

    public void setNewsArticle(String newsArticle) {
        this.newsArticle = newsArticle;
    }

    public String getNewsArticle() {
        return this.newsArticle;
    }

    public void setNewsImage(String newsImage) {
        this.newsImage = newsImage;
    }

    public String getNewsImage() {
        return this.newsImage;
    }

    /**
     * Stores the given Date itself rather than a copy, so later changes to that Date object show
     * through getNewsDate.
     */
    public void setNewsDate(Date newsDate) {
        this.newsDate = newsDate;
    }

    public Date getNewsDate() {
        return this.newsDate;
    }

    public void setNewsRead(Boolean newsRead) {
        this.newsRead = newsRead;
    }

    /**
     * Null when no read state was given, so unboxing it in a condition would throw.
     */
    public Boolean getNewsRead() {
        return this.newsRead;
    }
}
