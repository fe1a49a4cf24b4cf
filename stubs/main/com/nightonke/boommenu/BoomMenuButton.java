// Stand-in for the boom menu library's button (not served by any registry here), written from
// its callers: a tap opens the added buttons in a dialog; tapping one of them closes the dialog
// and calls that button's listener with its index.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends Button {

    private final List<SimpleCircleButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(255, 64, 129));
        setBackground(circle);
        setTextColor(Color.WHITE);
        setOnClickListener(view -> boom());
    }

    /**
     * Always DOT_9_1 here; the library returns whatever placement was set.
     */
    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.DOT_9_1;
    }

    public void addBuilder(SimpleCircleButton.Builder builder) {
        builders.add(builder);
    }

    /**
     * Shows a plain Dialog grid, where the library animates the buttons over the screen.
     */
    private void boom() {
        Dialog dialog = new Dialog(getContext());
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        int size = getResources().getDisplayMetrics().densityDpi / 2;
        for (int i = 0; i < builders.size(); i++) {
            SimpleCircleButton.Builder builder = builders.get(i);
            SimpleCircleButton button = builder.build(getContext());
            int index = i;
            button.setOnClickListener(view -> {
                dialog.dismiss();
                builder.getListener().onBoomButtonClick(index);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(8, 8, 8, 8);
            grid.addView(button, params);
        }
        dialog.setContentView(grid);
        dialog.show();
    }
}
