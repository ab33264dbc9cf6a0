/*
 * Shows the app's confirm dialogs and message-only dialogs through the library AlertDialog,
 * usually taking the text from string resources of the given Context. Confirm-style methods pass a
 * message, a confirm label, a listener and a cancel label. The listener only forwards to the
 * caller's CallBack.ok(), so the caller decides what the confirmation does. Message-only methods
 * pass just the text and take no callback. No state is kept between calls.
 */
package cn.lorvebex.medicalcamera.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.medicalcamera.R;

/**
 * 提示框工具类
 */

public class AlertUtil {
    /**
     * 更换帐号提示
     */
    public static void loginChange(Context context, final CallBack callBack){
        // callBack must be non-null. The listener calls ok() on it without a check, so a null
        // would only surface when the confirm button fires, not when the dialog opens.
        AlertDialog.showDialog(context,context.getResources().getString(R.string.login_prompt_change_account)
                ,context.getResources().getString(R.string.login_prompt_change_account_yes)
                ,new AlertDialog.OnDialogButtonClickListener(){
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },context.getResources().getString(R.string.login_prompt_change_account_no));
    }

    /**
     * 验证码提示
     */
    public static void signupVerificationCode(Context context, String phoneNumber, final CallBack callBack){
        // The phone number is concatenated straight after the resource text with no separator, so
        // any spacing or punctuation must come from the resource itself.
        AlertDialog.showDialog(context,context.getResources().getString(R.string.signup_register_verfication_code_alert_content)+
                phoneNumber,context.getResources().getString(R.string.common_dialog_yes_ok)
                ,new AlertDialog.OnDialogButtonClickListener(){
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    /**
     * Has the same confirm/cancel shape as the other signup prompts. Only the message and the
     * confirm-label resources differ, and confirm again just forwards to callBack.ok().
     */
    public static void signupBack(Context context, final CallBack callBack){
        AlertDialog.showDialog(context,context.getResources().getString(R.string.signup_password_action_back_alert),
                context.getResources().getString(R.string.common_dialog_yes_back),new AlertDialog.OnDialogButtonClickListener(){
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    /**
     * 手机未填写提示
     */
    public static void signupPhoneNull(Context context){
        // This is the two-argument form: only the message is passed, so no callback is involved.
        AlertDialog.showDialog(context,context.getResources().getString(R.string.signup_register_prompt_phone_verification));
    }

    /**
     * 手机号已存在提示
     */
    public static void signupPhoneExist(Context context){
        AlertDialog.showDialog(context,context.getResources().getString(R.string.signup_register_prompt_phone_verification_exist));
    }

    /**
     * Shows the setting_email resource text as a message-only dialog, and nothing further happens
     * in this code.
     */
    public static void showEmail(Context context) {
        AlertDialog.showDialog(context,context.getResources().getString(R.string.setting_email));
    }

    public static void showClearCatch(Context context,final CallBack callBack){
        // The message here is a literal in the code rather than a string resource, so changing its
        // wording means editing this line.
        AlertDialog.showDialog(context,"确定清理缓存？",context.getResources().getString(R.string.common_dialog_yes_sure)
                ,new AlertDialog.OnDialogButtonClickListener(){
                    @Override
                    public void onDialogButtonClick() {
                        callBack.ok();
                    }
                },context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    public static void showHistoryUploading(Context context) {
        // This is a message-only dialog that uses the common_tip_uploading resource and takes no
        // callback.
        AlertDialog.showDialog(context,context.getResources().getString(R.string.common_tip_uploading));
    }

    public static void showCommonDelete(Context context,final CallBack callBack){
        // This is a generic delete confirmation, and the dialog itself deletes nothing. Any
        // removal happens only in the caller's ok().
        AlertDialog.showDialog(context,context.getResources().getString(R.string.common_tip_delete),
                context.getResources().getString(R.string.common_dialog_yes_sure),new AlertDialog.OnDialogButtonClickListener(){
            @Override
            public void onDialogButtonClick() {
                callBack.ok();
            }
        },context.getResources().getString(R.string.common_dialog_no_cancel));
    }

    //回调函数
    public interface CallBack{
        /**
         * Every confirm-style dialog above calls this from its confirm listener. No code here
         * calls it for the cancel label.
         */
        void ok();
    }

}
