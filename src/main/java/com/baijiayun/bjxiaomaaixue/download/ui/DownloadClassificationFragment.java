/*
 * Shows the user's finished video downloads grouped by classification, plus an entry for downloads
 * still in progress. processLogic subscribes to the SDK's video-type download items. Each emission
 * is split into unfinished items and one ClassificationBean per distinct classification of
 * finished items, then passed to the adapter. Tapping a classification posts a SwitchFragmentEvent
 * on the EventBus, while tapping the downloading folder opens DownloadingListActivity. The
 * subscription is kept in a field and disposed in onDestroy.
 */
package com.baijiayun.bjxiaomaaixue.download.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.base.BaseAppFragment;
import com.baijiayun.bjxiaomaaixue.download.adapter.ClassificationAdapter;
import com.baijiayun.bjxiaomaaixue.download.bean.ClassificationBean;
import com.baijiayun.bjxiaomaaixue.download.bean.VideoWrapperBean;
import com.baijiayun.bjxiaomaaixue.download.helper.DownloadHelper;
import com.baijiayun.bjxiaomaaixue.event.SwitchFragmentEvent;
import com.baijiayun.bjxiaomaaixue.widget.CommonLineDividerDecoration;

import download.BjySdk;
import downloader.DownloadItem;
import eventbus.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示下载分类
 */

public class DownloadClassificationFragment extends BaseAppFragment {
  private RecyclerView recyclerView;
  private View line;
  private ClassificationAdapter mAdapter;
  /**
   * Holds the download list subscription started in processLogic, so onDestroy can stop further
   * updates.
   */
  private Disposable disposable;

  @Override
  public int bindContentViewLayoutId() {
    return R.layout.xmax_download_fragment_my_download;
  }

  @Override
  public void initView(View root) {
    line = root.findViewById(R.id.line);
    recyclerView = root.findViewById(R.id.recycler_view);
    CommonLineDividerDecoration dividerDecoration = new CommonLineDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL)
              .setLineWidthDp(10);
    recyclerView.addItemDecoration(dividerDecoration);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    mAdapter = new ClassificationAdapter(getActivity());
    recyclerView.setAdapter(mAdapter);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The subscription is disposed only if processLogic has set it and it is still active.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
  }

  @Override
  public void processLogic() {
    // The loading view stays until a list or the no-data view is shown; errors only log, so the
    // loading view remains.
    showLoadView();
    // Only video-type downloads are loaded. Each emitted list is rebuilt into a wrapper and shown,
    // and errors go to Logger.e.
    disposable = BjySdk.getDownloadItems(this, DownloadHelper.getDownloadTypeByShowType(1)).asObservable().subscribeOn(AndroidSchedulers.mainThread())
              .map(this::buildVideoWrapper)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::showVideoWrapper, Logger::e);
  }

  /**
   * Unfinished items keep their input order in the downloading list. Finished items yield
   * classification beans in order of first appearance, one per distinct classification: for
   * example, finished items in classifications A, B, A give beans [A, B].
   */
  private VideoWrapperBean buildVideoWrapper(List<DownloadItem> downloadItems) throws Exception {
    Logger.log("RealmResults downloadItems changed " + disposable);
    VideoWrapperBean videoWrapperBean = new VideoWrapperBean();
    List<DownloadItem> downloadingItems = new ArrayList<>();
    videoWrapperBean.setDownloadingItems(downloadingItems);
    List<ClassificationBean> classificationBeans = new ArrayList<>();
    Map<String, DownloadItem> firstItemByClassification = new HashMap<>();
    for (DownloadItem item : downloadItems) {
      // 状态不为 1 的记录归入下载中列表
      if (item.getStatus() != DownloadItem.STATUS_DONE) {
        downloadingItems.add(item);
      } else {
        // The map exists only to skip repeated classifications; the stored item is never read
        // again.
        if (firstItemByClassification.get(item.getClassification()) == null) {
          firstItemByClassification.put(item.getClassification(), item);
          ClassificationBean classificationBean = new ClassificationBean();
          classificationBean.setClassification(item.getClassification());
          classificationBeans.add(classificationBean);
        }
      }
    }
    videoWrapperBean.setClassificationBeans(classificationBeans);
    return videoWrapperBean;
  }

  private void showVideoWrapper(VideoWrapperBean wrapperBean) throws Exception {
    if (wrapperBean.isClassificationEmpty()) {
      //没有数据显示no data
      showNoDataView();
    } else {
      // The adapter is reloaded with the new wrapper and refreshed before the content view
      // replaces the loading or no-data view.
      mAdapter.reload(wrapperBean);
      mAdapter.updated();
      multipleStatusView.showContent();
    }
  }

  @Override
  public void registerListener() {
    mAdapter.setDownloadingFolderClickListener(this::openDownloadingList);
    // Only the classification name travels in the event; the subscriber to SwitchFragmentEvent
    // performs the switch.
    mAdapter.setClassificationFoloderClickListener(classification -> {
      SwitchFragmentEvent switchFragmentEvent = new SwitchFragmentEvent();
      switchFragmentEvent.setClassification(classification);
      EventBus.getInstance().post(switchFragmentEvent);
    });
  }

  private void openDownloadingList() {
    startActivity(new Intent(getActivity(), DownloadingListActivity.class));
  }
}
