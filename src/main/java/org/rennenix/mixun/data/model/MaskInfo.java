/*
 * Holds a mask's id, name and head hash and builds it from a database row through HeadCache.
 * fromCursor reads uuid and returns the cached entry when present. Otherwise it reads name and
 * hash, creates the object with uuid as maskId and caches it under that uuid.
 */
package org.rennenix.mixun.data.model;

import android.database.Cursor;

import org.rennenix.mixun.config.ConfigBase;
import org.rennenix.mixun.cache.HeadCache;

public class MaskInfo extends ConfigBase {
    public String maskName = "";
    public String maskId = "";
    public String maskHead = "";

    public MaskInfo(String maskId, String maskName, String maskHead) {
        this.maskId = maskId;
        this.maskName = maskName;
        this.maskHead = maskHead;
    }

    public MaskInfo() {
    }

    public static MaskInfo fromCursor(Cursor dbCursor) {
        MaskInfo maskInfo = null;
        try {
            String uuid = dbCursor.getString(dbCursor.getColumnIndex("uuid"));
            maskInfo = (MaskInfo) HeadCache.getInstance().get(uuid);
            if (maskInfo != null) {
                return maskInfo;
            }
            String name = dbCursor.getString(dbCursor.getColumnIndex("name"));
            // The hash column becomes maskHead; this type keeps no row id.
            String hash = dbCursor.getString(dbCursor.getColumnIndex("hash"));

            maskInfo = new MaskInfo(uuid, name, hash);
            HeadCache.getInstance().put(uuid, maskInfo);
        } catch (Exception e) {
            // Failures are printed, and null is returned unless the object was already created.
            e.printStackTrace();
        }
        return maskInfo;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append("hashcode: ").append(hashCode()).append(", ")
                .append("maskId: ").append(maskId).append(", ")
                .append("maskName: ").append(maskName).append(", ")
                .append("maskHead: ").append(maskHead).append("]").toString();
    }
}
