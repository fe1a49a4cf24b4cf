/*
 * Builds a screen holding a boom menu. initView inflates the layout, then adds one simple circle
 * button for each piece the menu's piece-place setting defines. Each button gets an image chosen
 * by its position and a click listener. Every listener shows the same long success toast on the
 * host activity, whatever index is clicked.
 */
package com.zallazo.niuniuparse.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.zallazo.niuniuparse.R;

import space.wangjiang.toaster.Toaster;

public class MediaFragment extends BaseFragment {


    private static final String TAG = "MediaFragment";

    private View view;
    private BoomMenuButton bmb;

    @Override
    public View initView() {
        // Uses mainActivity as the inflation context; BaseFragment.onCreateView assigns it before
        // calling initView.
        view = LayoutInflater.from(mainActivity).inflate(R.layout.media_fragment,null);


        bmb = view.findViewById(R.id.bmb);
        // The loop bound comes from the menu's piece-place setting, so the number of builders
        // follows that setting rather than a fixed count.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            SimpleCircleButton.Builder builder = new SimpleCircleButton.Builder();

            // Each button gets its own listener instance. The listener switches on the index
            // passed at click time, not on the loop variable i.
            builder.listener(new OnBMClickListener() {
                @Override
                public void onBoomButtonClick(int index) {
                    // An index outside 0 to 8 matches no case, so no toast is shown for it.
                    switch (index) {
                        case 0:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 2:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 3:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 4:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 5:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 6:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 7:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();

                            break;
                        case 8:
                            Toaster.success(mainActivity, "未完待续，敬请期待", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
            // Each case sets the normal image and then adds the builder. An i above 8 matches no
            // case, so no builder is added for that iteration.
            switch (i) {
                case 0:
                    // Drawables a through i go to positions 0 through 8 in order, so position 0
                    // shows a and position 8 shows i.
                    builder.normalImageRes(R.drawable.a);
                    bmb.addBuilder(builder);
                    break;
                case 1:
                    builder.normalImageRes(R.drawable.b);
                    bmb.addBuilder(builder);
                    break;
                case 2:
                    builder.normalImageRes(R.drawable.c);
                    bmb.addBuilder(builder);
                    break;
                case 3:
                    builder.normalImageRes(R.drawable.d);
                    bmb.addBuilder(builder);
                    break;
                case 4:
                    builder.normalImageRes(R.drawable.e);
                    bmb.addBuilder(builder);
                    break;
                case 5:
                    builder.normalImageRes(R.drawable.f);
                    bmb.addBuilder(builder);
                    break;
                case 6:
                    builder.normalImageRes(R.drawable.g);
                    bmb.addBuilder(builder);
                    break;
                case 7:
                    builder.normalImageRes(R.drawable.h);
                    bmb.addBuilder(builder);
                    break;
                case 8:
                    builder.normalImageRes(R.drawable.i);
                    bmb.addBuilder(builder);
                    break;

            }
        }

        // BaseFragment.onCreateView returns this view as the fragment's root view.
        return view;
    }
}
