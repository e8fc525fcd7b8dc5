/*
 * Covers the screen with one image stretched to fit, in a full-screen theme without a title bar,
 * until dismissed in code.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.velreren.demo.R;

/**
 * A full-screen dialog over the engine's view until the game hides it.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView splash = new ImageView(context);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(R.drawable.splash_placeholder);
        setContentView(splash);
        // The back key cannot close it.
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        // A second hide request, or one before showSplash, does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
