/*
 * Shows the finished downloads of one classification. processLogic reads the classification from
 * the arguments set by FragmentCreateHelper, builds one query for done items in that
 * classification, observes it on the main thread into showItems, and passes the same query's
 * findAll result to DownloadHelper.syncCourseValidEndTime. Each row shows the title through
 * TextHelper, a type icon, the course name and a valid or expired label chosen by
 * DownloadHelper.isValid.
 */
package com.baijiayun.bjxiaomaaixue.download.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppFragment;
import com.baijiayun.bjxiaomaaixue.download.helper.DownloadHelper;
import com.baijiayun.bjxiaomaaixue.download.helper.TextHelper;
import com.baijiayun.bjxiaomaaixue.helper.FragmentCreateHelper;
import com.baijiayun.bjxiaomaaixue.widget.CommonLineDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import download.BjySdk;
import download.DatabaseHelper;
import downloader.DownloadItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import logging.Logger;

/**
 * 一个分类下已下载完成的记录；打开时向服务器同步课程有效期
 */
public class MyDownloadedFragment extends BaseAppFragment {
    /**
     * Adapter backing list; showItems is the only place that changes it, always on the main
     * thread.
     */
    private final List<DownloadItem> items = new ArrayList<>();
    private final RecyclerView.Adapter<ItemHolder> adapter = new RecyclerView.Adapter<ItemHolder>() {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmax_download_recycler_item_downloaded, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            DownloadItem item = items.get(position);
            // TextHelper.handleTag fills the title view from the whole item instead of a plain
            // setText.
            TextHelper.handleTag(holder.titleTv, item);
            holder.typeIv.setImageResource(DownloadHelper.getTypeImg(item.getType()));
            // Every row's item must carry course info, since its course name is read without a
            // null check.
            holder.courseTv.setText(item.getCourseInfo().getCourseName());
            holder.validTv.setText(DownloadHelper.isValid(item) ? R.string.download_valid : R.string.download_expired);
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
    public void initView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new CommonLineDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void registerListener() {
    }

    @Override
    public void processLogic() {
        showLoadView();
        // requireArguments throws if the fragment was created without arguments, so create it
        // through FragmentCreateHelper.newInstance, which puts the classification under EXTRA_KEY.
        String classification = requireArguments().getString(FragmentCreateHelper.EXTRA_KEY);
        // Passes the view lifecycle owner, which exists here because processLogic runs from
        // onViewCreated; the two equalTo filters combine, so only done items of this one
        // classification match.
        DatabaseHelper.Query<DownloadItem> query = BjySdk.getDownloadItems(getViewLifecycleOwner(), DownloadHelper.getDownloadTypeByShowType(1))
                .equalTo("classification", classification)
                .equalTo("status", DownloadItem.STATUS_DONE);
        // Results arrive on the main thread because showItems changes views; errors are only
        // logged, so the loading view stays.
        query.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::showItems, Logger::e);
        // The host activity must be an AppCompatActivity or this cast throws; the query's current
        // findAll result is what gets handed over for syncing course end times.
        DownloadHelper.syncCourseValidEndTime((AppCompatActivity) requireActivity(), query.findAll());
    }

    private void showItems(List<DownloadItem> downloadItems) {
        items.clear();
        items.addAll(downloadItems);
        adapter.notifyDataSetChanged();
        // An empty result shows the no-data view; otherwise the content is shown.
        if (items.isEmpty()) {
            showNoDataView();
        } else {
            multipleStatusView.showContent();
        }
    }

    /**
     * Caches the icon and three text views of one row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView typeIv;
        final TextView titleTv;
        final TextView courseTv;
        final TextView validTv;

        ItemHolder(View itemView) {
            super(itemView);
            typeIv = itemView.findViewById(R.id.iv_type);
            titleTv = itemView.findViewById(R.id.tv_title);
            courseTv = itemView.findViewById(R.id.tv_course);
            validTv = itemView.findViewById(R.id.tv_valid);
        }
    }
}
