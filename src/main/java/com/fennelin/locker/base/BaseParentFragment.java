/*
 * Container fragment that stacks BaseChildFragment pages in its child FragmentManager. The root
 * page is named by the "LevelOneTag" argument. showPage either pops back to that root, or adds,
 * attaches or shows the requested page while hiding or detaching the current one. On a forward
 * move it pushes a back-stack entry named after the page being left, and popPage reads that name
 * back to restore currentPage. Each page change is reported to the host through onPageChanged.
 * Service readiness and loss from BaseFragment are forwarded to the current child only.
 */
package com.fennelin.locker.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.R;

public abstract class BaseParentFragment extends BaseFragment {

    /**
     * Null when the arguments lack it; then no page tag equals it, so every page is handled as
     * non-root and each move after the first pushes a back-stack entry.
     */
    private String levelOneTag;

    protected PageType currentPage;

    protected View contentView;

    protected FragmentManager childFragmentManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured at attach so showPage and popPage can use the child manager before the view
        // exists.
        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            levelOneTag = args.getString("LevelOneTag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root element's layout params are not applied.
        // setupContent runs next and fills contentView; the layout must contain
        // child_content_frame for showPage to add pages.
        contentView = inflater.inflate(R.layout.fragment_menu_container, null);
        setupContent();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void showPage(PageType page, Bundle args) {

        // Return to root from another page: pops everything up to and including the entry named
        // levelOneTag. Example: root R, then A (entry "R"), then B (entry "A"); showPage(R) pops
        // both entries and R is visible again.
        if (currentPage != null && currentPage != page && page.tag.equals(levelOneTag)) {
            childFragmentManager.popBackStack(levelOneTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            currentPage = PageType.findByTag(levelOneTag);
            notifyPageChanged();
        } else {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            Fragment child;
            if (currentPage != null) {
                // The root page is only hidden, keeping its view, while a deeper page is detached,
                // which destroys its view but keeps the fragment instance.
                if (currentPage.tag.equals(levelOneTag)) {
                    if (!page.tag.equals(currentPage.tag)) {
                        child = childFragmentManager.findFragmentByTag(currentPage.tag);
                        if (child != null && !child.isDetached()) {
                            transaction.hide(child);
                        }
                    }
                } else {
                    child = childFragmentManager.findFragmentByTag(currentPage.tag);
                    if (child != null && !child.isDetached()) {
                        transaction.detach(child);
                    }
                }
            }

            Fragment next = childFragmentManager.findFragmentByTag(page.tag);
            if (next == null) {
                next = createPage(page, args);
                // A null page from createPage abandons the transaction uncommitted, leaving
                // currentPage and the host untouched.
                if (next == null) {
                    return;
                }
                transaction.add(R.id.child_content_frame, next, page.tag);
            } else {
                if (next.isDetached()) {
                    transaction.attach(next);
                }
                if (next.isHidden()) {
                    transaction.show(next);
                }
            }

            // The entry is named after the page being left, not the new one. Nothing is pushed for
            // the very first page, or when the target is the root.
            if (currentPage != null && !page.tag.equals(levelOneTag)) {
                transaction.addToBackStack(currentPage.tag);
            }

            // Allows committing after onSaveInstanceState, at the cost of losing this change if
            // the state is later restored.
            transaction.commitAllowingStateLoss();

            currentPage = page;
            notifyPageChanged();
        }
    }

    @Override
    public void onServiceReady() {
        BaseChildFragment current = getCurrentChild();
        if (current != null) {
            current.setService(lockerService);
        }
    }

    @Override
    public void unsetService() {
        super.unsetService();
        BaseChildFragment current = getCurrentChild();
        if (current != null) {
            current.unsetService();
        }
    }

    protected abstract void setupContent();

    public abstract BaseChildFragment createPage(PageType page, Bundle args);

    public boolean popPage() {
        int backStackCount = childFragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            // The top entry holds the page active before the last push. After R, A, B the top name
            // is "A", so currentPage becomes A. popBackStack is asynchronous, so the host hears of
            // the change before the fragments actually switch.
            String backStackTag = childFragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            currentPage = PageType.findByTag(backStackTag);
            childFragmentManager.popBackStack();
            notifyPageChanged();
            return true;
        }
        return false;
    }

    public BaseChildFragment getCurrentChild() {
        // Uses the current page's tag; the cast holds because pages only enter through createPage,
        // which returns BaseChildFragment.
        return currentPage != null ? (BaseChildFragment) getChildFragmentManager().findFragmentByTag(currentPage.tag) : null;
    }

    public PageType getCurrentPage() {
        return currentPage;
    }

    protected void notifyPageChanged() {
        if (host != null) {
            host.onPageChanged(currentPage);
        }
    }

    public int getBackStackDepth() {
        return childFragmentManager.getBackStackEntryCount();
    }
}
