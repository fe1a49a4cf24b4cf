// Part of the stand-in for the boom menu library (not served by any registry here): a round
// button with an image, made from its builder when the menu opens.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;

public class SimpleCircleButton extends ImageButton {

    SimpleCircleButton(Context context, Builder builder) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.DKGRAY);
        setBackground(circle);
        setImageResource(builder.normalImageRes);
    }

    public static class Builder {
        private OnBMClickListener listener;
        private int normalImageRes;

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public OnBMClickListener getListener() {
            return listener;
        }

        public SimpleCircleButton build(Context context) {
            return new SimpleCircleButton(context, this);
        }
    }
}
