/*
 * Shows a short toast from any thread, switching to the main thread when needed.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastDialog {

    /**
     * 显示短提示；在其他线程调用时转到主线程显示
     */
    public static void show(final Context context, final String text) {
        // Toasts need a Looper thread, so calls from other threads are posted to the main looper
        // and shown later; the context must still be usable at that point.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
