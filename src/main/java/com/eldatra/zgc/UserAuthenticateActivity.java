/*
 * Collects personal or enterprise certification data and submits it through UserNet.authenticate
 * for the user type given in the "userType" extra. Each photo slot is a RelativeLayout that holds
 * an ImageView and an overlay. Tapping a slot opens the image picker, shows the chosen file and
 * uploads it, then stores the server's url as the slot's tag. setPersonalInfo and
 * setEnterpriseInfo later read that tag as the image value. Existing info on
 * MyApplication.currentUser prefills the form and supplies the record id. On success the submitted
 * info is copied into currentUser with status WAIT_TO_HECK.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eldatra.zgc.model.CheckStatus;
import com.eldatra.zgc.model.FileInfo;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.model.UserEnterpriseInfo;
import com.eldatra.zgc.model.UserPersonalInfo;
import com.eldatra.zgc.net.MachineNet;
import com.eldatra.zgc.net.UserNet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pers.ksy.common.android.TimeUtil;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class UserAuthenticateActivity extends BaseContentActivity implements View.OnClickListener {
	/**
	 * Request code for the image picker. onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_CODE = 10002;
	private RadioGroup radioGroupType;
	private Button btnSubmit;
	private RadioButton radioPersonal;
	private RadioButton radioEnterprise;
	private View formPersonalInfo;
	private View formEnterpriseInfo;
	private RelativeLayout imgIdCardFront;
	private RelativeLayout imgIdCardBack;
	private RelativeLayout imgBusinessLicense;
	/**
	 * The photo slot the picker was last opened for. attemptImageSelect sets it and
	 * onActivityResult reads it, so the picked file goes to the slot that was tapped.
	 */
	private RelativeLayout currentImageView;
	/**
	 * Required. onCreate finishes the activity when this extra is missing.
	 */
	private User.Type userType;
	private EditText etPersonalName;
	private EditText etPersonalIdCard;
	private EditText etEnterpriseName;
	private EditText etEnterpriseRegisteredDate;
	private EditText etEnterpriseRegisteredFund;
	private EditText etEnterpriseBusinessLicenseNo;
	private EditText etEnterpriseLegalPerson;
	private EditText etEnterpriseLegalPersonNo;
	private UserNet userNet;
	private MachineNet machineNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userType = (User.Type) getExtra("userType");
		// Without a userType the activity shows an error and finishes without setting a layout.
		if (userType == null) {
			makeText("用户类型错误!");
			finish();
		} else {
			// The layout is set before super.onCreate, so the lookups in initViews have views to
			// find.
			setContentView(R.layout.activity_user_authenticate);
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public void initViews() {
		radioGroupType = (RadioGroup) findViewById(R.id.radio_group_type);
		radioPersonal = (RadioButton) findViewById(R.id.radio_personal);
		radioEnterprise = (RadioButton) findViewById(R.id.radio_enterprise);
		formPersonalInfo = findViewById(R.id.form_personal_info);
		formEnterpriseInfo = findViewById(R.id.form_enterprise_info);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etPersonalName = (EditText) findViewById(R.id.et_personal_name);
		etPersonalIdCard = (EditText) findViewById(R.id.et_personal_id_card);
		imgIdCardFront = (RelativeLayout) findViewById(R.id.img_id_card_front);
		imgIdCardBack = (RelativeLayout) findViewById(R.id.img_id_card_back);
		etEnterpriseName = (EditText) findViewById(R.id.et_enterprise_name);
		etEnterpriseRegisteredDate = (EditText) findViewById(R.id.et_enterprise_registered_date);
		etEnterpriseRegisteredFund = (EditText) findViewById(R.id.et_enterprise_registered_fund);
		etEnterpriseBusinessLicenseNo = (EditText) findViewById(R.id.et_enterprise_business_license_no);
		etEnterpriseLegalPerson = (EditText) findViewById(R.id.et_enterprise_legal_person);
		etEnterpriseLegalPersonNo = (EditText) findViewById(R.id.et_enterprise_legal_person_no);
		imgBusinessLicense = (RelativeLayout) findViewById(R.id.img_business_license);
	}

	@Override
	public void initDatas() {
		userNet = new UserNet(this);
		machineNet = new MachineNet(this);
		User user = MyApplication.currentUser;
		// At most one branch runs. Enterprise info wins when both kinds are present: its radio
		// button is checked and its form is filled.
		if (user != null) {
			if (user.getUserEnterpriseInfo() != null) {
				radioEnterprise.setChecked(true);
				UserEnterpriseInfo enterpriseInfo = user.getUserEnterpriseInfo();
				etEnterpriseName.setText(enterpriseInfo.getName());
				etEnterpriseRegisteredDate.setText(TimeUtil.formatDate(enterpriseInfo.getRegisteredDate()));
				// A null fund leaves the field empty rather than converting null to text.
				etEnterpriseRegisteredFund.setText(enterpriseInfo.getRegisteredFund() == null ? null
						: enterpriseInfo.getRegisteredFund().toString());
				etEnterpriseBusinessLicenseNo.setText(enterpriseInfo.getBusinessLicenseNo());
				etEnterpriseLegalPerson.setText(enterpriseInfo.getLegalPerson());
				etEnterpriseLegalPersonNo.setText(enterpriseInfo.getLegalPersonIdNo());
				setImage(imgBusinessLicense, enterpriseInfo.getFullBusinessLicenseImg());
				// The tag holds the stored image path that is sent on submit, while the full url
				// only drives the displayed picture. A slot the user never touches therefore
				// resubmits its old path.
				imgBusinessLicense.setTag(enterpriseInfo.getBusinessLicenseImg());
			} else if (user.getUserPersonalInfo() != null) {
				radioPersonal.setChecked(true);
				UserPersonalInfo personalInfo = user.getUserPersonalInfo();
				etPersonalName.setText(personalInfo.getName());
				etPersonalIdCard.setText(personalInfo.getIdNo());
				setImage(imgIdCardFront, personalInfo.getFullFrontIdCardImg());
				setImage(imgIdCardBack, personalInfo.getFullBackIdCardImg());
				imgIdCardFront.setTag(personalInfo.getFrontIdCardImg());
				imgIdCardBack.setTag(personalInfo.getBackIdcardImg());
			}
		}
	}

	@Override
	public void initEvents() {
		btnSubmit.setOnClickListener(this);
		// Exactly one of the two forms is visible. Any checked id other than radio_personal counts
		// as enterprise.
		radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_personal) {
					formPersonalInfo.setVisibility(View.VISIBLE);
					formEnterpriseInfo.setVisibility(View.GONE);
				} else {
					formEnterpriseInfo.setVisibility(View.VISIBLE);
					formPersonalInfo.setVisibility(View.GONE);
				}
			}
		});
		radioPersonal.setChecked(true);
		// One listener serves all three photo slots. attemptImageSelect records which slot was
		// tapped.
		View.OnClickListener imgUploadClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptImageSelect(v);
			}
		};
		imgIdCardFront.setOnClickListener(imgUploadClickListener);
		imgIdCardBack.setOnClickListener(imgUploadClickListener);
		imgBusinessLicense.setOnClickListener(imgUploadClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				attemptSubmit();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful picker result is handled. The first selected path is shown at once
		// from the local file and then uploaded for the same slot.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra("selector_results");
			assert results != null;
			String path = results.get(0);
			setImage(currentImageView, "file://" + path);
			attemptImageUpload(currentImageView, path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void attemptSubmit() {
		// Builds a fresh User holding only the type, the certification type and the chosen form's
		// info, instead of sending currentUser.
		final User user = new User();
		user.setType(userType);
		// The certification type follows the checked radio button, so setInfo reads only that
		// form's fields.
		final User.CertificationType type = radioGroupType.getCheckedRadioButtonId() == R.id.radio_personal ?
				User.CertificationType.INDIVIDUAL : User.CertificationType.ENTERPRISE;
		user.setCertificationType(type);
		try {
			setInfo(user);
		} catch (NumberFormatException e) {
			// The fund is not a whole number that fits an int; nothing is sent.
			etEnterpriseRegisteredFund.setError("注册资金格式不正确");
			etEnterpriseRegisteredFund.requestFocus();
			return;
		}
		// The response body is used as the id of the stored info record.
		userNet.authenticate(user, userType, type, new BaseGsonHttpResponseHandler<Result<String>>(this,
				Result.RESULT_STRING_TYPE_TOKEN) {
			@Override
			public void onSuccess(Result<String> result) {
				makeText(result.getHeader().getMessage());
				// The server message is shown whether or not the call succeeded. Only success
				// updates currentUser and leaves the screen.
				if (result.getHeader().isSuccess()) {
					// The submitted info object gets the returned id and the WAIT_TO_HECK status
					// and is put on currentUser. currentUser then reflects the pending submission
					// without fetching the user again.
					switch (user.getCertificationType()) {
						case INDIVIDUAL:
							UserPersonalInfo personalInfo = user.getUserPersonalInfo();
							personalInfo.setId(result.getBody());
							personalInfo.setCheckStatus(CheckStatus.WAIT_TO_HECK);
							MyApplication.currentUser.setUserPersonalInfo(personalInfo);
							break;
						case ENTERPRISE:
							UserEnterpriseInfo enterpriseInfo = user.getUserEnterpriseInfo();
							enterpriseInfo.setId(result.getBody());
							enterpriseInfo.setCheckStatus(CheckStatus.WAIT_TO_HECK);
							MyApplication.currentUser.setUserEnterpriseInfo(enterpriseInfo);
							break;
					}
					// Project users are finished at this point. For machine users the next step
					// depends on currentUser's machine list.
					switch (user.getType()) {
						case PROJECT:
							finish();
							break;
						case MACHINE:
							// machine owners must register at least one machine
							if (MyApplication.currentUser.getMachines().size() > 0) {
								finish();
							} else {
								makeText("机械主用户至少添加认证一台机械!");
								startActivity(MachineActivity.class);
								finish();
							}
							break;
					}
				}
			}
		});
	}

	private void setInfo(User user) {
		// Only the form that matches the certification type is read. The other info stays unset on
		// the submitted User.
		switch (user.getCertificationType()) {
			case INDIVIDUAL:
				setPersonalInfo(user);
				break;
			case ENTERPRISE:
				setEnterpriseInfo(user);
				break;
		}
	}

	/**
	 * Text fields are sent exactly as typed, even when empty. Each image value is the slot's tag,
	 * which is null if that slot has never been prefilled or successfully uploaded.
	 */
	private void setPersonalInfo(User user) {
		String name = etPersonalName.getText().toString();
		String idNo = etPersonalIdCard.getText().toString();
		String frontIdCardImg = (String) imgIdCardFront.getTag();
		String backIdCardImg = (String) imgIdCardBack.getTag();
		UserPersonalInfo info = new UserPersonalInfo();
		// Copies the id of any existing personal info so the request carries it. A first
		// submission sends no id.
		if (MyApplication.currentUser.getUserPersonalInfo() != null) {
			info.setId(MyApplication.currentUser.getUserPersonalInfo().getId());
		}
		info.setName(name);
		info.setIdNo(idNo);
		info.setFrontIdCardImg(frontIdCardImg);
		info.setBackIdcardImg(backIdCardImg);
		user.setUserPersonalInfo(info);
	}

	private void setEnterpriseInfo(User user) {
		String name = etEnterpriseName.getText().toString();
		Date registerDate = null;
		// An empty date field is sent as null instead of being parsed.
		if (etEnterpriseRegisteredDate.getText().length() > 0) {
			registerDate = TimeUtil.parseDate(etEnterpriseRegisteredDate.getText().toString());
		}
		Integer registerFund = null;
		// An empty fund field becomes null. Integer.valueOf throws NumberFormatException for text
		// such as "12.5" or for "3000000000", which exceeds 2147483647. attemptSubmit catches that
		// exception before anything is sent.
		if (etEnterpriseRegisteredFund.getText().length() > 0) {
			registerFund = Integer.valueOf(etEnterpriseRegisteredFund.getText().toString());
		}
		String businessLicenseNo = etEnterpriseBusinessLicenseNo.getText().toString();
		String legalPerson = etEnterpriseLegalPerson.getText().toString();
		String legalPersonNo = etEnterpriseLegalPersonNo.getText().toString();
		String businessLicenseImg = (String) imgBusinessLicense.getTag();
		UserEnterpriseInfo info = new UserEnterpriseInfo();
		// As with personal info, the existing enterprise record id is carried over when there is
		// one.
		if (MyApplication.currentUser.getUserEnterpriseInfo() != null) {
			info.setId(MyApplication.currentUser.getUserEnterpriseInfo().getId());
		}
		info.setName(name);
		info.setRegisteredDate(registerDate);
		info.setRegisteredFund(registerFund);
		info.setBusinessLicenseNo(businessLicenseNo);
		info.setLegalPerson(legalPerson);
		info.setLegalPersonIdNo(legalPersonNo);
		info.setBusinessLicenseImg(businessLicenseImg);
		user.setUserEnterpriseInfo(info);
	}

	private void attemptImageSelect(View view) {
		// Remembered so onActivityResult knows which slot the picked file belongs to.
		currentImageView = (RelativeLayout) view;
		Intent intent = new Intent(this, ImagesSelectorActivity.class);
		// Limits the picker to a single image, allows the camera and preselects nothing. That is
		// why onActivityResult reads only index 0.
		intent.putExtra("selector_max_image_number", 1);
		intent.putExtra("selector_min_image_size", 100000);
		intent.putExtra("selector_show_camera", true);
		intent.putStringArrayListExtra("selector_initial_selected_list", null);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void attemptImageUpload(final RelativeLayout wrapper, String path) {
		// Marks the ImageView child as uploading. The wrapper's own tag, which submit reads, stays
		// untouched until the upload succeeds.
		wrapper.getChildAt(0).setTag("uploading");
		File file = new File(path);

		try {
			userNet.uploadFile(new File[]{file}, new BaseGsonHttpResponseHandler<Result<List<FileInfo>>>(this, FileInfo.RESULT_LIST_TYPE_TOKEN) {
				@Override
				public void onSuccess(Result<List<FileInfo>> result) {
					// On failure the slot keeps showing the local file, but its tag still holds
					// the earlier path or null. Submit would send that value.
					if (!result.getHeader().isSuccess()) {
						makeText(result.getHeader().getMessage());
					} else {
						// Only the first FileInfo is used, matching the single file that was sent.
						FileInfo fileInfo = result.getBody().get(0);
						// the wrapper's tag holds the uploaded file's url for submission
						wrapper.setTag(fileInfo.getUrl());
						setImage(wrapper, fileInfo.getFullUrl());
					}
				}
			});
		} catch (FileNotFoundException e) {
			// If uploadFile throws FileNotFoundException, only a message is shown and the local
			// preview remains.
			makeText("文件上传失败：" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setImage(RelativeLayout wrapper, String url) {
		// Expects child 0 of the wrapper to be the ImageView and child 1 the overlay, which is
		// hidden once an image is set. The wrapper then gets LinearLayout params and the image
		// gets RelativeLayout params, and both are stretched to fill their parents.
		ImageView imageView = (ImageView) wrapper.getChildAt(0);
		ImageLoader.getInstance().displayImage(url, imageView);
		wrapper.getChildAt(1).setVisibility(View.GONE);
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
}
