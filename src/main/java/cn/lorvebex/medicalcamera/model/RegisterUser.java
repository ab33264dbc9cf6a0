/*
 * Describes a user account with its organisation, role and authentication fields, plus helpers to
 * parse one from JSON and to store or load a single copy locally. saveToLocal and getFromLocal
 * share the fixed key "register_user", so one record is kept and each save replaces it. Errors in
 * either helper are printed and swallowed rather than thrown.
 */
package cn.lorvebex.medicalcamera.model;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.StorageTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * 注册用户
 */

public class RegisterUser implements Serializable {


    private Long oid;
    /**
     * A random UUID is made per instance, so a new account has an identifier before any oid is
     * assigned.
     */
    private String uuid = String.valueOf(UUID.randomUUID());
    /**
     * Empty rather than null by default, unlike the other string fields.
     */
    private String userName = "";
    private String userPhoneNumber;//用户手机号码
    private String loginPassword;//登录密码

    private Long userOrganizationId;//组织ID
    private String userOrganizationUuid;//组织唯一标识
    private String userOrganizationName;//组织名称

    /**
     * Role and jurisdiction both default to 1 and authentication state to 0; no meaning for these
     * numbers is defined in this class.
     */
    private int role = 1;
    private int jurisdiction = 1;

    private String userAuthentication; //认证信息
    private int userAuthenticationState = 0;//认证状态

    /**
     * Both timestamps default to construction time in epoch milliseconds and no setter here
     * refreshes them.
     */
    private Long gmtCreate = new Date().getTime();
    private Long gmtModified = new Date().getTime();


    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public Long getUserOrganizationId() {
        return userOrganizationId;
    }

    public void setUserOrganizationId(Long userOrganizationId) {
        this.userOrganizationId = userOrganizationId;
    }

    public String getUserOrganizationUuid() {
        return userOrganizationUuid;
    }

    public void setUserOrganizationUuid(String userOrganizationUuid) {
        this.userOrganizationUuid = userOrganizationUuid;
    }

    public String getUserOrganizationName() {
        return userOrganizationName;
    }

    public void setUserOrganizationName(String userOrganizationName) {
        this.userOrganizationName = userOrganizationName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getJurisdiction() {
        return jurisdiction;
    }

    public void setJurisdiction(int jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public String getUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(String userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public int getUserAuthenticationState() {
        return userAuthenticationState;
    }

    public void setUserAuthenticationState(int userAuthenticationState) {
        this.userAuthenticationState = userAuthenticationState;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public static RegisterUser toBean(String string) {
        // Null input gives null; otherwise GsonTool parses with the TypeToken for RegisterUser.
        if (string == null) return null;
        return GsonTool.fromJson(string, new TypeToken<RegisterUser>() {
        }.getType());
    }

    public static void saveToLocal(Context context, RegisterUser registerUser) {
        StorageTool<RegisterUser> storageTool = new StorageTool<>();
        try {
            // The old entry is deleted before saving, so if saveObject then throws, the exception
            // is only printed and the earlier copy is already gone.
            storageTool.deleteObject(context, "register_user");
            storageTool.saveObject(context, "register_user", registerUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static RegisterUser getFromLocal(Context context) {
        StorageTool<RegisterUser> storageTool = new StorageTool<>();
        try {
            // Any storage error is printed and turned into null, so callers must handle a null
            // result as no saved user.
            return storageTool.getObject(context, "register_user");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
