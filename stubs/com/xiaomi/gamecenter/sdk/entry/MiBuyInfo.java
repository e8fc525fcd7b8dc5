// Stand-in for the Xiaomi game-center SDK's purchase order.
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Holds an order id, product code and count, read back as set.
 */
public class MiBuyInfo {
    private String mCpOrderId;
    private String mProductCode;
    private int mCount;

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public int getCount() {
        return mCount;
    }
}
