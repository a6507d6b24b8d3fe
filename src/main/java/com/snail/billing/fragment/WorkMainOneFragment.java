/*
 * Shows one category of work-order questions, chosen by type, in a list backed by the shared
 * WorkDataManager store, and keeps that list in step with the server. Tapping a row passes its id,
 * content and finished flag to WorkMoreFragment through that class's static workParams and then
 * opens it. Long-pressing asks for confirmation and then sends a delete request. Scrolling to the
 * last loaded row asks for the next page. Both requests go through the activity's HttpApp with
 * this fragment as the callback, and onHttpCallback tells them apart by the two stored session
 * objects, updates the store and redraws the adapter.
 */
package com.snail.billing.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.android.os.MyFragmentActivity;
import com.android.util.ResUtil;
import com.snail.billing.data.WorkDataManager;
import com.snail.billing.json.JsonBase;
import com.snail.billing.json.JsonWorkQuery;
import com.snail.billing.session.WorkDeleteSession;
import com.snail.billing.session.WorkQuerySession;

//首页列表
public class WorkMainOneFragment extends Fragment implements
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, OnHttpCallbackListener {
  public interface OnRefresh {
    void onRefresh();
  }

  private OnRefresh onRefresh;
  private int type;

  /**
   * Set this before onCreateView runs, because the adapter is bound to this type's data there, and
   * paging, taps and deletes all use the same value; it is 0 if never set.
   */
  public void setType(int type) {
    this.type = type;
  }

  /**
   * Called after a successful delete so the host can refresh other views; it may stay null.
   */
  public void setOnRefresh(OnRefresh onRefresh) {
    this.onRefresh = onRefresh;
  }

  private ListView listView;
  private SimpleAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(
        ResUtil.getLayoutId("cyrorel_work_main_fragment"), container,
        false);
    listView = (ListView) view.findViewById(ResUtil
        .getViewId("cyrorel_work_main_list_view"));
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setOnScrollListener(this);
    int resource = ResUtil.getLayoutId("cyrorel_work_main_item");
    String[] from = {"text", "text2"};
    int[] to = {ResUtil.getViewId("cyrorel_work_main_text"),
        ResUtil.getViewId("cyrorel_work_main_text2")};
    // The adapter is built once over getData(type) and never replaced, so onHttpCallback changes
    // the store and then calls notifyDataSetChanged to redraw. Each row map supplies "text" and
    // "text2" for the two text views.
    adapter = new SimpleAdapter(getActivity(), WorkDataManager.getInstance()
        .getData(type), resource, from, to);
    listView.setAdapter(adapter);

    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {

    // The position indexes getList(type), so this list must match the adapter's rows in order and
    // size.
    JsonWorkQuery.Problem problem = WorkDataManager
        .getInstance().getList(type).get(position);
    // A new WorkParams replaces any left from an earlier tap, so isFinish starts false and becomes
    // true only for state "6" or "7".
    WorkMoreFragment.workParams = new WorkMoreFragment.WorkParams();
    WorkMoreFragment.workParams.id = problem.getId();
    WorkMoreFragment.workParams.content = problem.getContent();
    if (problem.getState().equals("6") || problem.getState().equals("7")) {
      WorkMoreFragment.workParams.isFinish = true;
    }
    ((MyFragmentActivity) getActivity())
        .startFragment(new WorkMoreFragment());


  }

  /**
   * The row whose delete was confirmed, kept here because the response arrives later in
   * onHttpCallback, which removes this object from the store.
   */
  private JsonWorkQuery.Problem problem;

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view,
      int position, long id) {

    final JsonWorkQuery.Problem item = WorkDataManager.getInstance()
        .getList(type).get(position);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage("是否删除这条提问？");
    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Stored only on confirm, so cancelling the dialog leaves any earlier pending row
        // unchanged.
        problem = item;
        requestWorkDelete(problem.getId());
      }
    });
    builder.setNegativeButton("取消", null);
    builder.show();

    // Returning true consumes the long press, so onItemClick does not also fire.
    return true;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

    // Loads the next page only when some rows are loaded, fewer than the total from getCount, and
    // the last row is visible. Example: 20 of 45 loaded, rows 10 to 19 visible, 10 + 10 == 20, so
    // a request is sent, unless a page request is still on its way.
    if (totalItemCount > 0
        && totalItemCount < WorkDataManager.getInstance().getCount(type)) {
      if (firstVisibleItem + visibleItemCount == totalItemCount && !querying)
        requestWorkQuery();
    }
  }

  // 获取列表
  private WorkQuerySession workQuerySession;
  /**
   * True while a page request is pending, so repeated onScroll calls at the bottom send no
   * duplicates.
   */
  private boolean querying;

  private void requestWorkQuery() {
    querying = true;

    HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
    // The session gets the type and the number of rows already held, for example 20 after one page
    // of 20, so the value grows as pages arrive.
    workQuerySession = new WorkQuerySession(type, WorkDataManager.getInstance()
        .getList(type).size());
    // The listener is set again before each request because the HttpApp belongs to the activity,
    // not to this fragment.
    httpApp.setOnHttpCallbackListener(this);
    httpApp.request(workQuerySession);
  }

  private WorkDeleteSession workDeleteSession;

  private void requestWorkDelete(String workformId) {

    HttpApp httpApp = ((MyFragmentActivity) getActivity()).getHttpApp();
    workDeleteSession = new WorkDeleteSession(workformId);
    httpApp.setOnHttpCallbackListener(this);
    httpApp.request(workDeleteSession);
  }

  @Override
  public void onHttpCallback(HttpSession... httpSessions) {
    // Cleared before the sessions are checked, so paging is unblocked after a successful query, a
    // failed query or a delete response.
    querying = false;

    for (HttpSession httpSession : httpSessions) {
      // WORK_QUERY
      if (httpSession.equals(workQuerySession)) {
        JsonWorkQuery jsonWorkQuery = new JsonWorkQuery(
            (String) workQuerySession.getResponseData());
        // A code of "1" appends the page to this type's data and redraws; any other code shows the
        // server's message.
        if (jsonWorkQuery.getCode().equals("1")) {
          WorkDataManager.getInstance().add(type, jsonWorkQuery);
          adapter.notifyDataSetChanged();
        } else {
          Toast.makeText(getActivity(), jsonWorkQuery.getMessage(),
              Toast.LENGTH_SHORT).show();
        }
      } else
      // WORK_DELETE
      if (httpSession.equals(workDeleteSession)) {
        JsonBase jsonBase = new JsonBase(
            (String) workDeleteSession.getResponseData());
        if (jsonBase.getCode().equals("1")) {
          // Removes the row remembered from the long press, redraws, then lets the host refresh
          // through onRefresh.
          WorkDataManager.getInstance().delete(problem);
          adapter.notifyDataSetChanged();

          if (onRefresh != null) {
            onRefresh.onRefresh();
          }
        } else {
          Toast.makeText(getActivity(), jsonBase.getMessage(),
              Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
}
