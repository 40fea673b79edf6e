/*
 * Holds one health card's personal data as nine private fields, each with a getter and setter that
 * only read or store it. Nothing is checked or derived. The id, healthCardNum and recordNum are
 * independent Strings, dates are Strings in whatever form the filler gives, and every field is
 * null until its setter is called.
 */
package com.alrilor.entitys;

/**
 * The personal data read from a health card.
 */
public class HealthCard {
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String placeOfBirth;
    private String id;
    private String healthCardNum;
    private String recordNum;
    /**
     * Kept by reference: the array passed to setPhotoData is the same array getPhotoData returns,
     * and later changes to it show here.
     */
    private byte[] photoData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Stored as given; nothing checks the form or compares it with id.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHealthCardNum() {
        return healthCardNum;
    }

    /**
     * Independent of recordNum and id; setting one leaves the others untouched.
     */
    public void setHealthCardNum(String healthCardNum) {
        this.healthCardNum = healthCardNum;
    }

    public String getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(String recordNum) {
        this.recordNum = recordNum;
    }

    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }
}
