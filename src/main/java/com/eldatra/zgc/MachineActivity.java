/*
 * Form for creating or editing a machine, with type and size spinners, brand and model text
 * fields, and two image slots for a nameplate photo and a machine photo. Machine types load from
 * MachineTypeNet, and when an id extra is given the existing machine loads from MachineNet. The
 * two requests can finish in either order, so a value that arrives before its list is parked in
 * the spinner's tag and applied when the list fills. Each image slot picks one image, shows it
 * locally, uploads it through UserNet and keeps its upload state in the slot's tag, which
 * attemptSubmit reads before saving through MachineNet.saveOrUpdate.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldatra.zgc.model.FileInfo;
import com.eldatra.zgc.model.Machine;
import com.eldatra.zgc.model.MachineSize;
import com.eldatra.zgc.model.MachineType;
import com.eldatra.zgc.net.MachineNet;
import com.eldatra.zgc.net.MachineTypeNet;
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

public class MachineActivity extends BaseContentActivity implements View.OnClickListener {

    /**
     * Identifies results from the image selector in onActivityResult.
     */
    private static final int REQUEST_CODE = 10002;

    private Spinner spMachineType;

    private Spinner spMachineSize;

    private EditText etBrand;

    private EditText etModel;

    private RelativeLayout imgNameplate;

    private RelativeLayout imgMachine;

    private Button btnSave;

    private MachineNet machineNet;

    private MachineTypeNet machineTypeNet;

    private ArrayAdapter machineTypeAdapter;

    private ArrayAdapter machineSizeAdapter;

    /**
     * Starts empty and is replaced by the server list; setData uses its size to tell whether the
     * types have loaded yet.
     */
    private List<MachineType> machineTypes = new ArrayList<>(0);

    /**
     * Sizes of the currently selected type, kept in step with machineSizeAdapter by the type
     * spinner's listener. Unlike the type spinner, the size spinner has no prompt row, so its
     * positions match this list directly.
     */
    private List<MachineSize> machineSizes = new ArrayList<>(0);

    private UserNet userNet;

    /**
     * Null when creating a new machine; when set, initDatas loads that machine and the id is sent
     * back with the save.
     */
    private String machineId;

    /**
     * 查看模式(无法修改)
     */
    private boolean readonly;

    /**
     * The image slot whose click started the current image selection; onActivityResult shows and
     * uploads the picked image there.
     */
    private RelativeLayout currentImageView;

    /**
     * The layout is set and the extras are read before super.onCreate, so both are in place when
     * the superclass's onCreate runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_machine);
        Intent intent = getIntent();
        machineId = intent.getStringExtra("id");
        readonly = intent.getBooleanExtra("readonly", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        this.spMachineType = (Spinner) this.findViewById(R.id.sp_machine_type);
        this.spMachineSize = (Spinner) this.findViewById(R.id.sp_machine_size);
        this.etBrand = (EditText) this.findViewById(R.id.et_brand);
        this.etModel = (EditText) this.findViewById(R.id.et_model);
        this.imgNameplate = (RelativeLayout) this.findViewById(R.id.img_nameplate);
        this.imgMachine = (RelativeLayout) this.findViewById(R.id.img_machine);
        this.btnSave = (Button) this.findViewById(R.id.btn_save);
        this.machineTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        this.machineTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spMachineType.setAdapter(machineTypeAdapter);
        machineSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        machineSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spMachineSize.setAdapter(machineSizeAdapter);

    }

    @Override
    public void initDatas() {
        this.machineNet = new MachineNet(this);
        this.machineTypeNet = new MachineTypeNet(this);
        this.userNet = new UserNet(this);
        this.machineTypeNet.list(new BaseGsonHttpResponseHandler<Result<List<MachineType>>>(
                this, MachineType.RESULT_LIST_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<List<MachineType>> result) {
                if (!result.getHeader().isSuccess()) {
                    makeText(result.getHeader().getMessage());
                } else {
                    machineTypes = result.getBody();
                    // A prompt row is added first, so spinner position p maps to
                    // machineTypes.get(p - 1); for example, position 3 is the third type.
                    machineTypeAdapter.add("请选择机械类型");
                    for (MachineType machineType : machineTypes) {
                        machineTypeAdapter.add(machineType.getName());
                    }
                    // If the machine loaded before the types, setData parked its type in this tag.
                    // Adding one to indexOf skips the prompt, and a type not in the list gives -1
                    // + 1 = 0, which selects the prompt.
                    MachineType machineType = (MachineType) spMachineType.getTag();
                    if (machineType != null) {
                        spMachineType.setSelection(machineTypes.indexOf(machineType) + 1);
                    }
                }
            }
        });
        if (machineId != null) {
            this.setData(machineId);
        }
    }

    @Override
    public void initEvents() {
        this.btnSave.setOnClickListener(this);
        View.OnClickListener imgUploadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MachineActivity.this.attemptImageSelect(v);
            }
        };
        this.imgNameplate.setOnClickListener(imgUploadClickListener);
        this.imgMachine.setOnClickListener(imgUploadClickListener);
        // Each type change rebuilds the size list from that type's sizes; position 0, the prompt,
        // leaves both the size list and the adapter empty.
        spMachineType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                machineSizes.clear();
                machineSizeAdapter.clear();
                if (position > 0) {
                    // 如果大于 0 （第一个是提示选择类型）
                    machineSizes.addAll(machineTypes.get(position - 1).getMachineSizes());
                    for (MachineSize machineSize : machineSizes) {
                        machineSizeAdapter.add(machineSize.getSize());
                    }
                }
                // A size parked by setData is applied once and then cleared, so later type changes
                // fall back to the first size.
                MachineSize machineSize = (MachineSize) spMachineSize.getTag();
                if (machineSize != null) {
                    spMachineSize.setSelection(machineSizes.indexOf(machineSize));
                    spMachineSize.setTag(null);
                } else {
                    spMachineSize.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                this.attemptSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first selected path is used, matching the one-image limit set in
        // attemptImageSelect; the image is shown from the local file at once while the upload
        // runs.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("selector_results");
                assert results != null;
                String path = results.get(0);
                this.setImage(currentImageView, "file://" + path);
                this.attemptImageUpload(currentImageView, path);
            }
        }
    }

    private void attemptImageSelect(View view) {
        // Saved so onActivityResult knows which of the two slots the picked image belongs to.
        this.currentImageView = (RelativeLayout) view;
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", null);
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    private void attemptImageUpload(final RelativeLayout wrapper, String path) {
        // The slot's tag is the upload state that attemptSubmit checks: null means no image,
        // "uploading" means a request is in flight, and any other string is the server path of the
        // uploaded file.
        wrapper.setTag("uploading");
        File file = new File(path);
        try {
            this.userNet.uploadFile(new File[]{file},
                    new BaseGsonHttpResponseHandler<Result<List<FileInfo>>>(
                            this, FileInfo.RESULT_LIST_TYPE_TOKEN) {
                        @Override
                        public void onSuccess(Result<List<FileInfo>> result) {
                            // A rejected upload clears the tag so the slot counts as empty again.
                            if (!result.getHeader().isSuccess()) {
                                makeText(result.getHeader().getMessage());
                                wrapper.setTag(null);
                            } else {
                                List<FileInfo> fileInfos = result.getBody();
                                FileInfo fileInfo = fileInfos.get(0);
                                // The relative url becomes the value submitted, while the full url
                                // is used only for display.
                                wrapper.setTag(fileInfo.getUrl());
                                MachineActivity.this.setImage(wrapper, fileInfo.getFullUrl());
                            }
                        }

                        // A failed upload leaves the image to be uploaded again.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            wrapper.setTag(null);
                        }
                    });
        } catch (FileNotFoundException e) {
            // Raised by uploadFile before any request is made; the slot is reset to empty and the
            // reason is shown.
            wrapper.setTag(null);
            this.makeText("文件上传失败：" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void attemptSubmit() {
        this.etBrand.setError(null);
        this.etModel.setError(null);
        MachineType machineType = null;
        MachineSize machineSize = null;
        // Sizes are read only when a real type is chosen; the size spinner's position indexes
        // machineSizes directly since it has no prompt row.
        if (this.spMachineType.getSelectedItemPosition() > 0) {
            //第一个位是提示选择类型
            machineType = this.machineTypes.get(this.spMachineType.getSelectedItemPosition() - 1);
            // A type without sizes leaves the size null.
            if (this.machineSizes.size() > 0)
                machineSize = this.machineSizes.get(this.spMachineSize.getSelectedItemPosition());
        }
        String brand = this.etBrand.getText().toString();
        String model = this.etModel.getText().toString();
        String nameplateImg = (String) this.imgNameplate.getTag();
        String machineImg = (String) this.imgMachine.getTag();

        boolean cancel = false;
        View focusView = null;

        // With no type chosen, a toast is shown and the spinner's dropdown is opened; the text
        // fields and images are not checked in that case.
        if (machineType == null) {
            this.makeText("请选择机械类型");
            this.spMachineType.performClick();
        } else {
            // Model is checked before brand, so when both are empty the focus ends on the brand
            // field while both fields show errors.
            if (TextUtils.isEmpty(model)) {
                this.etModel.setError("型号不能为空");
                focusView = this.etModel;
                cancel = true;
            }
            if (TextUtils.isEmpty(brand)) {
                this.etBrand.setError("品牌不能为空");
                focusView = this.etBrand;
                cancel = true;
            }

            // Checks run in a fixed order: field errors, then a missing nameplate photo, a missing
            // machine photo, then either photo still uploading. The null checks come first so
            // equals is never called on a null tag.
            if (cancel) {
                // There was an error; don't attempt task and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else if (nameplateImg == null) {
                this.makeText("请上传机械铭牌照片!");
            } else if (machineImg == null) {
                this.makeText("请上传机械照片!");
            } else if (nameplateImg.equals("uploading")) {
                this.makeText("机械铭牌照片正在上传，请等待!");
            } else if (machineImg.equals("uploading")) {
                this.makeText("机械照片正在上传，请等待!");
            } else {
                Machine machine = new Machine();
                machine.setMachineType(machineType);
                machine.setMachineSize(machineSize);
                machine.setBrand(brand);
                machine.setModel(model);
                machine.setNameplateImg(nameplateImg);
                machine.setMachineImg(machineImg);
                // The id is null for a new machine and the loaded id when editing, so the one
                // saveOrUpdate call covers both cases.
                machine.setId(machineId);
                this.machineNet.saveOrUpdate(machine,
                        new BaseGsonHttpResponseHandler<Result<String>>(this, Result.RESULT_STRING_TYPE_TOKEN) {
                            @Override
                            public void onSuccess(Result<String> result) {
                                // The server's message is shown either way; the screen closes only
                                // on success, so a failed save keeps the form filled.
                                makeText(result.getHeader().getMessage());
                                if (result.getHeader().isSuccess()) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Fetches the machine by id and hands the body to the overload below; a failing header only
     * shows the server's message.
     */
    private void setData(String machineId) {
        this.machineNet.get(machineId,
                new BaseGsonHttpResponseHandler<Result<Machine>>(this, Machine.RESULT_TYPE_TOKEN) {
                    @Override
                    public void onSuccess(Result<Machine> result) {
                        if (!result.getHeader().isSuccess()) {
                            makeText(result.getHeader().getMessage());
                        } else {
                            Machine machine = result.getBody();
                            MachineActivity.this.setData(machine);
                        }
                    }
                });
    }

    /**
     * Fills the form from a loaded machine. The type and size are selected directly when their
     * lists have loaded; otherwise they are stored in the spinner tags for the type-list callback
     * and the type listener to apply.
     */
    private void setData(Machine machine) {
        this.spMachineType = (Spinner) this.findViewById(R.id.sp_machine_type);
        this.spMachineSize = (Spinner) this.findViewById(R.id.sp_machine_size);
        this.etBrand.setText(machine.getBrand());
        this.etModel.setText(machine.getModel());
        if (this.machineTypes.size() > 0) {
            // Spinner 第一个提示信息需要纳入考虑
            this.spMachineType.setSelection(this.machineTypes.indexOf(machine.getMachineType()) + 1);
        } else {
            this.spMachineType.setTag(machine.getMachineType());
        }

        if (this.machineSizes.size() > 0) {
            this.spMachineSize.setSelection(this.machineSizes.indexOf(machine.getMachineSize()));
        } else {
            this.spMachineSize.setTag(machine.getMachineSize());
        }

        this.setImage(this.imgNameplate, machine.getFullNameplateImg());
        this.setImage(this.imgMachine, machine.getFullMachineImg());
        // Tags are set to the stored relative paths, so an unchanged image counts as uploaded and
        // is sent back as is on save.
        this.imgNameplate.setTag(machine.getNameplateImg());
        this.imgMachine.setTag(machine.getMachineImg());
    }

    /**
     * Expects the slot's first child to be the ImageView and the second the placeholder text. Once
     * an image is set, the text is hidden and both the slot and the image are stretched to fill
     * their parents.
     */
    private void setImage(RelativeLayout wrapper, String url) {
        ImageView imageView = (ImageView) wrapper.getChildAt(0);
        ImageLoader.getInstance().displayImage(url, imageView);
        TextView textView = (TextView) wrapper.getChildAt(1);
        textView.setVisibility(View.GONE);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
