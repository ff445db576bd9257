/*
 * Holds the backend endpoints and fixed identifiers that the account code calls. API routes use
 * port 8181, while the payment, privacy and terms pages are served from BASE_URL with no port.
 */
package com.quadelia.TrulincoKeyboard.account;

public class AppUrls {
    public static final String API_URL = "https://app-backend.example:8181/";
    public static final String ASSIGN_PACKAGE_URL = "https://app-backend.example:8181/create/assignPackge";
    public static final String BASE_URL = "https://app-backend.example";
    /**
     * Ends with an open id= query, so callers append the id directly to this string.
     */
    public static final String GET_PACKAGE_BY_ID_URL = "https://app-backend.example:8181/getDisplayPackagewithDetailById?id=";
    public static final String GET_USER_ACCOUNT_DETAIL_URL = "https://app-backend.example:8181/getUserAccountDetail";
    public static final String KEYBOARD_SETTINGS_URL = "https://app-backend.example:8181/keyBoardSettingUserPackageDetails";
    public static final String LOGIN_URL = "https://app-backend.example:8181/User/keyboardLogin";
    /**
     * The trailing slash means an id is appended as a path segment.
     */
    public static final String MY_PACKAGE_DETAILS = "https://app-backend.example:8181/getAssignPackageByuserId/";
    public static final String OTP_VERIFY_URL = "https://app-backend.example:8181/User/keyboardVerifyLoginOtp";
    public static final String PACKAGE_ID = "66ed662fc374c80a408bc37b";
    /**
     * The package query value is a literal equal to PACKAGE_ID rather than built from it, so
     * changing PACKAGE_ID needs this string changed too. The trailing id= is completed by the
     * caller.
     */
    public static final String PAYMENT_URL = "https://app-backend.example/payment.html?platform=App&package_id=66ed662fc374c80a408bc37b&id=";
    public static final String PRIVACY_URL = "https://app-backend.example/privacy.html";
    public static final String PaymentGatewayId = "66cf32a1d39cef6cc688bc37";
    public static final String REGISTER_URL = "https://app-backend.example:8181/User/keyboardRegistration";
    public static final String REGSITER_USER_URL = "https://app-backend.example:8181/RegisterKeybardUser";
    public static final String TERMS_URL = "https://app-backend.example/terms-of-use.html";
    public static final String TEXT_TRANSLATION_URL = "https://app-backend.example:8181/TextTranslationwithAccountmanage";
    public static final String USER_SETTINGS_URL = "https://app-backend.example:8181/User/userSetting";
}
