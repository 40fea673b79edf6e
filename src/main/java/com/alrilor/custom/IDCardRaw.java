/*
 * Holds a parsed identity card together with the byte buffers it was parsed from and the birthday
 * split into separate year, month and day strings. Every added member is a private field with a
 * getter and setter that only read or store it. Nothing keeps these fields in step with each other
 * or with the inherited ones: setting the birthday parts leaves getBirthday unchanged, and the
 * parsed fields do not follow the raw buffers.
 */
package com.alrilor.custom;

import com.alrilor.entitys.IDCard;

/**
 * An IDCard with the raw buffers it was parsed from, and the resident birthday in parts.
 */
public class IDCardRaw extends IDCard {
    /**
     * Three extra reserved Strings stored as given; each is null until its setter is called.
     */
    private String hongkong_macao_taiwan_reserved1;
    private String hongkong_macao_taiwan_reserved2;
    private String hongkong_macao_taiwan_reserved3;
    /**
     * The four raw buffers are kept by reference, so the array passed to a setter is the same
     * array its getter returns, and later changes to it show here.
     */
    private byte[] textRawData;
    private byte[] photoRawData;
    private byte[] fingerRawData;
    private byte[] extraRawData;
    /**
     * The year, month and day are separate Strings, not derived from the inherited birthday, so
     * whoever fills the object must set all three and keep them matching.
     */
    private String birthday_year;
    private String birthday_month;
    private String birthday_day;

    public String getHongkong_macao_taiwan_reserved1() {
        return hongkong_macao_taiwan_reserved1;
    }

    public void setHongkong_macao_taiwan_reserved1(String hongkong_macao_taiwan_reserved1) {
        this.hongkong_macao_taiwan_reserved1 = hongkong_macao_taiwan_reserved1;
    }

    public String getHongkong_macao_taiwan_reserved2() {
        return hongkong_macao_taiwan_reserved2;
    }

    public void setHongkong_macao_taiwan_reserved2(String hongkong_macao_taiwan_reserved2) {
        this.hongkong_macao_taiwan_reserved2 = hongkong_macao_taiwan_reserved2;
    }

    public String getHongkong_macao_taiwan_reserved3() {
        return hongkong_macao_taiwan_reserved3;
    }

    public void setHongkong_macao_taiwan_reserved3(String hongkong_macao_taiwan_reserved3) {
        this.hongkong_macao_taiwan_reserved3 = hongkong_macao_taiwan_reserved3;
    }

    public byte[] getTextRawData() {
        return textRawData;
    }

    /**
     * The buffer is stored without being checked for length or content; null clears it.
     */
    public void setTextRawData(byte[] textRawData) {
        this.textRawData = textRawData;
    }

    public byte[] getPhotoRawData() {
        return photoRawData;
    }

    public void setPhotoRawData(byte[] photoRawData) {
        this.photoRawData = photoRawData;
    }

    public byte[] getFingerRawData() {
        return fingerRawData;
    }

    public void setFingerRawData(byte[] fingerRawData) {
        this.fingerRawData = fingerRawData;
    }

    public byte[] getExtraRawData() {
        return extraRawData;
    }

    public void setExtraRawData(byte[] extraRawData) {
        this.extraRawData = extraRawData;
    }

    /**
     * Returns null until setBirthday_year has been called, even when the inherited birthday is
     * set.
     */
    public String getBirthday_year() {
        return birthday_year;
    }

    public void setBirthday_year(String birthday_year) {
        this.birthday_year = birthday_year;
    }

    public String getBirthday_month() {
        return birthday_month;
    }

    public void setBirthday_month(String birthday_month) {
        this.birthday_month = birthday_month;
    }

    public String getBirthday_day() {
        return birthday_day;
    }

    public void setBirthday_day(String birthday_day) {
        this.birthday_day = birthday_day;
    }
}
