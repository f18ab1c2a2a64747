/*
 * Shows the signed-in user's mobile, name and certification state. It also offers links to certify
 * as a project or machine user, a home menu item and log-off. initDatas paints the screen from
 * MyApplication.currentUser. Every onResume fetches the user from the server, replaces currentUser
 * and paints again, so the display follows the server copy. Log-off clears currentUser and the
 * saved userData preference, then opens LoginActivity.
 */
package com.eldatra.zgc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatra.zgc.model.CheckStatus;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.UserNet;

import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class UserCenterActivity extends BaseContentActivity implements View.OnClickListener {
	private TextView tvMobile;
	private TextView tvName;
	private ImageView imgCheckedType;
	private TextView tvCheckProjectUser;
	private TextView tvCheckMachineUser;
	private Button btnLogoff;
	private UserNet userNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_center);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void initViews() {
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvName = (TextView) findViewById(R.id.tv_name);
		imgCheckedType = (ImageView) findViewById(R.id.img_checked_type);
		tvCheckProjectUser = (TextView) findViewById(R.id.tv_check_project_user);
		tvCheckMachineUser = (TextView) findViewById(R.id.tv_check_machine_user);
		// setFlags replaces all of the paint's flags, so anti-aliasing is switched back on after
		// the underline is set.
		tvCheckProjectUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCheckProjectUser.getPaint().setAntiAlias(true);
		tvCheckMachineUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCheckMachineUser.getPaint().setAntiAlias(true);
		btnLogoff = (Button) findViewById(R.id.btn_logoff);
	}

	@Override
	public void initDatas() {
		userNet = new UserNet(this);
		User user = MyApplication.currentUser;
		setData(user);
	}

	@Override
	public void initEvents() {
		tvCheckProjectUser.setOnClickListener(this);
		tvCheckMachineUser.setOnClickListener(this);
		btnLogoff.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_check_project_user:
				checkProjectUser();
				break;
			case R.id.tv_check_machine_user:
				checkMachineUser();
				break;
			case R.id.btn_logoff:
				logoff();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failed response only shows its message and leaves currentUser and the display
		// unchanged.
		userNet.get(new BaseGsonHttpResponseHandler<Result<User>>(this, User.RESULT_TYPE_TOKEN) {
			@Override
			public void onSuccess(Result<User> result) {
				if (!result.getHeader().isSuccess())
					makeText(result.getHeader().getMessage());
				else {
					User user = result.getBody();
					// The server copy replaces the shared user, so later reads of
					// MyApplication.currentUser see the fresh data.
					MyApplication.currentUser = user;
					setData(user);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_user_center, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home routes by user type and closes this screen. With no type yet, it prompts the user
		// to certify and reports the item as unhandled.
		boolean handled = true;
		if (item.getItemId() == R.id.action_home) {
			User.Type userType = MyApplication.currentUser.getType();
			if (userType == null) {
				makeText("请先认证!");
				handled = false;
			} else {
				switch (userType) {
					case PROJECT:
						startActivity(ProjectMainActivity.class);
						finish();
						break;
					case MACHINE:
						startActivity(MachineMainActivity.class);
						finish();
						break;
				}
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void setData(User user) {
		tvMobile.setText(user.getMobile());
		tvName.setText(user.getName());
		// With no type, the link texts and the badge are left as the layout has them. With a type,
		// the other link is hidden and only this type's link shows its status. A null check status
		// shows the fallback label.
		if (user.getType() != null) {
			CheckStatus checkStatus = user.getCheckStatus();
			String checkStatusStr = checkStatus != null ? checkStatus.toString() : "未认证";
			if (user.getType() == User.Type.PROJECT) {
				tvCheckProjectUser.setText("认证为工程用户(" + checkStatusStr + ")");
				tvCheckMachineUser.setVisibility(View.GONE);
			} else if (user.getType() == User.Type.MACHINE) {
				tvCheckMachineUser.setText("认证为机械用户(" + checkStatusStr + ")");
				tvCheckProjectUser.setVisibility(View.GONE);
			}
			switch (user.getType()) {
				case PROJECT:
					imgCheckedType.setImageResource(R.mipmap.ic_checked_project);
					break;
				case MACHINE:
					imgCheckedType.setImageResource(R.mipmap.ic_checked_machine);
					break;
			}
		}

	}

	private void checkProjectUser() {
		Bundle bundle = new Bundle();
		// The type goes in as a Serializable "userType" extra, the key UserAuthenticateActivity
		// reads in onCreate and rejects when absent.
		bundle.putSerializable("userType", User.Type.PROJECT);
		startActivity(UserAuthenticateActivity.class, bundle);
	}

	private void checkMachineUser() {
		Bundle bundle = new Bundle();
		// Same as checkProjectUser, but with the MACHINE type.
		bundle.putSerializable("userType", User.Type.MACHINE);
		startActivity(UserAuthenticateActivity.class, bundle);
	}

	private void logoff(){
		// Clears both the in-memory user and the saved "userData" entry. commit writes
		// synchronously, so the entry is gone before LoginActivity opens.
		MyApplication.currentUser = null;
		SharedPreferences settings = getSharedPreferences("DDGC_PREFS_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("userData");
		editor.commit();
		startActivity(LoginActivity.class);
		finish();
	}
}
