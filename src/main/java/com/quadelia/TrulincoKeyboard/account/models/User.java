/*
 * Holds one user record as Gson reads it from JSON: every field is bound to a fixed key by
 * @SerializedName, and the getters and setters only read or replace that field, with no checks,
 * conversion or links between fields. Keys missing from the input leave reference fields null and
 * int fields 0, so a 0 flag cannot be told apart from an absent one. Dates, times and sizes stay
 * as raw strings and flag-like values as ints, so any parsing or comparison is left to callers.
 * Gson matches keys case-sensitively, so the key strings must be kept exactly as written,
 * misspellings included.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * The key here equals the field name, yet the annotation still pins it, so the field can be
     * renamed without changing the JSON it reads.
     */
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("gender")
    private String gender;
    /**
     * mobileno, mobilenowithcode and registredMobileNo are three independent strings; setting one
     * never updates the others, so a caller changing a number must set each copy it relies on.
     */
    @SerializedName("mobileno")
    private String mobileno;
    @SerializedName("languagecode")
    private String languagecode;
    @SerializedName("voicecode")
    private String voicecode;
    /**
     * onlinestatus is an int, unlike profilestatus below which is a String, so the two statuses
     * are read and set with different types.
     */
    @SerializedName("onlinestatus")
    private int onlinestatus;
    @SerializedName("profilestatus")
    private String profilestatus;
    @SerializedName("profileimageurl")
    private String profileimageurl;
    /**
     * Kept as received text; no date type or format is enforced, so two values compare only as
     * strings.
     */
    @SerializedName("lastlogindate")
    private String lastlogindate;
    @SerializedName("devicetoken")
    private String devicetoken;
    /**
     * The key is lowercase isactive here, unlike isActive in AppFeature; a payload using isActive
     * would leave this field at 0 because key matching is case-sensitive.
     */
    @SerializedName("isactive")
    private int isactive;
    @SerializedName("isdelete")
    private int isdelete;
    @SerializedName("otp")
    private String otp;
    @SerializedName("islogin")
    private int islogin;
    /**
     * The misspelled key isRegistred must stay as it is; correcting it only here stops the value
     * from being read.
     */
    @SerializedName("isRegistred")
    private int isRegistred;
    /**
     * dob is a String like the other dates, so any age or validity check needs parsing by the
     * caller.
     */
    @SerializedName("dob")
    private String dob;
    @SerializedName("expiresOn")
    private String expiresOn;
    @SerializedName("identityResponse")
    private String identityResponse;
    /**
     * email and useremail are separate keys with no link between them in this class.
     */
    @SerializedName("email")
    private String email;
    /**
     * token, devicetoken, voiptoken, webFcmToken and authToken are distinct strings; this class
     * never copies one into another.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("countrycode")
    private String countrycode;
    @SerializedName("mobilenowithcode")
    private String mobilenowithcode;
    @SerializedName("devicetype")
    private String devicetype;
    @SerializedName("deviceuniqueid")
    private String deviceuniqueid;
    @SerializedName("voiptoken")
    private String voiptoken;
    @SerializedName("roleid")
    private int roleid;
    /**
     * Held apart from identityResponse, so the two may differ and each needs its own setter call.
     */
    @SerializedName("webidentityResponse")
    private String webidentityResponse;
    @SerializedName("isweblogin")
    private int isweblogin;
    /**
     * Key and field share the underscore form, which also shapes the getter and setter names
     * getGoogle_secret and setGoogle_secret.
     */
    @SerializedName("google_secret")
    private String google_secret;
    @SerializedName("elastic_id")
    private String elastic_id;
    /**
     * isProduction is an int; reading or setting it here has no effect on any other field.
     */
    @SerializedName("isProduction")
    private int isProduction;
    @SerializedName("registrationDate")
    private String registrationDate;
    @SerializedName("useremail")
    private String useremail;
    @SerializedName("backupAvailable")
    private int backupAvailable;
    /**
     * This field and the following translation, speech and call settings are ints whose keys mix
     * casing and underscores (document_Translation, speech_To_Text, text_to_Speech). Each key must
     * match the JSON exactly or the value stays 0.
     */
    @SerializedName("textTranslationOn")
    private int textTranslationOn;
    @SerializedName("document_Translation")
    private int document_Translation;
    @SerializedName("speech_To_Text")
    private int speech_To_Text;
    @SerializedName("text_to_Speech")
    private int text_to_Speech;
    @SerializedName("text_to_Text")
    private int text_to_Text;
    @SerializedName("live_Audio_And_Video_Call")
    private int live_Audio_And_Video_Call;
    @SerializedName("image_Translation")
    private int image_Translation;
    /**
     * packageInfo is held as an int, not as an object, so a JSON object under this key makes Gson
     * fail the parse.
     */
    @SerializedName("packageInfo")
    private int packageInfo;
    @SerializedName("webFcmToken")
    private String webFcmToken;
    @SerializedName("deletedregistration")
    private int deletedregistration;
    @SerializedName("lastBackupDate")
    private String lastBackupDate;
    /**
     * backupDays is numeric but backupSize is a String, so a size arrives as text and is never
     * converted here.
     */
    @SerializedName("backupDays")
    private int backupDays;
    @SerializedName("backupSize")
    private String backupSize;
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("icloud_backup")
    private int icloud_backup;
    /**
     * Counts are plain ints: a JSON value above 2147483647, or one with a fractional part such as
     * 3.5, makes Gson fail the whole parse instead of clamping.
     */
    @SerializedName("imageTextCount")
    private int imageTextCount;
    @SerializedName("textTranslationCount")
    private int textTranslationCount;
    @SerializedName("documentTextCount")
    private int documentTextCount;
    @SerializedName("orgId")
    private String orgId;
    @SerializedName("registredMobileNo")
    private String registredMobileNo;
    /**
     * applyChatbot and chatbotCount are independent ints; nothing here stops chatbotCount from
     * being set while applyChatbot is 0.
     */
    @SerializedName("applyChatbot")
    private int applyChatbot;
    @SerializedName("chatbotCount")
    private int chatbotCount;
    @SerializedName("isOrgAdmin")
    private int isOrgAdmin;
    @SerializedName("appVersion")
    private String appVersion;
    /**
     * otpSendCount is only a stored number; nothing here increments it or compares it with a
     * limit.
     */
    @SerializedName("otpSendCount")
    private int otpSendCount;
    @SerializedName("registerUserId")
    private String registerUserId;
    /**
     * isSkipUser is an int flag read as-is; a missing key leaves it at 0.
     */
    @SerializedName("isSkipUser")
    private int isSkipUser;
    @SerializedName("loginTime")
    private String loginTime;
    /**
     * Maps the _id key; the getter and setter keep the underscore as get_id and set_id.
     */
    @SerializedName("_id")
    private String _id;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * The __v key is read as an int, and nothing in this class changes it except set__v.
     */
    @SerializedName("__v")
    private int __v;

    /**
     * Getters return each field as stored, so string fields are null and int fields 0 when the key
     * was absent or JSON null.
     */
    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getLanguagecode() {
        return languagecode;
    }

    public void setLanguagecode(String languagecode) {
        this.languagecode = languagecode;
    }

    public String getVoicecode() {
        return voicecode;
    }

    public void setVoicecode(String voicecode) {
        this.voicecode = voicecode;
    }

    public int getOnlinestatus() {
        return onlinestatus;
    }

    public void setOnlinestatus(int onlinestatus) {
        this.onlinestatus = onlinestatus;
    }

    public String getProfilestatus() {
        return profilestatus;
    }

    public void setProfilestatus(String profilestatus) {
        this.profilestatus = profilestatus;
    }

    public String getProfileimageurl() {
        return profileimageurl;
    }

    public void setProfileimageurl(String profileimageurl) {
        this.profileimageurl = profileimageurl;
    }

    public String getLastlogindate() {
        return lastlogindate;
    }

    public void setLastlogindate(String lastlogindate) {
        this.lastlogindate = lastlogindate;
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public int getIsactive() {
        return isactive;
    }

    public void setIsactive(int isactive) {
        this.isactive = isactive;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public int getIslogin() {
        return islogin;
    }

    public void setIslogin(int islogin) {
        this.islogin = islogin;
    }

    /**
     * Returns the raw int, so callers decide which numbers count as registered; the class does not
     * treat it as a boolean.
     */
    public int getIsRegistred() {
        return isRegistred;
    }

    public void setIsRegistred(int isRegistred) {
        this.isRegistred = isRegistred;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    public String getIdentityResponse() {
        return identityResponse;
    }

    public void setIdentityResponse(String identityResponse) {
        this.identityResponse = identityResponse;
    }

    /**
     * Returns whatever token the last parse or setToken stored; there is no expiry check here even
     * though expiresOn is held alongside.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceuniqueid() {
        return deviceuniqueid;
    }

    public void setDeviceuniqueid(String deviceuniqueid) {
        this.deviceuniqueid = deviceuniqueid;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getMobilenowithcode() {
        return mobilenowithcode;
    }

    public void setMobilenowithcode(String mobilenowithcode) {
        this.mobilenowithcode = mobilenowithcode;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getVoiptoken() {
        return voiptoken;
    }

    public void setVoiptoken(String voiptoken) {
        this.voiptoken = voiptoken;
    }

    public int getRoleid() {
        return roleid;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public String getWebidentityResponse() {
        return webidentityResponse;
    }

    public void setWebidentityResponse(String webidentityResponse) {
        this.webidentityResponse = webidentityResponse;
    }

    public int getIsweblogin() {
        return isweblogin;
    }

    public void setIsweblogin(int isweblogin) {
        this.isweblogin = isweblogin;
    }

    public String getGoogle_secret() {
        return google_secret;
    }

    public void setGoogle_secret(String google_secret) {
        this.google_secret = google_secret;
    }

    public String getElastic_id() {
        return elastic_id;
    }

    public void setElastic_id(String elastic_id) {
        this.elastic_id = elastic_id;
    }

    public int getIsProduction() {
        return isProduction;
    }

    public void setIsProduction(int isProduction) {
        this.isProduction = isProduction;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getBackupAvailable() {
        return backupAvailable;
    }

    public void setBackupAvailable(int backupAvailable) {
        this.backupAvailable = backupAvailable;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    /**
     * Returns the raw int from textTranslationOn, which is separate from textTranslationCount.
     */
    public int getTextTranslationOn() {
        return textTranslationOn;
    }

    public void setTextTranslationOn(int textTranslationOn) {
        this.textTranslationOn = textTranslationOn;
    }

    public int getDocument_Translation() {
        return document_Translation;
    }

    public void setDocument_Translation(int document_Translation) {
        this.document_Translation = document_Translation;
    }

    public int getSpeech_To_Text() {
        return speech_To_Text;
    }

    public void setSpeech_To_Text(int speech_To_Text) {
        this.speech_To_Text = speech_To_Text;
    }

    public int getText_to_Speech() {
        return text_to_Speech;
    }

    public void setText_to_Speech(int text_to_Speech) {
        this.text_to_Speech = text_to_Speech;
    }

    public int getText_to_Text() {
        return text_to_Text;
    }

    public void setText_to_Text(int text_to_Text) {
        this.text_to_Text = text_to_Text;
    }

    public int getImage_Translation() {
        return image_Translation;
    }

    public void setImage_Translation(int image_Translation) {
        this.image_Translation = image_Translation;
    }

    public int getLive_Audio_And_Video_Call() {
        return live_Audio_And_Video_Call;
    }

    public void setLive_Audio_And_Video_Call(int live_Audio_And_Video_Call) {
        this.live_Audio_And_Video_Call = live_Audio_And_Video_Call;
    }

    public int getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(int packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getWebFcmToken() {
        return webFcmToken;
    }

    public void setWebFcmToken(String webFcmToken) {
        this.webFcmToken = webFcmToken;
    }

    /**
     * Like the other int flags, returns 0 both for an explicit 0 and for a missing key.
     */
    public int getDeletedregistration() {
        return deletedregistration;
    }

    public void setDeletedregistration(int deletedregistration) {
        this.deletedregistration = deletedregistration;
    }

    public String getLastBackupDate() {
        return lastBackupDate;
    }

    public void setLastBackupDate(String lastBackupDate) {
        this.lastBackupDate = lastBackupDate;
    }

    public int getBackupDays() {
        return backupDays;
    }

    public void setBackupDays(int backupDays) {
        this.backupDays = backupDays;
    }

    public String getBackupSize() {
        return backupSize;
    }

    public void setBackupSize(String backupSize) {
        this.backupSize = backupSize;
    }

    /**
     * Separate from getToken; this class never keeps the two fields in sync.
     */
    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getIcloud_backup() {
        return icloud_backup;
    }

    public void setIcloud_backup(int icloud_backup) {
        this.icloud_backup = icloud_backup;
    }

    public int getImageTextCount() {
        return imageTextCount;
    }

    public void setImageTextCount(int imageTextCount) {
        this.imageTextCount = imageTextCount;
    }

    /**
     * The count is only stored; the class neither increments it nor checks it against a limit.
     */
    public int getTextTranslationCount() {
        return textTranslationCount;
    }

    public void setTextTranslationCount(int textTranslationCount) {
        this.textTranslationCount = textTranslationCount;
    }

    public int getDocumentTextCount() {
        return documentTextCount;
    }

    public void setDocumentTextCount(int documentTextCount) {
        this.documentTextCount = documentTextCount;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getRegistredMobileNo() {
        return registredMobileNo;
    }

    public void setRegistredMobileNo(String registredMobileNo) {
        this.registredMobileNo = registredMobileNo;
    }

    public int getApplyChatbot() {
        return applyChatbot;
    }

    public void setApplyChatbot(int applyChatbot) {
        this.applyChatbot = applyChatbot;
    }

    public int getChatbotCount() {
        return chatbotCount;
    }

    public void setChatbotCount(int chatbotCount) {
        this.chatbotCount = chatbotCount;
    }

    public int getIsOrgAdmin() {
        return isOrgAdmin;
    }

    public void setIsOrgAdmin(int isOrgAdmin) {
        this.isOrgAdmin = isOrgAdmin;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getOtpSendCount() {
        return otpSendCount;
    }

    public void setOtpSendCount(int otpSendCount) {
        this.otpSendCount = otpSendCount;
    }

    public String getRegisterUserId() {
        return registerUserId;
    }

    public void setRegisterUserId(String registerUserId) {
        this.registerUserId = registerUserId;
    }

    public int getIsSkipUser() {
        return isSkipUser;
    }

    public void setIsSkipUser(int isSkipUser) {
        this.isSkipUser = isSkipUser;
    }

    /**
     * loginTime is returned as the stored text; this class does not relate it to lastlogindate.
     */
    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Returns the value of the _id key, or null if the payload had none.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns 0 when __v was absent from the JSON.
     */
    public int get__v() {
        return __v;
    }

    /**
     * Overwrites __v directly, with no check against the stored value.
     */
    public void set__v(int __v) {
        this.__v = __v;
    }
}
