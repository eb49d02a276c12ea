/*
 * A confirm/cancel dialog whose layout and views are found by resource name through AssetUtils
 * rather than by R constants. Callers chain the setters for title, tips, button texts and
 * listener, then show it. onCreate runs on first show, inflates "dialog_commom" and applies the
 * texts, so the setters must be called before that. Either button reports to the listener whether
 * it was the confirm button and then dismisses the dialog.
 */
package com.solrolin.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CommomDialog extends Dialog implements View.OnClickListener{

    /**
     * confirm is true when the "submit" view was clicked and false for "cancel".
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, boolean confirm);
    }

    private View dialogView;
    private Context mContext;
    private String mTitle;
    private String mTips;
    private String mSureText;
    private String mCancelText;

    private OnCloseListener listener;

    public CommomDialog(Context context) {
        super(context);
        mContext = context;
        // With setCanceledOnTouchOutside(false) in onCreate, the back key and outside touches
        // cannot close the dialog; only the two buttons can.
        setCancelable(false);
        // requestWindowFeature must come before any content is set, which is why it sits in the
        // constructor rather than onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CommomDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This String overload stores the text for the layout's "title" view instead of setting the
     * window title, and returns this for chaining.
     */
    public CommomDialog setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public CommomDialog setTips(String mTips) {
        this.mTips = mTips;
        return this;
    }

    public CommomDialog setSureText(String mSureText) {
        this.mSureText = mSureText;
        return this;
    }

    public CommomDialog setCancelText(String mCancelText) {
        this.mCancelText = mCancelText;
        return this;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);

        int layoutID = AssetUtils.getLayoutId(mContext, "dialog_commom");

        // 设置布局
        dialogView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID,null);
        setContentView(dialogView);

        setText("title", mTitle);
        setText("content", mTips);
        // The layout must contain TextViews with ids "submit" and "cancel"; the dialog itself
        // handles clicks on both.
        setText("submit", mSureText).setOnClickListener(this);
        setText("cancel", mCancelText).setOnClickListener(this);
    }

    /**
     * id is a resource name looked up as an "id" resource, not a numeric ID.
     */
    private TextView setText(String id, String text) {
        int resID = AssetUtils.getResId(mContext, id);
        TextView tv = (TextView) dialogView.findViewById(resID);
        // Empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }

        return tv;
    }

    @Override
    public void onClick(View v) {
        // Both IDs are resolved again on each click and compared with the clicked view's ID; other
        // views are ignored.
        int submitId = AssetUtils.getResId(mContext, "submit");
        int cancelId = AssetUtils.getResId(mContext, "cancel");
        if(v.getId()==submitId || v.getId() == cancelId){
            if (listener != null) {
                this.listener.onClick(CommomDialog.this, v.getId()==submitId);
            }
            // Dismisses after the listener returns, and also when no listener was set.
            dismiss();
        }
    }
}
