/*
 * Holds one picture's location, which may be a local path or a network address, together with a
 * free-text remark. Both fields are plain mutable strings, and the class is Serializable.
 */
package cn.lorvebex.medicalcamera.model;

import java.io.Serializable;

/**
 * 图片(路径和备注)
 */

public class Picture implements Serializable {

    private String path;//本地路径或者网络地址
    private String remark;//备注(图片质量)

    public Picture() {
    }

    public Picture(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
