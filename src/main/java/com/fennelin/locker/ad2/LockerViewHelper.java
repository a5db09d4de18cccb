/*
 * Drives a lock screen made of a vertical pager of ad images above a horizontal slide handle, with
 * an engage zone on the left and an unlock zone on the right. The constructor finds and sizes the
 * views. onServiceStart must then be called with the LockerService, because adList, the image
 * loader and the ad sizes come from it. In looping mode, adList wraps the service's ads with a
 * copy of the last ad at the front and the first ad at the end, and the page listener jumps off
 * those copies once scrolling stops. Releasing the handle in a zone calls scrollLeft (which runs
 * the ad's handler) or scrollRight (which unlocks), and each saves the current page so the next
 * start can resume after it.
 */
package com.fennelin.locker.ad2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fennelin.locker.LockerActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad.HandlerFactory;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.view.PagerAdapterBase;
import com.fennelin.locker.view.VerticalViewPager;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.fennelin.locker.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class LockerViewHelper {

    private VerticalViewPager pager;

    private ImageView handleView;

    private ImageView engageCircle;
    private ImageView unlockCircle;
    private ImageView engageIcon;
    private ImageView unlockIcon;

    private View arrowUp;
    private View arrowDown;

    private AnimationDrawable frameAnim;

    private TextView leftRewardText;
    private TextView rightRewardText;

    private ImageView lockerAnimView;
    private View unlockZoneBg;

    private LockerActivity activity;
    private LockerService lockerService;
    private List<Ad> adList;

    /**
     * Handle x positions, in pixels, at which dragging snaps into the left or right zone; set in
     * initViews.
     */
    private int leftDragLimit;
    private int rightDragLimit;

    /**
     * Release thresholds: letting go beyond either one snaps into that zone even if the drag limit
     * was never reached.
     */
    private int rightSnapThreshold;
    private int leftSnapThreshold;

    /**
     * Handle x positions that centre the handle over the engage and unlock zones.
     */
    private float leftStartX;
    private float rightStartX;

    /**
     * Handle x recorded at the last touch down, which resetHandle moves the handle back to. While
     * it is zero, resetHandle leaves the position alone.
     */
    private float handleOffset;

    private int adWidth;
    private int adHeight;
    private int screenWidth;

    private SettingsStore setting;
    /**
     * Pager index saved at the last unlock and read from SettingsStore; -1 marks a fresh ad set
     * with nothing to resume from.
     */
    private int savedIndex;

    /**
     * When false, the next onPageSelected skips its stat record and sets the flag back to true, so
     * a setCurrentItem jump made by code is not counted as a user page change.
     */
    private boolean recordNextPageChange;
    /**
     * Whether adList carries the two wrap copies; assigned by isLooping(List).
     */
    private boolean isLooping;
    private ImageLoader imageLoader;

    /**
     * Pages removed in destroyItem are kept here for instantiateItem to reuse. The capacity is
     * three, and offer drops any further view.
     */
    Queue<View> viewCache = new ArrayBlockingQueue<View>(3);

    public LockerViewHelper(Activity activity) {
        this.activity = (LockerActivity) activity;
        this.setting = SettingsStore.getInstance(activity);
        this.savedIndex = setting.getAdLastPosition();
        initViews();
    }

    /**
     * The drag limits and start positions computed below read widths and margins back from the
     * layout params, so the sizing steps before them must come first.
     */
    private void initViews() {
        pager = (VerticalViewPager) findView(R.id.pager);

        handleView = (ImageView) findView(R.id.locker_activity_handle);
        engageCircle = (ImageView) findView(R.id.locker_activity_engage_circle);
        unlockCircle = (ImageView) findView(R.id.locker_activity_unlock_circle);
        unlockIcon = (ImageView) findView(R.id.locker_activity_unlock_icon);
        engageIcon = (ImageView) findView(R.id.locker_activity_engage_icon);

        leftRewardText = (TextView) findView(R.id.locker_activity_left_reward);
        rightRewardText = (TextView) findView(R.id.locker_activity_right_reward);

        unlockZoneBg = findView(R.id.locker_activity_unlock_zone_bg_view);

        arrowUp = findView(R.id.locker_activity_jiantou_up);
        arrowDown = findView(R.id.locker_activity_jiantou_down);

        lockerAnimView = (ImageView) findView(R.id.locker_activity_locker_anim);
        // set animation for the flash image.
        lockerAnimView.setBackgroundResource(R.anim.locker_fram_anim);
        // The AnimationDrawable is read from the background set on the line above, so the two
        // lines must stay in this order.
        frameAnim = (AnimationDrawable) lockerAnimView.getBackground();

        // adjust locker tool zone height
        RelativeLayout lockerToolsView = (RelativeLayout) findView(R.id.locker_activity_locker_tools_zone);
        lockerToolsView.getLayoutParams().height = Utils.scaleHeight(activity, 170.0F);

        // adjust engage zone and unlock zone
        View engageZone = findView(R.id.locker_activity_engage_zone);
        View unlockZone = findView(R.id.locker_activity_unlock_zone);
        int edgeWidth = Utils.scaleWidth(activity, 45.0F);
        int slideWidth = Utils.scaleWidth(activity, 64.0F);

        RelativeLayout.LayoutParams engageParams = (RelativeLayout.LayoutParams) engageZone.getLayoutParams();;
        engageParams.width = slideWidth;
        engageParams.leftMargin = edgeWidth;

        RelativeLayout.LayoutParams unlockParams = (RelativeLayout.LayoutParams) unlockZone.getLayoutParams();
        unlockParams.width = slideWidth;
        unlockParams.rightMargin = edgeWidth;

        engageCircle.getLayoutParams().width = slideWidth;
        engageCircle.getLayoutParams().height = slideWidth;

        unlockCircle.getLayoutParams().width = slideWidth;
        unlockCircle.getLayoutParams().height = slideWidth;

        int handleWidth = Utils.scaleWidth(activity, 80.0F);
        handleView.getLayoutParams().width = handleWidth;
        handleView.getLayoutParams().height = handleWidth;

        // adjust the flash view size
        lockerAnimView.getLayoutParams().width = Utils.scaleWidth(activity, 298.0F);
        lockerAnimView.getLayoutParams().height = Utils.scaleHeight(activity, 10.0F);

        engageCircle.setVisibility(View.INVISIBLE);
        unlockCircle.setVisibility(View.INVISIBLE);

        screenWidth = Utils.getScreenWidth(activity);

        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) engageZone.getLayoutParams();
        // enter left zone once the handle reaches a third into the engage zone
        leftDragLimit = leftParams.leftMargin + leftParams.width / 3;
        // Centres the handle on the engage zone. Example: margin 45, zone width 64 and handle
        // width 80 give 45 + 32 - 40 = 37, using integer halves.
        leftStartX = leftParams.leftMargin + leftParams.width / 2
                - handleView.getLayoutParams().width / 2;

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) unlockZone.getLayoutParams();
        // enter right zone once the handle reaches a third into the unlock zone
        rightDragLimit = screenWidth - (rightParams.rightMargin
                + rightParams.width / 3) - handleView.getLayoutParams().width;

        // calculate the scrollTo threshold when release the finger
        rightSnapThreshold = rightDragLimit - ((rightDragLimit - leftDragLimit) / 4);
        leftSnapThreshold = rightDragLimit - (((rightDragLimit - leftDragLimit) * 3) / 4);

        // Mirror of leftStartX, measured from the right edge. Example: screen 720, margin 45, zone
        // 64 and handle 80 give 720 - (45 + 32 + 40) = 603.
        rightStartX = screenWidth - (rightParams.rightMargin + rightParams.width / 2
                + handleView.getLayoutParams().width / 2);

        handleView.setOnTouchListener(new HandleTouchListener());

        pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                Logger.debug("LockerViewHelper", "onPageSelected = %s ,isDau2 = %s", index, recordNextPageChange);
                updateRewardAndArrows();

                // In a non-looping list, reaching the last page asks the service for more ads.
                if (index == adList.size() - 1 && !isLooping) {
                    if (lockerService != null) {
                        Logger.debug("LockerViewHelper", "onPageSelected load more");
                    }
                    lockerService.loadMoreAds();
                }

                // In looping mode, indexes 0 and size - 1 are the wrap copies, which
                // onPageScrollStateChanged leaves once the pager is idle. Selecting a copy
                // therefore neither records a stat nor changes the flag.
                if (isLooping && (index == adList.size() - 1 || index == 0)) {
                    return;
                }

                if (recordNextPageChange) {
                    StatManager.getInstance().recordAction(activity, StatManager.ActionType.ACTION_PAGE_CHANGE, getCurrentAd());
                } else {
                    recordNextPageChange = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (isLooping && state == VerticalViewPager.SCROLL_STATE_IDLE) {
                    int position = pager.getCurrentItem();
                    // Example with three ads A, B, C: adList is [C, A, B, C, A] with size 5.
                    // Settling on index 4 (the copy of A) jumps to 1, the real A, and settling on
                    // 0 (the copy of C) jumps to 3, the real C. Both jumps use no smooth scroll.
                    if (position == adList.size() - 1) {
                        pager.setCurrentItem(1, false);
                    } else if (position == 0) {
                        pager.setCurrentItem(adList.size() - 2, false);
                    }
                }

                onPagerStateChanged(state);
            }
        });
    }

    /**
     * Rebuilds adList from the service, picks the starting page, starts the flash animation and
     * records a screen-on action. When the service has no ads, one placeholder with stat 5 is
     * used; hasAllNewAds then returns true, so savedIndex resets to -1.
     */
    public void onServiceStart(LockerService service) {
        lockerService = service;
        imageLoader = lockerService.getImageLoader();
        if (lockerService != null) {
            adWidth = lockerService.getAdWidth();
            adHeight = lockerService.getAdHeight();

            if (adList == null) {
                adList = new ArrayList<Ad>();
            }

            adList.clear();
            List<Ad> data = lockerService.getAds();

            if (data == null || data.isEmpty()) {
                Logger.warn("LockerViewHelper", "data is null finish activity");
                data = new ArrayList<Ad>();
                Ad mockAd = new Ad();
                mockAd.setPo(0);
                mockAd.setStat(5);
                mockAd.setClkt(0);

                data.add(mockAd);
            }

            int index;
            if (hasAllNewAds(data)) {
                // reset index: -1 starts at the first ad in either layout
                this.savedIndex = -1;
                Logger.debug("LockerViewHelper", "onServiceStart all ad is new");
            }

            // isLooping(data) also sets the isLooping field, which the adapter and the page
            // listener read.
            if (isLooping(data)) {
                adList.add(data.get(data.size() - 1));
                adList.addAll(data);
                adList.add(data.get(0));
                pager.setAdapter(new AdPagerAdapter());
                int length = adList.size();

                // A stored position is the index of the page shown at the last unlock; resume on
                // the page after it, wrapping past the trailing copy to index 1. -1 (none yet) and
                // 0 start at the first real page.
                if (savedIndex <= 0) {
                    index = 1;
                } else {
                    // Clamp so a stale index from a longer list cannot exceed the last real page;
                    // with 5 entries, a saved 9 becomes 3, then index 4 wraps to 1.
                    savedIndex = Math.min(savedIndex, length - 2);
                    index = ++savedIndex;
                    if (index == length - 1) {
                        index = 1;
                    }
                }
            } else {
                adList.addAll(data);
                pager.setAdapter(new AdPagerAdapter());

                // Non-looping: resume on the page after the saved one, capped at the last page.
                // For example, savedIndex 2 gives 3 with four ads and stays 2 with three ads.
                if (savedIndex == -1) {
                    index = 0;
                } else {
                    index = Math.min(savedIndex + 1, adList.size() - 1);
                }

                // A single page is both index 0 and the last page, so more ads are requested here.
                if (index == adList.size() - 1 && index == 0) {
                    lockerService.loadMoreAds();
                }
            }

            // A jump away from page 0 triggers onPageSelected; clearing the flag makes that
            // callback skip its stat record.
            if (index != 0) {
                recordNextPageChange = false;
            } else {
                recordNextPageChange = true;
            }

            Logger.debug("LockerViewHelper", "onServiceStart setCurrentItem = %s", index);
            pager.setCurrentItem(index, false);
            updateRewardAndArrows();

            frameAnim.start();

            StatManager.getInstance().recordAction(activity, StatManager.ActionType.ACTION_SCREEN_ON, getCurrentAd());
        }
    }

    /**
     * Returns true as soon as any one ad has stat 5, not only when all do, and calls the service's
     * recycleAds before returning. A null list, or a list with no match, gives false.
     */
    private boolean hasAllNewAds(List<Ad> data) {
        if (data != null) {
            for(Ad ad : data){
                Integer state = ad.getStat();
                if (state != null && state == 5) {
                    if (lockerService != null) {
                        lockerService.recycleAds();
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Puts the handle back at rest, restarts the flash animation and advances the pager by one
     * page.
     */
    public void resume() {
        resetHandle();
        frameAnim.start();
        showNextAd();
    }

    /**
     * Example, non-looping with three ads at index 2: the index stays 2, loadMoreAds is requested,
     * and the flag is set to true because the page did not change. Example, looping with size 5 at
     * index 3: index 4 is the trailing copy, so the pager moves to 1.
     */
    public void showNextAd() {
        if (adList != null && lockerService != null) {
            int index = pager.getCurrentItem();
            int startIndex = index;

            // In looping mode, stepping onto the trailing copy goes to index 1, the first real
            // page, matching the wrap rule in onServiceStart.
            if (isLooping) {
                index++;
                if (index == adList.size() - 1) {
                    index = 1;
                }
            } else {
                if (index == adList.size() - 1) {
                    lockerService.loadMoreAds();
                } else {
                    index++;
                }
            }

            // Same flag rule as in onServiceStart: a real page change clears the flag so the
            // resulting onPageSelected is not recorded.
            if (startIndex != index) {
                recordNextPageChange = false;
            } else {
                recordNextPageChange = true;
            }

            Logger.debug("LockerViewHelper", "showNextAdIfNecessery setCurrentItem = %s", index);
            pager.setCurrentItem(index, false);
            StatManager.getInstance().recordAction(activity, StatManager.ActionType.ACTION_SCREEN_ON, getCurrentAd());
        }
    }

    /**
     * Puts the handle at a zone's snap position; where ViewHelper proxies views, the translation is
     * added for this snap only.
     */
    private void snapHandle(View handle, float startX) {
        if (AnimatorProxy.NEEDS_PROXY) {
            startX += ViewHelper.getTranslationX(handle);
        }
        ViewHelper.setX(handle, startX);
    }

    /**
     * Moves the handle back to the x saved at the last touch down and clears its translation. When
     * the proxy is needed, the current translation is added to the target first.
     */
    public void resetHandle() {
        if (handleOffset != 0) {
            if (AnimatorProxy.NEEDS_PROXY) {
                handleOffset += ViewHelper.getTranslationX(handleView);
            }
            ViewHelper.setX(handleView, handleOffset);
            ViewHelper.setTranslationX(handleView, 0.0F);
        }
        handleView.setImageResource(R.drawable.locker_activity_handle_selector_n);

        updateUnlockIcon(false);
        updateActionIcon(false);

        engageCircle.setVisibility(View.INVISIBLE);
        unlockCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the codes sent by the touch listener to view changes. 4096 hides both circles. 16384
     * and 8192 show the engage or unlock circle with the highlighted handle. 12288 and 20480 hide
     * one of those circles and restore the normal handle. 24576 resets everything through
     * resetHandle. Any other value does nothing.
     */
    private void updateHandleState(int state) {
        if (4096 == state) {
            engageCircle.setVisibility(View.INVISIBLE);
            unlockCircle.setVisibility(View.INVISIBLE);
        } else if (16384 == state) {
            engageCircle.setVisibility(View.VISIBLE);
            engageCircle.setImageResource(R.drawable.locker_activity_side_solid);
            handleView.setImageResource(R.drawable.locker_activity_handle_selector_h);
        } else if (8192 == state) {
            unlockCircle.setVisibility(View.VISIBLE);
            unlockCircle.setImageResource(R.drawable.locker_activity_side_solid);
            handleView.setImageResource(R.drawable.locker_activity_handle_selector_h);
        } else if (12288 == state) {
            unlockCircle.setVisibility(View.INVISIBLE);
            handleView.setImageResource(R.drawable.locker_activity_handle_selector_n);
        } else if (20480 == state) {
            engageCircle.setVisibility(View.INVISIBLE);
            handleView.setImageResource(R.drawable.locker_activity_handle_selector_n);
        } else if (24576 == state) {
            resetHandle();
        }
    }

    /**
     * Chooses the engage icon from the current ad's click type: 3 shows download, 2 shows call,
     * and 1 or any other value shows contents. With no current ad, the icon is left unchanged.
     */
    private void updateActionIcon(boolean isSelected) {
        Ad item = getCurrentAd();
        if (item != null) {
            int type = item.getClkt();
            int resID = R.drawable.locker_activity_action_contents_n;

            if(type == 3){
                resID = R.drawable.locker_activity_action_download_n;
            } else if(type == 1){
                resID = R.drawable.locker_activity_action_contents_n;
            } else if (2 == type) {
                resID = R.drawable.locker_activity_action_call_n;
            }

            if (resID != 0) {
                engageIcon.setImageResource(resID);
            }
        }
    }

    private void updateUnlockIcon(boolean isSelected) {
        unlockIcon.setImageResource(R.drawable.locker_activity_action_unlock_n);
    }

    /**
     * Rebuilds adList from fresh service data and repositions the pager. It returns early until
     * onServiceStart has set an adapter, and does nothing when the service list is null or empty.
     */
    public void onPageDataUpdate(int type) {
        if (lockerService == null || pager == null || pager.getAdapter() == null) {
            return;
        }

        List<Ad> data = lockerService.getAds();
        if (data != null && !data.isEmpty()) {
            boolean wasLooping = isLooping;
            // Called for its side effect: it updates the isLooping field read below.
            isLooping(data);

            final ArrayList<Ad> tempAdList = new ArrayList<Ad>();
            if (isLooping) {
                tempAdList.add(data.get(data.size() - 1));
                tempAdList.addAll(data);
                tempAdList.add(data.get(0));
            } else {
                tempAdList.addAll(data);
            }

            int newPosition = 0;
            // Type 0 keeps the current page, shifted by one when the list turns looping to account
            // for the leading copy; type 1 tries to stay on the ad being shown.
            if (type == 0) {
                if (hasAllNewAds(tempAdList)) {
                    newPosition = 0;
                } else {
                    // Example: three ads turning looping. Linear index 2 (ad C) becomes 3, because
                    // adList is now [C, A, B, C, A].
                    if (isLooping && !wasLooping) {
                        newPosition = pager.getCurrentItem() + 1;
                    } else {
                        newPosition = pager.getCurrentItem();
                    }
                }
            } else if (type == 1) {
                if (hasAllNewAds(tempAdList)) {
                    newPosition = 0;
                } else{
                    int currentIndex = pager.getCurrentItem();
                    Ad showingItem = getCurrentAd();
                    if (showingItem == null){
                        return;
                    }

                    int count = tempAdList.size();
                    // Looks up the shown ad with indexOf, which compares by equals. If the ad is
                    // gone, the first entry whose getIsShow is not 1 is used, and if there is
                    // none, page 0.
                    int newIndex = tempAdList.indexOf(showingItem);
                    for (int i = 0; newIndex == -1 && i < count; i++) {
                        if (tempAdList.get(i).getIsShow() != 1) {
                            newIndex = i;
                        }
                    }

                    newPosition = newIndex == -1 ? 0 : newIndex;
                    // If the pager would stay where it is, more ads are requested instead.
                    if(currentIndex == newPosition){
                        lockerService.loadMoreAds();
                    }
                }
            }

            // adList is replaced before setCurrentItem and notifyDataSetChanged, because the
            // adapter and the page listener read this field directly.
            if (adList != null) {
                adList.clear();
            }
            adList = null;
            adList = tempAdList;

            Logger.debug("LockerViewHelper", "pageDataUpdate setCurrentItem = %s", newPosition);

            if (pager.getCurrentItem() != newPosition) {
                recordNextPageChange = false;
            }

            pager.setCurrentItem(newPosition, false);
            // getItemPosition returns -2, so every page is recreated against the new list.
            pager.getAdapter().notifyDataSetChanged();

            updateRewardAndArrows();
        }
    }

    /**
     * Returns null when there is no pager or list, or when the pager index is -1 or outside
     * adList; callers check for null.
     */
    private Ad getCurrentAd() {
        Ad adItem = null;
        if (pager != null) {
            int position = pager.getCurrentItem();
            if (adList != null && position != -1 && position < adList.size()) {
                adItem = adList.get(position);
            }
        }
        return adItem;
    }

    /**
     * Loops only when there is more than one ad and the list holds as many ads as getAdCount
     * reports. A shorter list stays linear, and its last page requests more ads instead of
     * wrapping.
     */
    private boolean isLooping(List<Ad> data) {
        if (data != null && data.size() > 1 && data.size() == lockerService.getAdCount()) {
            isLooping = true;
        } else {
            isLooping = false;
        }

        return isLooping;
    }

    /**
     * The unlock-zone background and the flash animation show only while the pager is idle.
     */
    public void onPagerStateChanged(int state) {
        if (state == VerticalViewPager.SCROLL_STATE_IDLE) {
            unlockZoneBg.setVisibility(View.VISIBLE);
            frameAnim.start();
        } else {
            unlockZoneBg.setVisibility(View.INVISIBLE);
            frameAnim.stop();
        }
    }

    /**
     * A reward of zero or less clears the text.
     */
    public void updateRightReward() {
        int reward = lockerService.getRewardAmount();

        if (reward > 0) {
            rightRewardText.setText("+" + reward);
        } else {
            rightRewardText.setText(null);
        }
    }

    /**
     * Marks the current ad as shown and shows its po as the left reward, cleared when it is not
     * positive. Arrow visibility follows the list: a single page hides both arrows, a looping list
     * shows both, and a linear list hides the up arrow on page 0 and the down arrow on the last
     * page.
     */
    private void updateRewardAndArrows() {
        Ad rewardItem = getCurrentAd();
        if (rewardItem != null) {
            lockerService.markAdShown(rewardItem);
            
            if (rewardItem != null) {
                int reward = rewardItem.getPo();
                if (reward > 0) {
                    leftRewardText.setText("+" + reward);
                } else {
                    leftRewardText.setText(null);
                }
            }
            
            if (adList.size() == 1) {
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
            } else if (isLooping) {
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
            } else {
                int currentPosition = pager.getCurrentItem();
                if (currentPosition == 0) {
                    arrowUp.setVisibility(View.INVISIBLE);
                    arrowDown.setVisibility(View.VISIBLE);
                } else if (currentPosition == adList.size() - 1) {
                    arrowUp.setVisibility(View.VISIBLE);
                    arrowDown.setVisibility(View.INVISIBLE);
                } else {
                    arrowDown.setVisibility(View.VISIBLE);
                    arrowUp.setVisibility(View.VISIBLE);
                }
            }

            updateActionIcon(false);
        }
    }
    
    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Saves the current page so the next onServiceStart resumes after it, then reports the event,
     * grants the swipe reward and unlocks.
     */
    private void scrollRight(int vibrateMs) {
        frameAnim.stop();
        setting.setAdLastPosition(pager.getCurrentItem());
        if (lockerService != null) {
            lockerService.reportEvent(TaskRequestSender.TaskType.SCROLL_RIGHT);
            lockerService.swipeRightReward();
        }
        StatManager.getInstance().recordAction(activity, StatManager.ActionType.ACTION_SCROLL_RIGHT, null);
        activity.onSwipeUnlock(20);
    }

    /**
     * Saves the current page like scrollRight, then runs the ad's handler when the ad has an id,
     * records the action and dismisses the lock screen.
     */
    private void scrollLeft(final int vibrateMs) {
        frameAnim.stop();
        setting.setAdLastPosition(pager.getCurrentItem());

        Ad adItem = getCurrentAd();
        if (lockerService != null) {
            lockerService.reportEvent(TaskRequestSender.TaskType.SCROLL_LEFT);
        }

        if (adItem != null && adItem.getId() != null) {
            HandlerFactory.create(adItem, lockerService).handle();
        }

        StatManager.getInstance().recordAction(this.activity, StatManager.ActionType.ACTION_SCROLL_LEFT, adItem);
        this.activity.vibrateAndDismiss(vibrateMs);
    }

    /**
     * isShowingLeft and isShowingRight mean the handle is snapped into a zone. While snapped,
     * further movement into that zone is ignored, and movement back out releases the snap and
     * restores the normal handle.
     */
    private class HandleTouchListener implements View.OnTouchListener {
        private boolean isShowingLeft = false;
        private boolean isShowingRight = false;
        float currentX;
        float downX;
        float rawX;
        float lastRawX;
        float deltaX;
        float currentPageX;
        float downPageX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();

            currentX = event.getX();
            rawX = event.getRawX();
            if (MotionEvent.ACTION_MOVE == action) {
                // currentPageX is read before this move's setX, so the zone checks below use the
                // position from the previous event.
                currentPageX = ViewHelper.getX(view);
                deltaX = currentX - downX;
                if (isShowingRight && rawX - lastRawX > 0) {
                    return true;
                }

                if (isShowingRight && rawX - lastRawX < 0) {
                    isShowingRight = false;
                    updateHandleState(12288);
                }

                if (isShowingLeft && rawX - lastRawX < 0) {
                    return true;
                }

                if (isShowingLeft && rawX - lastRawX > 0) {
                    isShowingLeft = false;
                    updateHandleState(20480);
                }

                // Moves the handle by the finger's offset from the down point. downPageX is
                // advanced to the new x further down, so each move builds on the previous
                // position.
                ViewHelper.setX(view, downPageX + (currentX - downX));

                // Moving left to within 2 px of leftDragLimit snaps the handle into the engage
                // zone once. Returning here skips the baseline update below, so downPageX and
                // lastRawX keep their values from before the snap.
                if (deltaX < 0 && !(currentPageX - leftDragLimit >= 2)) {
                    if (!isShowingLeft) {
                        updateHandleState(16384);
                        snapHandle(view, leftStartX);
                        isShowingLeft = true;
                    }
                    return false;
                }

                // Same as the left case, for the unlock zone and rightDragLimit.
                if (deltaX > 0 && !(rightDragLimit - currentPageX >= 2)) {
                    if (!isShowingRight) {
                        updateHandleState(8192);
                        snapHandle(view, rightStartX);
                        isShowingRight = true;
                    }
                    return false;
                }
                downPageX = ViewHelper.getX(view);
                lastRawX = rawX;
            }

            // On release, a handle already in a zone triggers at once.
            if (MotionEvent.ACTION_UP == action) {
                if (isShowingRight) {
                    scrollRight(20);
                } else if (isShowingLeft) {
                    scrollLeft(20);
                } else {
                    // Otherwise the last x decides the outcome. A release beyond
                    // rightSnapThreshold or below leftSnapThreshold snaps the handle into that
                    // zone and fires the action 300 ms later, posted on engageCircle. A release in
                    // between resets the handle.
                    if (currentPageX - rightSnapThreshold > 0) {
                        updateHandleState(8192);
                        snapHandle(view, rightStartX);
                        isShowingRight = true;
                        isShowingLeft = false;

                        engageCircle.postDelayed(new Runnable() {
                            public void run() {
                                scrollRight(20);
                            }
                        }, 300);
                    } else if (currentPageX - leftSnapThreshold < 0) {
                        updateHandleState(16384);
                        snapHandle(view, leftStartX);
                        isShowingLeft = true;
                        isShowingRight = false;

                        engageCircle.postDelayed(new Runnable() {
                            public void run() {
                                scrollLeft(20);
                            }
                        }, 300);
                    } else {
                        isShowingRight = false;
                        isShowingLeft = false;
                        updateHandleState(24576);
                    }
                }
            }

            // Records the start positions; handleOffset set here is the position resetHandle
            // returns the handle to.
            if (action == MotionEvent.ACTION_DOWN) {
                downX = currentX;
                currentPageX = ViewHelper.getX(view);
                handleOffset = ViewHelper.getX(view);
                downPageX = handleOffset;
                updateHandleState(4096);
                activity.vibrate(10);

                isShowingRight = false;
                isShowingLeft = false;
            }

            return true;
        }
    }

    private class AdPagerAdapter extends PagerAdapterBase {
        ViewHolder holder;

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2: position changed, page is recreated
            if (getCount() > 0) {
                return -2;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Both new and reused views keep their ViewHolder in the view's tag, so holder is read
            // back from the tag in both cases.
            View contentView = viewCache.poll();
            if (contentView == null) {
                contentView = activity.getLayoutInflater().inflate(R.layout.locker_ad_item,
                        null);

                holder = new ViewHolder();
                holder.imageView = (NetworkImageView) contentView.findViewById(R.id.adtview);
                holder.imageView.getLayoutParams().width = adWidth;
                holder.imageView.getLayoutParams().height = adHeight;
                holder.imageView.setDefaultImageResId(R.drawable.locker_default_ad_bg);
                holder.imageView.setErrorImageResId(R.drawable.locker_default_ad_bg);
                contentView.setTag(holder);
            }

            holder = (ViewHolder) contentView.getTag();
            // position is below getCount, which is adList.size(), so the modulo leaves it
            // unchanged. The URL is set again for reused views.
            holder.imageView.setImageUrl(adList.get(position % adList.size()).getLimg(),
                    imageLoader);

            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // offer returns false and the view is discarded when three views are already cached.
            viewCache.offer((View) object);
        }

        class ViewHolder {
            NetworkImageView imageView;
        }
    }
}
