/*
 * A ListView with a footer that loads more items on click and shows progress while loading.
 * Clicking the footer or calling onLoadMore sets a loading flag, swaps the text for the spinner
 * and calls the listener once. Further calls do nothing until the owner calls onLoadComplete,
 * which shows or hides the footer based on hasMore and restores the text. The footer starts hidden
 * because it is added through the overridden addFooterView.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.Logger;

public class LoadMoreListView extends ListView implements View.OnClickListener {

    private LayoutInflater inflater;
    private View footerView;
    private RelativeLayout footerContent;
    private TextView splitLine, loadMoreText;
    private ProgressBar loadMoreProgress;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Guards against duplicate loads; only resetLoadMoreState clears it.
     */
    private boolean loadingMore = false;

    public LoadMoreListView(Context context){
        super(context);
        initViews(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.lv_footer_load_more, this, false);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pgb_load_more);
        splitLine = (TextView) footerView.findViewById(R.id.tv_split_line);
        footerContent = (RelativeLayout) footerView.findViewById(R.id.layout_footer_content);
        footerContent.requestFocus();

        footerContent.setOnClickListener(this);

        // Goes through the override below, which hides the footer right away. footerView is
        // already assigned at this point, so hideLoadMore can use it.
        addFooterView(footerView);
    }

    @Override
    public void onClick(View v) {
        onLoadMore();
    }

    public void onLoadMore(){
        Logger.d("LoadMoreListView", "onLoadMore");
        // With no listener set, the flag still turns true, so the footer keeps its spinner until
        // onLoadComplete is called.
        if(loadingMore == false) {
            loadingMore = true;
            loadMoreText.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.VISIBLE);

            if(loadMoreListener != null){
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void resetLoadMoreState(){
        Logger.d("LoadMoreListView", "onLoadMoreComplete");
        loadingMore = false;
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
    }

    /**
     * The owner must call this after every load finishes, even a failed one, or the footer never
     * accepts another click.
     */
    public void onLoadComplete(boolean hasMore){
        if(hasMore){
            showLoadMore();
        } else {
            hideLoadMore();
        }

        resetLoadMoreState();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        loadMoreListener = listener;
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        // Any footer a caller adds also hides the load-more footer, so showLoadMore must follow
        // once the content is known.
        hideLoadMore();
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void showLoadMore(){
        footerView.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
    }

    public void hideLoadMore(){
        if(footerView != null){
            footerView.setVisibility(View.GONE);
        }
        // A negative top padding equal to the footer's height pulls the row up out of sight.
        // Before the first layout getHeight returns 0, so the padding is 0.
        footerView.setPadding(0, -1 * footerView.getHeight(), 0, 0);
    }

    public void setSplitLineVisibility(int visibility){
        splitLine.setVisibility(visibility);
    }

    public interface OnLoadMoreListener{
        public void onLoadMore();
    }
}
