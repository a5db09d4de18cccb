/*
 * Lists every navigable page of the app. Each constant has a numeric id, a Level in the menu
 * hierarchy, an action-bar title resource, a tag and a back-navigation flag. BaseParentFragment
 * uses the tag as both fragment tag and back-stack entry name, and findByTag turns those stored
 * names back into constants when popping. Each shown constant with LEVEL_MENU has titleResId 0.
 * showHomeAsUp starts equal to canBack for every constant.
 */
package com.fennelin.locker.base;

import com.fennelin.locker.R;

public enum PageType {

    // level 0
    MENU_HOME(0x01, Level.LEVEL_MENU, 0, "MENU_HOME", false),

    // level 1
    GROUP_HOME(0x11, Level.LEVEL_ONE, R.string.app_name, "GROUP_HOME", false),

    PAGE_TASK(0x12, Level.LEVEL_TWO, R.string.personal_tasks, "PAGE_TASK", true),
    PAGE_BUY_HISTORY(0x13, Level.LEVEL_TWO, R.string._buy_history, "PAGE_BUY_HISTORY", true),
    PAGE_INCOME_DETAILS(0x114, Level.LEVEL_TWO, R.string._income_details, "PAGE_INCOME_DETAILS", true),

    /**
     * 个人信息
     */
    // level 0
    MENU_PERSONAL_INFO_SETTTING(0x02, Level.LEVEL_MENU, 0, "MENU_PERSONAL_SETTTING", true),
    // level 1
    PAGE_PERSONAL_INFO_SETTING(0x21, Level.LEVEL_ONE, R.string.actionbar_title_personal_info_setting, "PAGE_PERSONAL_INFO_SETTING", true),
    // level 2
    PAGE_PERSONAL_EDIT(0x22, Level.LEVEL_TWO, R.string.actionbar_title_change_user_name, "PAGE_PERSONAL_EDIT", true),
    PAGE_PERSONAL_RESET_PHONE_NUM(0x23, Level.LEVEL_THREE, R.string.actionbar_title_reset_phone_num_2, "PAGE_PERSONAL_RESET_PHONE_NUM", true),
    PAGE_PERSONAL_PROMOTIONG_EDIT(0x25, Level.LEVEL_THREE, R.string.actionbar_title_promoting, "PAGE_PERSONAL_PROMOTIONG_EDIT", true),
    PAGE_PERSONAL_PROMOTIONG_DETAIL(0x26, Level.LEVEL_TWO, R.string.actionbar_title_promoting, "PAGE_PERSONAL_PROMOTIONG_DETAIL", true),

    MENU_SYSTEM_SETTING(0x03, Level.LEVEL_MENU, 0, "MENU_SYSTEM_SETTING", true),
    PAGE_SYSTEM_SETTING(0x31, Level.LEVEL_ONE, R.string.actionbar_menu_item_system_setting, "PAGE_SYSTEM_SETTING", true),
    PAGE_AVOID_HOME_KEY_SETTING(0x32, Level.LEVEL_TWO, R.string.actionbar_menu_item_init_setting, "PAGE_AVOID_HOME_KEY_SETTING", true),

    MENU_INVITE_FRIENDS(0x04, Level.LEVEL_MENU, 0, "MENU_INVITE_FRIENDS", true),
    PAGE_INVITE_FRIENDS(0x41, Level.LEVEL_ONE, R.string.actionbar_menu_item_invite_friends, "PAGE_INVITE_FRIENDS", true),

    MENU_USUAL_QUESTIONS(0x05, Level.LEVEL_MENU, 0, "MENU_USUAL_QUESTIONS", true),
    PAGE_USUAL_QUESTIONS(0x51, Level.LEVEL_ONE, R.string.actionbar_menu_item_usual_questions, "PAGE_USUAL_QUESTIONS", true),

    MENU_ABOUT_US(0x06, Level.LEVEL_MENU, 0, "MENU_ABOUT_US", true),
    PAGE_ABOUT_US(0x61, Level.LEVEL_ONE, R.string.actionbar_menu_item_about_us, "PAGE_ABOUT_US", true),

    MENU_FEEDBACK(0x07, Level.LEVEL_MENU, 0, "MENU_FEEDBACK", true),
    PAGE_FEEDBACK(0x71, Level.LEVEL_ONE, R.string.actionbar_menu_item_feedback, "PAGE_FEEDBACK", true),

    /**
     * 登录页面
     */
    // level 0
    MENU_LOGIN(0x08, Level.LEVEL_MENU, 0, "MENU_LOGIN", false),
    /**
     * Constant name and tag both use a lowercase "l"; findByTag matches only that exact spelling.
     */
    PAGE_lOGIN(0x81, Level.LEVEL_ONE, R.string.login, "PAGE_lOGIN", false),

    /**
     * 注册页面
     */
    // level 0
    MENU_REGISTER(0x09, Level.LEVEL_MENU, 0, "MENU_REGISTER", false),

    // level 1
    PAGE_REGISTER(0x91, Level.LEVEL_ONE, R.string.register, "PAGE_REGISTER", true),

    /**
     * 忘记密码
     */
    // level 0
    MENU_FORGET_PASSWORD(0x10, Level.LEVEL_MENU, 0, "MENU_FORGET_PASSWORD", true),

    PAGE_FORGET_PW_GET_V_CODE(0x101, Level.LEVEL_ONE, R.string.forget_password, "PAGE_FORGET_PW_GET_V_CODE", true),
    PAGE_FORGET_PW_REST(0x102, Level.LEVEL_TWO, R.string.reset_password, "PAGE_FORGET_PW_REST", true),

    /**
     * 推广
     */
    // level 0
    MENU_PROMOTING(0x1000, Level.LEVEL_MENU, 0, "MENU_PROMOTING", false),
    /**
     * The comma before the semicolon is legal Java and ends the constant list.
     */
    PAGE_PROMOTIONG_DETAIL(0x1001, Level.LEVEL_ONE, R.string.actionbar_title_promoting, "PAGE_PROMOTIONG_DETAIL", true),;

    PageType(int pageId, Level level, int titleResId, String tag, boolean canBack) {
        this.pageId = pageId;
        this.tag = tag;
        this.titleResId = titleResId;
        this.level = level;
        this.canBack = canBack;
        // Both flags start from the same argument; no constructor takes a separate home-as-up
        // value.
        this.showHomeAsUp = canBack;
    }

    public enum Level {LEVEL_MENU, LEVEL_ONE, LEVEL_TWO, LEVEL_THREE}

    ;

    /**
     * These fields are public and non-final, so an assignment anywhere changes the value of that
     * constant for the whole process.
     */
    public int pageId;
    public String tag;
    public int titleResId;
    public Level level;
    public boolean canBack;
    public boolean showHomeAsUp;

    /**
     * Linear scan over all constants; every tag shown is distinct, so at most one matches. Returns
     * null for an unknown or null tag, and callers in BaseParentFragment then store null as
     * currentPage.
     */
    public static PageType findByTag(String tag) {
        for (PageType type : values()) {
            if (type.tag.equals(tag)) {
                return type;
            }
        }
        return null;
    }

}
