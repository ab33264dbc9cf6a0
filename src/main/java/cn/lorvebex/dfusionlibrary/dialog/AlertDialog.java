/*
 * Static helpers that build and show platform alert dialogs: a message box with one confirm
 * button, and a question box whose confirm button calls back through OnDialogButtonClickListener
 * while cancel only dismisses. No state is kept between calls.
 */
package cn.lorvebex.dfusionlibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：只有确定按钮的消息框，或确认/取消两个按钮的询问框
 */
public class AlertDialog {

    /**
     * 显示消息，只有一个“确定”按钮
     */
    public static void showDialog(Context context, String message) {
        // A null click listener means the button just dismisses the dialog, with no further
        // action.
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 显示询问框：点确认按钮时调用 listener，点取消按钮只关闭
     *
     * @param confirmText 确认按钮文字
     * @param cancelText  取消按钮文字
     */
    public static void showDialog(Context context, String message, String confirmText,
                                  final OnDialogButtonClickListener listener, String cancelText) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; the confirm button then only closes the
                        // dialog, like cancel.
                        if (listener != null)
                            listener.onDialogButtonClick();
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }

    /**
     * 确认按钮点击监听
     */
    public interface OnDialogButtonClickListener {
        void onDialogButtonClick();
    }
}
