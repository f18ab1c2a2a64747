/*
 * Keeps a project's machine requirements in a list and lets the user add or edit them through a
 * modal form dialog. When created read-only, the add button is hidden and tapping an item only
 * toasts its remark. The fragment, its adapter and callers of getData and setData all work on one
 * shared requirements list. The form dialog requests machine types from the network when it is
 * built, fills the size spinner from the chosen type, and validates its input into a
 * ProjectMachineRequirement. Saving either appends a new object or updates the tapped item in
 * place, and currentRequirement tells the two cases apart.
 */
package com.eldatra.zgc.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldatra.zgc.R;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.MachineSize;
import com.eldatra.zgc.model.MachineType;
import com.eldatra.zgc.model.ProjectMachineRequirement;
import com.eldatra.zgc.net.MachineTypeNet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pers.ksy.common.android.TimeUtil;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class ProjectMachineRequirementListFragment extends BaseFragment
        implements View.OnClickListener {
    private RecyclerView recyclerView;

    private OnListInteractionListener<ProjectMachineRequirement> mListener;
    private View btnAdd;
    private RequirementDialog requirementDialog;
    private MachineTypeNet machineTypeNet;
    private RequirementListRecyclerViewAdapter listAdapter;

    /**
     * The adapter holds this same list object, so changes here show up after notifyDataSetChanged;
     * setData refills it instead of replacing it so that link is kept.
     */
    private List<ProjectMachineRequirement> requirements = new ArrayList<>(0);
    /**
     * The item being edited, or null while adding a new one; the dialog's getData writes the form
     * into this object when it is non-null.
     */
    private ProjectMachineRequirement currentRequirement;

    private boolean readonly = false;

    public static ProjectMachineRequirementListFragment newInstance(boolean readonly) {
        ProjectMachineRequirementListFragment fragment = new ProjectMachineRequirementListFragment();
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

    /**
     * Returns the live list itself, or null after a toast when no requirement has been added.
     */
    public List<ProjectMachineRequirement> getData() {
        List<ProjectMachineRequirement> data = null;
        if (requirements == null || requirements.size() == 0)
            makeText("请添加至少一条项目需求！");
        else
            data = requirements;
        return data;
    }

    /**
     * Needs initDatas to have run, since listAdapter is created there; data must be non-null
     * because addAll reads it.
     */
    public void setData(List<ProjectMachineRequirement> data) {
        requirements.clear();
        requirements.addAll(data);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_project_machine_requirement_list, container, false);
    }

    @Override
    public void initViews() {
        btnAdd = findViewById(R.id.btn_add);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // Read-only mode hides the add button here, and the item listener in initDatas then only
        // shows the remark.
        if (readonly) {
            btnAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void initDatas() {
        // Must come before createRequirementDialog, because RequirementDialog.init starts the
        // machine type request through machineTypeNet.
        machineTypeNet = new MachineTypeNet(getContext());
        requirementDialog = createRequirementDialog();

        // Tapping an item opens the dialog filled with it and remembers it as currentRequirement,
        // so saving edits that object instead of adding a copy.
        mListener = new OnListInteractionListener<ProjectMachineRequirement>() {
            @Override
            public void onListFragmentInteraction(View view, ProjectMachineRequirement item) {
                if (readonly) {
                    makeText(item.getRemark());
                } else {
                    currentRequirement = item;
                    requirementDialog.setData(item);
                    requirementDialog.show();
                }
            }
        };
        listAdapter = new RequirementListRecyclerViewAdapter(requirements, mListener);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void initEvents() {
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                attemptAddRequirement();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clearing currentRequirement first makes the next save append a new item.
     */
    private void attemptAddRequirement() {
        currentRequirement = null;
        requirementDialog.clearData();
        requirementDialog.show();
    }

    /**
     * When editing, getData has already written the form into currentRequirement, which is the
     * same object held in requirements, so only a refresh is needed. When adding, the new object
     * is appended. Returns false when validation fails, and the list is left unchanged.
     */
    private boolean attemptSaveRequirement() {
        boolean saved = false;
        ProjectMachineRequirement requirement = requirementDialog.getData();
        if (requirement != null) {
            if (currentRequirement == null)
                requirements.add(requirement);
            listAdapter.notifyDataSetChanged();
            saved = true;
        }
        return saved;
    }

    private RequirementDialog createRequirementDialog() {
        RequirementDialog requirementDialog = new RequirementDialog(getContext());
        requirementDialog.setCancelable(false);
        requirementDialog.setButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A positive click that saves falls through to default, so a saved form and the
                // negative button both close the dialog. A failed save breaks out with the showing
                // flag still false, so the dismiss that follows a button click has no effect and
                // the form stays open.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Keep the dialog open unless the requirement was saved
                        requirementDialog.setShowing(false);
                        if (!attemptSaveRequirement())
                            break;
                    default:
                        // The flag has to be true again before dismiss, or dismiss would treat the
                        // dialog as already hidden and leave it on screen.
                        requirementDialog.setShowing(true);
                        requirementDialog.dismiss();
                        break;
                }
            }
        });
        return requirementDialog;
    }

    /**
     * Form dialog used for both adding and editing. machineTypes and machineSizes mirror the two
     * spinners' contents, and getData and setData translate between spinner positions and these
     * lists.
     */
    private class RequirementDialog extends AlertDialog {
        private View rootView;
        private Spinner spMachineType;
        private Spinner spMachineSize;
        private EditText etQuantity;
        private EditText etApproachDate;
        private EditText etDepartureDate;
        private EditText etRemark;
        private ArrayAdapter machineTypeAdapter;
        private ArrayAdapter machineSizeAdapter;
        /**
         * The type spinner shows a hint at position 0 followed by these types, so spinner position
         * p maps to index p - 1.
         */
        private List<MachineType> machineTypes = new ArrayList<>(0);
        /**
         * Sizes of the selected type with no hint entry, so size spinner positions map directly to
         * indices here.
         */
        private List<MachineSize> machineSizes = new ArrayList<>(0);
        /**
         * Receives both positive and negative clicks; createRequirementDialog sets it.
         */
        private OnClickListener buttonClickListener;

        protected RequirementDialog(Context context) {
            super(context);
            init();
        }

        /**
         * Uses getActivity and machineTypeNet from the outer fragment, so it can only run once the
         * fragment is attached and machineTypeNet has been created.
         */
        private void init() {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.dialog_project_machine_requirement, null);

            setTitle("机械需求详情");
            setView(rootView, 0, 0, 0, 0);
            setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonClickListener != null)
                        buttonClickListener.onClick(dialog, which);
                }
            });
            setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonClickListener != null)
                        buttonClickListener.onClick(dialog, which);
                }
            });
            spMachineType = (Spinner) rootView.findViewById(R.id.sp_machine_type);
            spMachineSize = (Spinner) rootView.findViewById(R.id.sp_machine_size);
            etQuantity = (EditText) rootView.findViewById(R.id.et_quantity);
            etApproachDate = (EditText) rootView.findViewById(R.id.et_approachDate);
            etDepartureDate = (EditText) rootView.findViewById(R.id.et_departureDate);
            etRemark = (EditText) rootView.findViewById(R.id.et_remark);

            machineTypeAdapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_spinner_item);
            machineTypeAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spMachineType.setAdapter(machineTypeAdapter);

            machineSizeAdapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_spinner_item);
            machineSizeAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spMachineSize.setAdapter(machineSizeAdapter);

            //机械类型
            machineTypeNet.list(new BaseGsonHttpResponseHandler<Result<List<MachineType>>>(
                    getContext(), MachineType.RESULT_LIST_TYPE_TOKEN) {

                @Override
                public void onSuccess(Result<List<MachineType>> result) {
                    // The hint entry is added only after the types arrive, so until a successful
                    // response the type spinner is empty and getData rejects the form. A failed
                    // header leaves the spinner empty and shows the server's message.
                    if (!result.getHeader().isSuccess()) {
                        makeText(result.getHeader().getMessage());
                    } else {
                        // Replaces the list reference; setData's indexOf and the position lookups
                        // in getData and the type listener read this list.
                        machineTypes = result.getBody();
                        machineTypeAdapter.add("请选择机械类型");
                        for (MachineType t : machineTypes) {
                            machineTypeAdapter.add(t.getName());
                        }
                    }
                }
            });

            // One picker instance serves both date fields, and each focus event passes in the
            // field that should receive the result.
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus opens the picker, so tapping a field that already has
                    // focus does not open it again.
                    if (hasFocus) {
                        datePickerFragment.show(getFragmentManager(),
                                "datePicker", (EditText) v);
                    }
                }
            };
            etApproachDate.setOnFocusChangeListener(onFocusChangeListener);
            etDepartureDate.setOnFocusChangeListener(onFocusChangeListener);

            spMachineType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The size list and its adapter are cleared on every type change, including a
                    // change back to the hint, so no sizes from the previous type remain.
                    machineSizes.clear();
                    machineSizeAdapter.clear();
                    if (position > 0) { //去除提示选项
                        // position - 1 skips the hint, e.g. position 3 reads machineTypes.get(2).
                        machineSizes.addAll(machineTypes.get(position - 1).getMachineSizes());

                        for (MachineSize ms : machineSizes) {
                            machineSizeAdapter.add(ms.getSize());
                        }
                    }
                    spMachineSize.setSelection(0);
                    // Applies a size that setData parked while this type's sizes were not listed yet.
                    MachineSize selected = (MachineSize) spMachineSize.getTag();
                    spMachineSize.setTag(null);
                    // With no parked size the tag is null and contains(null) is false, so the
                    // first size stays selected.
                    if (machineSizes.contains(selected))
                        spMachineSize.setSelection(machineSizes.indexOf(selected));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        public void setButtonClickListener(OnClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
        }

        /**
         * Three getSuperclass steps from RequirementDialog reach the framework Dialog that
         * declares mShowing. If the class chain changes, the lookup fails, only a stack trace is
         * printed, and the dialog closes on every click again.
         */
        public void setShowing(boolean showing) {
            try {
                Field field = this.getClass().getSuperclass()
                        .getSuperclass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(this, showing);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Validates the form and returns the filled requirement, or null when it is invalid. With
         * currentRequirement set, it writes into that existing object instead of creating a new
         * one.
         */
        public ProjectMachineRequirement getData() {
            ProjectMachineRequirement data = null;
            MachineType machineType = null;
            MachineSize machineSize = null;

            // Reset errors.
            etQuantity.setError(null);
            etApproachDate.setError(null);
            etDepartureDate.setError(null);

            String quantity = etQuantity.getText().toString();
            String approachDate = etApproachDate.getText().toString();
            String departureDate = etDepartureDate.getText().toString();
            String remark = etRemark.getText().toString();

            // Position 0 is the hint and an empty spinner reports -1, so both leave machineType
            // null, and a type without sizes leaves machineSize null.
            if (spMachineType.getSelectedItemPosition() > 0) {
                machineType = machineTypes.get(spMachineType.getSelectedItemPosition() - 1);
                if (machineSizes.size() > 0)
                    machineSize = machineSizes.get(spMachineSize.getSelectedItemPosition());
            }

            if (machineType == null) {
                // The type is checked first, on its own, and returns before the field checks, so
                // no field errors appear together with this message.
                makeText("请选择机械类型!");
                spMachineType.performClick();
                return null;
            }

            boolean cancel = false;
            View focusView = null;

            // The checks run from the bottom field upward, and each overwrites focusView, so the
            // topmost empty field wins; e.g. an empty quantity and an empty departure date put the
            // focus on quantity.
            if (TextUtils.isEmpty(departureDate)) {
                etDepartureDate.setError("请选择出场时间");
                focusView = etDepartureDate;
                cancel = true;
            }

            if (TextUtils.isEmpty(approachDate)) {
                etApproachDate.setError("请选择进场时间");
                focusView = etApproachDate;
                cancel = true;
            }

            if (TextUtils.isEmpty(quantity)) {
                etQuantity.setError("数量不能为空");
                focusView = etQuantity;
                cancel = true;
            }

            if (cancel) {
                // There was an error; focus the first form field with an error.
                focusView.requestFocus();
            } else {
                data = currentRequirement;
                if (data == null)
                    data = new ProjectMachineRequirement();
                data.setMachineType(machineType);
                data.setMachineSize(machineSize);
                data.setQuantity(Integer.valueOf(quantity));
                data.setApproachDate(TimeUtil.parseDate(approachDate));
                data.setDepartureDate(TimeUtil.parseDate(departureDate));
                data.setRemark(remark);
            }
            return data;
        }

        /**
         * Quantity must be non-null, since toString is called on it.
         */
        public void setData(ProjectMachineRequirement data) {
            clearData();
            if (data != null) {
                // The + 1 skips the hint; a type missing from machineTypes gives indexOf -1, which
                // selects position 0, the hint.
                spMachineType.setSelection(machineTypes.indexOf(data.getMachineType()) + 1);
                // The type's selection callback lists its sizes later, so the size also waits in
                // the spinner's tag until then.
                spMachineSize.setTag(data.getMachineSize());
                spMachineSize.setSelection(machineSizes.indexOf(data.getMachineSize()));
                etQuantity.setText(data.getQuantity().toString());
                etApproachDate.setText(TimeUtil.formatDate(data.getApproachDate()));
                etDepartureDate.setText(TimeUtil.formatDate(data.getDepartureDate()));
                etRemark.setText(data.getRemark());
            }
        }

        /**
         * Selecting the hint makes the type listener empty the size spinner when the selection
         * changes, so the sizes need no separate reset here.
         */
        public void clearData() {
            // Reset errors.
            etQuantity.setError(null);
            etApproachDate.setError(null);
            etDepartureDate.setError(null);

            spMachineType.setSelection(0);
            etQuantity.setText(null);
            etApproachDate.setText(null);
            etDepartureDate.setText(null);
            etRemark.setText(null);
        }
    }

    /**
     * Writes the picked date into whichever EditText was handed to show. It always opens on
     * today's date, not on the field's current text. One the system makes again after a
     * recreation has no field, as its dialog is gone, and writes nothing.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Set by show; stays null in an instance the system creates again.
         */
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (editText != null)
                editText.setText(year + "-" + (month + 1) + "-" + day);
        }

        /**
         * super.show only queues a fragment transaction, so editText is set here before the dialog
         * can report a date.
         */
        public void show(FragmentManager manager, String tag, EditText editText) {
            super.show(manager, tag);
            this.editText = editText;
        }
    }

    /**
     * Holds the fragment's requirements list by reference, so the fragment changes that list and
     * then calls notifyDataSetChanged.
     */
    public class RequirementListRecyclerViewAdapter
            extends RecyclerView.Adapter<RequirementListRecyclerViewAdapter.ViewHolder> {

        private final List<ProjectMachineRequirement> mValues;

        private final OnListInteractionListener<ProjectMachineRequirement> mListener;

        public RequirementListRecyclerViewAdapter(List<ProjectMachineRequirement> items,
                                                  OnListInteractionListener<ProjectMachineRequirement> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_project_machine_requirement, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The click handler reads holder.mItem when the click happens, so a recycled holder
            // reports the item it was last bound to. Type and quantity must be non-null here.
            holder.mItem = mValues.get(position);
            holder.txtType.setText(holder.mItem.getMachineType().getName());
            // Size is null when the chosen type had no sizes, and the field is then left empty.
            holder.txtSize.setText(holder.mItem.getMachineSize() != null ? holder.mItem.getMachineSize().getSize() : null);
            holder.txtQuantity.setText(holder.mItem.getQuantity().toString());
            holder.txtApproachDate.setText(TimeUtil.formatDate(holder.mItem.getApproachDate()));
            holder.txtDepartureDate.setText(TimeUtil.formatDate(holder.mItem.getDepartureDate()));
            holder.txtRemark.setText(holder.mItem.getRemark());

            // A new listener is set on each bind and replaces the one from the view's earlier use.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the listener that an item has been selected.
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
            public final TextView txtType;
            public final TextView txtSize;
            public final TextView txtQuantity;
            public final TextView txtApproachDate;
            public final TextView txtDepartureDate;
            public final TextView txtRemark;

            /**
             * Updated on every bind and read by the click handler at click time.
             */
            public ProjectMachineRequirement mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                txtType = (TextView) view.findViewById(R.id.tv_type);
                txtSize = (TextView) view.findViewById(R.id.tv_size);
                txtQuantity = (TextView) view.findViewById(R.id.tv_quantity);
                txtApproachDate = (TextView) view.findViewById(R.id.tv_approach_date);
                txtDepartureDate = (TextView) view.findViewById(R.id.tv_departure_date);
                txtRemark = (TextView) view.findViewById(R.id.tv_remark);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + txtType.getText() + "'";
            }
        }
    }
}
