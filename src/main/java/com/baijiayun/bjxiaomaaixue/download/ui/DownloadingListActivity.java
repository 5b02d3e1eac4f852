/*
 * Lists unfinished downloads. processLogic shows the loading state, queries the SDK for items
 * whose status is downloading or failed, and delivers results on the main thread to showItems,
 * which replaces the adapter's backing list and switches between the empty and content states. The
 * anonymous adapter binds each item's title, progress bar, percentage text and either its speed or
 * a failure label.
 */
package com.baijiayun.bjxiaomaaixue.download.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppActivity;
import com.baijiayun.bjxiaomaaixue.download.helper.DownloadHelper;
import com.baijiayun.bjxiaomaaixue.widget.CommonLineDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import download.BjySdk;
import downloader.DownloadItem;
import format.SpeedFormatter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import logging.Logger;

/**
 * 未完成的下载：进度与速度，失败的显示失败
 */
public class DownloadingListActivity extends BaseAppActivity {
    /**
     * Backing list the adapter reads by position; only showItems changes it, and always on the
     * main thread.
     */
    private final List<DownloadItem> items = new ArrayList<>();
    /**
     * An anonymous inner class, so it can read items and call the activity's getString directly.
     */
    private final RecyclerView.Adapter<ItemHolder> adapter = new RecyclerView.Adapter<ItemHolder>() {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmax_download_recycler_item_downloading, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            DownloadItem item = items.get(position);
            holder.titleTv.setText(item.getFileName());
            holder.downloadPb.setProgress(item.getProgress());
            // The same integer progress drives the bar and the text, e.g. 42 sets the bar to 42
            // and formats 42 into download_progress_format.
            holder.progressTv.setText(getString(R.string.download_progress_format, item.getProgress()));
            // Failed items show the failure label in place of a speed; all other items show their
            // speed passed through SpeedFormatter.
            holder.speedTv.setText(item.getStatus() == DownloadItem.STATUS_FAILED
                    ? getString(R.string.download_failed) : SpeedFormatter.formatSpeed(item.getSpeed()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    @Override
    public int bindContentViewLayoutId() {
        return R.layout.xmax_download_fragment_my_download;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setPageTitle(R.string.download_downloading);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Divider, layout manager and adapter are attached here, before processLogic, so the first
        // result has a place to render.
        recyclerView.addItemDecoration(new CommonLineDividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
    }

    @Override
    public void processLogic(Bundle savedInstanceState) {
        mStatusView.showLoading();
        // Only downloading and failed rows match, so finished items never appear here; results are
        // observed on the main thread because showItems touches views, and errors are only logged,
        // leaving the loading state visible.
        BjySdk.getDownloadItems(this, DownloadHelper.getDownloadTypeByShowType(1))
                .in("status", new Object[]{DownloadItem.STATUS_DOWNLOADING, DownloadItem.STATUS_FAILED})
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems, Logger::e);
    }

    private void showItems(List<DownloadItem> downloadItems) {
        // Each emission replaces the whole list instead of merging, then redraws every row with
        // notifyDataSetChanged.
        items.clear();
        items.addAll(downloadItems);
        adapter.notifyDataSetChanged();
        // An empty result shows the empty state instead of a blank list.
        if (items.isEmpty()) {
            mStatusView.showEmpty();
        } else {
            mStatusView.showContent();
        }
    }

    /**
     * Caches the four views of one row, looked up once when the holder is created.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final ProgressBar downloadPb;
        final TextView progressTv;
        final TextView speedTv;

        ItemHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.tv_title);
            downloadPb = itemView.findViewById(R.id.pb_download);
            progressTv = itemView.findViewById(R.id.tv_progress);
            speedTv = itemView.findViewById(R.id.tv_download_speed);
        }
    }
}
