/*
 * Holds every field an identity card read can produce, in one flat object shared by the four card
 * types named in the class comment. Each private field has its own getter and setter that only
 * read or store it, with no checks, parsing or links between fields. A new instance has every
 * String and array null and type 0, so whoever fills it sets type and the fields that type uses,
 * and fields of other groups stay null. The class does not override equals or hashCode, so two
 * instances with equal fields still compare unequal.
 */
package com.alrilor.entitys;

/**
 * An identity document read from the card: resident (type 0), foreigner (1), Hong Kong, Macao or
 * Taiwan resident (2) or new foreigner (3) card, each type filling its own fields.
 */
public class IDCard {
    /**
     * A free String with no format applied here; it stays null unless setExtraData is called.
     */
    private String extraData;
    /**
     * A plain int with no range: values outside 0 to 3 are stored as given, and an instance whose
     * type was never set reports 0.
     */
    private int type;
    /**
     * The unprefixed fields from name to fingerprintData stand apart from the prefixed groups
     * below. Dates such as birthday, startTime and endTime are Strings in whatever form the filler
     * used.
     */
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String id;
    private String office;
    private String startTime;
    private String endTime;
    /**
     * The hex text and the photo bytes are separate fields. Setting one leaves the other as it
     * was, so a caller that needs both forms sets both.
     */
    private String photoDataHexStr;
    private byte[] photoData;
    /**
     * Null until set; the getter then answers null, not an empty array.
     */
    private byte[] fingerprintData;
    /**
     * The twelve foreign_ fields, from foreign_name to foreign_reserved, are all Strings,
     * including the dates, version number and department code.
     */
    private String foreign_name;
    private String foreign_sex;
    private String foreign_id;
    private String foreign_citizenship;
    private String foreign_chinese_name;
    private String foreign_expire_start_day;
    private String foreign_expire_end_day;
    private String foreign_birth_day;
    private String foreign_version_number;
    private String foreign_department_code;
    private String foreign_type_sign;
    private String foreign_reserved;
    /**
     * The ten hongkong_macao_taiwan_ fields all end in Str. Their accessors repeat that suffix, as
     * in getHongkong_macao_taiwan_nameStr.
     */
    private String hongkong_macao_taiwan_nameStr;
    private String hongkong_macao_taiwan_sexStr;
    private String hongkong_macao_taiwan_birth_dayStr;
    private String hongkong_macao_taiwan_addressStr;
    private String hongkong_macao_taiwan_idStr;
    private String hongkong_macao_taiwan_officeStr;
    private String hongkong_macao_taiwan_expire_start_dayStr;
    private String hongkong_macao_taiwan_expire_end_dayStr;
    private String hongkong_macao_taiwan_traffic_permit_numStr;
    private String hongkong_macao_taiwan_sign_issue_timeStr;
    /**
     * The fourteen fields of this group use three prefixes as they stand: foreign_new_ for three,
     * foregin_new_ for eight and forgin_new_ for three. Their getters and setters follow the same
     * spelling.
     */
    private String foreign_new_nameStr;
    private String foreign_new_sexStr;
    private String foreign_new_renewCount;
    private String foregin_new_birthDay;
    private String foregin_new_englishName;
    private String foregin_new_idNumber;
    private String foregin_new_reserved;
    private String foregin_new_expireStartDay;
    private String foregin_new_expireEndDay;
    private String foregin_new_englishNameEx;
    private String foregin_new_citizenship;
    private String forgin_new_typeSign;
    private String forgin_new_prevRelatedInfo;
    private String forgin_new_oldIdNumber;

    /**
     * Answers null until setExtraData is called.
     */
    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * A type never set and a type set to 0 both answer 0, so the two cannot be told apart from
     * this value.
     */
    public int getType() {
        return type;
    }

    /**
     * Any int is accepted without checks. The value changes no other field, so fields filled for
     * an earlier type stay set.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Stored as given, with no trimming, so spaces in the value are kept.
     */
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

    /**
     * The birthday parts in IDCardRaw are separate fields and are not derived from this String.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The id answers null on a card whose filler used a prefixed group instead.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * startTime and endTime are independent Strings; nothing checks their order or form.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Answers only what setPhotoDataHexStr stored; it is not computed from photoData.
     */
    public String getPhotoDataHexStr() {
        return photoDataHexStr;
    }

    public void setPhotoDataHexStr(String photoDataHexStr) {
        this.photoDataHexStr = photoDataHexStr;
    }

    /**
     * Answers the same array that was set, not a copy, so writing into it changes this object's
     * photo.
     */
    public byte[] getPhotoData() {
        return photoData;
    }

    /**
     * Stores the reference; a later change to the caller's array shows through getPhotoData.
     */
    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public byte[] getFingerprintData() {
        return fingerprintData;
    }

    /**
     * Like setPhotoData, this keeps the caller's array itself, and null clears it.
     */
    public void setFingerprintData(byte[] fingerprintData) {
        this.fingerprintData = fingerprintData;
    }

    /**
     * The foreign_ getters answer null on any instance whose filler did not set that group.
     */
    public String getForeign_name() {
        return foreign_name;
    }

    public void setForeign_name(String foreign_name) {
        this.foreign_name = foreign_name;
    }

    public String getForeign_sex() {
        return foreign_sex;
    }

    public void setForeign_sex(String foreign_sex) {
        this.foreign_sex = foreign_sex;
    }

    public String getForeign_id() {
        return foreign_id;
    }

    public void setForeign_id(String foreign_id) {
        this.foreign_id = foreign_id;
    }

    public String getForeign_citizenship() {
        return foreign_citizenship;
    }

    public void setForeign_citizenship(String foreign_citizenship) {
        this.foreign_citizenship = foreign_citizenship;
    }

    /**
     * The Chinese name sits in its own field, apart from foreign_name; setting one leaves the
     * other alone.
     */
    public String getForeign_chinese_name() {
        return foreign_chinese_name;
    }

    public void setForeign_chinese_name(String foreign_chinese_name) {
        this.foreign_chinese_name = foreign_chinese_name;
    }

    public String getForeign_expire_start_day() {
        return foreign_expire_start_day;
    }

    public void setForeign_expire_start_day(String foreign_expire_start_day) {
        this.foreign_expire_start_day = foreign_expire_start_day;
    }

    public String getForeign_expire_end_day() {
        return foreign_expire_end_day;
    }

    public void setForeign_expire_end_day(String foreign_expire_end_day) {
        this.foreign_expire_end_day = foreign_expire_end_day;
    }

    public String getForeign_birth_day() {
        return foreign_birth_day;
    }

    public void setForeign_birth_day(String foreign_birth_day) {
        this.foreign_birth_day = foreign_birth_day;
    }

    /**
     * The version number is kept as a String, so leading zeros survive, and a caller wanting a
     * number parses it.
     */
    public String getForeign_version_number() {
        return foreign_version_number;
    }

    public void setForeign_version_number(String foreign_version_number) {
        this.foreign_version_number = foreign_version_number;
    }

    public String getForeign_department_code() {
        return foreign_department_code;
    }

    public void setForeign_department_code(String foreign_department_code) {
        this.foreign_department_code = foreign_department_code;
    }

    public String getForeign_type_sign() {
        return foreign_type_sign;
    }

    public void setForeign_type_sign(String foreign_type_sign) {
        this.foreign_type_sign = foreign_type_sign;
    }

    /**
     * Reserved text is stored as given, with no length or content rule.
     */
    public String getForeign_reserved() {
        return foreign_reserved;
    }

    public void setForeign_reserved(String foreign_reserved) {
        this.foreign_reserved = foreign_reserved;
    }

    public String getHongkong_macao_taiwan_nameStr() {
        return hongkong_macao_taiwan_nameStr;
    }

    public void setHongkong_macao_taiwan_nameStr(String hongkong_macao_taiwan_nameStr) {
        this.hongkong_macao_taiwan_nameStr = hongkong_macao_taiwan_nameStr;
    }

    public String getHongkong_macao_taiwan_sexStr() {
        return hongkong_macao_taiwan_sexStr;
    }

    public void setHongkong_macao_taiwan_sexStr(String hongkong_macao_taiwan_sexStr) {
        this.hongkong_macao_taiwan_sexStr = hongkong_macao_taiwan_sexStr;
    }

    public String getHongkong_macao_taiwan_birth_dayStr() {
        return hongkong_macao_taiwan_birth_dayStr;
    }

    /**
     * Like the other Str fields, the birth day is stored as given, with no parsing into a date.
     */
    public void setHongkong_macao_taiwan_birth_dayStr(String hongkong_macao_taiwan_birth_dayStr) {
        this.hongkong_macao_taiwan_birth_dayStr = hongkong_macao_taiwan_birth_dayStr;
    }

    public String getHongkong_macao_taiwan_addressStr() {
        return hongkong_macao_taiwan_addressStr;
    }

    public void setHongkong_macao_taiwan_addressStr(String hongkong_macao_taiwan_addressStr) {
        this.hongkong_macao_taiwan_addressStr = hongkong_macao_taiwan_addressStr;
    }

    public String getHongkong_macao_taiwan_idStr() {
        return hongkong_macao_taiwan_idStr;
    }

    public void setHongkong_macao_taiwan_idStr(String hongkong_macao_taiwan_idStr) {
        this.hongkong_macao_taiwan_idStr = hongkong_macao_taiwan_idStr;
    }

    public String getHongkong_macao_taiwan_officeStr() {
        return hongkong_macao_taiwan_officeStr;
    }

    public void setHongkong_macao_taiwan_officeStr(String hongkong_macao_taiwan_officeStr) {
        this.hongkong_macao_taiwan_officeStr = hongkong_macao_taiwan_officeStr;
    }

    public String getHongkong_macao_taiwan_expire_start_dayStr() {
        return hongkong_macao_taiwan_expire_start_dayStr;
    }

    public void setHongkong_macao_taiwan_expire_start_dayStr(String hongkong_macao_taiwan_expire_start_dayStr) {
        this.hongkong_macao_taiwan_expire_start_dayStr = hongkong_macao_taiwan_expire_start_dayStr;
    }

    public String getHongkong_macao_taiwan_expire_end_dayStr() {
        return hongkong_macao_taiwan_expire_end_dayStr;
    }

    public void setHongkong_macao_taiwan_expire_end_dayStr(String hongkong_macao_taiwan_expire_end_dayStr) {
        this.hongkong_macao_taiwan_expire_end_dayStr = hongkong_macao_taiwan_expire_end_dayStr;
    }

    /**
     * The traffic permit number is a separate field from hongkong_macao_taiwan_idStr, and each is
     * set on its own.
     */
    public String getHongkong_macao_taiwan_traffic_permit_numStr() {
        return hongkong_macao_taiwan_traffic_permit_numStr;
    }

    public void setHongkong_macao_taiwan_traffic_permit_numStr(String hongkong_macao_taiwan_traffic_permit_numStr) {
        this.hongkong_macao_taiwan_traffic_permit_numStr = hongkong_macao_taiwan_traffic_permit_numStr;
    }

    public String getHongkong_macao_taiwan_sign_issue_timeStr() {
        return hongkong_macao_taiwan_sign_issue_timeStr;
    }

    /**
     * Stored as given; nothing links it to the expire start and end fields.
     */
    public void setHongkong_macao_taiwan_sign_issue_timeStr(String hongkong_macao_taiwan_sign_issue_timeStr) {
        this.hongkong_macao_taiwan_sign_issue_timeStr = hongkong_macao_taiwan_sign_issue_timeStr;
    }

    public String getForeign_new_nameStr() {
        return foreign_new_nameStr;
    }

    /**
     * This getter and setter use the foreign_new_ spelling, unlike most of this group.
     */
    public void setForeign_new_nameStr(String foreign_new_nameStr) {
        this.foreign_new_nameStr = foreign_new_nameStr;
    }

    public String getForeign_new_sexStr() {
        return foreign_new_sexStr;
    }

    public void setForeign_new_sexStr(String foreign_new_sexStr) {
        this.foreign_new_sexStr = foreign_new_sexStr;
    }

    /**
     * The renew count is a String: "01" stays "01", and a caller wanting a number parses it.
     */
    public String getForeign_new_renewCount() {
        return foreign_new_renewCount;
    }

    public void setForeign_new_renewCount(String foreign_new_renewCount) {
        this.foreign_new_renewCount = foreign_new_renewCount;
    }

    /**
     * Spelled foregin like its field, so the accessor is getForegin_new_birthDay, not
     * getForeign_new_birthDay.
     */
    public String getForegin_new_birthDay() {
        return foregin_new_birthDay;
    }

    public void setForegin_new_birthDay(String foregin_new_birthDay) {
        this.foregin_new_birthDay = foregin_new_birthDay;
    }

    public String getForegin_new_englishName() {
        return foregin_new_englishName;
    }

    public void setForegin_new_englishName(String foregin_new_englishName) {
        this.foregin_new_englishName = foregin_new_englishName;
    }

    public String getForegin_new_idNumber() {
        return foregin_new_idNumber;
    }

    public void setForegin_new_idNumber(String foregin_new_idNumber) {
        this.foregin_new_idNumber = foregin_new_idNumber;
    }

    public String getForegin_new_reserved() {
        return foregin_new_reserved;
    }

    public void setForegin_new_reserved(String foregin_new_reserved) {
        this.foregin_new_reserved = foregin_new_reserved;
    }

    public String getForegin_new_expireStartDay() {
        return foregin_new_expireStartDay;
    }

    public void setForegin_new_expireStartDay(String foregin_new_expireStartDay) {
        this.foregin_new_expireStartDay = foregin_new_expireStartDay;
    }

    public String getForegin_new_expireEndDay() {
        return foregin_new_expireEndDay;
    }

    public void setForegin_new_expireEndDay(String foregin_new_expireEndDay) {
        this.foregin_new_expireEndDay = foregin_new_expireEndDay;
    }

    /**
     * englishNameEx is kept apart from englishName; nothing joins the two into one name.
     */
    public String getForegin_new_englishNameEx() {
        return foregin_new_englishNameEx;
    }

    public void setForegin_new_englishNameEx(String foregin_new_englishNameEx) {
        this.foregin_new_englishNameEx = foregin_new_englishNameEx;
    }

    public String getForegin_new_citizenship() {
        return foregin_new_citizenship;
    }

    public void setForegin_new_citizenship(String foregin_new_citizenship) {
        this.foregin_new_citizenship = foregin_new_citizenship;
    }

    /**
     * This accessor uses the third spelling, forgin, as do prevRelatedInfo and oldIdNumber.
     */
    public String getForgin_new_typeSign() {
        return forgin_new_typeSign;
    }

    public void setForgin_new_typeSign(String forgin_new_typeSign) {
        this.forgin_new_typeSign = forgin_new_typeSign;
    }

    public String getForgin_new_prevRelatedInfo() {
        return forgin_new_prevRelatedInfo;
    }

    public void setForgin_new_prevRelatedInfo(String forgin_new_prevRelatedInfo) {
        this.forgin_new_prevRelatedInfo = forgin_new_prevRelatedInfo;
    }

    /**
     * The old ID number is a separate field from foregin_new_idNumber, and setting one leaves the
     * other unchanged.
     */
    public String getForgin_new_oldIdNumber() {
        return forgin_new_oldIdNumber;
    }

    public void setForgin_new_oldIdNumber(String forgin_new_oldIdNumber) {
        this.forgin_new_oldIdNumber = forgin_new_oldIdNumber;
    }
}
