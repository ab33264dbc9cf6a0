/*
 * Holds one region's code and level, which have no setters, plus a name that can be changed.
 * Serializable, so instances can travel in Intent extras or Bundles.
 */
package cn.lorvebex.dfusionlibrary.window.place;

import java.io.Serializable;

/**
 * 地区：编码（省 2 位，市 4 位，县 6 位）、级别（1 省，2 市，3 县）和名称
 */
public class CityModel implements Serializable {

    private String code;
    private Integer level;
    private String name;

    public CityModel(String code, Integer level, String name) {
        this.code = code;
        this.level = level;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public Integer getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
