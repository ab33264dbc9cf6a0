package cn.lorvebex.medicalcamera.model;

import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 组织(医院)
 */

public class Organization implements Serializable {

    private Long oid;
    private String uuid;//组织唯一标识
    private String name;//组织名称

    public Long getOid() {
        return oid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses a JSON array of organizations. Returns null for null input; otherwise parsing is left
     * to GsonTool.
     */
    public static List<Organization> toBean(String string) {
        if (string == null) return null;
        return GsonTool.fromJson(string, new TypeToken<List<Organization>>() {
        }.getType());
    }
}
