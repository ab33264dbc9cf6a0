/*
 * Holds one patient record as two loose key-value sections: section01, one map of basic
 * information that also carries a list of picture entries, and section02, a list of dated
 * height-and-weight visits, each its own map. Typed getters and setters translate named fields to
 * fixed string keys, trim stored strings and turn absent values into "". The diagnosis accessors
 * spread one ";"- and ","-joined text over many numbered slots and rebuild it from string lists in
 * the app resources, so both directions must read the same resources. New instances stamp creator
 * and modifier from ConstantUtil.user, which must be set before construction.
 */
package cn.lorvebex.medicalcamera.model;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 患者模型
 */

public class Patient implements Serializable {

    private int sqlitId = 0;//sqlit ID
    private int salitState = 0;//sqlit 状态

    private Long oid;
    /**
     * A random UUID is made per instance, so a new record has an identifier before any oid is
     * assigned.
     */
    private String uuid = String.valueOf(UUID.randomUUID());

    /**
     * Values are Strings except under getPictruesKey(), which holds a list of maps;
     * getSection01Value casts to String, so that key must be read through getPictures instead.
     */
    private Map<String, Object> section01 = new HashMap<>();//基本信息
    /**
     * Starts with one visit dated today, so index 0 is valid on a freshly built record.
     */
    private List<Map<String, Object>> section02 = initSection02();//身高体重

    /**
     * These initializers dereference ConstantUtil.user, so building a Patient while it is null
     * throws a NullPointerException.
     */
    private Long registerUserId = ConstantUtil.user.getOid();
    private String registerUserName = ConstantUtil.user.getUserName();
    private Long registerOrganizationId = ConstantUtil.user.getUserOrganizationId();
    private String registerOrganizationUuid = ConstantUtil.user.getUserOrganizationUuid();
    private String registerOrganizationName = ConstantUtil.user.getUserOrganizationName();
    /**
     * Stays null until a caller sets it; nothing here fills the device map.
     */
    private Map<String, Object> registerDevice;
    /**
     * Creation and modification times both default to the construction instant in epoch
     * milliseconds; no setter in this class refreshes gmtModified when data changes.
     */
    private Long gmtCreate = new Date().getTime();

    private Long modifiedUserId = ConstantUtil.user.getOid();
    private String modifiedUserName = ConstantUtil.user.getUserName();
    private Long modifiedOrganizationId = ConstantUtil.user.getUserOrganizationId();
    private String modifiedOrganizationName = ConstantUtil.user.getUserOrganizationName();
    private Map<String, Object> modifiedDevice;
    private Long gmtModified = new Date().getTime();


    public int getSqlitId() {
        return sqlitId;
    }

    public void setSqlitId(int sqlitId) {
        this.sqlitId = sqlitId;
    }

    public int getSalitState() {
        return salitState;
    }

    public void setSalitState(int salitState) {
        this.salitState = salitState;
    }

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

    public Map<String, Object> getSection01() {
        return section01;
    }

    public void setSection01(Map<String, Object> section01) {
        this.section01 = section01;
    }

    public List<Map<String, Object>> getSection02() {
        return section02;
    }

    public void setSection02(List<Map<String, Object>> section02) {
        this.section02 = section02;
    }

    public Long getRegisterUserId() {
        return registerUserId;
    }

    public void setRegisterUserId(Long registerUserId) {
        this.registerUserId = registerUserId;
    }

    public String getRegisterUserName() {
        return registerUserName;
    }

    public void setRegisterUserName(String registerUserName) {
        this.registerUserName = registerUserName;
    }

    public Long getRegisterOrganizationId() {
        return registerOrganizationId;
    }

    public void setRegisterOrganizationId(Long registerOrganizationId) {
        this.registerOrganizationId = registerOrganizationId;
    }

    public String getRegisterOrganizationUuid() {
        return registerOrganizationUuid;
    }

    public void setRegisterOrganizationUuid(String registerOrganizationUuid) {
        this.registerOrganizationUuid = registerOrganizationUuid;
    }

    public String getRegisterOrganizationName() {
        return registerOrganizationName;
    }

    public void setRegisterOrganizationName(String registerOrganizationName) {
        this.registerOrganizationName = registerOrganizationName;
    }

    public Map<String, Object> getRegisterDevice() {
        return registerDevice;
    }

    public void setRegisterDevice(Map<String, Object> registerDevice) {
        this.registerDevice = registerDevice;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getModifiedUserId() {
        return modifiedUserId;
    }

    public void setModifiedUserId(Long modifiedUserId) {
        this.modifiedUserId = modifiedUserId;
    }

    public String getModifiedUserName() {
        return modifiedUserName;
    }

    public void setModifiedUserName(String modifiedUserName) {
        this.modifiedUserName = modifiedUserName;
    }

    public Long getModifiedOrganizationId() {
        return modifiedOrganizationId;
    }

    public void setModifiedOrganizationId(Long modifiedOrganizationId) {
        this.modifiedOrganizationId = modifiedOrganizationId;
    }

    public String getModifiedOrganizationName() {
        return modifiedOrganizationName;
    }

    public void setModifiedOrganizationName(String modifiedOrganizationName) {
        this.modifiedOrganizationName = modifiedOrganizationName;
    }

    public Map<String, Object> getModifiedDevice() {
        return modifiedDevice;
    }

    public void setModifiedDevice(Map<String, Object> modifiedDevice) {
        this.modifiedDevice = modifiedDevice;
    }

    public Long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public static Patient toBean(String string) {

        // Null input gives null; otherwise the anonymous TypeToken subclass hands GsonTool the
        // full Patient type.
        if (string == null) return null;

        return GsonTool.fromJson(string, new TypeToken<Patient>() {
        }.getType());
    }

    public static List<Patient> toBeanList(String string) {

        if (string == null) return null;

        // The TypeToken keeps the List<Patient> element type that erasure would lose, so the
        // parsed items come back as Patient objects.
        return GsonTool.fromJson(string, new TypeToken<List<Patient>>() {
        }.getType());
    }

    /***********************************************基本信息接口******************************************************/
    public String getHospitalId() {
        // Each basic-information accessor reads or writes one fixed section01 key; reads of a
        // missing key give "" and writes trim and store "" for null.
        return getSection01Value("cgdp1_1");
    }

    public void setHospitalId(String hospitalId) {
        setSection01Value("cgdp1_1", hospitalId);
    }

    public String getHospitalNumber() {
        return getSection01Value("cgdp1_2");
    }

    public void setHospitalNumber(String hospitalNumber) {
        setSection01Value("cgdp1_2", hospitalNumber);
    }

    public String getCardId() {
        return getSection01Value("cgdp1_3");
    }

    public void setCardId(String cardId) {
        setSection01Value("cgdp1_3", cardId);
    }

    public String getName() {
        return getSection01Value("cgdp1_4");
    }

    public void setName(String name) {
        setSection01Value("cgdp1_4", name);
    }

    public String getGender() {
        return getSection01Value("cgdp1_5");
    }

    public void setGender(String gender) {
        setSection01Value("cgdp1_5", gender);
    }

    public String getBirthday() {
        return getSection01Value("cgdp1_6");
    }

    public void setBirthday(String birthday) {
        setSection01Value("cgdp1_6", birthday);
    }

    /**
     * Nationality uses key 8 and native place key 7, out of field order, so swapping them here
     * would move stored data between the two fields.
     */
    public String getNationality() {
        return getSection01Value("cgdp1_8");
    }

    public void setNationality(String nationality) {
        setSection01Value("cgdp1_8", nationality);
    }

    public String getNativePlace() {
        return getSection01Value("cgdp1_7");
    }

    public void setNativePlace(String nativePlace) {
        setSection01Value("cgdp1_7", nativePlace);
    }

    public String getDiagnosis(Context context) {
        // Builds up to three ";"-separated parts: checked main items joined by ",", then the
        // special-face prefix with its checked items and typed other text, then free text from
        // cgdp1_9_3. Example: main list A,B,C with slots 1 and 3 set, special slot 2 set to X,
        // other text Y, free text Z and a title "T：" give "A,C;T-X,Y;Z".
        String[] diagnosisValues = context.getResources().getString(R.string.window_ghd_values).split(",");

        // The full-width colon in the title becomes "-", and setDiagnosis builds the same prefix,
        // so both must change together for the text to parse back into slots.
        String special_key = context.getResources().getString(R.string.window_ghd_special_face_title).replace("：", "-");
        String[] special_values = context.getResources().getString(R.string.window_ghd_special_face_values).split(",");

        String str_top = getDiagnossisValue(diagnosisValues.length, "cgdp1_9_1_");
        // Every special slot, 1 to length, is read here.
        String str_special = getDiagnossisValue(special_values.length, "cgdp1_9_2_");

        // Typed other text follows the checked special items, with a comma only when something
        // already precedes it.
        String other_str = getSection01Value("cgdp1_9_2_7_1");
        if (other_str.length() > 0) {
            if (str_special.length() > 0) {
                str_special += ",";
            }
            str_special = str_special + other_str;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str_top);
        // The prefix is written only when special items or other text exist, and ";" only
        // separates non-empty parts, so a record with no diagnosis data yields "".
        if (str_special.length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(";");
            }
            stringBuilder.append(special_key).append(str_special);
        }

        String str_other = getSection01Value("cgdp1_9_3");
        if (str_other.length() > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(";");
            }
            stringBuilder.append(str_other);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads slots start_key1 through start_key plus count and joins the non-empty ones with ",";
     * blank slots are skipped, so no empty entries or stray commas appear, and count 0 gives "".
     */
    private String getDiagnossisValue(int count, String start_key) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String temp_str = getSection01Value(start_key + (i + 1));
            if (temp_str.length() > 0) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(temp_str);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Parses text in the format getDiagnosis produces back into slots. Matching is by exact string
     * equality against the resource lists, so main items with extra spaces or other wording set no
     * slot, while such a special-face item is kept as the "other" option's text.
     */
    public void setDiagnosis(Context context, String diagnosis) {
        String[] diagnosisValues = context.getResources().getString(R.string.window_ghd_values).split(",");

        String special_key = context.getResources().getString(R.string.window_ghd_special_face_title).replace("：", "-");
        String[] special_values = context.getResources().getString(R.string.window_ghd_special_face_values).split(",");
        String other_value = context.getResources().getString(R.string.window_ghd_other);

        // Every slot is cleared first, including the other flag and its text, so anything absent
        // from the new text ends up empty instead of keeping an old value.
        for (int i = 0; i < diagnosisValues.length; i++) {
            setSection01Value("cgdp1_9_1_" + (i + 1), "");
        }

        for (int i = 0; i < special_values.length; i++) {
            setSection01Value("cgdp1_9_2_" + (i + 1), "");
        }
        setSection01Value("cgdp1_9_2_" + (special_values.length + 1), "");
        setSection01Value("cgdp1_9_2_" + (special_values.length + 1) + "_1", "");
        setSection01Value("cgdp1_9_3", "");

        // A null diagnosis leaves every slot cleared and sets nothing else.
        String[] diagnoss_all = (diagnosis == null) ? new String[]{} : diagnosis.split(";");

        for (String diagnoss_item : diagnoss_all) {
            // The prefix is stripped with replace, which removes every occurrence in the item, not
            // only the leading one, before splitting on ",".
            if (diagnoss_item.startsWith(special_key)) {
                String str = diagnoss_item.replace(special_key, "");
                String[] temp_strs = str.split(",");

                for (String temp_item : temp_strs) {
                    boolean matched = false;

                    for (int i = 0; i < special_values.length; i++) {
                        if (temp_item.equals(special_values[i])) {
                            setSection01Value("cgdp1_9_2_" + (i + 1), special_values[i]);
                            matched = true;
                            break;
                        }
                    }

                    // An item matching no listed value is the typed "other" text (as GHDWindow
                    // sends it): the flag slot gets the "other" label and its "_1" slot the text.
                    // With several such items the last one is kept.
                    if (!matched) {
                        setSection01Value("cgdp1_9_2_" + (special_values.length + 1), other_value);
                        setSection01Value("cgdp1_9_2_" + (special_values.length + 1) + "_1", temp_item);
                    }
                }
            } else {
                // Each value equal to a listed main value sets that value's slot; only when none
                // of the item's values match is the whole item kept as free text, so an item
                // mixing listed and unlisted values loses the unlisted ones, and among several
                // unmatched items the last one wins.
                String[] values = diagnoss_item.split(",");
                boolean othersFlag = true;

                for (String value : values) {
                    for (int i = 0; i < diagnosisValues.length; i++) {
                        if (value.equals(diagnosisValues[i])) {
                            setSection01Value("cgdp1_9_1_" + (i + 1), diagnosisValues[i]);
                            othersFlag = false;
                            break;
                        }
                    }
                }

                if (othersFlag) {
                    setSection01Value("cgdp1_9_3", diagnoss_item);
                }
            }
        }
    }

    public String getDiagnosisSure() {
        return getSection01Value("cgdp1_9_4");
    }

    public void setDiagnosisSure(String sure) {
        setSection01Value("cgdp1_9_4", sure);
    }

    public String getKaryotype() {
        return getSection01Value("cgdp1_10");
    }

    public void setKaryotype(String karyotype) {
        setSection01Value("cgdp1_10", karyotype);
    }

    public String getIncludedStudies() {
        return getSection01Value("cgdp1_11");
    }

    public String getIncludedStudiesOther() {
        return getSection01Value("cgdp1_11_1");
    }

    /**
     * Both keys are always written together; a null for either is stored as "".
     */
    public void setIncludedStudies(String studies, String studiesOther) {
        setSection01Value("cgdp1_11", studies);
        setSection01Value("cgdp1_11_1", studiesOther);
    }

    //获取图片列表
    public List<Picture> getPictures() {
        // Builds a new list each call, one Picture per stored map with only its path taken from
        // pic_1, so edits to the returned list are not stored until setPictures is called.
        List<Picture> pictures = new ArrayList<>();
        if (section01.containsKey(getPictruesKey())) {
            List<Map<String, String>> listMap = (List<Map<String, String>>) section01.get(getPictruesKey());
            for (Map<String, String> item : listMap) {
                Picture picture = new Picture();
                picture.setPath(item.get("pic_1"));
                pictures.add(picture);
            }
        }
        return pictures;
    }

    //设置图片列表
    public void setPictures(List<Picture> pictures) {
        // Entries without a path are dropped and a null list stores an empty one, so afterwards
        // the key is present and any earlier list is replaced.
        List<Map<String, String>> listMap = new ArrayList<>();
        if (pictures != null) {
            for (Picture item : pictures) {
                if (item.getPath() != null && item.getPath().length() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("pic_1", item.getPath());
                    listMap.add(map);
                }
            }
        }
        section01.put(getPictruesKey(), listMap);
    }

    public String getSection01Value(String key) {
        // Null or empty keys and keys not present give "" rather than null.
        if (key != null && key.length() > 0) {
            if (section01.containsKey(key)) {
                return (String) section01.get(key);
            }
        }
        return "";
    }

    private void setSection01Value(String key, String value) {
        // Null becomes "" and other values are trimmed, so a later read returns the trimmed text.
        section01.put(key, (value == null) ? "" : value.trim());
    }

    /************************************************身高体重接口******************************************************/
    public String getAge(int index) {
        // Visit accessors take the visit's position in section02; reads past the end return "",
        // but writes need an existing visit.
        return getSection02Value(index, "cgdp2_2");
    }

    public void setAge(int index, String age) {
        setSection02Value(index, "cgdp2_2", age);
    }

    public String getHeight(int index) {
        return getSection02Value(index, "cgdp2_3");
    }

    public void setHeight(int index, String height) {
        setSection02Value(index, "cgdp2_3", height);
    }

    public String getHeightPercent(int index) {
        return getSection02Value(index, "cgdp2_3_1");
    }

    public void setHeightPercent(int index, String heightPercent) {
        setSection02Value(index, "cgdp2_3_1", heightPercent);
    }

    public String getWeight(int index) {
        return getSection02Value(index, "cgdp2_4");
    }

    public void setWeight(int index, String weight) {
        setSection02Value(index, "cgdp2_4", weight);
    }

    public String getWeightPercent(int index) {
        return getSection02Value(index, "cgdp2_4_1");
    }

    public void setWeightPercent(int index, String weightPercent) {
        setSection02Value(index, "cgdp2_4_1", weightPercent);
    }

    public String getCheckDate(int index) {
        return getSection02Value(index, "cgdp2_1");
    }

    public void setCheckDate(int index, String checkDate) {
        setSection02Value(index, "cgdp2_1", checkDate);
    }

    public String getRemarks(int index) {
        return getSection02Value(index, "cgdp2_5");
    }

    public void setRemarks(int index, String remarks) {
        setSection02Value(index, "cgdp2_5", remarks);
    }

    /**
     * Each face view lives under its own key from the getFaceKey methods as a list of at most one
     * picture map.
     */
    public Picture getFaceFront(int index) {
        return getSection02Resource(index, getFaceKeyFront());
    }

    public void setFaceFront(int index, Picture picture) {
        setSection02Resource(index, getFaceKeyFront(), picture);
    }

    public Picture getFaceLeft(int index) {
        return getSection02Resource(index, getFaceKeyLeft());
    }

    public void setFaceLeft(int index, Picture picture) {
        setSection02Resource(index, getFaceKeyLeft(), picture);
    }

    public Picture getFaceRight(int index) {
        return getSection02Resource(index, getFaceKeyRight());
    }

    public void setFaceRight(int index, Picture picture) {
        setSection02Resource(index, getFaceKeyRight(), picture);
    }

    public Picture getFaceRemark(int index) {
        return getSection02Resource(index, getFaceKeyRemark());
    }

    public void setFaceRemark(int index, Picture picture) {
        setSection02Resource(index, getFaceKeyRemark(), picture);
    }

    /**
     * Seeds the visit list for the field initializer with one entry dated today.
     */
    private static List<Map<String, Object>> initSection02() {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(getSection02Item());
        return items;
    }

    public void addSection02() {
        // The new visit's index is the previous size, e.g. the second visit on a new record is
        // index 1.
        getSection02().add(getSection02Item());
    }

    private static Map<String, Object> getSection02Item() {
        Map<String, Object> item = new HashMap<>();
        // Only the check date is preset, as the current date formatted by DateTimeTool; other keys
        // appear when their setters run.
        item.put("cgdp2_1", DateTimeTool.parseDateString(new Date()));
        return item;
    }

    private String getSection02Value(int index, String key) {
        // Indexes past the end and missing keys give ""; only the upper bound is tested, so index
        // must be non-negative.
        if (index < section02.size()) {
            if (key != null && key.length() > 0) {
                if (section02.get(index).containsKey(key)) {
                    return (String) section02.get(index).get(key);
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getSection02Value but for picture lists, returning a new empty list when
     * nothing is stored.
     */
    private List<Map<String, String>> getSection02ListMap(int index, String key) {
        if (index < section02.size()) {
            if (key != null && key.length() > 0) {
                if (section02.get(index).containsKey(key)) {
                    return (List<Map<String, String>>) section02.get(index).get(key);
                }
            }
        }
        return new ArrayList<>();
    }

    private void setSection02Value(int index, String key, String value) {
        // No bounds check here: index must name an existing visit, so addSection02 has to run
        // before writing a new one.
        section02.get(index).put(key, (value == null) ? "" : value.trim());
    }

    private Picture getSection02Resource(int index, String key) {
        Picture picture = new Picture();
        List<Map<String, String>> resources = getSection02ListMap(index, key);
        // Only a list with exactly one entry yields a path from pic_1 and an optional remark from
        // pic_2; otherwise an empty Picture is returned, never null.
        if (resources.size() == 1) {
            picture.setPath(resources.get(0).get("pic_1"));
            if (resources.get(0).containsKey("pic_2")) {
                picture.setRemark(resources.get(0).get("pic_2"));
            }
        }
        return picture;
    }

    private void setSection02Resource(int index, String key, Picture picture) {
        List<Map<String, String>> resources = new ArrayList<>();
        // picture must be non-null; an empty path stores an empty list, which clears that view,
        // and the remark is kept only when non-empty.
        if (picture.getPath() != null && picture.getPath().length() > 0) {
            Map<String, String> item = new HashMap<>();
            item.put("pic_1", picture.getPath());
            if (picture.getRemark() != null && picture.getRemark().length() > 0) {
                item.put("pic_2", picture.getRemark());
            }
            resources.add(item);
        }
        section02.get(index).put(key, resources);
    }

    public String getFaceKeyFront() {
        // These keys name where each face view is stored inside a visit map.
        return "cgdp2_6_1";
    }

    public String getFaceKeyLeft() {
        return "cgdp2_6_2";
    }

    public String getFaceKeyRemark() {
        return "cgdp2_6_4";
    }

    public String getFaceKeyRight() {
        return "cgdp2_6_3";
    }


    public String getPictruesKey() {
        // Key under which setPictures stores the picture list in section01.
        return "cgdp1_12";
    }

}
