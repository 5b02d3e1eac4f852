/*
 * Drives ClassificationAdapter inside a real RecyclerView. show builds a VideoWrapperBean from
 * downloading items and classification keys, reloads the adapter, and measures and lays out the
 * list so the rows exist as children. When there are downloading items, row 0 sums them up and the
 * classification rows follow it. Each folder click is recorded in clicked as its raw key, not its
 * display name.
 */
package com.baijiayun.bjxiaomaaixue.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.download.adapter.ClassificationAdapter;
import com.baijiayun.bjxiaomaaixue.download.bean.ClassificationBean;
import com.baijiayun.bjxiaomaaixue.download.bean.VideoWrapperBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import downloader.DownloadItem;

/** The folder list: the downloading summary row and the classification rows behind it. */
@RunWith(RobolectricTestRunner.class)
public class ClassificationAdapterTest {

    /**
     * Both show calls in a test share this list, so it collects clicks in order across them.
     */
    private final List<String> clicked = new ArrayList<>();

    @Test
    public void summaryRowSumsBytesAndSpeeds() {
        RecyclerView list = show(Arrays.asList(downloading(30, 200, 1024), downloading(70, 800, 512)), "BJYCommonFile");
        View summary = list.getChildAt(0);
        // Bytes are summed: (30 + 70) of (200 + 800) is 100 of 1000, which is 10 percent.
        assertEquals(10, ((ProgressBar) summary.findViewById(R.id.pb_download)).getProgress());
        assertEquals("正在下载（2）", text(summary, R.id.tv_download_count));
        // Speeds are summed: 1024 + 512 is 1536 bytes per second, shown as 1.5KB/s.
        assertEquals("下载速度 1.5KB/s", text(summary, R.id.tv_download_speed));

        summary = show(Arrays.asList(downloading(0, 0, 0)), "BJYCommonFile").getChildAt(0);
        // A total size of 0 must give progress 0.
        assertEquals(0, ((ProgressBar) summary.findViewById(R.id.pb_download)).getProgress());
    }

    @Test
    public void classificationRowsShiftBehindSummaryRow() {
        RecyclerView list = show(Arrays.asList(downloading(1, 2, 0)), "BJYCommonFile", "BJYClassWareFile");
        // The count is one summary row plus two folder rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the first key, BJYCommonFile, shown under its folder name.
        assertEquals("课程点播回放下载", text(list.getChildAt(1), R.id.tv_classification));
        // Position 2 is the second key, BJYClassWareFile, because the summary row pushes the
        // folders down by one.
        list.getChildAt(2).performClick();

        list = show(new ArrayList<>(), "BJYCommonFile", "BJYClassWareFile");
        assertEquals(2, list.getAdapter().getItemCount());
        // With no downloading items there is no summary row, so position 0 is BJYCommonFile.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("BJYClassWareFile", "BJYCommonFile"), clicked);
    }

    private RecyclerView show(List<DownloadItem> downloadingItems, String... classifications) {
        Context context = RuntimeEnvironment.getApplication();
        ClassificationAdapter adapter = new ClassificationAdapter(context);
        adapter.setClassificationFoloderClickListener(clicked::add);
        VideoWrapperBean bean = new VideoWrapperBean();
        bean.setDownloadingItems(downloadingItems);
        List<ClassificationBean> beans = new ArrayList<>();
        for (String classification : classifications) {
            ClassificationBean classificationBean = new ClassificationBean();
            classificationBean.setClassification(classification);
            beans.add(classificationBean);
        }
        bean.setClassificationBeans(beans);
        adapter.reload(bean);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // A RecyclerView creates its rows only during layout; without this measure and layout,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static DownloadItem downloading(long downloaded, long total, long speed) {
        DownloadItem item = new DownloadItem();
        item.parentName = "语文";
        item.downloadedSize = downloaded;
        item.totalSize = total;
        item.speed = speed;
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
