/*
 * Payment order carried to the core across the binder as a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (orderId, productName, productDesc, money), or values
 * land in the wrong fields on the other side.
 */
package com.jaldara.sdk.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付订单
 */
public class MzwOrder implements Parcelable {

    private String orderId;
    private String productName;
    private String productDesc;
    private int money;

    public MzwOrder() {

    }

    /**
     * Reads in exactly writeToParcel's order; a field added to one must go into the other at the
     * same place.
     */
    protected MzwOrder(Parcel in) {
        orderId = in.readString();
        productName = in.readString();
        productDesc = in.readString();
        money = in.readInt();
    }

    /**
     * Parcel readers find the Creator by this name, so it must stay public static final and called
     * CREATOR.
     */
    public static final Creator<MzwOrder> CREATOR = new Creator<MzwOrder>() {
        @Override
        public MzwOrder createFromParcel(Parcel in) {
            return new MzwOrder(in);
        }

        @Override
        public MzwOrder[] newArray(int size) {
            return new MzwOrder[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productName);
        dest.writeString(productDesc);
        dest.writeInt(money);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 金额（分）
     */
    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
