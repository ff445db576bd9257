// Stand-in for the OTP view library's OTPListener, not the real library.
package com.otpview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}
