/*
 * Overlay view inflated from overlay_window into itself, with an ImageView for a bitmap and a
 * background colour that callers read and set. setParams only stores the window layout params on
 * the view.
 */
package protect.eye.filterv.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import protect.eye.filterv.R;

public class FloatWindowView extends LinearLayout {
	static int counter = 0;
    private ImageView imageView = null;
    private WindowManager windowManager;
    View rootView;
    public int width;
    public int height;
    WindowManager.LayoutParams layoutParams;

    public FloatWindowView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.overlay_window, this);
        rootView = findViewById(R.id.root_container);
        imageView = (ImageView) rootView.findViewById(R.id.close);
        // These are the XML layout-param values, which may be the negative MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixel sizes.
        width = rootView.getLayoutParams().width;
        height = rootView.getLayoutParams().height;
    }

    public void setImage(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }

    public int getColor() {
        // Throws if the background is null or not a ColorDrawable; setColor installs a
        // ColorDrawable through setBackgroundColor.
        return ((ColorDrawable) this.getBackground()).getColor();
    }

    public void setColor(int c) {
        setBackgroundColor(c);
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
