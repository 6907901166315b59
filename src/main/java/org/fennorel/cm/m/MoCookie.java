/*
 * Parcelable holder pairing a url with a cookie string, plus five int and five String extension
 * slots reachable only through the full constructor and the getters and setters. Parceling writes
 * and reads just url and cookie, in that order, so after a Parcel round trip the ten extension
 * fields come back as 0 and null.
 */
package org.fennorel.cm.m;

import android.os.Parcel;
import android.os.Parcelable;

public class MoCookie implements Parcelable {
    private String url;// 域名
    private String cookie;

    //扩展属性
    private int ext1;
    private int ext2;
    private int ext3;
    private int ext4;
    private int ext5;
    private String exts1;
    private String exts2;
    private String exts3;
    private String exts4;
    private String exts5;

    /**
     * Required by Parcelable; the framework uses it to rebuild single objects from a Parcel and to
     * create arrays of them.
     */
    public static final Creator<MoCookie> CREATOR = new Creator<MoCookie>() {
        @Override
        public MoCookie createFromParcel(Parcel parcel) {
            return new MoCookie(parcel);
        }

        @Override
        public MoCookie[] newArray(int i) {
            return new MoCookie[i];
        }
    };

    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public MoCookie() {
    }

    public MoCookie(String url, String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    public MoCookie(String url, String cookie, int ext1, int ext2, int ext3, int ext4, int ext5, String exts1, String exts2, String exts3, String exts4, String exts5) {
        this.url = url;
        this.cookie = cookie;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
        this.ext4 = ext4;
        this.ext5 = ext5;
        this.exts1 = exts1;
        this.exts2 = exts2;
        this.exts3 = exts3;
        this.exts4 = exts4;
        this.exts5 = exts5;
    }

    /**
     * Must read in the same order writeToParcel writes: url, then cookie.
     */
    private MoCookie(Parcel in) {
        url = in.readString();
        cookie = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor.
        parcel.writeString(url);
        parcel.writeString(cookie);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String value) {
        this.cookie = value;
    }

    public int getExt1() {
        return ext1;
    }

    public void setExt1(int value) {
        this.ext1 = value;
    }

    public int getExt2() {
        return ext2;
    }

    public void setExt2(int value) {
        this.ext2 = value;
    }

    public int getExt3() {
        return ext3;
    }

    public void setExt3(int value) {
        this.ext3 = value;
    }

    public int getExt4() {
        return ext4;
    }

    public void setExt4(int value) {
        this.ext4 = value;
    }

    public int getExt5() {
        return ext5;
    }

    public void setExt5(int value) {
        this.ext5 = value;
    }

    public String getExts1() {
        return exts1;
    }

    public void setExts1(String value) {
        this.exts1 = value;
    }

    public String getExts2() {
        return exts2;
    }

    public void setExts2(String value) {
        this.exts2 = value;
    }

    public String getExts3() {
        return exts3;
    }

    public void setExts3(String value) {
        this.exts3 = value;
    }

    public String getExts4() {
        return exts4;
    }

    public void setExts4(String value) {
        this.exts4 = value;
    }

    public String getExts5() {
        return exts5;
    }

    public void setExts5(String value) {
        this.exts5 = value;
    }

}
