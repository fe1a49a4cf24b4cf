// Stand-in for the Toaster library (not served by any registry here), written from its callers:
// a toast whose text is marked as a success or an error.
package space.wangjiang.toaster;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class Toaster {

    private Toaster() {
    }

    public static Toast success(Context context, String text, int duration) {
        return make(context, text, duration, Color.rgb(46, 125, 50));
    }

    public static Toast error(Context context, String text, int duration) {
        return make(context, text, duration, Color.rgb(198, 40, 40));
    }

    private static Toast make(Context context, String text, int duration, int color) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(32, 16, 32, 16);
        toast.setView(view);
        return toast;
    }
}
