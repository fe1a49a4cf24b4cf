// Part of the stand-in for the boom menu library (not served by any registry here).
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
