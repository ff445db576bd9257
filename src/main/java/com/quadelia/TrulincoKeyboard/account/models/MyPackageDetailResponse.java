/*
 * Gson model of the package-detail reply, nested the same way as the JSON. assignPackageDetail
 * holds one userDetail object plus lists of packages and payment gateways. Fields are filled only
 * from the JSON keys given in @SerializedName, so a missing key leaves null, or 0.0 for price.
 * Nothing is converted: dates, the billing time and the gateway id all stay strings.
 */
package com.quadelia.TrulincoKeyboard.account.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of getAssignPackageByuserId: the package assigned to the user, the package itself and the
 * payment gateways. Dates are kept as the raw strings the server sends.
 */
public class MyPackageDetailResponse {
    @SerializedName("assignPackageDetail")
    private AssignPackageDetail assignPackageDetail;

    public AssignPackageDetail getAssignPackageDetail() {
        return assignPackageDetail;
    }

    public static class AssignPackageDetail {
        @SerializedName("userDetail")
        private UserDetail userDetail;
        @SerializedName("packageDetail")
        private List<PackageDetail> packageDetail;
        @SerializedName("paymentGatewayDetail")
        private List<PaymentGateway> paymentGatewayDetail;

        public UserDetail getUserDetail() {
            return userDetail;
        }

        public List<PackageDetail> getPackageDetail() {
            return packageDetail;
        }

        public List<PaymentGateway> getPaymentGatewayDetail() {
            return paymentGatewayDetail;
        }

        /**
         * The user's assignment of the package.
         */
        public static class UserDetail {
            /**
             * Raw date text; parsing it and choosing a time zone are left to the caller.
             */
            @SerializedName("expiryDate")
            private String expiryDate;
            @SerializedName("updatedAt")
            private String updatedAt;
            @SerializedName("packageId")
            private String packageId;
            @SerializedName("currency")
            private String currency;
            @SerializedName("createdAt")
            private String createdAt;
            @SerializedName("next_billing_time")
            private String next_billing_time;
            @SerializedName("paymentgatwayId")
            private String paymentgatwayId;

            public String getExpiryDate() {
                return expiryDate;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            public String getPackageId() {
                return packageId;
            }

            public String getCurrency() {
                return currency;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getNext_billing_time() {
                return next_billing_time;
            }

            public String getPaymentgatwayId() {
                return paymentgatwayId;
            }
        }

        public static class PackageDetail {
            @SerializedName("name")
            private String name;
            /**
             * A missing price reads as 0.0.
             */
            @SerializedName("price")
            private double price;

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }
        }

        public static class PaymentGateway {
            /**
             * The gateway's id comes from the JSON key _id.
             */
            @SerializedName("_id")
            private String id;
            @SerializedName("name")
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
