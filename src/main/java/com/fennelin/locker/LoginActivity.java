/*
 * Hosts the login, register and forgot-password flows as menu-level fragments in content_frame;
 * each fragment keeps its own stack of inner pages. openPage swaps menus by detaching the current
 * fragment and attaching or adding the target, tracked in currentMenu; non-menu pages are handed
 * to the current fragment's showPage. onPageChanged keeps the up button, title and the
 * login/register toggle item in step with the visible page. The back key first pops the fragment's
 * page stack, and otherwise returns from forgot-password to login. login posts the given
 * parameters, shows a dialog while waiting, and on result 0 hands the response to the service and
 * opens HomeActivity.
 */
package com.fennelin.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseActionBarActivity;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.FragmentHost;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.base.ServiceListener;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.fragment.container.MenuFragmentForgetPw;
import com.fennelin.locker.fragment.container.MenuFragmentLogin;
import com.fennelin.locker.fragment.container.MenuFragmentRegister;
import com.fennelin.locker.fragment.page.NetProcessDialog;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Utils;

import java.util.Map;

public class LoginActivity extends BaseActionBarActivity implements FragmentHost {

	// 记录启动登录页面的初始页面，1 为登录，其他为注册
	public int initPage;

	private ActionBar actionBar;
	NetProcessDialog progressDialog;

	/**
	 * Only one listener is held; registerListener replaces it. It is told when the service binds
	 * or is lost, but one registered after binding is not told here and must use getLockerService.
	 */
	private ServiceListener serviceListener;

	private FragmentManager fragmentManager;
	// 初始的菜单页面
	private PageType initMenu;
	// 当前显示的菜单页面
	private PageType currentMenu;

	private MenuItem loginMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.noOp();
		setContentView(R.layout.activity_login);
		actionBar = getSupportActionBar();
		fragmentManager = getSupportFragmentManager();
		// onPageChanged会自动输出标题与actionbar上的按钮
		actionBar.setDisplayShowTitleEnabled(true);
		// Defaults to 1 when the extra is absent, so the login menu opens.
		initPage = getIntent().getIntExtra("initPage", 1);
		if (initPage == 1) {
			openPage(PageType.MENU_LOGIN, null);
			// These are fields on shared enum constants, so the change holds for every later user
			// of them in the process.
			PageType.PAGE_lOGIN.showHomeAsUp = false;
			PageType.PAGE_REGISTER.showHomeAsUp = false;
			initMenu = PageType.MENU_LOGIN;
		} else {
			openPage(PageType.MENU_REGISTER, null);
			PageType.PAGE_lOGIN.showHomeAsUp = false;
			PageType.PAGE_REGISTER.showHomeAsUp = false;
			initMenu = PageType.MENU_REGISTER;
		}
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		if (serviceListener != null) {
			serviceListener.setService(lockerService);
		}
	}

	@Override
	protected void onServiceLost() {
		super.onServiceLost();
		if (serviceListener != null) {
			serviceListener.unsetService();
		}
	}

	@Override
	public void unregisterListener() {
		serviceListener = null;
	}

	@Override
	public void registerListener(ServiceListener listener) {
		serviceListener = listener;
	}

	@Override
	public LockerService getLockerService() {
		return lockerService;
	}

	/**
	 * 创建菜单选项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 创建菜单项
		getMenuInflater().inflate(R.menu.login, menu);
		// 查找登录菜单
		loginMenuItem = menu.findItem(R.id.action_login);
		// The item always offers the other mode: on the login menu it reads register, and vice
		// versa. It is hidden on forgot-password.
		if (loginMenuItem != null) {
			if (currentMenu == PageType.MENU_LOGIN) {
				loginMenuItem.setVisible(true);
				loginMenuItem.setTitle(R.string.register);
			} else if (currentMenu == PageType.MENU_REGISTER) {
				loginMenuItem.setVisible(true);
				loginMenuItem.setTitle(R.string.login);
			} else {
				loginMenuItem.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button goes through the same back handling as the key, then still falls through
		// to super.
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
		} else if (item.getItemId() == R.id.action_login) {
			if (currentMenu == PageType.MENU_LOGIN) {
				openPage(PageType.MENU_REGISTER, null);
			} else if (currentMenu == PageType.MENU_REGISTER) {
				openPage(PageType.MENU_LOGIN, null);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void openPage(PageType page, Bundle args) {
		// Non-menu pages are delegated to the current menu fragment and never change currentMenu.
		if (page.level != PageType.Level.LEVEL_MENU) {
			switchPage(page, args);
			return;
		}
		// Reopening the current menu is a no-op, which avoids detaching and reattaching the same
		// fragment.
		if (currentMenu == page) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment;

		// 隐藏开始页面
		if (currentMenu != null) {
			// The outgoing fragment is detached, not removed, so it keeps its page stack and is
			// reattached if its menu is opened again.
			if (currentMenu == initMenu) {
				// 从初始页面开始切换
				fragment = fragmentManager.findFragmentByTag(currentMenu.tag);
				if (fragment != null && !fragment.isDetached()) {
					transaction.detach(fragment);
				}
			} else {
				fragment = fragmentManager.findFragmentByTag(currentMenu.tag);
				if (fragment != null && !fragment.isDetached()) {
					transaction.detach(fragment);
				}
			}
		}
		// 新的添加进来
		fragment = fragmentManager.findFragmentByTag(page.tag);
		if (fragment == null) {
			// fragment还不存在
			fragment = createMenuFragment(page);
			// A menu with no fragment type returns before commit, so the queued detach never runs
			// and currentMenu is unchanged.
			if (fragment == null) {
				return;
			}

			transaction.add(R.id.content_frame, fragment, page.tag);
		} else {
			if (fragment.isDetached()) {
				transaction.attach(fragment);
			}
		}
		transaction.commit();
		// Set after commit and before onPageChanged, which reads currentMenu to update the bar.
		currentMenu = page;
		this.onPageChanged(currentMenu);
	}

	@Override
	public void switchPage(PageType page, Bundle args) {

		// If no menu fragment is showing, the page request is dropped.
		BaseParentFragment fragment = getCurrentFragment();

		if (fragment != null) {
			fragment.showPage(page, args);
		}
	}

	private Fragment createMenuFragment(PageType type) {
		Fragment fragment = null;
		// Each menu gets its container fragment with a starting page; forgot-password starts at
		// the verification-code page.
		switch (type) {
		case MENU_LOGIN:
			fragment = MenuFragmentLogin.newInstance(PageType.PAGE_lOGIN);
			break;
		case MENU_FORGET_PASSWORD:
			fragment = MenuFragmentForgetPw.newInstance(PageType.PAGE_FORGET_PW_GET_V_CODE);
			break;
		case MENU_REGISTER:
			fragment = MenuFragmentRegister.newInstance(PageType.PAGE_REGISTER);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When handleBackKey returns false, default handling applies, which normally finishes the
		// activity.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = handleBackKey();
			if (!flag) {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private boolean handleBackKey() {
		boolean flag = false;
		if (currentMenu != null) {
			BaseParentFragment fragment = (BaseParentFragment) fragmentManager.findFragmentByTag(currentMenu.tag);
			if (fragment != null) {
				// popPage returning true means the fragment stepped back within its own page
				// stack.
				if (fragment.popPage()) {
					flag = true;
				} else {
					// 忘记密码界面返回到登录界面
					if (currentMenu == PageType.MENU_FORGET_PASSWORD) {
						// An empty stack on forgot-password leads back to login instead of closing
						// the screen.
						openPage(PageType.MENU_LOGIN, null);
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	private BaseParentFragment getCurrentFragment() {
		if (currentMenu != null) {
			Fragment fragment = fragmentManager.findFragmentByTag(currentMenu.tag);
			if (fragment != null && fragment instanceof BaseParentFragment) {
				return (BaseParentFragment) fragment;
			}
		}
		return null;
	}

	@Override
	public void onPageChanged(PageType pageType) {
		if (pageType.level == PageType.Level.LEVEL_MENU) {
			BaseParentFragment parentFragment = getCurrentFragment();
			// The up button shows only when the fragment has pages stacked; the title comes from
			// its current inner page when that page has a nonzero title resource.
			if (parentFragment != null) {
				// 设置标题栏
				if (parentFragment.getBackStackDepth() > 0) {
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setHomeButtonEnabled(true);
				} else {
					actionBar.setDisplayHomeAsUpEnabled(false);
					actionBar.setHomeButtonEnabled(false);
				}

				PageType curPage = parentFragment.getCurrentPage();
				if (curPage != null && curPage.titleResId != 0) {
					actionBar.setTitle(curPage.titleResId);
				}
			}
			// 更新标题栏的bar
			if (loginMenuItem != null) {
				if (currentMenu == PageType.MENU_LOGIN) {
					loginMenuItem.setVisible(true);
					loginMenuItem.setTitle(R.string.register);
				} else if (currentMenu == PageType.MENU_REGISTER) {
					loginMenuItem.setVisible(true);
					loginMenuItem.setTitle(R.string.login);
				} else {
					loginMenuItem.setVisible(false);
				}
			}
		} else {
			// Non-menu pages rely on their own showHomeAsUp flag, which onCreate clears for the
			// login and register pages.
			if (pageType.showHomeAsUp) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			}
			if (pageType.titleResId != 0) {
				actionBar.setTitle(pageType.titleResId);
			}

		}
	}

	/**
	 * 登录操作
	 */
	public void login(final Map<String, String> param) {
		if (lockerService != null) {
			// A POST whose form body comes from the getParams override below, parsed into
			// ResponseLogin.
			ObjectRequest<ResponseLogin> request = new ObjectRequest<ResponseLogin>(com.android.volley.Request.Method.POST, "https://api.sample.example/userLogin.do",
					ResponseLogin.class, new Response.Listener<ResponseLogin>() {
						@Override
						public void onResponse(ResponseLogin response) {
							// 隐藏进度条
							dismissProgress();
							// The dialog is dismissed first, then the result is ignored if the
							// screen is already finishing.
							if (!isFinishing()) {
								if (response != null && response.getResult() != null) {
									int result = response.getResult();
									// Codes 0, 1, 2, 3 and -1 are handled; any other code, or a
									// null result, only dismisses the dialog.
									switch (result) {
									case 0:
										StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "成功");
										// Success proceeds only if the service is still bound;
										// otherwise the screen stays open with no message.
										if (lockerService != null) {
											// 保存用户信息等
											lockerService.onLoginSuccess(response);
											startActivity(new Intent(LoginActivity.this, HomeActivity.class));
											finish();
										}
										break;
									case 1:// 此账户不存在
										StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "帐号不存在");
										showToast(R.string.account_not_exist);
										break;
									case 2:
										StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "密码错误");
										showToast(R.string.login_password_error);
										break;
									case 3:
										StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "该设备已绑定其他手机");
										showToastWithGravity(R.string.login_device_id_error, Gravity.CENTER);
										break;
									case -1:// 服务器错误
										StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "服务器错误");
										showToast(R.string.login_server_error);
										break;
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (!isFinishing()) {
								StatManager.getInstance().recordEventWithLabel(LoginActivity.this, StatManager.EventType.LOGIN, "请求服务器失败");
								// 隐藏进度条
								dismissProgress();
								showToast(R.string.login_server_error);
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The caller's map is returned as is and becomes the request's form fields.
					return param;
				};
			};
			// The loading dialog is shown only when sendRequest reports the request was queued;
			// otherwise the user gets no feedback.
			if (lockerService.sendRequest(request)) {
				showLoading(R.string.logining, true);
			}
		}
	}

	private void showToast(int resId) {
		if (!isFinishing()) {
			Toast.makeText(LoginActivity.this, resId, Toast.LENGTH_LONG).show();
		}
	}

	private void showToastWithGravity(int resId, int gravity) {
		if (!isFinishing()) {
			Toast toast = Toast.makeText(LoginActivity.this, resId, Toast.LENGTH_LONG);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}

	@Override
	public void navigateBack() {

	}

	@Override
	public void showLoading(int resId, boolean cancelable) {
		if (!isFinishing()) {
			// Created once and reused. When already showing, only cancelable changes and the old
			// message stays.
			if (progressDialog == null) {
				progressDialog = new NetProcessDialog(this, R.style.AlertDialog_transparent);
			}
			progressDialog.setCancelable(cancelable);
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(resId);
				progressDialog.show();
			}
		}
	}

	@Override
	public void dismissProgress() {
		// Skipped while finishing, as are both toast helpers.
		if (!isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
