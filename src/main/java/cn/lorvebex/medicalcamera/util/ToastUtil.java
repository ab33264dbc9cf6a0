/*
 * Shows short bubble messages through the library ToastDialog. Each method reads one string
 * resource from the Context, except two that pass literals, and none of them takes a callback or
 * keeps state. Every call returns nothing, so callers get no result back from the toast.
 */
package cn.lorvebex.medicalcamera.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.medicalcamera.R;

/**
 * 气泡提示类
 */

public class ToastUtil {
    /**
     * 登录错误
     */
    public static void showLoginError(Context context){
        // The text is resolved from resources on every call, so it follows the Context's current
        // locale configuration.
        ToastDialog.show(context,context.getResources().getString(R.string.login_prompt_login_error));
    }

    /**
     * 登录状态错误
     */
    public static void showLoginStateError(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.login_prompt_login_state_error));
    }

    /**
     * 验证码错误
     */
    public static void showSignupCodeError(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.signup_register_prompt_verification_code_error));
    }

    /**
     * 原始密码错误
     */
    public static void showSignupOrgPassowrdError(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.signup_password_prompt_old_password_error));
    }

    /**
     * 密码错误
     */
    public static void showSignupPassowrdError(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.signup_password_prompt_password_error));
    }

    /**
     * 标识为空
     */
    public static void showHomeKeyNull(Context context) {
        // Uses context.getString rather than getResources().getString; on Android both read the
        // same resource table.
        ToastDialog.show(context,context.getString(R.string.home_prompt_id_is_null));
    }

    /**
     * 退出提示
     */
    public static void showCommonQuit(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.common_tip_back_exist));
    }

    /**
     * 无记录
     */
    public static void showCommonNull(Context context) {
        // The text is an inline literal rather than a resource, so editing it means changing this
        // line.
        ToastDialog.show(context,"无记录");
    }

    /**
     * 修改成功
     */
    public static void showCommonUpdateSuccess(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.common_tip_update_success));
    }

    /**
     * 保存成功
     */
    public static void showCommonSaveSuccess(Context context){
        ToastDialog.show(context,context.getResources().getString(R.string.common_tip_save_success));
    }

    /**
     * 加载失败
     */
    public static void showCommonLoadError(Context context){
        // Like showCommonNull, this passes a literal instead of a string resource, unlike the
        // neighbouring success messages.
        ToastDialog.show(context,"加载失败");
    }
}
