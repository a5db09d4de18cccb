/*
 * Guides the user through making this app the resolved home activity. Each resume asks
 * HomeLauncherUtils which home activity currently resolves, then derives a step that sets which
 * groups are visible and what the second button does. At step 2 a confirmation dialog changes
 * component states and starts a HOME intent, and the result for that intent closes the dialog. At
 * step 3 a chooser stores the picked launcher in SettingsStore. On destroy MockLauncher is
 * disabled again unless this app became home, and the screen is marked as shown.
 */
package com.fennelin.locker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fennelin.locker.ad2.HomeLauncherUtils;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.fragment.page.DialogFragmentAvoidHomeStep1;
import com.fennelin.locker.fragment.page.AppChooserDialog;

public class AvoidHomeSettingActivity extends ActionBarActivity {
	/**
	 * Links the HOME intent started from the step-one dialog to onActivityResult, where a matching
	 * result closes that dialog.
	 */
	private static final int HOME_SET_REQUEST_CODE = 512;

	private Button stepOneButton;
	private Button stepTwoButton;
	private View groupStep1;
	private View groupStep3;
	private DialogFragmentAvoidHomeStep1 step1Dialog;
	private AppChooserDialog appChooserDialog;
	// 1: another launcher must be cleared first, 2: no default home set, 3: this app is the default home
	private int currentStep;
	PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_page_avoid_home_key);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.actionbar_title_init_setting);
		groupStep1 = findViewById(R.id.group_step_1);
		groupStep3 = findViewById(R.id.group_step_3);
		groupStep3.setVisibility(View.GONE);
		groupStep1.setVisibility(View.GONE);
		stepOneButton = (Button) findViewById(R.id.btn_avlid_home_key_1);
		stepTwoButton = (Button) findViewById(R.id.btn_avlid_home_key_2);
		// The step is read when the button is clicked, so the action follows the state last
		// computed in onResume rather than the state at creation.
		stepTwoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentStep == 2) {
					showStep1Dialog();
				} else if (currentStep == 3) {
					showAppChooser();
				}
			}
		});
		packageManager = getPackageManager();
		// For the brand matched here MockLauncher is enabled before any step runs; onDestroy
		// disables it again unless this app ended up as home.
		if (Build.BRAND.contains("Coolpad")) {
			ComponentName mockLauncher = new ComponentName(getApplicationContext(), MockLauncher.class);
			HomeLauncherUtils.setComponentEnabled(packageManager, mockLauncher, true);
		}
		HomeLauncherUtils.updateDefaultLauncher(getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateStepState();
	}

	/**
	 * No resolved home gives step 2, our own package gives 3, and another package gives 1 only on
	 * the matched brand, otherwise 2. For example, another launcher resolving on that brand yields
	 * step 1, with the second button disabled until the user clears that launcher through its app
	 * details page.
	 */
	private void updateStepState() {
		ResolveInfo info = HomeLauncherUtils.findHomeActivity(packageManager);
		if (info == null) {
			currentStep = 2;
		} else if (info.activityInfo.packageName.equals(getPackageName())) {
			currentStep = 3;
		} else if (Build.BRAND.contains("Coolpad")) {
			currentStep = 1;
		} else {
			currentStep = 2;
		}
		if (currentStep == 1) {
			groupStep1.setVisibility(View.VISIBLE);
			stepTwoButton.setEnabled(false);
			stepTwoButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);

			// info is non-null here because step 1 is only chosen in the branch where a home
			// activity resolved.
			final String pn = info.activityInfo.packageName;
			stepOneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HomeLauncherUtils.openAppDetails(AvoidHomeSettingActivity.this, pn);
				}
			});
		} else {
			// Once step 1 has been shown, later resumes keep its group visible but disabled with
			// the completed text; if it was never needed it stays hidden.
			if (groupStep1.getVisibility() == View.VISIBLE) {
				stepOneButton.setEnabled(false);
				stepOneButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
				stepOneButton.setText(R.string.avoid_home_key_step_1_2);
			} else {
				groupStep1.setVisibility(View.GONE);
			}

			stepTwoButton.setEnabled(true);
			stepTwoButton.setBackgroundResource(R.drawable.selector_locker_button_do);
			if (currentStep == 3) {
				stepTwoButton.setText(R.string.avoid_home_key_step_2_2);

				// The third group is shown only when isLauncherUnset returns false.
				if (!HomeLauncherUtils.isLauncherUnset(getApplicationContext())) {
					groupStep3.setVisibility(View.VISIBLE);
				} else {
					groupStep3.setVisibility(View.GONE);
				}
			} else {
				stepTwoButton.setText(R.string.avoid_home_key_step_2);

			}
		}
	}

	private void showStep1Dialog() {
		// A fresh dialog is built on each click and kept in step1Dialog so onActivityResult
		// dismisses the latest one.
		step1Dialog = new DialogFragmentAvoidHomeStep1();
		step1Dialog.setOnConfirmListener(new DialogFragmentAvoidHomeStep1.OnConfirmListener() {

			@Override
			public void onConfirm() {
				final ComponentName componentName = new ComponentName(getApplicationContext(),
						ReplaceActivity.class);
				// Both component states are changed before the HOME intent starts, so resolving
				// that intent sees the updated enabled states.
				HomeLauncherUtils.toggleComponent(packageManager, componentName);
				ComponentName mockLauncher = new ComponentName(getApplicationContext(), MockLauncher.class);
				HomeLauncherUtils.setComponentEnabled(packageManager, mockLauncher, true);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("from", "AvoidHome");
				startActivityForResult(intent, HOME_SET_REQUEST_CODE);

			}

		});
		step1Dialog.show(getSupportFragmentManager(), "step1");
	}

	private void showAppChooser() {
		// Created and given its listener once, then reused; the isShowing check stops repeated
		// clicks from showing it twice.
		if (appChooserDialog == null) {
			appChooserDialog = new AppChooserDialog(this, R.style.AlertDialog);
			appChooserDialog.setListener(new AppChooserDialog.LauncherSelectListener() {

				@Override
				public void onLauncherSelected(String pn, String an) {
					// The chosen package and activity names are saved before the dialog is
					// dismissed.
					SettingsStore settings = SettingsStore.getInstance(getApplicationContext());
					settings.setLauncher(pn, an);
					appChooserDialog.dismiss();
				}
			});
		}
		if (!appChooserDialog.isShowing()) {
			appChooserDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for the HOME request closes the dialog whatever the resultCode;
		// dismissAllowingStateLoss avoids the exception a plain dismiss throws when fragment state
		// has already been saved.
		if (requestCode == HOME_SET_REQUEST_CODE) {
			if (step1Dialog != null && step1Dialog.isAdded()) {
				step1Dialog.dismissAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResolveInfo info = HomeLauncherUtils.findHomeActivity(packageManager);
		// MockLauncher is disabled whenever this app is not the resolved home, undoing the
		// enabling done in onCreate or in the step-one dialog.
		if (info == null || !info.activityInfo.packageName.equals(getPackageName())) {
			ComponentName mockLauncher = new ComponentName(getApplicationContext(), MockLauncher.class);
			HomeLauncherUtils.setComponentEnabled(packageManager, mockLauncher, false);
		}
		SettingsStore settings = SettingsStore.getInstance(getApplicationContext());
		settings.markAvoidHomeShown();
	}
}
