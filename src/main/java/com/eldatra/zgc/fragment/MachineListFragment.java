/*
 * Shows one user's machines in a RecyclerView inside a BGARefreshLayout that supports
 * pull-to-refresh and load-more. Every load goes through the private refresh(clear, callBack).
 * That method asks MachineNet for page pageIndex, of size pageSize, of userId's machines, sorted
 * by createTime in descending order. The list machines is shared with the adapter: replies clear
 * it or append to it in place, then notify the adapter. loadSerial lets replies from a superseded
 * reload be dropped. The host activity must implement OnListInteractionListener; item taps are
 * forwarded to it, and onAttach throws if the host does not implement it.
 */
package com.eldatra.zgc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.eldatra.zgc.R;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.Machine;
import com.eldatra.zgc.net.MachineNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pers.ksy.common.android.CallBack;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/**
 * A user's machines, page by page.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListInteractionListener}
 * interface.
 */
public class MachineListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps the reference it was handed in
     * initDatas, so clearing this field does not change the adapter's copy.
     */
    private OnListInteractionListener<Machine> mListener;

    private RecyclerView recyclerView;

    private BGARefreshLayout mRefreshLayout;

    private MachineNet machineNet;
    /**
     * The last page reply accepted for the current reload. While it is null, load-more returns
     * false.
     */
    private Page<Machine> machinePage = null;
    /**
     * The same list instance that the adapter reads. It is never replaced, only cleared and
     * appended to, so the adapter never needs a new list.
     */
    private List<Machine> machines = new ArrayList<>();

    /**
     * The page last requested. A reload resets it to 0; load-more raises it before the request and
     * lowers it again if that request fails.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Sent unchanged with every page request, together with desc.
     */
    private String orderBy = "createTime";
    private Boolean desc = true;

    /**
     * Raised by every reload from the first page; a reply sent under an older value is dropped,
     * so two reloads that meet (the first load and the host's refresh) never both fill the list.
     */
    private int loadSerial = 0;

    private String userId;

    public MachineListFragment() {
    }

    /**
     * userId is set only here; a fragment made with the bare constructor sends a null userId.
     */
    public static MachineListFragment newInstance(String userId) {
        MachineListFragment fragment = new MachineListFragment();
        fragment.userId = userId;
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the list and rl_refresh ids that initViews looks up.
        return inflater.inflate(R.layout.frag_project_list, container, false);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
    }

    @Override
    public void initDatas() {
        // machineNet must exist before refresh() runs, and the adapter receives the machines list
        // itself, so later changes made by replies reach it.
        machineNet = new MachineNet(getContext());
        recyclerView.setAdapter(new MachineListRecyclerViewAdapter(machines, mListener));
        refresh();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check covers only the interface. The generic Machine type is not checked
        // at runtime, so the cast is unchecked.
        if (context instanceof OnListInteractionListener) {
            mListener = (OnListInteractionListener<Machine>) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reloads from the first page.
     */
    public void refresh() {
        // The public entry point, used by initDatas and by hosts. It passes no callback, since no
        // refresh animation needs ending.
        refresh(true, null);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // The callback fires from onFinish, so the pull animation ends after success, a failed
        // header, a network failure or a reply dropped as stale.
        refresh(true, new CallBack() {
            @Override
            public void onCallBack(Object data) {
                refreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // Load-more is allowed only after a page has arrived and while its amount exceeds its
        // index. For example, amount 5 and index 2 start a request, while amount 2 and index 2
        // return false and tell the layout that there is nothing more.
        if (machinePage != null && machinePage.getAmount() > machinePage.getIndex()) {
            pageIndex++;
            refresh(false, new CallBack() {
                @Override
                public void onCallBack(Object data) {
                    refreshLayout.endLoadingMore();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * clear starts a new reload: pageIndex goes back to 0, loadSerial rises and machinePage is
     * dropped. serial captures the counter at request time. Trace: the first load runs with serial
     * 1, then a host refresh raises it to 2. When reply 1 arrives, 1 != 2, so it is ignored. Reply
     * 2 clears the list and fills it from page 0.
     */
    private void refresh(final boolean clear, final CallBack callBack) {
        if (clear) {
            pageIndex = 0;
            loadSerial++;
            // No load-more until the first page of this reload has come.
            machinePage = null;
        }
        final int serial = loadSerial;
        machineNet.page(pageIndex, pageSize, orderBy, desc, userId, new BaseGsonHttpResponseHandler<Result<Page<Machine>>>(getContext(), Machine.RESULT_PAGE_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<Page<Machine>> result) {
                if (!result.getHeader().isSuccess()) {
                    // The toast shows even for a stale reply, since it comes before the serial
                    // check.
                    makeText(result.getHeader().getMessage());
                    // Only a current load-more is rolled back. A stale one must leave pageIndex
                    // alone, because the newer reload has already reset it to 0.
                    if (!clear && serial == loadSerial) pageIndex--;
                } else if (serial == loadSerial) {
                    machinePage = result.getBody();
                    if (clear) {
                        machines.clear();
                    }
                    // On a reload the clear and the append both happen before the notify, so the
                    // list is never shown half-replaced.
                    machines.addAll(machinePage.getList());
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // A failed load-more is asked for again by the next one.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!clear && serial == loadSerial) pageIndex--;
            }

            @Override
            public void onFinish() {
                // The callback runs for every outcome, stale replies included, so the layout's
                // refreshing or loading state always ends.
                super.onFinish();
                if (callBack != null) {
                    callBack.onCallBack(null);
                }
            }
        });
    }

    /**
     * The adapter reads the fragment's shared list directly, so the fragment's
     * notifyDataSetChanged calls cover every change.
     */
    public class MachineListRecyclerViewAdapter extends RecyclerView.Adapter<MachineListRecyclerViewAdapter.ViewHolder> {

        private final List<Machine> mValues;
        private final OnListInteractionListener<Machine> mListener;

        public MachineListRecyclerViewAdapter(List<Machine> items, OnListInteractionListener<Machine> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_machine_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItem = mValues.get(position);
            holder.tvMachineType.setText(holder.mItem.getMachineType().getName());
            // The tonnage comes from the MachineSize entry when one is set; otherwise the
            // machine's own custom size text is shown.
            holder.tvMachineSize.setText(holder.mItem.getMachineSize() != null
                    ? holder.mItem.getMachineSize().getSize() : holder.mItem.getCustomMachineSize());
            holder.tvBrand.setText(holder.mItem.getBrand());
            holder.tvModel.setText(holder.mItem.getModel());
            // A missing check status becomes null, which leaves the text view empty.
            holder.tvCheckStatus.setText(holder.mItem.getCheckStatus() != null
                    ? holder.mItem.getCheckStatus().toString() : null);

            // The listener is set again on each bind and reads holder.mItem only when tapped, so a
            // recycled row reports the machine it now shows.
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
         * Each row's five text views are looked up once, when the row is inflated, rather than on
         * every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView tvMachineType;
            public final TextView tvMachineSize;
            public final TextView tvBrand;
            public final TextView tvModel;
            public final TextView tvCheckStatus;
            public Machine mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                tvMachineType = (TextView) view.findViewById(R.id.tv_machine_type);
                tvMachineSize = (TextView) view.findViewById(R.id.tv_machine_size);
                tvBrand = (TextView) view.findViewById(R.id.tv_brand);
                tvModel = (TextView) view.findViewById(R.id.tv_model);
                tvCheckStatus = (TextView) view.findViewById(R.id.tv_check_status);
            }
        }
    }
}
