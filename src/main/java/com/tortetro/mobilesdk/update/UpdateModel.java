/*
 * Holds one update record in boxed fields, so any value that is not filled stays null rather than
 * zero. Instances come from createFromJsonArray, which fills every declared field by reflection
 * from a JSON array. It uses a header map from field name to column index. The getters and setters
 * are plain accessors, and toString lists the same fields reflectively.
 */
package com.tortetro.mobilesdk.update;

import com.tortetro.sdkcore.util.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;

/**
 *
 *         功能描述 : 更新拉下请求pojo
 */
public class UpdateModel {
    /**
     * Field names double as the keys looked up in the header map. Renaming a field, or adding one,
     * changes which column it is read from or leaves it null.
     */
    private Integer cUpdate;
    private Integer cPatch;
    private Integer nAppId;
    private String sAppName;
    private String cAppType;
    private String cIcon;
    private Long iVersionCode;
    private String sUpdateDesc;
    private String cVersionName;
    private String cPackage;
    private String cDownloadUrl;
    private Integer iSize;
    private String cMd5;
    private String cPreMd5;
    private String cFlowFree;
    private String cDiffUrl;
    private Integer iDiffSize;
    private String cDiffMd5;

    public UpdateModel() {

    }

    public Integer getcUpdate() {
        return cUpdate;
    }

    public void setcUpdate(Integer cUpdate) {
        this.cUpdate = cUpdate;
    }

    public Integer getcPatch() {
        return cPatch;
    }

    public void setcPatch(Integer cPatch) {
        this.cPatch = cPatch;
    }

    public Integer getnAppId() {
        return nAppId;
    }

    public void setnAppId(Integer nAppId) {
        this.nAppId = nAppId;
    }

    public String getsAppName() {
        return sAppName;
    }

    public void setsAppName(String sAppName) {
        this.sAppName = sAppName;
    }

    public String getcAppType() {
        return cAppType;
    }

    public void setcAppType(String cAppType) {
        this.cAppType = cAppType;
    }

    public String getcIcon() {
        return cIcon;
    }

    public void setcIcon(String cIcon) {
        this.cIcon = cIcon;
    }

    public Long getiVersionCode() {
        return iVersionCode;
    }

    public void setiVersionCode(Long iVersionCode) {
        this.iVersionCode = iVersionCode;
    }

    public String getsUpdateDesc() {
        return sUpdateDesc;
    }

    public void setsUpdateDesc(String sUpdateDesc) {
        this.sUpdateDesc = sUpdateDesc;
    }

    public String getcVersionName() {
        return cVersionName;
    }

    public void setcVersionName(String cVersionName) {
        this.cVersionName = cVersionName;
    }

    public String getcPackage() {
        return cPackage;
    }

    public void setcPackage(String cPackage) {
        this.cPackage = cPackage;
    }

    public String getcDownloadUrl() {
        return cDownloadUrl;
    }

    public void setcDownloadUrl(String cDownloadUrl) {
        this.cDownloadUrl = cDownloadUrl;
    }

    public Integer getiSize() {
        return iSize;
    }

    public void setiSize(Integer iSize) {
        this.iSize = iSize;
    }

    public String getcMd5() {
        return cMd5;
    }

    public void setcMd5(String cMd5) {
        this.cMd5 = cMd5;
    }

    public String getcPreMd5() {
        return cPreMd5;
    }

    public void setcPreMd5(String cPreMd5) {
        this.cPreMd5 = cPreMd5;
    }

    public String getcFlowFree() {
        return cFlowFree;
    }

    public void setcFlowFree(String cFlowFree) {
        this.cFlowFree = cFlowFree;
    }

    public String getcDiffUrl() {
        return cDiffUrl;
    }

    public void setcDiffUrl(String cDiffUrl) {
        this.cDiffUrl = cDiffUrl;
    }

    public Integer getiDiffSize() {
        return iDiffSize;
    }

    public void setiDiffSize(Integer iDiffSize) {
        this.iDiffSize = iDiffSize;
    }

    public String getcDiffMd5() {
        return cDiffMd5;
    }

    public void setcDiffMd5(String cDiffMd5) {
        this.cDiffMd5 = cDiffMd5;
    }

    /*
     *
     * 函数功能 : 类似于toString,将参数打印出来
     *
     */
    @Override
    public final String toString() {
        // Appends one name::value line per declared field, e.g. cUpdate::1. Unset fields print as
        // null, and the order is whatever getDeclaredFields returns, which the language does not
        // fix.
        StringBuffer sb = new StringBuffer();
        Class<?> cl = this.getClass();
        Field[] fields = cl.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                sb.append(field.getName() + "::" + field.get(this) + "\n");

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /*
     *
     * 函数功能 : 通过JSONArray数据生成pojo
     *
     * 参数说明 : 参数一是数据数组
     *          参数二是字段名到数组下标的映射
     */
    public static UpdateModel createFromJsonArray(JSONArray array,
                                                 HashMap<String, Integer> headerMap) {
        UpdateModel model = new UpdateModel();
        Class<?> cl = model.getClass();
        Field[] fields = cl.getDeclaredFields();
        for (Field field : fields) {
            // Needed because every field is private.
            field.setAccessible(true);
            // The type is matched by the suffix of its string form, such as class
            // java.lang.String. So String, Integer or int, and Long or long fields are filled, and
            // any other type is left untouched.
            String fType = field.getType().toString();
            try {
                if (fType.endsWith("String")) {
                    // Example: with headerMap {sAppName=3} and array element 3 equal to Foo,
                    // sAppName becomes Foo.
                    field.set(
                            model,
                            array.getString(headerMap.get(field.getName())
                                    .intValue()));
                } else if (fType.endsWith("Integer") || fType.endsWith("int")) {
                    // The org.json getters convert compatible values, so a numeric string in the
                    // array can still fill an Integer field.
                    field.set(model, array.getInt(headerMap.get(field.getName())
                            .intValue()));
                } else if (fType.endsWith("Long") || fType.endsWith("long")) {
                    field.set(model, array.getLong(headerMap.get(field.getName())
                            .intValue()));
                }
            } catch (Exception e) {
                // A name missing from the map makes headerMap.get return null and intValue throw,
                // and a bad index or value makes the JSONArray getter throw. Either is caught and
                // logged here; the field stays null while the remaining fields are still filled.
                Logger.w("UpdateModel", "name: " + field.getName());
                Logger.w("UpdateModel", e.getMessage());
            }
        }


        // Never null, but it may be partly or wholly unfilled.
        return model;

    }

}
