/*
 * Reads an identity card through the native BasicOper layer and turns the output into IDCardRaw
 * objects. dc_SamAReadCardInfoYH fills text, photo, finger and extra buffers, then sends the text
 * to dc_IdCardReadCardInfoStringYH. That method picks one of three native text parsers by a type
 * marker and flattens the fields into a pipe-separated string that starts with a "0000" or "0001"
 * status. The string is split and copied into IDCardRaw setters by index. The photo buffer and its
 * length are static fields shared by the card read and dc_ParsePhotoInfoYH, so the photo can only
 * be saved after a successful read has filled them.
 */
package com.alrilor.custom;

import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.driver.utils.HexDump;

public class BasicOperYH {

    /**
     * Static initialisers run in text order, so photoLen is already 1024 when photo_len is built;
     * declaring photo_len first would encode 0. After each successful read, photoLen is
     * overwritten from photo_len.
     */
    private  static  int photoLen = 1024;
    /**
     * Little-endian length passed to the native reader; 1024 encodes as {0x00, 0x04, 0x00, 0x00}.
     * The code reads it back after the call, treating it as an in/out length, and it is not reset
     * to 1024 before the next read.
     */
    private  static  byte[] photo_len = intToByteArray(photoLen);
    /**
     * Photo buffer shared across calls: dc_SamAReadCardInfoYH fills it and dc_ParsePhotoInfoYH
     * consumes it. Until a read writes to it, every byte is zero.
     */
    private static byte[] photo = new byte[1024];

    /**
     * Decodes the first four bytes as a little-endian int, so {0x00, 0x04, 0, 0} gives 1024. Each
     * byte is masked with 0xFF so that negative bytes do not sign-extend into the higher bits. The
     * array needs at least four bytes.
     */
    private static int byteArrayToInt(byte[] bytes) {
        return bytes[0] & 0xFF |
                (bytes[1] & 0xFF) << 8 |
                (bytes[2] & 0xFF) << 16 |
                (bytes[3] & 0xFF) << 24;
    }

    /**
     * Inverse of byteArrayToInt, least significant byte first; 65536 (1024 * 64) becomes {0, 0, 1,
     * 0}.
     */
    private static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    /**
     * 读取A卡信息
     */
    public static IDCardRaw dc_SamAReadCardInfoYH(int readMode) {
        // Each capacity is encoded as a 4-byte little-endian length next to a buffer of the same
        // size; if either one changes, the other must change with it.
        int dataLen = 256;
        byte[] text_len = intToByteArray(dataLen);
        byte[] text = new byte[256];
        int fingerLen = 1024;
        byte[] finger_len = intToByteArray(fingerLen);
        byte[] finger = new byte[1024];
        int extraLen = 70;
        byte[] extra_len = intToByteArray(extraLen);
        byte[] extra = new byte[70];

        // Text, finger and extra buffers are local to each call, but photo and photo_len are the
        // static fields, so every call writes into the same photo storage. A return code of 0
        // means success, and any other code leads to null.
        short result = BasicOper.dc_SamAReadCardInfo(readMode, text_len, text, BasicOperYH.photo_len, BasicOperYH.photo, finger_len, finger, extra_len, extra);
        Log.d("BasicOperYH", "dc_SamAReadCardInfo: " + result);

        // Mode 2 reads the card but always returns null, because its text is never parsed.
        if (result == 0 && readMode != 2) {
            String IdCardReadCardInfoString = dc_IdCardReadCardInfoStringYH(dataLen, text);
            Log.d("#####", "dc_IdCardReadCardInfoString:" + IdCardReadCardInfoString);
            // The -1 limit keeps trailing empty fields, so a blank last field still yields the
            // full array; a resident result of "0000|0|" plus ten fields splits into 12 entries,
            // indices 0..11.
            String[] resultArray = IdCardReadCardInfoString.split("\\|", -1);
            // A "0001|message" result has only two entries and falls through to null.
            if (resultArray[0].equals("0000")) {
                IDCardRaw idCardRaw = new IDCardRaw();

                if (resultArray[1].equals("0")) {
                    idCardRaw.setType(0);
                    idCardRaw.setName(resultArray[2]);
                    idCardRaw.setSex(resultArray[3]);
                    idCardRaw.setNation(resultArray[4]);
                    idCardRaw.setBirthday(resultArray[5]);

                    idCardRaw.setAddress(resultArray[6]);
                    idCardRaw.setId(resultArray[7]);
                    idCardRaw.setOffice(resultArray[8]);
                    idCardRaw.setStartTime(resultArray[9]);
                    idCardRaw.setEndTime(resultArray[10]);
                    // For resident cards, index 11 is the passport-number field from the text
                    // parser; read mode 3 replaces it below.
                    idCardRaw.setExtraData(resultArray[11]);
                } else if (resultArray[1].equals("1")) {
                    idCardRaw.setType(1);//TYPE_FOREIGN

                    idCardRaw.setForeign_name(resultArray[2]);
                    idCardRaw.setForeign_sex(resultArray[3]);
                    idCardRaw.setForeign_id(resultArray[4]);
                    idCardRaw.setForeign_citizenship(resultArray[5]);
                    idCardRaw.setForeign_chinese_name(resultArray[6]);
                    idCardRaw.setForeign_expire_start_day(resultArray[7]);
                    idCardRaw.setForeign_expire_end_day(resultArray[8]);
                    idCardRaw.setForeign_birth_day(resultArray[9]);
                    idCardRaw.setForeign_version_number(resultArray[10]);
                    idCardRaw.setForeign_department_code(resultArray[11]);
                    idCardRaw.setForeign_type_sign(resultArray[12]);
                    idCardRaw.setForeign_reserved(resultArray[13]);

                } else if (resultArray[1].equals("2")) {
                    idCardRaw.setType(2);//TYPE_HK_MO_TW
                    // The HK/Macao/Taiwan string carries fourteen fields after the status and
                    // type, so its split has 16 entries, indices 0..15.
                    idCardRaw.setHongkong_macao_taiwan_nameStr(resultArray[2]);
                    idCardRaw.setHongkong_macao_taiwan_sexStr(resultArray[3]);
                    idCardRaw.setHongkong_macao_taiwan_birth_dayStr(resultArray[5]);
                    idCardRaw.setHongkong_macao_taiwan_addressStr(resultArray[6]);
                    idCardRaw.setHongkong_macao_taiwan_idStr(resultArray[7]);
                    idCardRaw.setHongkong_macao_taiwan_officeStr(resultArray[8]);
                    idCardRaw.setHongkong_macao_taiwan_expire_start_dayStr(resultArray[9]);
                    idCardRaw.setHongkong_macao_taiwan_expire_end_dayStr(resultArray[10]);
                    idCardRaw.setHongkong_macao_taiwan_traffic_permit_numStr(resultArray[11]);
                    idCardRaw.setHongkong_macao_taiwan_sign_issue_timeStr(resultArray[12]);
                    idCardRaw.setHongkong_macao_taiwan_reserved1(resultArray[4]);
                    idCardRaw.setHongkong_macao_taiwan_reserved2(resultArray[13]);
                    idCardRaw.setHongkong_macao_taiwan_reserved3(resultArray[15]);
                }

                idCardRaw.setTextRawData(text);
                idCardRaw.setPhotoRawData(photo);
                idCardRaw.setFingerRawData(finger);
                idCardRaw.setExtraRawData(extra);
                // Refreshes the static length from photo_len after the native read, so the photo
                // parse below and dc_ParsePhotoInfoYH both use the value left there by the reader.
                photoLen = byteArrayToInt(BasicOperYH.photo_len);
                byte[] outLen = intToByteArray(1024 * 64);
                byte[] outPhotoData = new byte[1024 * 64];

                Log.d("#####", "###");
                // Mode 1 decodes the raw photo into the 64 KiB buffer. The result code is only
                // logged, and outPhotoData is stored either way, along with its whole length,
                // including unused trailing zeros.
                short parseResult = BasicOper.dc_ParsePhotoInfo(1, photoLen, photo, outLen, outPhotoData);
                Log.d("BasicOperYH", "dc_ParsePhotoInfo: " + parseResult);

                idCardRaw.setPhotoDataHexStr(HexDump.toHexString(outPhotoData));
                idCardRaw.setPhotoData(outPhotoData);

                String fingerDataHex = HexDump.toHexString(finger);
                Log.d("FingerDataHex", fingerDataHex);
                // The stored fingerprint bytes are decoded from the hex string logged just above,
                // not taken from finger directly.
                idCardRaw.setFingerprintData(HexDump.hexStringToByteArray(fingerDataHex));

                Log.d("IdCardRaw", idCardRaw.toString());

                // In mode 3, the hex of all 70 extra bytes replaces whatever extraData the type
                // branch set.
                if (readMode==3){
                    String extraDataHex = HexDump.toHexString(extra);
                    Log.d("ExtraDataHex", extraDataHex);
                    idCardRaw.setExtraData(extraDataHex);
                }

                return idCardRaw;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Parses an already-read text block without calling the reader or touching the static photo
     * buffer, and returns null when parsing fails.
     */
    public static IDCardRaw dc_ParseTextInfoYH(byte[] text){

        return  getIDCardRaw(text);
    }

    /**
     * Asks the native layer to turn one coded field, such as sex or nation, into text in a 16-byte
     * buffer. It returns "0000|value" on success, or "0001|message" when the call fails or the
     * value trims to empty. Callers take element 1 of the split, so on failure the message text
     * becomes the field value.
     */
    private static String dc_ParseOtherInfoYH(int flag, byte[] data) {
        String result = "";
        byte[] value = new byte[16];
//        flag：传入参数，其值表示请求获取参数的类型
        short res = 0;
        res = BasicOper.dc_ParseOtherInfo(flag, data, value);

        if (res == 0) {
            String valueStr = new String(value).trim();
            Log.d("dc_ParseOtherInfoYH", "dc_ParseOtherInfo: " + res + "result: " + valueStr);
            if (!valueStr.isEmpty()) {
                result = "0000" + "|" + valueStr;
                return result;
            } else {
                result = "0001" + "|" + "解析值为空";
                return result;
            }
        } else {
            result = "0001" + "|" + "解析失败";
            return result;
        }
    }

    /**
     * Builds the pipe-separated result for one text block. The buffer sizes are the output
     * capacities handed to the native parsers. Every output becomes a String through trim, so zero
     * padding is removed. Each branch returns "0000|<type>|fields" on success, or "0001|" plus the
     * failure message on a nonzero native code.
     */
    private static String dc_IdCardReadCardInfoStringYH(int cardContentLen, byte[] cardContent) {
        String result = "";
        byte[] name = new byte[15 * 3];
        byte[] sex = new byte[4 * 2];
        byte[] nation = new byte[16 * 4];
        byte[] birth = new byte[8 * 2];
        byte[] address = new byte[3 * 16 * 3];
        byte[] id = new byte[9 * 4];
        byte[] office = new byte[15 * 3];
        byte[] startDate = new byte[8 * 2];
        byte[] endDate = new byte[8 * 2];
        byte[] passportNO = new byte[7 * 10];

        byte[] foreign_name = new byte[61 * 4];//英文名
        byte[] foreign_sex = new byte[4 * 2];//性别
        byte[] foreign_id = new byte[2 * 32];//身份证号码
        byte[] foreign_citizenship = new byte[8 * 2];//国籍
        byte[] foreign_chinese_name = new byte[16 * 4];//中文名
        byte[] foreign_expire_start_day = new byte[18 * 2];//有效期限起始日期
        byte[] foreign_expire_end_day = new byte[18 * 2];//有效期限截止日期
        byte[] foreign_birth_day = new byte[18 * 2];//出生日期
        byte[] foreign_version_number = new byte[6 * 2];//证件版本号
        byte[] foreign_department_code = new byte[10 * 2];//签发机关代码
        byte[] foreign_type_sign = new byte[4 * 2];//证件类型标识
        byte[] foreign_reserved = new byte[8 * 2];//预留


        byte[] hongkong_macao_taiwan_name = new byte[16 * 4];//姓名
        byte[] hongkong_macao_taiwan_sex = new byte[4 * 2];//性别
        byte[] hongkong_macao_taiwan_birth_day = new byte[6 * 2];//出生日期
        byte[] hongkong_macao_taiwan_address = new byte[18 * 2];//住址
        byte[] hongkong_macao_taiwan_office = new byte[72 * 2];//签发机关
        byte[] hongkong_macao_taiwan_expire_start_day = new byte[38 * 2];//有效期限始日期,港澳居住证签发次数
        byte[] hongkong_macao_taiwan_expire_end_day = new byte[32 * 2];//有效期限截止日期
        byte[] hongkong_macao_taiwan_traffic_permit_num = new byte[18 * 2];//通行证号码(台湾居住证)
        byte[] hongkong_macao_taiwan_sign_issue_time = new byte[18 * 2];//签发次数(台湾居住证)
        byte[] hongkong_macao_taiwan_reserved1 = new byte[20 * 2];//预留
        byte[] hongkong_macao_taiwan_reserved2 = new byte[6 * 2];//预留
        byte[] hongkong_macao_taiwan_reserved3 = new byte[8 * 2];//预留
        byte[] hongkong_macao_taiwan_reserved4 = new byte[4 * 2];//预留
        byte[] hongkong_macao_taiwan_reserved5 = new byte[8 * 2];//预留

        // 卡类型标识：0x49 外国人永久居留证，0x4a 港澳台居民居住证，其他按居民身份证解析
        if (cardContent[248] == 0x49 && cardContent[249] == 0x0) {
            // Reached only when byte 248 is 0x49 and byte 249 is zero. Any other pair, including
            // 0x49 with a nonzero second byte, goes to the resident-card parser, so cardContent
            // needs at least 250 bytes.
            short res = BasicOper.dc_ParseTextInfoForForeigner(2, cardContentLen, cardContent, foreign_name, foreign_sex, foreign_id, foreign_citizenship, foreign_chinese_name, foreign_expire_start_day, foreign_expire_end_day, foreign_birth_day, foreign_version_number, foreign_department_code, foreign_type_sign, foreign_reserved);
            Log.d("BasicOperYH", "Read info dc_ParseTextInfoForForeigner: " + res);

            if (res == 0) {
                String nameField = new String(foreign_name).trim() + "|";
                // Flag 32 (2 * 16) converts the sex code; citizenship below uses flag 34, and the
                // resident branch uses flag 33 for nation.
                String sexField = dc_ParseOtherInfoYH(2 * 16, foreign_sex).split("\\|")[1] + "|";

                String idField = new String(foreign_id).trim() + "|";
                String citizenshipField = dc_ParseOtherInfoYH(2 * 17, foreign_citizenship).split("\\|")[1] + "|";
                String chineseNameField = new String(foreign_chinese_name).trim() + "|";
                String startDayField = new String(foreign_expire_start_day).trim() + "|";
                String endDayField = new String(foreign_expire_end_day).trim() + "|";
                String birthDayField = new String(foreign_birth_day).trim() + "|";
                String versionField = new String(foreign_version_number).trim() + "|";
                String departmentField = new String(foreign_department_code).trim() + "|";
                String typeSignField = new String(foreign_type_sign).trim() + "|";
                String reservedField = new String(foreign_reserved).trim();

                // Twelve fields follow the status and type, so the split yields indices 2..13,
                // with the reserved field last and no trailing pipe.
                result = "0000" + "|" + "1" + "|" + nameField + sexField + idField + citizenshipField + chineseNameField + startDayField + endDayField + birthDayField + versionField + departmentField + typeSignField + reservedField;
                Log.d("BasicOperYH", "Read info dc_ParseTextInfoForForeigner Result: " + result);
                return result;
            } else {
                result = "0001" + "|" + "解析失败";
                return result;
            }
        } else if (cardContent[248] == 0x4a && cardContent[249] == 0x0) {

            // Reached when byte 248 is 0x4a and the byte after it is zero.
            short res = BasicOper.dc_ParseTextInfoForHkMoTw(2, cardContentLen, cardContent, hongkong_macao_taiwan_name, hongkong_macao_taiwan_sex, hongkong_macao_taiwan_birth_day, hongkong_macao_taiwan_address, hongkong_macao_taiwan_office, hongkong_macao_taiwan_expire_start_day, hongkong_macao_taiwan_expire_end_day, hongkong_macao_taiwan_traffic_permit_num, hongkong_macao_taiwan_sign_issue_time, hongkong_macao_taiwan_reserved1, hongkong_macao_taiwan_reserved2, hongkong_macao_taiwan_reserved3, hongkong_macao_taiwan_reserved4, hongkong_macao_taiwan_reserved5);
            Log.d("BasicOperYH", "Read info dc_ParseTextInfoForHkMoTw: " + res);

            if (res == 0) {
                String nameField = new String(hongkong_macao_taiwan_name).trim() + "|";
                String sexField = new String(dc_ParseOtherInfoYH(2 * 16, hongkong_macao_taiwan_sex).split("\\|")[1]).trim() + "|";
                String birthDayField = new String(hongkong_macao_taiwan_birth_day).trim() + "|";
                String addressField = new String(hongkong_macao_taiwan_address).trim() + "|";
                String officeField = new String(hongkong_macao_taiwan_office).trim() + "|";
                String startDayField = new String(hongkong_macao_taiwan_expire_start_day).trim() + "|";
                String endDayField = new String(hongkong_macao_taiwan_expire_end_day).trim() + "|";
                String permitNumField = new String(hongkong_macao_taiwan_traffic_permit_num).trim() + "|";
                String issueTimeField = new String(hongkong_macao_taiwan_sign_issue_time).trim() + "|";
                String reserved1Field = new String(hongkong_macao_taiwan_reserved1).trim() + "|";
                String reserved2Field = new String(hongkong_macao_taiwan_reserved2).trim() + "|";
                String reserved3Field = new String(hongkong_macao_taiwan_reserved3).trim() + "|";
                String reserved4Field = new String(hongkong_macao_taiwan_reserved4).trim() + "|";
                String reserved5Field = new String(hongkong_macao_taiwan_reserved5).trim();

                // Fourteen fields follow the status and type, giving a 16-entry split with the
                // fifth reserved value at index 15.
                result = "0000" + "|" + "2" + "|" + nameField + sexField + birthDayField + addressField + officeField + startDayField + endDayField + permitNumField + issueTimeField + reserved1Field + reserved2Field + reserved3Field + reserved4Field + reserved5Field;
                Log.d("BasicOperYH", "Read info dc_ParseTextInfoForHkMoTw Result: " + result);
                return result;
            } else {
                result = "0001" + "|" + "解析失败";
                return result;
            }
        } else {
            short res = 0;
            // Default branch for any other marker value.
            res = BasicOper.dc_ParseTextInfo(2, cardContentLen, cardContent, name, sex, nation, birth, address, id, office, startDate, endDate, passportNO);
            Log.d("BasicOperYH", "Read info dc_ParseTextInfo: " + res);

            if (res == 0) {
                String nameField = new String(name).trim() + "|";
                String sexField = dc_ParseOtherInfoYH(2 * 16, sex).split("\\|")[1] + "|";
                Log.d("####", "#####" + sexField);
                // Nation uses flag 33 and a 64-byte code buffer, unlike the 8-byte sex buffer
                // converted with flag 32.
                String nationField = dc_ParseOtherInfoYH(33, nation).split("\\|")[1] + "|";
                Log.d("####", "#####" + nationField);
                String birthField = new String(birth).trim() + "|";
                String addressField = new String(address).trim() + "|";
                String idField = new String(id).trim() + "|";
                String officeField = new String(office).trim() + "|";
                String startDateField = new String(startDate).trim() + "|";
                String endDateField = new String(endDate).trim() + "|";
                String passportField = new String(passportNO).trim();

                // Ten fields follow "0000|0|", matching the 12-entry split that both IDCardRaw
                // builders read.
                result = "0000" + "|" + "0" + "|" + nameField + sexField + nationField + birthField + addressField + idField + officeField + startDateField + endDateField + passportField;
                Log.d("BasicOperYH", "Read info dc_ParseTextInfo Result: " + result);
                return result;
            } else {
                return "0001" + "|" + "解析失败";
            }

        }
    }

    /**
     * Uses the same index mapping as dc_SamAReadCardInfoYH, except that resident birthdays are
     * reformatted and no raw buffers or photo are attached. The length passed down is fixed at 256
     * whatever the array's real size.
     */
    private static IDCardRaw getIDCardRaw(byte[] cardContent) {
        String IdCardReadCardInfoString = dc_IdCardReadCardInfoStringYH(256, cardContent);
        Log.d("#####", "dc_IdCardReadCardInfoString:" + IdCardReadCardInfoString);
        String[] resultArray = IdCardReadCardInfoString.split("\\|", -1);
        if (resultArray[0].equals("0000")) {
            IDCardRaw idCardRaw = new IDCardRaw();

            if (resultArray[1].equals("0")) {
                idCardRaw.setType(0);
                idCardRaw.setName(resultArray[2]);
                idCardRaw.setSex(resultArray[3]);
                idCardRaw.setNation(resultArray[4]);

                // Needs at least eight characters, or substring throws
                // StringIndexOutOfBoundsException. For example, "19900101" becomes "1990年01月01日",
                // with year "1990", month "01" and day "01".
                String tempBirth = resultArray[5];
                String tempSetBirthday = tempBirth.substring(0, 4) + "年" + tempBirth.substring(4, 6) + "月" + tempBirth.substring(6, 8)+"日";
                String birthYear = tempBirth.substring(0, 4);
                String birthMonth = tempBirth.substring(4, 6);
                String birthDay = tempBirth.substring(6, 8);
                idCardRaw.setBirthday(tempSetBirthday);
                idCardRaw.setBirthday_year(birthYear);
                idCardRaw.setBirthday_month(birthMonth);
                idCardRaw.setBirthday_day(birthDay);

                idCardRaw.setAddress(resultArray[6]);
                idCardRaw.setId(resultArray[7]);
                idCardRaw.setOffice(resultArray[8]);
                idCardRaw.setStartTime(resultArray[9]);
                idCardRaw.setEndTime(resultArray[10]);
                idCardRaw.setExtraData(resultArray[11]);
            } else if (resultArray[1].equals("1")) {
                idCardRaw.setType(1);//TYPE_FOREIGN

                idCardRaw.setForeign_name(resultArray[2]);
                idCardRaw.setForeign_sex(resultArray[3]);
                idCardRaw.setForeign_id(resultArray[4]);
                idCardRaw.setForeign_citizenship(resultArray[5]);
                idCardRaw.setForeign_chinese_name(resultArray[6]);
                idCardRaw.setForeign_expire_start_day(resultArray[7]);
                idCardRaw.setForeign_expire_end_day(resultArray[8]);
                idCardRaw.setForeign_birth_day(resultArray[9]);
                idCardRaw.setForeign_version_number(resultArray[10]);
                idCardRaw.setForeign_department_code(resultArray[11]);
                idCardRaw.setForeign_type_sign(resultArray[12]);
                idCardRaw.setForeign_reserved(resultArray[13]);

            } else if (resultArray[1].equals("2")) {
                idCardRaw.setType(2);//TYPE_HK_MO_TW
                idCardRaw.setHongkong_macao_taiwan_nameStr(resultArray[2]);
                idCardRaw.setHongkong_macao_taiwan_sexStr(resultArray[3]);
                idCardRaw.setHongkong_macao_taiwan_birth_dayStr(resultArray[5]);
                idCardRaw.setHongkong_macao_taiwan_addressStr(resultArray[6]);
                idCardRaw.setHongkong_macao_taiwan_idStr(resultArray[7]);
                idCardRaw.setHongkong_macao_taiwan_officeStr(resultArray[8]);
                idCardRaw.setHongkong_macao_taiwan_expire_start_dayStr(resultArray[9]);
                idCardRaw.setHongkong_macao_taiwan_expire_end_dayStr(resultArray[10]);
                idCardRaw.setHongkong_macao_taiwan_traffic_permit_numStr(resultArray[11]);
                idCardRaw.setHongkong_macao_taiwan_sign_issue_timeStr(resultArray[12]);
                idCardRaw.setHongkong_macao_taiwan_reserved1(resultArray[4]);
                idCardRaw.setHongkong_macao_taiwan_reserved2(resultArray[13]);
                idCardRaw.setHongkong_macao_taiwan_reserved3(resultArray[15]);
            }

            return idCardRaw;
        } else {
            return null;
        }
    }

    /**
     * 复合卡文件解析
     */
    public static int dc_ParsePhotoInfoYH(String savePersonPhoto) {
        // Saves the photo from the last read to the path in savePersonPhoto, passed as its
        // default-charset bytes. Returns 0 on success and -1 when the native call fails. Returns
        // -2 when the first four bytes of photo are all zero, which is the case before any read
        // has filled it.
        byte[] decodePhoto;
        if (byteArrayToInt(photo)==0){
            return -2;
        }
        photoLen=byteArrayToInt(photo_len);
        // The output slot gets only a one-byte array in this mode; success is judged by the return
        // code alone.
        decodePhoto = new byte[1];

        short ret = BasicOper.dc_ParsePhotoInfo(0, photoLen, photo, decodePhoto, savePersonPhoto.getBytes());
        Log.d("BasicOperYH", "storage dc_ParsePhotoInfo: " + ret);
        if (ret == 0) {
            return 0;
        } else {
            return -1;
        }
    }

}
