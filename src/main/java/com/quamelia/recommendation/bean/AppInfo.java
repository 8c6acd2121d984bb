/*
 * Describes one recommended app and carries it three ways: as an ORMLite row in table update_info
 * keyed by package name, as a Parcelable for passing between Android components, and as JSON.
 * fromJsonArray builds records from an array of objects, toJsonArray writes back only identity and
 * version fields, and AppInfoManager stores and queries the rows by their download and install
 * flags. Equality depends only on packageName, which list operations in AppInfoManager rely on.
 */
package com.quamelia.recommendation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "update_info")
public class AppInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, so the reads there must follow
     * the order writeToParcel uses.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back one for one;
        // isInstalled and spareContent are not written, so a copy made through a Parcel has false
        // and null for them.
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.updateDescription);
        dest.writeString(this.appIconUrl);
        dest.writeString(this.apkDownloadUrl);
        dest.writeString(this.apkLocalPath);
        // The flag travels as one byte, 1 for true and 0 for false, and is read back as true for
        // any non-zero byte.
        dest.writeByte(isDownloadedComplete ? (byte) 1 : 0);
    }

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.updateDescription = in.readString();
        this.appIconUrl = in.readString();
        this.apkDownloadUrl = in.readString();
        this.apkLocalPath = in.readString();
        this.isDownloadedComplete = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppInfo)) {
            return false;
        }
        return this.packageName.equals(((AppInfo) o).packageName);
    }

    /**
     * Column names shared with AppInfoManager, whose query builders filter on the flag columns by
     * these strings.
     */
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_APP_NAME = "app_name";
    public static final String FIELD_VERSION_NAME = "version_name";
    public static final String FIELD_VERSION_CODE = "version_code";
    public static final String FIELD_UPDATE_DESCRIPTION = "update_desc";
    public static final String FIELD_DOWNLOAD_COMPLETE = "is_download_complete";
    public static final String FIELD_IS_INSTALLED = "is_installed";

    /**
     * Primary key: createOrUpdate in AppInfoManager replaces the stored row that has the same
     * package name.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = FIELD_PACKAGE_NAME)
    public String packageName;

    @DatabaseField(canBeNull = false, columnName = FIELD_APP_NAME)
    public String appName;

    @DatabaseField(columnName = FIELD_VERSION_NAME)
    public String versionName;

    @DatabaseField(columnName = FIELD_VERSION_CODE)
    public int versionCode;

    @DatabaseField
    public String appIconUrl;

    @DatabaseField
    public String apkDownloadUrl;

    @DatabaseField(columnName = FIELD_UPDATE_DESCRIPTION)
    public String updateDescription;

    @DatabaseField
    public String apkLocalPath;

    /**
     * Rows inserted without this column get false from the column default; this column is what
     * separates pending downloads from finished ones in AppInfoManager.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = FIELD_DOWNLOAD_COMPLETE, defaultValue = "false")
    public boolean isDownloadedComplete;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = FIELD_IS_INSTALLED, defaultValue = "false")
    public boolean isInstalled;

    @DatabaseField
    public String spareContent;

    /**
     * 把由 AppInfo 对象集合组成的 List 转换成JSON数组
     */
    public static final JSONArray toJsonArray(List<AppInfo> apps) {
        JSONArray jsonArray = new JSONArray();
        for (AppInfo app : apps) {
            jsonArray.put(AppInfo.toJsonObject(app));
        }
        return jsonArray;
    }

    /**
     * Writes only package name, app name, version code and version name; a JSONException ends the
     * puts early and the object built so far is returned.
     */
    private static final JSONObject toJsonObject(AppInfo app) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", app.packageName);
            jsonObject.put("appName", app.appName);
            jsonObject.put("versionCode", app.versionCode);
            jsonObject.put("versionName", app.versionName);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static final List<AppInfo> fromJsonArray(JSONArray jsonArray) {
        List<AppInfo> infos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = null;
            try {
                item = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
            }
            // Keys that are missing become empty strings and a versionCode of 0 through the opt
            // getters; apkLocalPath and both flags keep their field defaults.
            AppInfo info = new AppInfo();
            info.packageName = item.optString("packageName");
            info.appName = item.optString("appName");
            info.versionCode = item.optInt("versionCode");
            info.versionName = item.optString("versionName");
            info.apkDownloadUrl = item.optString("apkDownloadUrl");
            info.appIconUrl = item.optString("appIconUrl");
            info.updateDescription = item.optString("updateDescription");
            info.spareContent = item.optString("spareContent");
            infos.add(info);
        }
        return infos;
    }
}
