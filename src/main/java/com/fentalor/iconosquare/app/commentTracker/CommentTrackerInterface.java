/*
 * Declares what a comment-tracker media screen must offer: success and error callbacks for marking
 * one or all comments read and for posting a comment, action-bar and selection actions, replies,
 * profile redirects, and accessors for its dataset and toolbar views.
 */
package com.fentalor.iconosquare.app.commentTracker;

import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public interface CommentTrackerInterface {
    /**
     * As an interface field, this is a static final constant of 10 shared by every implementer.
     */
    int limit = 10;

    void getMediaComments();
    void hideActionLayout();
    void successMarkOne(int pos);
    void errorMarkOne();
    void successMarkAll();
    void errorMarkAll();
    void successPostComment(String commentID);
    void errorPostComment();

    void showActionBar();
    void hideActionBar();
    void sendMessage(String text);
    void sendMessage(String text,String commentID);
    void removeSelectionFromRecycler();
    void markCommentAsRead(int position, String commentID,String date,String mediaID);
    void markCommentAsRead(int position, String commentID);
    void redirectToProfile(String username);

    ArrayList<HashMap<String,String>> getDataset();

    LinearLayout getSelectionBar();

    ImageView getCTAReply();

    ImageView getCTAMarkAll();

    ImageView getCTATranslate();

    LinearLayout getGeneralComment();
}
