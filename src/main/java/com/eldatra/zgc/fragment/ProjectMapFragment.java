/*
 * Shows projects as markers on a map, each with a name label just above it, and opens a read-only
 * project screen when a marker is tapped. initDatas requests the first page of projects, newest
 * first by creation time, and turns each loaded project into a marker. Each marker carries its
 * project in its extra info, which the click handler reads back.
 */
package com.eldatra.zgc.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.eldatra.zgc.MyApplication;
import com.eldatra.zgc.ProjectActivity;
import com.eldatra.zgc.R;
import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.net.ProjectNet;

import java.util.ArrayList;
import java.util.List;

import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class ProjectMapFragment extends BaseFragment {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ProjectNet projectNet;
    private BitmapDescriptor defaultDescriptor;
    private List<Project> projects = new ArrayList<Project>();

    /**
     * Only page 0 with 10 items is requested; nothing in this class changes these values.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String orderBy = "createTime";
    private Boolean desc = true;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // The map view is created in code instead of being inflated, and kept so onDestroy can
        // release it.
        mMapView = new MapView(getActivity());
        mBaiduMap = mMapView.getMap();
        return mMapView;
    }

    @Override
    public void initViews() {

        // Every marker added in addPoint uses this icon.
        defaultDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_position_project);
    }

    @Override
    public void initDatas() {
        projectNet = new ProjectNet(getContext());
        refresh(true);
        mBaiduMap.setMyLocationEnabled(true);
        MyApplication.setMapToCurrentLocation(mBaiduMap);
    }

    @Override
    public void initEvents() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // addPoint stored the Project under "data"; returning false leaves the event
                // unconsumed for the map's own handling.
                Project project = (Project) marker.getExtraInfo().getSerializable("data");
                makeText(project.getName());
                Intent intent = new Intent(getContext(), ProjectActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("readonly", true);
                ProjectMapFragment.this.startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * clear resets only the projects list; overlays already added to the map are left as they are.
     */
    private void refresh(final boolean clear) {
        projectNet.page(pageIndex, pageSize, orderBy, desc, null,
                new BaseGsonHttpResponseHandler<Result<Page<Project>>>(getContext(),
                        Project.RESULT_PAGE_TYPE_TOKEN) {
                    @Override
                    public void onSuccess(Result<Page<Project>> result) {
                        if (!result.getHeader().isSuccess()) {
                            makeText(result.getHeader().getMessage());
                        } else {
                            if (clear)
                                projects.clear();
                            for (Project project : result.getBody().getList()) {
                                addPoint(project);
                            }
                            projects.addAll(result.getBody().getList());
                        }
                    }
                });
    }

    private void addPoint(Project project) {
        LatLng point = new LatLng(project.getLatitude(), project.getLongitude());
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(defaultDescriptor)
                .title(project.getName());
        //在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", project);
        marker.setExtraInfo(bundle);

        // The label sits 0.05 degrees of latitude north of the marker, e.g. a project at latitude
        // 30.00 gets its text at 30.05.
        LatLng textPoint = new LatLng(project.getLatitude() + 0.05, project.getLongitude());
        TextOptions textOptions = new TextOptions();
        textOptions
                .fontColor(0x60FF0000)
                .text(project.getName())
                .position(textPoint)
                .fontSize(58)
                .fontColor(Color.WHITE)
                .align(8, 4)
                .bgColor(Color.argb(200, 246, 168, 33));
        mBaiduMap.addOverlay(textOptions);
    }
}
