/*
 * Shared-preference key names plus one process-wide user holder for the account code.
 */
package com.quadelia.TrulincoKeyboard.account;

import com.quadelia.TrulincoKeyboard.account.models.User;

public class constants {
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String CURRENT_USER_DATA = "user_data";
    public static final String FIRST_OPEN_EVENT_ID = "Tjxmr1RxKe";
    public static final String IS_FIRST_OPEN = "isFirstOpen";
    public static final String IS_FREE_PACKAGE = "IS_FREE_PACKAGE";
    public static final String LOGIN_TIME = "loginTime";
    public static final String PACKAGE_CURRENCY = "packageCurrency";
    /**
     * Same key string as PACKAGE_STATUS, so values written under either name share one preference
     * entry.
     */
    public static final String PACKAGE_ED = "packageStatus";
    public static final String PACKAGE_EXPIRED = "PACKAGE_EXPIRED";
    public static final String PACKAGE_EXPIRY = "packageExpiry";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PACKAGE_NB = "packagenb";
    public static final String PACKAGE_PM = "packagepm";
    public static final String PACKAGE_PRICE = "packagePrice";
    public static final String PACKAGE_PT = "packagept";
    public static final String PACKAGE_SD = "packagesd";
    public static final String PACKAGE_STATUS = "packageStatus";
    public static final String TRANSLATION_QTY = "translationQty";
    /**
     * Mutable static shared across the process. This class neither persists nor synchronizes it,
     * so it starts null in every new process.
     */
    public static User user;
}
