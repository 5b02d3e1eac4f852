/*
 * Drives a RecyclerView of download folders: an optional first row summarising active downloads,
 * then one row per classification. reload swaps in a VideoWrapperBean's downloading items and
 * classifications and redraws every row, while updated rebinds only the summary row so progress
 * and speed can tick without touching the rest. While the summary row is shown, every
 * classification row sits one position below its bean index, both when binding and when clicked.
 * Each holder captures the click listener that is set when it is created, so listeners should be
 * set before rows are first laid out.
 */
package com.baijiayun.bjxiaomaaixue.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.download.bean.ClassificationBean;
import com.baijiayun.bjxiaomaaixue.download.bean.VideoWrapperBean;
import com.baijiayun.bjxiaomaaixue.download.helper.DownloadHelper;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import format.SpeedFormatter;

import java.util.ArrayList;
import java.util.List;

import downloader.DownloadItem;

public class ClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_DOWNLOADING = 1;
    private static final int VIEW_TYPE_CLASSIFICATION = 2;

    /**
     * Null until reload runs; null or empty hides the summary row.
     */
    private List<DownloadItem> downloadingItems;
    private List<ClassificationBean> mClassificationBeans = new ArrayList<>();

    private final Context mContext;
    private final LayoutInflater mInflater;

    private ClassificationFoloderClickListener mClassificationFoloderClickListener;

    private DownloadingFolderClickListener downloadingFolderListener;

    /**
     * Bean index of the last clicked classification, written by the holders' click handling;
     * onBindViewHolder uses its own local of the same name.
     */
    private int classificationPosition = -1;

    public ClassificationAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Progress is weighted by bytes, not averaged per item: items at 50/100 and 0/300 give
     * 100*50/400 = 12 after integer division. Multiplying before dividing keeps precision, and a
     * zero total returns 0 instead of dividing by zero.
     */
    private int getDownloadProgress(List<DownloadItem> items) {
        long totalSize = 0;
        long completeSize = 0;
        for (DownloadItem downloadItem : items) {
            totalSize += downloadItem.getTotalSize();
            completeSize += downloadItem.getDownloadedSize();
        }
        if (totalSize == 0) return 0;
        return (int) (100 * completeSize / totalSize);
    }

    /**
     * Per-item speeds are summed first so the formatter runs once on the combined rate.
     */
    private String getDownloadSpeed(List<DownloadItem> items) {
        long speed = 0;
        for (DownloadItem downloadItem : items) {
            speed += downloadItem.getSpeed();
        }
        return SpeedFormatter.formatSpeed(speed);
    }

    // the first row is the downloading folder while there are active downloads
    private boolean showDownloadingItem() {
        return downloadingItems != null && downloadingItems.size() > 0;
    }

    @Override
    public int getItemCount() {
        // One extra row is added only while the summary row is shown.
        return mClassificationBeans.size() + (showDownloadingItem() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the summary row, and only while downloads exist.
        if (position == 0 && showDownloadingItem()) {
            return VIEW_TYPE_DOWNLOADING;
        } else {
            return VIEW_TYPE_CLASSIFICATION;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_DOWNLOADING) {
            DownloadingFolderHolder downloadingFolderHolder = (DownloadingFolderHolder) holder;
            // The first downloading item's course name labels the summary row.
            DownloadItem lastCourseItem = downloadingItems.get(0);
            downloadingFolderHolder.lastCourseTv.setText(lastCourseItem.getCourseInfo().getCourseName());
            downloadingFolderHolder.downloadPb.setProgress(getDownloadProgress(downloadingItems));
            downloadingFolderHolder.downloadCountTv.setText(mContext.getString(R.string.download_count_format, downloadingItems.size()));
            downloadingFolderHolder.downloadSpeedTv.setText(mContext.getString(R.string.download_speed_format, getDownloadSpeed(downloadingItems)));
        } else {
            ClassificationHolder classificationHolder = (ClassificationHolder) holder;
            // With the summary row shown, adapter position 3 maps to bean index 2.
            int classificationPosition = showDownloadingItem() ? position - 1 : position;

            classificationHolder.classificationTv.setText(DownloadHelper.convertClassificationFolderName(mClassificationBeans.get(classificationPosition).getClassification()));
        }
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DOWNLOADING) {
            // The listener fields are read here, so a listener set after a holder exists does not
            // reach that holder.
            return new DownloadingFolderHolder(mInflater.inflate(R.layout.xmax_download_recycler_item_downloading_folder, parent, false), downloadingFolderListener);
        } else {
            return new ClassificationHolder(mInflater.inflate(R.layout.xmax_download_recycler_item_classification_folder, parent, false), mClassificationFoloderClickListener);
        }
    }

    public class ClassificationHolder extends RecyclerView.ViewHolder {

        public TextView classificationTv;

        public ClassificationHolder(@NonNull @NotNull View itemView, ClassificationFoloderClickListener listener) {
            super(itemView);
            classificationTv = (TextView) itemView.findViewById(R.id.tv_classification);
            itemView.setOnClickListener(v -> dispatchFolderClick(listener, v));
        }

        /**
         * The index is worked out from getAdapterPosition at click time rather than at bind time,
         * so it follows rows that have moved since binding. Any exception from the lookup or the
         * listener is printed and swallowed, so a click does not crash the list.
         */
        private void dispatchFolderClick(ClassificationFoloderClickListener listener, View v) {
            if (listener != null) {
                if (showDownloadingItem()) {
                    classificationPosition = getAdapterPosition() - 1;
                } else {
                    classificationPosition = getAdapterPosition();
                }

                try {
                    listener.classificationFolderClick(mClassificationBeans.get(classificationPosition).getClassification());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class DownloadingFolderHolder extends RecyclerView.ViewHolder {

        public TextView downloadCountTv;
        public TextView lastCourseTv;
        public TextView downloadSpeedTv;
        public ProgressBar downloadPb;

        public DownloadingFolderHolder(View itemView, DownloadingFolderClickListener listener) {
            super(itemView);

            downloadCountTv = itemView.findViewById(R.id.tv_download_count);
            lastCourseTv = itemView.findViewById(R.id.tv_last_course);
            downloadSpeedTv = itemView.findViewById(R.id.tv_download_speed);
            downloadPb = itemView.findViewById(R.id.pb_download);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.downloadingFolderClick();
                }
            });
        }
    }

    /**
     * The downloading list is stored as the getter returns it, while classifications are copied
     * into the adapter's own list.
     */
    public void reload(VideoWrapperBean videoWrapperBean) {
        this.downloadingItems = videoWrapperBean.getDownloadingItems();
        mClassificationBeans.clear();
        mClassificationBeans.addAll(videoWrapperBean.getClassificationBeans());
        // A full refresh is needed because the row count and the type of row 0 can both change.
        notifyDataSetChanged();
    }

    public interface ClassificationFoloderClickListener {
        void classificationFolderClick(String classificationName);
    }

    public interface DownloadingFolderClickListener {
        void downloadingFolderClick();
    }

    public void setClassificationFoloderClickListener(ClassificationFoloderClickListener listener) {
        mClassificationFoloderClickListener = listener;
    }

    public void setDownloadingFolderClickListener(DownloadingFolderClickListener listener) {
        downloadingFolderListener = listener;
    }

    /**
     * This only rebinds row 0 from the current downloadingItems and does nothing when no summary
     * row is shown. If the number of downloads drops to zero or the classifications change, reload
     * is needed instead.
     */
    public void updated() {
        if (showDownloadingItem()) {
            notifyItemChanged(0);
        }

    }
}
