/*
 * Lists project broadcasts page by page with pull-to-refresh and load-more, and lets the user act
 * on a row by its status. The delegate methods call refresh, which fetches page pageIndex,
 * replaces or extends the list the adapter reads, and notifies it. A tap on an unread row asks for
 * confirmation, then marks the broadcast read and reloads from page 0. A tap on a history row
 * opens its project read-only. currentProjectBroadcast carries the tapped row from the click to
 * the dialog's button.
 */
package com.eldatra.zgc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.ProjectBroadcast;
import com.eldatra.zgc.net.ProjectBroadcastNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pers.ksy.common.android.CallBack;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class ProjectBroadcastListActivity extends BaseContentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView recyclerView;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Set on each row tap before the dialog shows. The dialog's positive button reads it, so it
     * names the row tapped last.
     */
    private ProjectBroadcast currentProjectBroadcast;

    /**
     * The last successful page answer, null until one arrives. Only the load-more check reads it.
     */
    private Page<ProjectBroadcast> projectBroadcastPage = null;
    /**
     * The adapter holds this same list, so it is changed in place and then notified, never
     * replaced.
     */
    private List<ProjectBroadcast> projectBroadcasts = new ArrayList<>();

    private ProjectBroadcastNet projectBroadcastNet;

    /**
     * Zero-based page cursor, reset to 0 by refresh(true) and raised by 1 per load-more, which a
     * failed page takes back. With pageSize 10, after one load-more it is 1 and up to 20 items are
     * shown.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String orderBy = "createTime";
    private Boolean desc = true;

    private OnListInteractionListener<ProjectBroadcast> mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it exists for whatever the base class runs
        // during creation.
        setContentView(R.layout.activity_project_broadcast_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        initRefreshLayout(mRefreshLayout);
    }

    @Override
    public void initDatas() {
        this.projectBroadcastNet = new ProjectBroadcastNet(this);

        // One dialog is built here and shown again for every unread tap. The row it acts on comes
        // from currentProjectBroadcast, not from the dialog.
        final AlertDialog confirmDialog = new AlertDialog.Builder(this).setMessage("您确定要读取这条广播消息吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the tapped broadcast read by its id; the answer's message is shown
                        // whether or not it succeeded.
                        projectBroadcastNet.read(currentProjectBroadcast.getId(), new BaseGsonHttpResponseHandler<Result>( ProjectBroadcastListActivity.this, Result.RESULT_TYPE_TOKEN) {
                            @Override
                            public void onSuccess(Result result) {
                                ProjectBroadcastListActivity.this.makeText(result.getHeader().getMessage());
                                if(result.getHeader().isSuccess()) {
                                    // A full reload from page 0 brings the row's new status and
                                    // drops any extra pages already loaded.
                                    refresh(true, null);
                                }
                            }
                        });
                    }})
                .setNegativeButton("取消",null)
                .create();
        recyclerView.setAdapter(new ProjectBroadcastListRecyclerViewAdapter(this.projectBroadcasts, new OnListInteractionListener<ProjectBroadcast>() {
            @Override
            public void onListFragmentInteraction(View view, ProjectBroadcast item) {
                currentProjectBroadcast = item;
                // Taps on rows whose status is neither UNREAD nor HISTORY do nothing.
                if(item.getStatus() == ProjectBroadcast.Status.UNREAD) {
                    confirmDialog.show();
                } else if(item.getStatus() == ProjectBroadcast.Status.HISTORY) {
                    Intent intent = new Intent();
                    intent.setClass(ProjectBroadcastListActivity.this, ProjectActivity.class);
                    // The project id, with readonly set to true, makes ProjectActivity load that
                    // project with read-only fragments and the view-only menu.
                    intent.putExtra("id", item.getProject().getId());
                    intent.putExtra("readonly", true);
                    startActivity(intent);
                }

            }
        }));
        // First load, with no callback, since no refresh animation is running yet.
        refresh(true, null);

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down reloads from page 0. The callback ends the header animation from onFinish,
        // after success or failure alike.
        refresh(true, new CallBack() {
            @Override
            public void onCallBack(Object o) {
                refreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Another page is asked for only once a page has arrived and its amount is above its
        // index. For example, amount 5 with index 2 allows one more, while amount 2 with index 2
        // does not.
        if (this.projectBroadcastPage != null && this.projectBroadcastPage.getAmount() > this.projectBroadcastPage.getIndex()) {
            // Raised before refresh reads it, so the request goes out for the next page.
            this.pageIndex += 1;
            refresh(false, new CallBack() {
                @Override
                public void onCallBack(Object o) {
                    refreshLayout.endLoadingMore();
                }
            });
            // true tells the layout a load is running, until the callback calls endLoadingMore.
            return true;

        } else {
            // false tells the layout that no load was started.
            return false;
        }

    }

    private void initRefreshLayout(BGARefreshLayout mRefreshLayout) {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    private void refresh(final boolean clear, final CallBack callBack) {
        // refresh(true) resets the cursor before the request below reads it.
        if (clear) pageIndex = 0;
        this.projectBroadcastNet.page(this.pageIndex, this.pageSize, new BaseGsonHttpResponseHandler<Result<Page<ProjectBroadcast>>>(this, ProjectBroadcast.RESULT_PAGE_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<Page<ProjectBroadcast>> result) {
                if(!result.getHeader().isSuccess()) {
                    ProjectBroadcastListActivity.this.makeText(result.getHeader().getMessage());
                    // A refused load-more takes back its raise, so the next attempt asks for the
                    // same page again.
                    if (!clear) pageIndex -= 1;
                } else {
                    ProjectBroadcastListActivity.this.projectBroadcastPage = result.getBody();
                    // The list is cleared only on success, so a failed reload leaves the rows on
                    // screen.
                    if (clear) ProjectBroadcastListActivity.this.projectBroadcasts.clear();
                    ProjectBroadcastListActivity.this.projectBroadcasts.addAll(ProjectBroadcastListActivity.this.projectBroadcastPage.getList());
                    ProjectBroadcastListActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // A failed load-more is asked for again by the next one.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!clear) pageIndex -= 1;
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the waiting animation is ended
                // either way.
                if(callBack != null) callBack.onCallBack(null);
            }
        });

    }


    /**
     * {@link RecyclerView.Adapter} that displays {@link ProjectBroadcast} items and makes a call to the
     * specified {@link OnListInteractionListener}.
     */
    public class ProjectBroadcastListRecyclerViewAdapter extends RecyclerView.Adapter<ProjectBroadcastListRecyclerViewAdapter.ViewHolder> {

        private final List<ProjectBroadcast> mValues;
        private final OnListInteractionListener<ProjectBroadcast> mListener;

        public ProjectBroadcastListRecyclerViewAdapter(List<ProjectBroadcast> items, OnListInteractionListener<ProjectBroadcast> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_project_broadcast_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps its item so a tap passes the item bound last to the listener.
            holder.mItem = mValues.get(position);

            holder.tvStatus.setText(holder.mItem.getStatus().toString());

            // Holders are reused, so both branches set the color, the project-name text and the
            // contact row's visibility. A branch that skipped one would leave an earlier row's
            // value showing.
            if(holder.mItem.getStatus() == ProjectBroadcast.Status.UNREAD) {
                holder.tvStatus.setTextColor(Color.parseColor("#F6A821"));
                // Unread rows show a fixed notice instead of the project name, and their contact
                // row is hidden.
                holder.tvProjectName.setText("您有一条未读消息，请注意查收");
                holder.llContact.setVisibility(View.GONE);
            } else {
                holder.tvStatus.setTextColor(Color.parseColor("#6b943f"));
                holder.tvProjectName.setText(holder.mItem.getProject().getName());

                holder.llContact.setVisibility(View.VISIBLE);
                // Read rows show the project's own contact, where the own-broadcast list shows the
                // reader instead.
                holder.tvContactName.setText(holder.mItem.getProject().getContactName());
                holder.tvContactNumber.setText(holder.mItem.getProject().getContactNumber());
            }

            // The listener is set on every bind; with no listener, a tap does nothing.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mView, holder.mItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * This holder inflates the same item layout as the own-broadcast list but takes no
         * read-time view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;

            public final LinearLayout llContact;

            public final TextView tvStatus;
            public final TextView tvProjectName;
            public final TextView tvContactName;
            public final TextView tvContactNumber;

            public ProjectBroadcast mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                llContact = (LinearLayout) view.findViewById(R.id.ll_contact);

                tvStatus = (TextView) view.findViewById(R.id.tv_status);
                tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
                tvContactName = (TextView) view.findViewById(R.id.tv_contactName);
                tvContactNumber = (TextView) view.findViewById(R.id.tv_contactNumber);
            }
        }
    }
}
