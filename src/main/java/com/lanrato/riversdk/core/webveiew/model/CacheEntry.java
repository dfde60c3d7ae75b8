/*
 * Holds one locally cached web resource: its url, a hash, a file path, a file name and whether it
 * is HTML. Equality depends on the HTML flag. Two HTML entries match on url alone, two non-HTML
 * entries must also share a hash, and an HTML entry never equals a non-HTML one. hashCode uses
 * only the url, which keeps it consistent with both rules.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 本地缓存实体类
 */

public class CacheEntry implements Serializable {

    private static final long serialVersionUID = -2644735167947520165L;

    /**
     * Gson reads and writes this field under the JSON key "fileName", while getFileName returns
     * the separate name field.
     */
    @SerializedName(value = "fileName")
    private String url;
    private String hash;
    private String path;
    private String name;
    private boolean isHtml;


    public CacheEntry(String _url) {
        this.url = _url;
    }

    public CacheEntry(String _url, String _hash) {
        this.url = _url;
        this.hash = _hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof CacheEntry) {
            CacheEntry cacheEntry = (CacheEntry) obj;

            if(cacheEntry.isHtml && this.isHtml){
                isEqual = TextUtils.equals(cacheEntry.getUrl(), this.url);
            } else if (!cacheEntry.isHtml && !this.isHtml) {
                // TextUtils.equals treats two nulls as equal. Example: non-HTML entries with url
                // "a" and hashes "1" and "2" differ, but two with url "a" and no hash match.
                isEqual = TextUtils.equals(cacheEntry.getUrl(), this.url) && TextUtils.equals(cacheEntry.getHash(), this.hash);
            }
        }
        // Entries whose HTML flags differ reach here with isEqual still false.
        return isEqual;
    }

    /** Equal entries always share their url, so the url alone gives the hash code. */
    @Override
    public int hashCode() {
        // setUrl changes this value, so an entry held in a hash-based set or as a map key must not
        // have its url changed while stored.
        return url == null ? 0 : url.hashCode();
    }


    public String getFileName() {
        return name;
    }

    public String getFilePath() {
        return path;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setFileName(String fileName) {
        this.name = fileName;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CacheEntry{" +
                "url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", isHtml=" + isHtml +
                '}';
    }
}
