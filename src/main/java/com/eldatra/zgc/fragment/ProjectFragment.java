/*
 * Shows a form for creating a project, or viewing one when readonly, and turns it into a Project
 * object. Text fields, a project-type spinner filled from the server, a Baidu map where a tap
 * places a single marker, and a four-cell image grid make up the form. Tapping the map
 * reverse-geocodes the point into the address field. Picked images are uploaded right away and
 * their server paths replace the local ones. projectImages, gridImagesData, the uploads counter
 * and the marker's extra bundle are shared between these paths. getData checks all of them before
 * it builds a Project.
 */
package com.eldatra.zgc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eldatra.zgc.ImageActivity;
import com.eldatra.zgc.MyApplication;
import com.eldatra.zgc.R;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.FileInfo;
import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.model.ProjectType;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.ProjectTypeNet;
import com.eldatra.zgc.net.UserNet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class ProjectFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener,
        OnListInteractionListener<String> {

    /**
     * Request codes that tell onActivityResult whether the result comes from the image picker or
     * from the image viewer.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 10001;
    private static final int REQUEST_CODE_VIEW_IMAGE = 20001;

    private EditText etName, etSize, etDescription, etContactName, etContactNumber, etBudgetAmount,
            etConstructionPrice;
    private EditText etAddress;
    private MapView mMapView;
    private RecyclerView gridImages;
    /**
     * Image values for the Project, in grid order: a local file path while an upload is pending,
     * then the server path. getData joins this list into the imgs string.
     */
    private List<String> projectImages = new ArrayList<>();
    /**
     * What each grid cell displays, shared with the adapter. In editable mode it always holds four
     * entries, and null marks an empty "add" cell. Index i lines up with projectImages index i.
     */
    private List<String> gridImagesData = new ArrayList<>();
    private ImageGridRecyclerViewAdapter gridImagesAdapter;
    private Spinner spProjectType;
    private ScrollView projectForm;

    /**
     * The one marker placed on the map. Its extra bundle carries the chosen longitude and
     * latitude, which getData reads.
     */
    Overlay mOverlay;
    BitmapDescriptor defaultDescriptor;
    private BaiduMap mBaiduMap;
    GeoCoder mSearch = null;

    private ArrayAdapter projectTypeAdapter;
    private ProjectTypeNet projectTypeNet;
    private UserNet userNet;
    /**
     * Types in server order. Spinner position p shows projectTypes.get(p - 1), because position 0
     * is the prompt.
     */
    private List<ProjectType> projectTypes = new ArrayList<>(0);
    /**
     * Paths returned by the last image-picker result.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private boolean readonly = false;
    /** Uploads sent and not yet answered; the form is not submitted while any is. */
    private int uploads = 0;

    public static ProjectFragment newInstance(boolean readonly) {
        ProjectFragment fragment = new ProjectFragment();
        // Kept in the arguments, read in onCreate, so an instance the system makes again keeps it.
        Bundle args = new Bundle();
        args.putBoolean("readonly", readonly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            readonly = getArguments().getBoolean("readonly");
    }

    @Override
    public void onDestroy() {
        // Releases the geocoder that initBaiduMap created.
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProjectFragment() {
    }

    /**
     * Clears old errors, then validates every field and returns null when anything is missing.
     * Otherwise it returns a Project built from the fields, the selected type, the joined image
     * paths and the marker position.
     */
    public Project getData() {
        etName.setError(null);
        etSize.setError(null);
        etDescription.setError(null);
        etContactName.setError(null);
        etContactNumber.setError(null);
        etAddress.setError(null);
        etBudgetAmount.setError(null);
        etConstructionPrice.setError(null);
        String name = etName.getText().toString();
        String size = etSize.getText().toString();
        String description = etDescription.getText().toString();
        String contactName = etContactName.getText().toString();
        String contactNumber = etContactNumber.getText().toString();
        String address = etAddress.getText().toString();
        String budgetAmount = etBudgetAmount.getText().toString();
        String constructionPrice = etConstructionPrice.getText().toString();

        // Position 0 is the prompt, so any position above it maps one lower in projectTypes. For
        // example, position 2 gives projectTypes.get(1).
        ProjectType projectType = null;
        if (spProjectType.getSelectedItemPosition() > 0)
            projectType = projectTypes.get(spProjectType.getSelectedItemPosition() - 1);
        String imgs = null;
        // Joins the paths with commas and then cuts the trailing comma. For example, ["a", "b"]
        // becomes "a,b," and then "a,b". With no images, imgs stays null.
        if (projectImages.size() > 0) {
            imgs = "";
            for (int i = 0; i < projectImages.size(); i++) {
                imgs += projectImages.get(i) + ",";
            }
            imgs = imgs.substring(0, imgs.length() - 1);
        }

        boolean cancel = false;
        View focusView = null;
        // The checks run from the bottom of the form to the top, so each later failure overwrites
        // focusView. If both name and budget are empty, focus lands on name. Every failing field
        // still gets its own error.
        if (TextUtils.isEmpty(constructionPrice)) {
            etConstructionPrice.setError("不能为空");
            focusView = etConstructionPrice;
            cancel = true;
        }
        if (TextUtils.isEmpty(budgetAmount)) {
            etBudgetAmount.setError("不能为空");
            focusView = etBudgetAmount;
            cancel = true;
        }
        // A typed address is not enough. A marker must also exist, because its extra bundle
        // supplies the coordinates below.
        if (TextUtils.isEmpty(address) || mOverlay == null) {
            etAddress.setError("请在下方地图选择位置");
            focusView = etAddress;
            cancel = true;
        }
        if (TextUtils.isEmpty(contactNumber)) {
            etContactNumber.setError("联系电话不能为空");
            focusView = etContactNumber;
            cancel = true;
        }
        if (TextUtils.isEmpty(contactName)) {
            etContactName.setError("联系人不能为空");
            focusView = etContactName;
            cancel = true;
        }
        if (TextUtils.isEmpty(description)) {
            etDescription.setError("项目描述不能为空");
            focusView = etDescription;
            cancel = true;
        }
        if (TextUtils.isEmpty(size)) {
            etSize.setError("工程量不能为空");
            focusView = etSize;
            cancel = true;
        }
        if (TextUtils.isEmpty(name)) {
            etName.setError("工程名称不能为空");
            focusView = etName;
            cancel = true;
        }

        Project project = null;
        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else if (projectType == null) {
            makeText("请选择项目类型");
            spProjectType.performClick();
        } else if (imgs == null) {
            makeText("请最少上传一张项目图片");
        } else if (uploads > 0) {
            makeText("图片正在上传，请等待!");
        } else {
            project = new Project();
            project.setName(name);
            project.setProjectType(projectType);
            // The number fields are parsed from their text into Integer values.
            project.setSize(Integer.valueOf(size));
            project.setDescription(description);
            project.setContactName(contactName);
            project.setContactNumber(contactNumber);
            project.setBudgetAmount(Integer.valueOf(budgetAmount));
            project.setConstructionPrice(Integer.valueOf(constructionPrice));
            project.setImgs(imgs);
            project.setAddress(address);

            // setPoint wrote these coordinates into the bundle.
            Bundle info = mOverlay.getExtraInfo();
            project.setLongitude(info.getDouble("longitude"));
            project.setLatitude(info.getDouble("latitude"));
        }
        return project;
    }

    /**
     * Fills the form from an existing project, centres the map on its location with a marker, and
     * loads its images into the grid.
     */
    public void setData(Project project) {
        etName.setText(project.getName());
        etSize.setText(project.getSize().toString());
        etAddress.setText(project.getAddress());
        etDescription.setText(project.getDescription());
        etContactName.setText(project.getContactName());
        etContactNumber.setText(project.getContactNumber());
        etBudgetAmount.setText(project.getBudgetAmount().toString());
        etConstructionPrice.setText(project.getConstructionPrice().toString());
        // If the type list has not arrived yet, the type is parked in the spinner's tag. The list
        // callback in initDatas then selects it. If the type is absent, indexOf gives -1 and the
        // selection falls to the prompt at 0.
        if (projectTypes.size() > 0) {
            // position 0 of the spinner is the prompt item
            spProjectType.setSelection(projectTypes.indexOf(project.getProjectType()) + 1);
        } else {
            spProjectType.setTag(project.getProjectType());
        }

        // Sets the map's location dot to the project position, then zooms to it at level 18.
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(project.getLatitude())
                .longitude(project.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        LatLng point = new LatLng(project.getLatitude(), project.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // setPoint also starts a reverse geocode, and its result overwrites the address field set
        // above.
        setPoint(point);

        // Full URLs are what the grid displays. The comma-split imgs string gives the stored paths
        // kept in projectImages, so both lists share index positions.
        List<String> fullUrls = project.getFullImages();
        if (fullUrls != null && fullUrls.size() > 0) {
            String[] urls = project.getImgs().split(",");
            for (int i = 0; i < fullUrls.size(); i++) {
                // In readonly mode the grid starts with no cells, so entries are appended. In
                // editable mode the four empty cells from initDatas are overwritten.
                if (readonly) {
                    gridImagesData.add(fullUrls.get(i));
                } else {
                    gridImagesData.set(i, fullUrls.get(i));
                }
                projectImages.add(urls[i]);
            }
        }
        gridImagesAdapter.notifyDataSetChanged();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_project_add, null);
    }

    /**
     * In readonly mode, disables every text field and the spinner. Each view is checked for null
     * first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (readonly) {
            EditText[] editTexts = {etName, etSize, etAddress, etDescription, etContactName, etContactNumber,
                    etBudgetAmount, etConstructionPrice};
            for (EditText editText : editTexts) {
                if (editText != null) editText.setEnabled(false);
            }
            if (spProjectType != null)
                spProjectType.setEnabled(false);
        }
    }

    /**
     * Looks up the form views and builds the map. initDatas and initEvents use the fields set
     * here, such as gridImages, mMapView and mBaiduMap.
     */
    @Override
    public void initViews() {
        etName = (EditText) findViewById(R.id.et_name);
        etSize = (EditText) findViewById(R.id.et_size);
        etAddress = (EditText) findViewById(R.id.et_address);
        etDescription = (EditText) findViewById(R.id.et_description);
        etContactName = (EditText) findViewById(R.id.et_contact_name);
        etContactNumber = (EditText) findViewById(R.id.et_contact_number);
        etBudgetAmount = (EditText) findViewById(R.id.et_budgetAmount);
        etConstructionPrice = (EditText) findViewById(R.id.et_construction_price);
        spProjectType = (Spinner) findViewById(R.id.sp_project_type);
        projectTypeAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
        projectTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProjectType.setAdapter(projectTypeAdapter);

        gridImages = (RecyclerView) findViewById(R.id.grid_images);
        projectForm = (ScrollView) findViewById(R.id.project_form);
        mMapView = (MapView) findViewById(R.id.bmapView);
        initBaiduMap();
    }

    /**
     * Creates the network helpers, prepares the image grid, requests the project types, and
     * pre-fills the contact fields from the current user.
     */
    @Override
    public void initDatas() {
        projectTypeNet = new ProjectTypeNet(getContext());
        userNet = new UserNet(getContext());

        // Four null entries show four "add" cells. This matches the four-image limit that
        // attemptImageSelect enforces.
        if (!readonly) {
            //预设四个空格
            for (int i = 0; i < 4; i++) {
                gridImagesData.add(null);
            }
        }

        gridImagesAdapter = new ImageGridRecyclerViewAdapter(gridImagesData, this);
        // Four columns, so the four cells sit on one row.
        gridImages.setLayoutManager(new GridLayoutManager(getContext(), 4));
        gridImages.setAdapter(gridImagesAdapter);

        projectTypeNet.list(new BaseGsonHttpResponseHandler<Result<List<ProjectType>>>(getContext(),
                ProjectType.RESULT_LIST_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<List<ProjectType>> result) {
                if (!result.getHeader().isSuccess()) {
                    //加载失败
                    makeText(result.getHeader().getMessage());
                } else {
                    // The prompt is added first so that adapter positions stay one ahead of
                    // projectTypes indices.
                    projectTypes = result.getBody();
                    //加载完成
                    projectTypeAdapter.add("请选择项目类型");
                    for (ProjectType type : projectTypes) {
                        projectTypeAdapter.add(type.getName());
                    }
                    // Picks up a type that setData parked in the tag before this list had loaded.
                    ProjectType selected = (ProjectType) spProjectType.getTag();
                    if (selected != null)
                        spProjectType.setSelection(projectTypes.indexOf(selected) + 1);
                }
            }
        });

        User user = MyApplication.currentUser;
        etContactName.setText(user.getName());
        etContactNumber.setText(user.getMobile());
    }

    @Override
    public void initEvents() {
        // Only an editable form lets a map tap move the marker.
        if (!readonly) {

            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    setPoint(point);
                }

                @Override
                public boolean onMapPoiClick(MapPoi poi) {
                    return false;
                }
            });
        }
        
        // While a finger is down on the map, the enclosing ScrollView is told not to intercept, so
        // drags pan the map instead of scrolling the form. On ACTION_UP interception is allowed
        // again. Returning false leaves the event for the map itself.
        mMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    projectForm.requestDisallowInterceptTouchEvent(false);
                } else {
                    projectForm.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onListFragmentInteraction(View view, String item) {
        if (item == null) {
            this.attemptImageSelect();
        } else {
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            final String data = (String) imageView.getTag();
            this.attemptImageView(item, data);
        }
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or missing lookup shows a message and leaves the address field unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            makeText("抱歉，未能找到结果");
        } else {
            etAddress.setText(result.getAddress());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked path goes into the next free cell, at index projectImages.size(). With one
        // image already present, two picks fill cells 1 and 2. The picker limit keeps that index
        // below four.
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");
                assert mResults != null;

                final int oldCount = projectImages.size();
                for (String result : mResults) {
                    final int index = projectImages.size();
                    gridImagesData.set(index, "file://" + result);
                    projectImages.add(result);
                }
                gridImagesAdapter.notifyDataSetChanged();

                // Collects the ImageViews of the grid children at the new positions, so the upload
                // callback can retag and reload exactly those cells.
                ImageView[] imageViews = new ImageView[mResults.size()];
                for (int i = 0; i < mResults.size(); i++) {
                    ViewGroup wrapper = (ViewGroup) gridImages.getChildAt(oldCount + i);
                    imageViews[i] = (ImageView) wrapper.getChildAt(0);
                }
                attemptImageUpload(imageViews, mResults.toArray(new String[0]));
            }
        } else if (requestCode == REQUEST_CODE_VIEW_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The viewer returns the tag it was given. The matching grid cell is found by
                // comparing that value with each child's ImageView tag.
                String url = data.getStringExtra("data");
                int index = -1;
                for (int i = 0; i < projectImages.size(); i++) {
                    ViewGroup wrapper = (ViewGroup) gridImages.getChildAt(i);
                    if (url.equals(wrapper.getChildAt(0).getTag())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    removeImage(index);
                    gridImagesAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void attemptImageSelect() {
        Intent intent = new Intent(getContext(), ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 4 - projectImages.size());
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", null);
        // start the selector
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    private void attemptImageView(String imageSrc, String data) {
        Intent intent = new Intent(getContext(), ImageActivity.class);
        intent.putExtra("imageSrc", imageSrc);
        intent.putExtra("data", data);
        // The viewer may offer deletion only on an editable form. A deletion comes back as
        // REQUEST_CODE_VIEW_IMAGE.
        intent.putExtra("deletable", !readonly);
        startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGE);
    }

    /**
     * Cells are tagged "uploading" until the server replies. On success each tag becomes the
     * returned URL, which is the value used to view and delete that image. Images whose upload
     * fails leave the form.
     */
    private void attemptImageUpload(final ImageView[] imageViews, final String[] paths) {
        for (ImageView imageView : imageViews) {
            imageView.setTag("uploading");
        }
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = new File(paths[i]);
        }
        try {
            userNet.uploadFile(files, new BaseGsonHttpResponseHandler<Result<List<FileInfo>>>(getContext(), FileInfo.RESULT_LIST_TYPE_TOKEN) {
                @Override
                public void onSuccess(Result<List<FileInfo>> result) {
                    if (!result.getHeader().isSuccess()) {
                        //加载失败
                        makeText(result.getHeader().getMessage());
                        dropImages(paths);
                    } else {
                        List<FileInfo> fileInfos = result.getBody();
                        //加载完成
                        int oldCount = projectImages.size() - fileInfos.size();
                        for (int i = 0; i < fileInfos.size(); i++) {
                            imageViews[i].setTag(fileInfos.get(i).getUrl());
                            ImageLoader.getInstance().displayImage(fileInfos.get(i).getFullUrl(), imageViews[i]);
                            projectImages.set(i + oldCount, fileInfos.get(i).getUrl());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dropImages(paths);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after either success or failure and balances the increment below, so
                    // getData stops blocking once every request has ended.
                    uploads--;
                }
            });
            // Counted only when uploadFile returns without throwing. A FileNotFoundException skips
            // the increment, and no onFinish follows.
            uploads++;
        } catch (FileNotFoundException e) {
            dropImages(paths);
            makeText("文件上传失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Takes images that were not uploaded out of the form, so their local paths are never sent.
     * One the user already deleted is no longer there.
     */
    private void dropImages(String[] paths) {
        for (String path : paths) {
            // Searches by local path. Entries already replaced by a server path, or already
            // deleted, are not found and stay as they are.
            int index = projectImages.indexOf(path);
            if (index >= 0) {
                removeImage(index);
            }
        }
        gridImagesAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the entry from both lists so the remaining cells shift left in step. It then appends
     * a null so the grid keeps its count of cells.
     */
    private void removeImage(int index) {
        projectImages.remove(index);
        gridImagesData.remove(index);
        gridImagesData.add(null);
    }

    /**
     * Sets up the map and the geocoder. Only an editable form jumps to the user's current
     * location, while a readonly one waits for setData to position it.
     */
    private void initBaiduMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        if (!readonly)
            MyApplication.setMapToCurrentLocation(mBaiduMap);
        defaultDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_position_project);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Replaces any earlier marker so at most one exists. It then stores the point's coordinates in
     * the marker's extra bundle for getData and starts a reverse geocode, whose answer arrives in
     * onGetReverseGeoCodeResult.
     */
    private void setPoint(LatLng point) {
        if (mOverlay != null) {
            mOverlay.remove();
            mOverlay = null;
        }
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(defaultDescriptor);
        //在地图上添加Marker,并显示
        mOverlay = mBaiduMap.addOverlay(option);
        if (mOverlay.getExtraInfo() == null)
            mOverlay.setExtraInfo(new Bundle());
        mOverlay.getExtraInfo().putDouble("longitude", point.longitude);
        mOverlay.getExtraInfo().putDouble("latitude", point.latitude);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    /**
     * {@link RecyclerView.Adapter} that can display a {@link String} and makes a call to the
     * specified {@link OnListInteractionListener}.
     */
    public class ImageGridRecyclerViewAdapter extends RecyclerView.Adapter<ImageGridRecyclerViewAdapter.ViewHolder> {

        /**
         * The same list object as gridImagesData, so edits made by the fragment show after
         * notifyDataSetChanged.
         */
        private final List<String> mValues;
        private final OnListInteractionListener<String> mListener;

        public ImageGridRecyclerViewAdapter(List<String> items, OnListInteractionListener<String> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A null value draws the add icon, and any other value is loaded from its URI.
            holder.mItem = mValues.get(position);
            if (holder.mItem == null) {
                holder.imageView.setImageResource(R.mipmap.ic_add);
            } else {
                ImageLoader.getInstance().displayImage(holder.mItem, holder.imageView);
            }
            // An opened project's images carry their stored path, as uploaded ones do.
            if (holder.imageView.getTag() == null && position < projectImages.size()) {
                holder.imageView.setTag(projectImages.get(position));
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current item is passed, so a null item means an empty cell and
                    // the fragment opens the picker.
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

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView imageView;

            public String mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                imageView = (ImageView) view.findViewById(R.id.image);
            }
        }
    }
}
