/*
 * Exposes a card reader's native library to Java as static methods, and adds Java-side parsing and
 * usage counting on top of some of them. The static initializer loads the native libraries. The
 * string results are then split on '|' and treated as successful when the first field is "0000".
 * Opening and closing go in pairs that share a static field: dc_open_device pairs with
 * dc_exit_device through smartCardReader, and dc_open_system pairs with dc_exit_system through
 * mAlrilorApi, which the monitoring getters and *_system wrappers use to record counts. Parsers
 * map those strings into IDCard or HealthCard objects by fixed field positions, and
 * dc_SSCard_Serial_Number and dc_readIc chain power-up, APDU and power-down calls.
 */
package com.alrilor.NDKMethod;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.alrilor.cardreader.SmartCardReader;
import com.alrilor.dc_licensesdk.RsLicense.DcRsLicense;
import com.alrilor.dc_licensesdk.RsLicense.LicenseVerifyConfig;
import com.alrilor.dc_licensesdk.viewmodel.IRsLicenseCallback;
import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.SerialPortFinder;
import com.alrilor.entitys.HealthCard;
import com.alrilor.entitys.IDCard;
import com.alrilor.references.DCCallBack;
import com.decardapi.AlrilorApi;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * All members are static, so the class holds at most one AOA reader, one license handle and one
 * monitoring object for the whole process, and every caller sees the same ones.
 */
public class BasicOper {
    /**
     * dc_open_system creates this only while it is null, and dc_exit_system sets it back to null.
     * The monitoring getters and the *_system wrappers call methods on it, so they need an open
     * system session first.
     */
    private static AlrilorApi mAlrilorApi = null;

    static {
        // On API level 17 and lower, two extra libraries are loaded before the main one; on newer
        // levels only dc_mobile_mate is loaded. Loading in the static block means the libraries
        // are in place before any native method of this class can run.
        if (Build.VERSION.SDK_INT <= 17) {
            System.loadLibrary("dcrf32");
            System.loadLibrary("wlt2bmp");
        }
        // Loaded on every API level. If this load fails, class initialization fails and any later
        // use of BasicOper throws an error instead of reaching native code.
        System.loadLibrary("dc_mobile_mate");
    }

    /**
     * Non-null only after dc_open_device opened an "AOA" port and before dc_exit_device cleared
     * it; dc_exit_device uses it to choose between closing this reader and calling the native
     * dc_exit.
     */
    private static SmartCardReader smartCardReader;
    /**
     * Holds -1 until the license callback registered by dc_init delivers a handle. dc_init only
     * registers that callback, so this field changes whenever DcRsLicense invokes it, not
     * necessarily before dc_init returns.
     */
    public static long mHandle = -1;

    /**
     * Looks for the first attached USB device whose vendor and product IDs match the fixed list
     * below and asks for permission on it. Returns 0 when a device matched, whether permission was
     * already held or has just been requested. The user's answer arrives later as a broadcast with
     * action "com.alrilor.usb", so 0 does not mean access was granted. Returns -2 when no device
     * matched and -1 when the USB service or the PendingIntent is null.
     */
    public static int dc_AUSB_ReqPermission(Context context) {
        // Context.getSystemService may return null; the check below turns that case into -1
        // without touching the device list.
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Uses request code 0 and no flags. The user's answer comes back as a broadcast with this
        // fixed action, so a receiver must be registered for "com.alrilor.usb" to learn whether
        // access was granted.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.alrilor.usb"), 0);
        UsbDevice device = null;
        if (mUsbManager != null && mPermissionIntent != null) {
            // HashMap iteration order is unspecified, so when more than one listed device is
            // attached, which of them gets the permission request is not fixed from run to run.
            HashMap<String, UsbDevice> usbDeviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> listIterator = usbDeviceList.values().iterator();
            while (listIterator.hasNext()) {
                UsbDevice dev = listIterator.next();

                // Twelve vendor/product pairs under two vendor IDs are accepted, and the first
                // attached device that matches any of them ends the loop. Devices that match none
                // are skipped.
                if (dev.getVendorId() == 9595 && dev.getProductId() == 12305) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 12306) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 12304) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 40961) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 40963) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 28674) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 28675) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 41234) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 1137 && dev.getProductId() == 41299) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 1137 && dev.getProductId() == 41267) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 9595 && dev.getProductId() == 12337) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 1137 && dev.getProductId() == 41253) {
                    device = dev;
                    break;
                }

            }

            // A device that already has permission and one whose request has just been sent both
            // reach the same return value.
            if (device != null) {
                if (!mUsbManager.hasPermission(device)) {
                    //请求usb权限
                    mUsbManager.requestPermission(device, mPermissionIntent);
                    return 0;
                } else {
                    return 0;
                }
            } else {
                //没有此型号设备
                return -2;
            }
        } else {
            //找不到USB设备
            return -1;
        }

    }



    /**
     * Same search and return codes as the one-argument overload, but the permission broadcast uses
     * the caller's action string, so the caller's receiver must filter on that action. This list
     * has eleven pairs and lacks the 1137/41253 pair that the other overload accepts, so such a
     * device yields -2 here.
     */
    public static int dc_AUSB_ReqPermission(Context context, String action) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The caller's action goes into the Intent unchanged, and a null or empty action is passed
        // through as is.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
        UsbDevice device = null;
        if (mUsbManager != null && mPermissionIntent != null) {
            HashMap<String, UsbDevice> usbDeviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> listIterator = usbDeviceList.values().iterator();
            while (listIterator.hasNext()) {
                UsbDevice dev = listIterator.next();

                if (dev.getVendorId() == 9595 && dev.getProductId() == 12305) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 12306) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 12304) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 40961) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 9595 && dev.getProductId() == 40963) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 28674) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 28675) {
                    device = dev;
                    break;
                } else if (dev.getVendorId() == 1137 && dev.getProductId() == 41234) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 1137 && dev.getProductId() == 41299) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 1137 && dev.getProductId() == 41267) {
                    device = dev;
                    break;
                }else if (dev.getVendorId() == 9595 && dev.getProductId() == 12337) {
                    device = dev;
                    break;
                }

            }

            if (device != null) {
                if (!mUsbManager.hasPermission(device)) {
                    //请求usb权限
                    mUsbManager.requestPermission(device, mPermissionIntent);
                    return 0;
                } else {
                    return 0;
                }
            } else {
                //没有此型号设备
                return -2;
            }

        } else {
            //找不到USB设备
            return -1;
        }
    }


    /**
     * The native open is shared by dc_open_device, DcOpen, dc_open_system and dc_openBluetooth. On
     * the Bluetooth path the third argument is a bonded device's MAC address taken from
     * BluetoothDevice.getAddress.
     */
    public static native int dc_open(String portType, Context context, String type, int pram);

    /**
     * Only the exact, case-sensitive string "AOA" routes to SmartCardReader; any other port type
     * goes to the native dc_open. A null portType throws NullPointerException at equals.
     */
    public static int dc_open_device(String portType, Context context, String type, int pram){
        if (portType.equals("AOA")){
            // The reader is stored before Open runs, so dc_exit_device will call Close on it even
            // when Open returned a failure code.
            smartCardReader = new SmartCardReader();
            return smartCardReader.Open(context);
        }else {
            return dc_open(portType,context, type, pram);
        }
    }


    /**
     * Plain alias for dc_open with no AOA branch, so an "AOA" port type passed here reaches the
     * native layer directly and smartCardReader stays untouched.
     */
    public static int DcOpen(String portType, Context context, String data, int baudAddress){
        return dc_open(portType,context,data,baudAddress);
    }



    /**
     * Builds a license config with the caller's app ID and init type 2, then starts license
     * initialization on the application context rather than the passed one. The only effect
     * visible in this class is that the callback writes the delivered handle into mHandle; nothing
     * here waits for it.
     */
    public static void dc_init(Context context, String appId) {
        LicenseVerifyConfig config = new LicenseVerifyConfig.Builder()
                .setAppId(appId)
                .setInitType(2)
                .build();
        DcRsLicense.getInstance(context.getApplicationContext(), config).init(new IRsLicenseCallback() {
            @Override
            public void onLicenseCallBack(long handle) {
                // Runs whenever DcRsLicense invokes the callback, replacing any earlier handle.
                mHandle = handle;
            }
        });
    }

    //使用new SerialPortFinder()获取 SerialPortFinder finder finder.getAllDevicesPath()
    public static String[] dc_getSerialPortPaths() {
        // A new SerialPortFinder is built for each call, so nothing is cached between calls.
        return new SerialPortFinder().getAllDevicesPath();
    }


    /**
     * Most natives below return a String. Every parser and wrapper in this class reads such a
     * string as '|'-separated fields, with "0000" in the first field meaning success, and checks
     * that field before using the rest.
     */
    public static native int dc_setLanguageEnv(int lang);

    public static native String dc_getSdkver();

    public static native String dc_getver();

    public static native int dc_exit();

    /**
     * Closes whichever path dc_open_device took. If an AOA reader is held, it is closed and the
     * field is cleared, so a second call falls through to the native dc_exit. Otherwise only the
     * native exit runs.
     */
    public static int dc_exit_device(){
        if (smartCardReader != null){
            // The field is cleared after Close returns whatever its result, so a failed close
            // still ends this AOA session on the Java side.
            int result = smartCardReader.Close();
            smartCardReader = null;
            return result;
        }else {
            return dc_exit();
        }
    }

    public static native String dc_ctlled(int color, int mode);

    public static native String dc_beep(int time);

    public static native String dc_disp_str(String buff);

    public static native String dc_card_exist();

    public static native String dc_reset();

    public static native String dc_reset_close();

    public static native String dc_request(int mode);

    public static native String dc_anticoll(int bcnt);

    public static native String dc_anticoll2(int bcnt);

    public static native String dc_select(String snr);

    public static native String dc_select2(String snr);

    public static native String dc_card_hex(int mode);

    public static native String dc_card_n_hex(int mode);

    public static native String dc_request_b_hex(byte AFI, byte mode);

    public static native String dc_attrib(String PUPI, int Param);

    public static native String dc_card_b_hex();

    public static native String dc_halt();

    public static native String dc_load_key_hex(int mode, int secnr, String key);

    public static native String dc_authentication_pass(int mode, int secnr, String key);

    public static native String dc_authentication(int mode, int secnr);

    public static native String dc_changeb3_hex(int secnr, String keya, byte b0, byte b1, byte b2, byte b3, byte bk, String keyb);

    public static native String dc_read_hex(int adr);

    public static native String dc_write_hex(int adr, String sdata);

    public static native String dc_initval_ml(int value);

    public static native String dc_readval_ml();

    public static native String dc_decrement_ml(int value);

    public static native String dc_auth_ulc_hex(String key);

    public static native String dc_changekey_ulc_hex(String key);

    public static native String dc_restore(int sourceadr);

    public static native String dc_transfer(int goaladr);

    public static native String dc_increment(int value, int goal);

    public static native String dc_decrement(int value, int goal);

    public static native String dc_initval(int value, int goal);

    public static native String dc_readval(int goal);


    public static native String dc_setcpu(int cpu);

    public static native String dc_setcpupara(int cpu, int volt, int csd);

    public static native String dc_card_status();


    public static native String dc_typeab_card_status();

    public static native String dc_cpureset_hex();

    public static native String dc_cpuapdu_hex(String command);

    public static native String dc_cpuapduInt_hex(String command);

    public static native String dc_cpuapdusourceEXT_hex(String command);

    public static native String dc_cpuapduresponInt_hex(String command);

    public static native String dc_cpudown();

    public static native String dc_RfGetCardType();


    public static native String dc_pro_resethex();

    public static native String dc_pro_resetInt_hex();

    public static native String dc_pro_commandhex(String command, int len);

    public static native String dc_procommandInt_hex(String command, int len);

    public static native String dc_pro_halt();

    public static native String dc_startreadmag();

    public static native String dc_stopreadmag();

    public static native String dc_readmag();

    public static native String dc_readmagcardall(int trackcount);

    public static native String dc_ReadRawMagData(int TimeSec, int Encoding);


    /**
     * Private: callers outside this class get the parsed IDCard from dc_SamAReadCardInfo(int)
     * rather than this raw string.
     */
    private static native String dc_SamAReadCardInfoString(int mode);

    public static native int dc_wlt2bmp(byte[] wltData, byte[] bmpData);

    /**
     * Reads an identity document through the private native string call and maps its fields into
     * an IDCard by fixed positions. Returns null when the result does not start with "0000". Mode
     * 2 stores field 1 as extra data only; other modes read field 1 as the document type. A type
     * other than "0" to "3" still returns an IDCard, but with no fields set.
     */
    public static IDCard dc_SamAReadCardInfo(int mode) {
        IDCard idCard = null;
        String idCardInfo = dc_SamAReadCardInfoString(mode);
        // The whole raw string, including photo and fingerprint hex, is written to the info log
        // before any check.
        Log.i("dc_SamAReadCardInfo", idCardInfo);

        //验证数据格式
        if (idCardInfo.startsWith("0000")) {
            // The -1 limit keeps trailing empty fields: "0000|0|a||" splits into five elements
            // instead of three. A result with fewer fields than the chosen branch reads throws
            // ArrayIndexOutOfBoundsException.
            String[] vals = idCardInfo.split("\\|", -1);
            //初始化数据
            idCard = new IDCard();
            // Mode 2 skips type detection entirely: field 1 becomes extra data and no name, photo
            // or fingerprint is set.
            if (mode == 2) {
                idCard.setExtraData(vals[1]);
            } else {
                /**
                 * 证件类型识别
                 * 0--身份证 1--外国人居住证  2--港澳台居住证  3--外国人永久居住证
                 */
                if (vals[1].equals("0")) {
                    // Type 0 layout: fields 2 to 10 are text, 11 is photo hex (stored both as the
                    // hex string and as decoded bytes) and 12 is fingerprint hex. In mode 3, field
                    // 13 is extra data.
                    idCard.setType(0);
                    idCard.setName(vals[2]);
                    idCard.setSex(vals[3]);
                    idCard.setNation(vals[4]);
                    idCard.setBirthday(vals[5]);
                    idCard.setAddress(vals[6]);
                    idCard.setId(vals[7]);
                    idCard.setOffice(vals[8]);
                    idCard.setStartTime(vals[9]);
                    idCard.setEndTime(vals[10]);
                    idCard.setPhotoDataHexStr(vals[11]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[11]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[12]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[13]);
                    }
                } else if (vals[1].equals("1")) {
                    // Type 1 has more text fields, so photo hex moves to field 14 and fingerprint
                    // hex to 15, with mode-3 extra data at 16.
                    idCard.setType(1);
                    idCard.setForeign_name(vals[2]);
                    idCard.setForeign_sex(vals[3]);
                    idCard.setForeign_id(vals[4]);
                    idCard.setForeign_citizenship(vals[5]);
                    idCard.setForeign_chinese_name(vals[6]);
                    idCard.setForeign_expire_start_day(vals[7]);
                    idCard.setForeign_expire_end_day(vals[8]);
                    idCard.setForeign_birth_day(vals[9]);
                    idCard.setForeign_version_number(vals[10]);
                    idCard.setForeign_department_code(vals[11]);
                    idCard.setForeign_type_sign(vals[12]);
                    idCard.setForeign_reserved(vals[13]);
                    idCard.setPhotoDataHexStr(vals[14]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[14]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[15]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[16]);
                    }
                } else if (vals[1].equals("2")) {
                    // Type 2 has text in fields 2 to 11, photo hex at 12, fingerprint hex at 13
                    // and mode-3 extra data at 14.
                    idCard.setType(2);
                    idCard.setHongkong_macao_taiwan_nameStr(vals[2]);
                    idCard.setHongkong_macao_taiwan_sexStr(vals[3]);
                    idCard.setHongkong_macao_taiwan_birth_dayStr(vals[4]);
                    idCard.setHongkong_macao_taiwan_addressStr(vals[5]);
                    idCard.setHongkong_macao_taiwan_idStr(vals[6]);
                    idCard.setHongkong_macao_taiwan_officeStr(vals[7]);
                    idCard.setHongkong_macao_taiwan_expire_start_dayStr(vals[8]);
                    idCard.setHongkong_macao_taiwan_expire_end_dayStr(vals[9]);
                    idCard.setHongkong_macao_taiwan_traffic_permit_numStr(vals[10]);
                    idCard.setHongkong_macao_taiwan_sign_issue_timeStr(vals[11]);
                    idCard.setPhotoDataHexStr(vals[12]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[12]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[13]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[14]);
                    }
                } else if (vals[1].equals("3")) {
                    // Type 3 sets only text fields 2 to 15. No photo, fingerprint or extra data is
                    // read for this type, even in mode 3.
                    idCard.setType(3);
                    idCard.setForeign_new_nameStr(vals[2]);
                    // Sex code "2" becomes 女; any other value, including an empty field, becomes
                    // 男.
                    if (vals[3].equals("2"))
                        idCard.setForeign_new_sexStr("女");
                    else
                        idCard.setForeign_new_sexStr("男");
                    idCard.setForeign_new_renewCount(vals[4]);
                    idCard.setForegin_new_birthDay(vals[5]);
                    idCard.setForegin_new_englishName(vals[6]);
                    idCard.setForegin_new_idNumber(vals[7]);
                    idCard.setForegin_new_reserved(vals[8]);
                    idCard.setForegin_new_expireStartDay(vals[9]);
                    idCard.setForegin_new_expireEndDay(vals[10]);
                    idCard.setForegin_new_englishNameEx(vals[11]);
                    idCard.setForegin_new_citizenship(vals[12]);
                    idCard.setForgin_new_typeSign(vals[13]);
                    idCard.setForgin_new_prevRelatedInfo(vals[14]);
                    idCard.setForgin_new_oldIdNumber(vals[15]);
                }
            }
        }
        return idCard;
    }


    public static native String dc_get_i_d_raw_string();

    /**
     * 解析 dc_get_i_d_raw_string 的返回数据
     *
     * 成功时格式：0000|姓名|性别|民族|出生|住址|身份证号|签发机关|有效期起始日|有效期截止日|照片16进制数据
     *
     * @return 读卡失败返回 null
     */
    public static IDCard dc_get_i_d_raw_info() {

        // Unlike dc_SamAReadCardInfo, this result has no type field, so field 1 is the name
        // itself. No fingerprint or extra data is read.
        String idCardInfo = dc_get_i_d_raw_string();

        //验证数据格式
        if (idCardInfo.startsWith("0000")) {
            String[] vals = idCardInfo.split("\\|", -1);
            IDCard idCard = new IDCard();
            idCard.setName(vals[1]);
            idCard.setSex(vals[2]);
            idCard.setNation(vals[3]);
            idCard.setBirthday(vals[4]);
            idCard.setAddress(vals[5]);
            idCard.setId(vals[6]);
            idCard.setOffice(vals[7]);
            idCard.setStartTime(vals[8]);
            idCard.setEndTime(vals[9]);
            // The photo is stored both decoded and as its hex text. Field 10 must be present or
            // indexing throws before the IDCard is returned.
            idCard.setPhotoData(HexDump.hexStringToByteArray(vals[10]));
            idCard.setPhotoDataHexStr(vals[10]);
            return idCard;
        } else {
            return null;
        }
    }

    public static native String dc_getuid_i_d();


    public static native String dc_getfingerdata();

    public static native String dc_CheckCard();

    //检测4442卡
    public static native String dc_Check_4442();

    //检测4428卡
    public static native String dc_Check_4428();

    //核对 4428 密码  返回剩余尝试次数
    /**
     * @param password 密钥8个字节 方式16进制数组的字符串
     * @return
     */
    public static native String dc_verifypin_4428_hex(String password);

    // 4428 读密码
    public static native String dc_readpin_4428_hex();

    //4428读错误次数
    public static native String dc_readpincount_4428();

    //修改4428密码
    /**
     * @param modifypassword 密钥8个字节 方式16进制数组的字符串
     * @return
     */
    public static native String dc_changepin_4428_hex(String modifypassword);

    //4428 读保护区
    public static native String dc_readprotect_4428_hex(int Address, int Len);

    //写保护数据
    public static native String dc_writeprotect_4428_hex(int Address, int Len, String Data);

    //4428 读EEPROM区
    public static native String dc_read_4428_hex(int Address, int Len);

    //4428 写EEPROM区
    /**
     * @param Address
     * @param Len
     * @param Data    写入数据 32位以下  16进制字符串 如果只写入一个字节 那么参数如下 dc_write_hex(0x00, 0x01, "05")
     * @return
     */
    public static native String dc_write_4428_hex(int Address, int Len, String Data);

    //4428 下电
    public static native String dc_down_4428();

    //核对 4442 密码  返回剩余尝试次数
    /**
     * @param password 密钥8个字节 方式16进制数组的字符串
     * @return
     */
    public static native String dc_verifypin_4442_hex(String password);

    // 4442 读密码
    public static native String dc_readpin_4442_hex();

    //4442读错误次数
    public static native String dc_readpincount_4442();

    //修改4442密码
    /**
     * @param modifypassword 密钥8个字节 方式16进制数组的字符串
     * @return
     */
    public static native String dc_changepin_4442_hex(String modifypassword);

    //4442 读保护区
    public static native String dc_readprotect_4442_hex(int Address, int Len);

    //写保护数据
    public static native String dc_writeprotect_4442_hex(int Address, int Len, String Data);

    //4442 读EEPROM区
    public static native String dc_read_4442_hex(int Address, int Len);

    //4442 写EEPROM区
    /**
     * @param Address
     * @param Len
     * @param Data    写入数据 32位以下  16进制字符串 如果只写入一个字节 那么参数如下 dc_write_hex(0x00, 0x01, "05")
     * @return
     */
    public static native String dc_write_4442_hex(int Address, int Len, String Data);

    //4442 下电
    public static native String dc_down_4442();

    public static native String dc_WakeDevice();

    public static native String dc_RestDevice();

    public static native String dc_GetBatteryValue();

    public static native String dc_pass_key_value(int cmd);

    public static native String dc_pass_key_value2(int cmd);

    public static native String dc_PassIn(int index);

    public static native String dc_PassGet();

    public static native String dc_PassCancel();

    public static native String dc_GetInputPass(int tep);

    public static native String dc_SetKbKeyID(int index);

    public static native String dc_InstallKbKey(int index, int keyType, String keyData);

    public static native String dc_GetEnPass(int onlyPin, String pan);

    public static native String dc_des_hex(String indatahex, int mode, String keyhex);

    public static native String dc_tripledes_hex(String indatahex, int mode, String keyhex);

    public static native String dc_CreatDesData(int onlyPin, int rank, String pan);

    public static native String dc_CreatSm4Data(int onlyPin, int rank, String pan);

    public static native String dc_CreatDesDataECB(int onlyPin, int rank, String pan);

    public static native String dc_CreatSm4DataECB(int onlyPin, int rank, String pan);

    public static native String dc_CreatMacDataECB(int onlyPin, int rank, String pan);

    public static native String dc_readdevsnr();

    public static native String dc_dispinfo(int line, int mode, String src);

    public static native String dc_dispinfoSrc(int line, int mode, byte[] src);

    public static native String dc_lcdclrscrn(int line);

    public static native String dc_ctlbacklight(boolean flag);

    public static native String dc_srd_eeprom_hex(int Address, int Len);

    public static native String dc_swr_eeprom_hex(int Address, String Data);

    public static native String dc_pro_commandsource_int(String command_hex, int apduflag);

    public static native String dc_RequestMultiCard();

    public static native String dc_ActivateCard(String uid);

    public static native String dc_config_card(int card_type);

    public static native String dc_TtsVoicePlay(int size, byte[] src);

    public static native String dc_TtsVoiceConfig(int music_ID, int level);

    public static native String dc_Config2DBarcode(int mode, int synch);

    /**
     * Scanning is split into start, fetch and exit calls. dc_Scan2DBarcodeGetData_YuHang and
     * dc_Scan2DBarcodeGetData_system both build on the fetch call.
     */
    public static native String dc_Scan2DBarcode(int timeout);

    public static native String dc_Scan2DBarcodeStart(int timeout);

    public static native String dc_Scan2DBarcodeGetData();

    public static native String dc_Scan2DBarcodeExit();


    /**
     * Post-processes one scan result. On success, field 1 is decoded from hex to bytes, turned
     * into text with the platform default charset and trimmed. Only if that text starts with
     * "YHQRCODE" is the result rebuilt as "0000|" plus the text, so hex for "YHQRCODE12" gives
     * "0000|YHQRCODE12". Any other result is returned exactly as the native layer gave it, still
     * hex-encoded.
     */
    public static String dc_Scan2DBarcodeGetData_YuHang() {
        String dc_Scan2DBarcodeGetData = dc_Scan2DBarcodeGetData();
        if (dc_Scan2DBarcodeGetData.startsWith("0000")) {
            // A successful result with no second field throws ArrayIndexOutOfBoundsException at
            // vals[1], because split with -1 on "0000" yields one element.
            String[] vals = dc_Scan2DBarcodeGetData.split("\\|", -1);
            String shortCode = new String(HexDump.hexStringToByteArray(vals[1])).trim();
            Log.d("ContentValues", "dc_Scan2DBarcodeGetData_YuHang Short Code: " + shortCode);
            if (shortCode.startsWith("YHQRCODE")) {
                dc_Scan2DBarcodeGetData = "0000|" + shortCode;
            }
        }
        return dc_Scan2DBarcodeGetData;
    }

    /**
     * A single listener slot shared by the whole process. Setting a new callback replaces the old
     * one.
     */
    private static DCCallBack.BarcodeCallBack mBarcodeCallBack = null;

    /**
     * Stores the listener that dc_BardCodeReceive forwards scans to; passing null turns delivery
     * off.
     */
    public static void dc_SetBarcodeCallback(DCCallBack.BarcodeCallBack barcodeCallBack) {
        mBarcodeCallBack = barcodeCallBack;

    }

    /**
     * 扫码回调方法
     */
    public static void dc_BardCodeReceive(byte[] data){
        // With no listener set, the scanned bytes are dropped. Otherwise they are decoded with the
        // platform default charset and delivered on whatever thread called this method.
        if (mBarcodeCallBack!=null){
            String barcode = new String(data);
            mBarcodeCallBack.Receive(barcode);
        }
    }

    public static native String dc_SelfServiceDeviceCardStatus();

    public static native String dc_SelfServiceDeviceCardInject(int ms, int speed);

    public static native String dc_SelfServiceDeviceCardEject(int ms, int speed);

    public static native String dc_SelfServiceDeviceCardMove(int direction, int ms);

    public static native String dc_SelfServiceDeviceSensorStatus();

    public static native String dc_SelfServiceDeviceConfig(int time);

    public static native String dc_SelfServiceDeviceConfigFront(int time);

    public static native String dc_SelfServiceDeviceConfigBack(int time);

    public static native String dc_SelfServiceDeviceConfigPlace(int increasetime);

    public static native String dc_SelfServiceDeviceCheckCardType();

    public static native String dc_SelfServiceDeviceReset();

    public static native String dc_ICCardInfo(String tag, String tagValue);

    public static native String dc_GetArqc(int on_off, String amount, String data);

    public static native String dc_QpbocDebit(String amount, String time);

    public static native String dc_setprint(int fontSet, int gray, int lineSpace, int walkPaper, int leftSpace, int prnMode);

    public static native String dc_checkprint();

    public static native String dc_printcharacter(byte[] data);

    public static native String dc_printOnedimensional(int code, int unitWidth, int height, byte[] data);

    public static native String dc_printPicture(int picType, int orgWidth, int orgHeight, int pixWidth, int num, byte[] picData);

    public static native String dc_printenter(int len);

    public static native String dc_printstatus();

    public static native String dc_fingerprint_io_control_hex(int cmd, String datahex);

    /**
     * 小键盘灯
     *
     * @param light_type 指示灯类型
     *                   1   数字指示灯
     *                   2   状态指示灯
     *                   3   功能指示灯
     * @param light_ctl  灯状态
     *                   0  灯灭
     *                   1  灯1显示
     *                   2  灯2显示
     *                   3  灯全显示
     * @param light      灯控制颜色值
     *                   1   红灯
     *                   2   黄灯
     *                   3   绿灯
     * @return
     */
    public static native String dc_LedDisplay(int light_type, int light_ctl, int light);

    /**
     * LED灯控制（大键盘）
     *
     * @param led_led LED灯控制开关
     *                0   灭灯
     *                1   点亮
     * @return
     */
    public static native String dc_LedControl(int led_led);

    /**
     * 小键盘输入数字
     *
     * @param PinAutotimout 超时设置
     *                      (1-250) 且超时后间隔时间等于超时时间
     *                      有效密码获取间隔时间 默认 250
     *                      输入密码时如果小于PinAutotimout则继续获取密码
     * @param PinSeatCode   输入密码位置由那项输入法决定
     *                      1   任意键确认
     *                      2   *为确认键
     * @return
     */
    public static native String dc_getinputkey(int PinLen, int PinAutotimout, int PinSeatCode);

    /**
     * LCD显示，最多显示6行，每行15个字符（仅适用于大键盘）
     * @param Line 显示行号
     *             0   字体ASC16居中显示
     *             1   字体ASC8居中显示
     *             2   字体ASC12居中显示
     *             (ASC8、ASC12为屏保专用 )
     * @param RowPackets 第几个包
     * @param Length     数据包长度（最大45个字节）
     * @param Data       显示数据
     * @return
     */
    public static native String dc_LcdDisplayText(Context context, int Line, int RowPackets, int Length, int LoadParmFlag, String Data);

    public static native String dc_cardAB();

    public static native String dc_MulticardStatus();

    public static native String dc_SetCpuVoltage(int Voltage);

    public static native String dc_PinpadCommunication(String strhex, int len);


    public static native String dc_CitizenCard();

    public static native String dc_DfuAccess();

    public static native String dc_DfuBegin(int filetype, long filesize);

    public static native String dc_DfuPocess(int sendState, byte[] fileDate);

    public static native String dc_WordStockBegin(int filetype, long filesize);

    public static native String dc_WordStockPocess(int fileState, int fileType, long allFileLength, byte[] writeBytes);


    public static native String ReadHealthCardInfo();

    // 设置卡座类型
    public static native String iSetCardSlot(int slot);

    // 接触式读取个人基本信息
    public static native String iReadSIEF05();

    // 接触式读取个人扩展信息
    public static native String iReadSIEF06();


    // 读取雄安卡个人信息，失败返回 null
    public static HealthCard ReadHealthCard() {
        // Returns null unless the result starts with "0000". Fields 1 to 8 are text and field 9 is
        // photo hex. A result with fewer than ten fields throws at vals[9].
        String healthCardInfo = ReadHealthCardInfo();
        if (healthCardInfo.startsWith("0000")) {
            String[] vals = healthCardInfo.split("\\|", -1);
            HealthCard healthCard = new HealthCard();
            //姓名|性别|民族|出生日期|证件地|证件号|卡号|人员唯一号|照片数据
            healthCard.setName(vals[1]);
            healthCard.setSex(vals[2]);
            healthCard.setNation(vals[3]);
            healthCard.setBirthday(vals[4]);
            healthCard.setPlaceOfBirth(vals[5]);
            healthCard.setId(vals[6]);
            healthCard.setHealthCardNum(vals[7]);
            healthCard.setRecordNum(vals[8]);
            // A single space in field 9 means no photo, so photo data stays unset. An empty field
            // is not caught here and goes to the hex decoder.
            if (!vals[9].equals(" ")) {
                healthCard.setPhotoData(HexDump.hexStringToByteArray(vals[9]));
            }
            return healthCard;
        } else {
            return null;
        }
    }

    public static native String dc_get_idsnr();

    public static native String dc_play_voice(int voiceType);

    public static native String dc_playvoice(int voiceType);

    public static native String dc_GetDeviceUid();


    public static native int InitComm(Context context);

    public static native int InitCommExt();

    public static native int CloseComm();

    public static native int Authenticate();

    public static native String Read_Content(int mode);


    /**
     * This parser has no "0000" check: any non-empty string is split and mapped, and only the
     * empty string yields null. In mode 2 the fields start at index 1 and no photo is read. In
     * other modes the fields start at index 0, with photo hex at 9, fingerprint hex at 10 and, in
     * mode 3, extra data at 11.
     */
    public static IDCard Read_Content_Info(int mode) {
        String readContent = Read_Content(mode);
        // The full content, including photo hex, goes to the info log before the empty check.
        Log.i("Read_Content", readContent);
        if (readContent.equals("")) {
            return null;
        } else {
            String[] vals = readContent.split("\\|", -1);
            IDCard idCard = new IDCard();
            if (mode == 2) {
                idCard.setName(vals[1]);
                idCard.setSex(vals[2]);
                idCard.setNation(vals[3]);
                idCard.setBirthday(vals[4]);
                idCard.setAddress(vals[5]);
                idCard.setId(vals[6]);
                idCard.setOffice(vals[7]);
                idCard.setStartTime(vals[8]);
                idCard.setEndTime(vals[9]);
            } else {
                idCard.setName(vals[0]);
                idCard.setSex(vals[1]);
                idCard.setNation(vals[2]);
                idCard.setBirthday(vals[3]);
                idCard.setAddress(vals[4]);
                idCard.setId(vals[5]);
                idCard.setOffice(vals[6]);
                idCard.setStartTime(vals[7]);
                idCard.setEndTime(vals[8]);
                idCard.setPhotoDataHexStr(vals[9]);
                idCard.setPhotoData(HexDump.hexStringToByteArray(vals[9]));
                idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[10]));
                if (mode == 3) {
                    idCard.setExtraData(vals[11]);
                }
            }
            return idCard;
        }
    }


    public static native String GetDeviceID();


    public static native String GetSAMID();

    public static native String MfrInfo();

    public static native int InstallKey(String keyOutType, int keyType, String inTypeKey);

    //一卡双界面
    public static native String dc_card_double_hex(int mode);

    public static native String dc_pro_commandlinkEXT_hex(String command_hex, int apduflag, int apduEXTCnt);

    public static native String dc_ParseTextInfoForForeignerString(String mCardText);

    public static native String dc_ParseTextInfoForHkMoTwString(String mCardText);

    public static native String dc_ParseTextInfoString(String mCardText);

    public static native short dc_ParseTextInfo(int type, int flag, byte[] name,
                                                byte[] sex, byte[] nation, byte[] year, byte[] month, byte[] day, byte[] address,
                                                byte[] number, byte[] issueAt, byte[] validityStartDate, byte[] validityEndDate);

    public static native short dc_ParseTextInfoForForeigner(int type, int flag, byte[] name1, byte[] name2,
                                                            byte[] sex, byte[] id, byte[] passportno, byte[] nationality, byte[] ndCode,
                                                            byte[] year, byte[] month, byte[] day, byte[] issueAt, byte[] validityStartDate,
                                                            byte[] validityEndDate);

    public static native short dc_ParseTextInfoForNewForeigner(int type, int flag, byte[] name1,
                                                               byte[] chineseName, byte[] sex, byte[] id, byte[] nationality, byte[] reserved,
                                                               byte[] year, byte[] month, byte[] day, byte[] exYear1, byte[] exMonth1,
                                                               byte[] exDay1, byte[] exYear2, byte[] exMonth2, byte[] exDay2);

    public static native short dc_ParseTextInfoForHkMoTw(int type, int flag,
                                                         byte[] name1, byte[] name2,
                                                         byte[] sex, byte[] year, byte[] month, byte[] day, byte[] address,
                                                         byte[] id, byte[] issueAt, byte[] validityStartDate, byte[] validityEndDate,
                                                         byte[] permitCode, byte[] signTimes, byte[] reserved, byte[] back);

    public static native short dc_ParsePhotoInfo(int type, int flag, byte[] front, byte[] back, byte[] photo);

    public static native short dc_ParseOtherInfo(int type, byte[] fpData, byte[] isCard);

    /**
     * Shares its name with the Java overload below. A call with two ints reaches this native, and
     * a call with one int reaches the parser, which passes type 2 and the mode as flag.
     */
    public static native String dc_IdCardReadCardInfo(int type, int flag);

    /**
     * Returns null unless the result starts with "0000". Mode 2 reads field 1 as photo hex only.
     * Other modes branch on field 1 as types 0, 1 or 2, with the same positions as
     * dc_SamAReadCardInfo. Type 3 has no branch here, so it yields an IDCard with no fields set.
     */
    public static IDCard dc_IdCardReadCardInfo(int mode) {
        IDCard idCard = null;
        String idCardInfo = dc_IdCardReadCardInfo(2, mode);
        // The raw result is logged in full before parsing, as in dc_SamAReadCardInfo.
        Log.i("dc_IdCardReadCardInfo", idCardInfo);

        //验证数据格式
        if (idCardInfo.startsWith("0000")) {
            String[] vals = idCardInfo.split("\\|", -1);
            //初始化数据
            idCard = new IDCard();
            if (mode == 2) {
                idCard.setPhotoDataHexStr(vals[1]);
                idCard.setPhotoData(HexDump.hexStringToByteArray(vals[1]));
            } else {
                /**
                 * 证件类型识别
                 * 0--身份证 1--外国人居住证  2--港澳台居住证
                 */
                if (vals[1].equals("0")) {
                    idCard.setType(0);
                    idCard.setName(vals[2]);
                    idCard.setSex(vals[3]);
                    idCard.setNation(vals[4]);
                    idCard.setBirthday(vals[5]);
                    idCard.setAddress(vals[6]);
                    idCard.setId(vals[7]);
                    idCard.setOffice(vals[8]);
                    idCard.setStartTime(vals[9]);
                    idCard.setEndTime(vals[10]);
                    idCard.setPhotoDataHexStr(vals[11]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[11]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[12]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[13]);
                    }
                } else if (vals[1].equals("1")) {
                    idCard.setType(1);
                    idCard.setForeign_name(vals[2]);
                    idCard.setForeign_sex(vals[3]);
                    idCard.setForeign_id(vals[4]);
                    idCard.setForeign_citizenship(vals[5]);
                    idCard.setForeign_chinese_name(vals[6]);
                    idCard.setForeign_expire_start_day(vals[7]);
                    idCard.setForeign_expire_end_day(vals[8]);
                    idCard.setForeign_birth_day(vals[9]);
                    idCard.setForeign_version_number(vals[10]);
                    idCard.setForeign_department_code(vals[11]);
                    idCard.setForeign_type_sign(vals[12]);
                    idCard.setForeign_reserved(vals[13]);
                    idCard.setPhotoDataHexStr(vals[14]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[14]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[15]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[16]);
                    }
                } else if (vals[1].equals("2")) {
                    idCard.setType(2);
                    idCard.setHongkong_macao_taiwan_nameStr(vals[2]);
                    idCard.setHongkong_macao_taiwan_sexStr(vals[3]);
                    idCard.setHongkong_macao_taiwan_birth_dayStr(vals[4]);
                    idCard.setHongkong_macao_taiwan_addressStr(vals[5]);
                    idCard.setHongkong_macao_taiwan_idStr(vals[6]);
                    idCard.setHongkong_macao_taiwan_officeStr(vals[7]);
                    idCard.setHongkong_macao_taiwan_expire_start_dayStr(vals[8]);
                    idCard.setHongkong_macao_taiwan_expire_end_dayStr(vals[9]);
                    idCard.setHongkong_macao_taiwan_traffic_permit_numStr(vals[10]);
                    idCard.setHongkong_macao_taiwan_sign_issue_timeStr(vals[11]);
                    idCard.setPhotoDataHexStr(vals[12]);
                    idCard.setPhotoData(HexDump.hexStringToByteArray(vals[12]));
                    idCard.setFingerprintData(HexDump.hexStringToByteArray(vals[13]));
                    if (mode == 3) {
                        idCard.setExtraData(vals[14]);
                    }
                }
            }
        }
        return idCard;
    }


    public static native String SD_InstallKey(int type, String key);

    public static native String SD_IFD_GetVersion();

    public static native String SD_IFD_ReadSerialNumber();

    public static native String SD_IFD_PlayVoice(int type);

    public static native String SD_IFD_Init();

    public static native String SD_IFD_SetMainKey(int keyType, String mainKey, String verifyKey);

    public static native String SD_IFD_SetWorkKey(int keyType, int kisary, String outkey);

    public static native String SD_IFD_ActWorkKey(int kisary, int keyType);

    public static native String SD_IFD_SetKeyLength(int keylength);

    public static native String SD_IFD_GetPIN();

    public static native String SD_IFD_GetEnPIN();

    public static native String SD_IFD_GetPINPro(int type, int COUNT);

    public static native String SD_IFD_GetEnPINPro(int type, int COUNT, int OvertimeCnt);

    public static native String SD_IFD_GetEnPINBlock(int keyType, int oparmode, String cardno, int COUNT);

    public static native String SD_IFD_SelecetDes(int seldes);

    public static native String SD_IFD_LEDDisplay(int LEDID, int R, String Vdata, int DisTim);

    public static native String SD_IFD_DES(int mode, String keySty);

    public static native String SD_IFD_DesCaculate(String deskey, int count);

    public static native String SD_IFD_CreateMac(String datastring);

    public static native String SD_IFD_Scan2DBarcodeStart(int timeout);

    public static native String SD_IFD_Scan2DBarcodeGetData();

    public static native String SD_IFD_Scan2DBarcodeExit();

    public static native String SD_IFD_GetScreenAttribute(int type);

    public static native String SD_IFD_DrawScreen(String jsonStr);

    public static native void setKeyboardType(int keyBoardVal);


    public static native int setInitParameter(int Frontflag, String gpiopath, int connectCount);

    /**
     * Pass-through to the native setInitParameter, with no checks and no other logic.
     */
    public static int setInitParameterAuthor(int Frontflag, String gpiopath, int connectCount) {
        return setInitParameter(Frontflag, gpiopath, connectCount);
    }

    public static native void CreateAndroidContext(Context context);

    public static native void ReleaseAndroidContext();

    public static native String dc_GetChipIdNumber();

    public static native String dc_SamAReadSerialNumber();

    public static native String dc_SamAControl(int mode, String lpInData);

    public static native String dc_KeypadOpen(int mode);

    public static native String dc_KeypadClose(int mode);

    public static native String dc_KeypadLoadKey(int lpKeyInfo, int mode, int CmdSta, int CmdStaLen, int onOff, String lpKeyVal, int OvertimeCnt, String lpKeyInfoEx);

    public static native String dc_KeypadClearKey(int Mode, int para1, int para2);

    public static native String dc_KeypadGetKeyType(int Mode, int lpKeyID, int lpKeyType);

    public static native String dc_KeypadAlgorithm(int Keypadid, int operationType, int keypadFlag, int selectDES, int algorithmMode, String inStr);

    public static native String dc_GetEnPassAddr(int para1, String para2, String para3);

    public static native String dc_dcrf32_json_parse(String para1);

    public static native String dc_PulseSignalControl(int para1, int para2, int para3, int para4);

    public static native String dc_check_102();

    public static native String dc_down_102();

    public static native String dc_write_102(int address, int len, String hexdata);

    public static native String dc_read_102(int address, int len);

    public static native String dc_checkpass_102(short pwdType, String pwdStr);

    public static native String dc_changepass_102(short pwdType, String pwdStr);

    public static native String dc_readcount_102(short pwdType);

    public static native String dc_fuse_102();

    public static native String dc_gettime();

    public static native String dc_gettimehex();

    public static native int dc_find_i_d_speed();

    /**
     * Opens a bonded Bluetooth device by exact name and passes its MAC address as dc_open's third
     * argument. Returns -1 without an adapter, -3 when nothing is bonded, -2 when no bonded device
     * has that name, and otherwise whatever dc_open returns. Only already bonded devices are
     * searched; no discovery is started.
     */
    public static int dc_openBluetooth(String portType, Context context, String name, int addr) {
        int status = -1;
        BluetoothAdapter bluetoothAdapter = null;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            status = -1;
        } else {
            // 从所有已配对的设备中搜索名字相同的设备  然后去获取mac地址 进行连接
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices.size() > 0) {
                for (BluetoothDevice bd : devices) {
                    String deviceName=bd.getName();
                    // BluetoothDevice.getName can return null, so that case is checked first. If
                    // several bonded devices share the name, the first one the set yields wins,
                    // and set order is not fixed.
                    if (deviceName != null && deviceName.equals(name)){
                        status = dc_open(portType, context,bd.getAddress(), addr);
                        break;
                    }else{
                        // Set for each non-matching device. A later match overwrites it, so -2
                        // remains only when no bonded name matched.
                        status = -2;
                    }
                }
            } else {
                status = -3;
            }
        }
        return status;
    }

    public static native String dc_ModulePowerControl(int poweronoff, int TypeFlag);

    public static native String dc_ModuleHeartbeatPacketControl(int heartbeatonoff, int TypeFlag);

    public static native String dc_NotifyMainAppState(int mainappstate);

    public static native String dc_SetTamperSense(int dHighSenseValue, int dLowSenseValue, String hexStr);

    /**
     * Takes caller-supplied byte arrays and returns a short status, unlike the Java method of the
     * same name that returns a parsed IDCard.
     */
    public static native short dc_SamAReadCardInfo(int type, byte[] Name, byte[] Sex, byte[] Nation,
                                                   byte[] BirthYear, byte[] BirthMonth, byte[] BirthDay, byte[] UserIDCard, byte[] LocalInfo);

    public static native String dc_2dot4_command(String iccDatas, int flag);

    public static native String dc_SetUsbMode(int connectFlag);

    public static native String dc_settime_hex(String datetime);

    public static native String dc_card_fm11rf005(int mode);

    public static native String dc_read_fm11rf005(int adr);

    public static native String dc_resetdevice();

    public static native int dc_DataClear();

    public static native int dc_DataTransfer(String uploadData, byte[] readData, int beepFlag, int rst, int Len);

    public static native String dc_FeliCaReset();

    public static native String dc_FeliCaApdu(String apduStr);

    /**
     * Reads a card serial number from the contact slot (0) or the contactless slot (1). It powers
     * the card, sends three fixed APDUs in order and parses the reply to the last one. Any other
     * slot number, or a failure before the APDUs, returns the default "0001|操作失败".
     */
    public static String dc_SSCard_Serial_Number(int cardSlotType) {
        String strResult = "0001|操作失败";
        String stepResult = "";
        String strReturnData = "";

        switch (cardSlotType) {
            case 0:
                // 接触卡座
                stepResult = dc_setcpu(0);
                // Each step runs only if the previous result's first field is "0000". The
                // power-down after this block runs whenever dc_setcpu succeeded, even if the card
                // status or reset step failed.
                if (stepResult.split("\\|")[0].equals("0000")) {
                    stepResult = dc_card_status();
                    if (stepResult.split("\\|")[0].equals("0000")) {
                        stepResult = dc_cpureset_hex();
                        if (stepResult.split("\\|")[0].equals("0000")) {
                            // Only the third reply is kept. The first two results are overwritten
                            // without being checked, so a failed select shows up only through the
                            // final reply's status.
                            stepResult = dc_cpuapduresponInt_hex("00A404000F7378312E73682EC9E7BBE1B1A3D5CF");
                            stepResult = dc_cpuapduresponInt_hex("00A4000002EF05");
                            stepResult = dc_cpuapduresponInt_hex("00B207000B");
                            strReturnData = stepResult;
                        }
                    }
                    dc_cpudown();
                }
                break;
            case 1:
                // 非接卡卡座
                stepResult = dc_reset();
                if (stepResult.split("\\|")[0].equals("0000")) {
                    // The dc_config_card result is replaced at once by dc_card_n_hex, whose status
                    // alone decides whether to go on.
                    stepResult = dc_config_card(0);
                    stepResult = dc_card_n_hex(1);
                    if (stepResult.split("\\|")[0].equals("0000")) {
                        stepResult = dc_pro_resethex();
                        if (stepResult.split("\\|")[0].equals("0000")) {
                            stepResult = dc_pro_commandhex("00A404000F7378312E73682EC9E7BBE1B1A3D5CF", 7);
                            stepResult = dc_pro_commandhex("00A4020002EF05", 7);
                            stepResult = dc_pro_commandhex("00B207000B", 7);
                            strReturnData = stepResult;
                        }
                    }
                    // The contactless field is closed whenever dc_reset succeeded, whatever
                    // happened in between.
                    stepResult = dc_reset_close();
                }
                break;
            default:
                break;
        }

        // If no APDU reply was stored, strReturnData is empty; it splits into one empty field, so
        // the default failure string is returned.
        if (strReturnData.split("\\|")[0].equals("0000")) {
            String[] strSplit = strReturnData.split("\\|", -1);
            String tempData = strSplit[1];
            // 第3、4个字符为数据长度（字节数，16进制），其后为卡号数据
            String dataLen = tempData.substring(2, 4);
            // Example: field 1 "9F04A1B2C3D49000" has length "04", which is 4 bytes, so dataStr is
            // substring(4, 12) = "A1B2C3D4" and the result is "0000|A1B2C3D4". A non-hex length
            // throws NumberFormatException, and a length longer than the text throws
            // StringIndexOutOfBoundsException.
            int dataLenInt = new BigInteger(dataLen, 16).intValue();
            String dataStr = tempData.substring(4, 4 + dataLenInt * 2);

            strResult = "0000|" + dataStr;
        }
        return strResult;
    }

    /**
     * Reads two values from a card in contact (0) or contactless (1) mode. It sends five APDUs
     * from Constants and keeps the replies to the fourth (snResult) and fifth (aoResult). It
     * returns "<code>|<value from the fifth reply>|<value from the fourth reply>", where the code
     * is "0000" only when the fifth reply succeeded.
     */
    public static String dc_readIc(int mode) {
        String stepResult = "";
        String snResult = "";
        String aoResult = "";
        String cardICCID = "";

        switch (mode){
            case 0:
                // Same guard chain as dc_SSCard_Serial_Number: each step needs "0000" from the
                // step before, and dc_cpudown runs whenever dc_setcpu succeeded.
                stepResult =  BasicOper.dc_setcpu(0);
                if (stepResult.split("\\|")[0].equals("0000")){
                    stepResult = BasicOper.dc_card_status();
                    if (stepResult.split("\\|")[0].equals("0000")){
                        //接触式断电复位
                        stepResult = BasicOper.dc_cpureset_hex();
                        if (stepResult.split("\\|")[0].equals("0000")){
                            // The first three replies are overwritten unchecked; only snResult and
                            // aoResult feed the parsing below.
                            stepResult = BasicOper.dc_cpuapduresponInt_hex(Constants.SELECTPSEAPDU);
                            stepResult = BasicOper.dc_cpuapduresponInt_hex(Constants.SELECTAPPAPDU);
                            stepResult = BasicOper.dc_cpuapduresponInt_hex(Constants.SELECTGOP);
                            snResult = BasicOper.dc_cpuapduresponInt_hex(Constants.SELECTAPPDATAAPDU);
                            aoResult = BasicOper.dc_cpuapduresponInt_hex(Constants.SELECTSECONDFILES);
                        }
                    }
                    //接触式下电
                    stepResult = BasicOper.dc_cpudown();
                }
                break;
            case 1:
                //非接触式传输协议复位
                stepResult = BasicOper.dc_reset();
                if (stepResult.split("\\|")[0].equals("0000")) {
                    // The card type is only logged and decides nothing. The flow continues to
                    // dc_config_card even when type detection fails. Codes not listed below are
                    // not logged as a type.
                    stepResult = dc_RfGetCardType();
                    String[] status = stepResult.split("\\|");
                    if (status[0].equals("0000")) {
                        Log.d("dc_RfGetCardType", "success card type = " + status[1]);
                        if (status[1].equals("00")) {
                            Log.d("dc_RfGetCardType", "无卡");
                        } else if (status[1].equals("11")) {
                            Log.d("dc_RfGetCardType", "Type A CPU Card");
                        } else if (status[1].equals("13")) {
                            Log.d("dc_RfGetCardType", "Type A Mifare S50");
                        } else if (status[1].equals("14")) {
                            Log.d("dc_RfGetCardType", "Type A Mifare S70");
                        } else if (status[1].equals("15")) {
                            Log.d("dc_RfGetCardType", "Type A Mifare Ultralight");
                        } else if (status[1].equals("21")) {
                            Log.d("dc_RfGetCardType", "Type B CPU Card");
                        } else if (status[1].equals("22")) {
                            Log.d("dc_RfGetCardType", "Type B 存储卡");
                        }
                    } else {
                        Log.d("dc_RfGetCardType", "error code = " + status[0] + " error msg = " + status[1]);
                    }
                    //配置非接卡类型
                    stepResult = BasicOper.dc_config_card(0);
                    // Only dc_card_n_hex's status decides whether to continue; dc_config_card's
                    // result is discarded.
                    stepResult = BasicOper.dc_card_n_hex(1);
                    if (stepResult.split("\\|")[0].equals("0000")){
                        //非接触式复位
                        stepResult = BasicOper.dc_pro_resethex();
                        if (stepResult.split("\\|")[0].equals("0000")){
                            // Same five commands as the contact branch, each sent with length
                            // argument 7.
                            stepResult = BasicOper.dc_pro_commandhex(Constants.SELECTPSEAPDU, 7);
                            stepResult = BasicOper.dc_pro_commandhex(Constants.SELECTAPPAPDU, 7);
                            stepResult = BasicOper.dc_pro_commandhex(Constants.SELECTGOP, 7);
                            //存储卡发送apdu
                            snResult = BasicOper.dc_pro_commandhex(Constants.SELECTAPPDATAAPDU, 7);
                            aoResult = BasicOper.dc_pro_commandhex(Constants.SELECTSECONDFILES, 7);

                        }
                    }
                    //下电
                    BasicOper.dc_reset_close();
                }
                break;
            default:
                break;
        }
        //解析数据
        if (snResult.split("\\|")[0].equals("0000")) {
            // Finds the first "57" anywhere in the reply string, takes the next two hex characters
            // as a byte count and then count*2 characters as the value. Example:
            // "0000|570A1122334455667788990A9000" gives 0x0A = 10 bytes, so cardICCID =
            // "1122334455667788990A".
            String tempData = snResult.substring(snResult.indexOf("57") + 2);
            String tempByteLength = tempData.substring(0, 2);
            int byteLength = new BigInteger(tempByteLength, 16).intValue() * 2;
            cardICCID = tempData.substring(2, byteLength + 2);
        }

        String finalResult = "0001|";
        if (aoResult.split("\\|")[0].equals("0000")) {
            // Same parse keyed on the first "5A". Example: "0000|5A0412345678" gives 4 bytes, so
            // finalResult becomes "0000|12345678" before the ICCID is appended.
            String tempData = aoResult.substring(aoResult.indexOf("5A") + 2);
            String tempByteLength = tempData.substring(0, 2);
            int byteLength = new BigInteger(tempByteLength, 16).intValue() * 2;
            finalResult = "0000|" + tempData.substring(2, byteLength + 2);
        }
        // The ICCID field is always appended, even when empty. With a failed fifth reply and ICCID
        // "1122", the result is "0001||1122"; with both failed, it is "0001||".
        finalResult = finalResult+"|"+cardICCID;

        return finalResult;
    }


    /**
     * The monitoring object is created once and kept until dc_exit_system clears it. The native
     * open is given the caller's context, as in dc_open_device.
     */
    public static int dc_open_system(String portType, Context context, String val, int data) {
        // Reopening without dc_exit_system keeps the existing monitoring object and builds no new
        // one.
        if (mAlrilorApi == null) {
            mAlrilorApi = new AlrilorApi(context);
        }
        return dc_open(portType, context, val, data);
    }


    /**
     * 获取监控数据（long）
     *
     * @param key
     * @return
     */
    public static long getOperaCountMonitorLong(String key) {
        // Requires dc_open_system to have run since the last dc_exit_system. Otherwise mAlrilorApi
        // is null.
        return mAlrilorApi.getDataMonitorLong(key);
    }


    /**
     * 获取监控数据（字符串）
     *
     * @param key
     * @return
     */
    public static String getDataMonitorString(String key) {
        // Same precondition as getOperaCountMonitorLong: mAlrilorApi must exist.
        return mAlrilorApi.getDataMonitorString(key);
    }


    /**
     * 数据监控
     * 2d扫码接口-增加接口返回码成功的次数
     * 2d扫码接口-被调用次数
     *
     * @return
     */
    public static String dc_Scan2DBarcodeGetData_system() {
        // SCANCOUNT rises on every call, SCANSUCCESSCOUNT only when the first four characters
        // equal Constants.SUCCESS_CODE. A result shorter than four characters throws
        // StringIndexOutOfBoundsException before either count is touched.
        String dc_Scan2DBarcodeGetData = dc_Scan2DBarcodeGetData();
        if (dc_Scan2DBarcodeGetData.substring(0, 4).equals(Constants.SUCCESS_CODE))
            mAlrilorApi.calculationCounts(Constants.SCANSUCCESSCOUNT);
        mAlrilorApi.calculationCounts(Constants.SCANCOUNT);
        return dc_Scan2DBarcodeGetData;
    }


    /**
     * 数据监控
     * 蜂鸣器 被调用次数 beepcount
     * 蜂鸣器 时长 beeptime
     *
     * @return
     */
    public static String dc_beep_system(int beeptime) {
        String beepCode = dc_beep(beeptime);
        // On success, the stored BEEPTIME value is read, increased by beeptime * 10 and written
        // back, and then BEEPCOUNT rises; a failed beep changes neither. Example: a stored 100 and
        // beeptime 5 give 150.
        if (beepCode.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
            //获取原有的蜂鸣时间 然后增加
            long oldBeepTime = mAlrilorApi.getDataMonitorLong(Constants.BEEPTIME);
            oldBeepTime = oldBeepTime + (beeptime * 10);
            mAlrilorApi.putLongData(Constants.BEEPTIME, oldBeepTime);

            mAlrilorApi.calculationCounts(Constants.BEEPCOUNT);
        }
        return beepCode;
    }


    /**
     * 非接类型识别 增加统计函数：
     * rfcardidentifycount：非接类型识别被调用次数
     * rfcardidentifysuccesscount：非接类型识别正确次数
     *
     * @return
     */
    public static String dc_RfGetCardType_system() {
        String dc_RfGetCardType = dc_RfGetCardType();
        // The call count rises before the result is checked, so it includes failed type
        // detections.
        mAlrilorApi.calculationCounts(Constants.RFCARDIDENTIFYCOUNT);
        if (dc_RfGetCardType.split("\\|")[0].equals(Constants.SUCCESS_CODE)) {
            mAlrilorApi.calculationCounts(Constants.RFCARDIDENTIFYSUCCESSCOUNT);
        }
        return dc_RfGetCardType;
    }


    /**
     * 非接触式传输协议  （CPU卡） 接口
     * RFCARDCPUCOUNT：rf接口进行Type A CPU Card 操作的次数统计
     *
     * @return
     */
    public static String dc_pro_resethex_system() {
        String dc_pro_resethex_code = dc_pro_resethex();
        // Counted only on success, so a failed reset leaves RFCARDCPUCOUNT unchanged.
        if (dc_pro_resethex_code.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
            mAlrilorApi.calculationCounts(Constants.RFCARDCPUCOUNT);
        }
        return dc_pro_resethex_code;
    }


    /**
     *      * 读身份证信息
     *      * IDCARDCOUNT:身份证读卡次数
     *
     * @return
     */
    public static IDCard dc_SamAReadCardInfo_system(int mode) {
        // Counted before the read and whatever its outcome, including reads that return null.
        mAlrilorApi.calculationCounts(Constants.IDCARDCOUNT);
        return dc_SamAReadCardInfo(mode);
    }


    /**
     * 数据监控
     * M1卡被操作次数 m1cardcount
     *
     * @return
     */
    public static String dc_read_hex_system(int adr) {
        String readHexCode = dc_read_hex(adr);
        // Counts only successful block reads; adr is passed to the native read unchanged.
        if (readHexCode.split("\\|")[0].equals(Constants.SUCCESS_CODE)) {
            mAlrilorApi.calculationCounts(Constants.M1CARDCOUNT);
        }
        return readHexCode;
    }


    /**
     * 接触式
     * 数据监控
     * CARDCPUCOUNT:接触式CPU卡被操作次数
     *
     * @return
     */
    public static String dc_cpureset_hex_system() {
        // 这里虽然是cpu卡返回码 但是不单单是cpu卡的次数
        String dc_cpureset_hex_code = dc_cpureset_hex();
        // Counted only when the reset's first field equals Constants.SUCCESS_CODE.
        if (dc_cpureset_hex_code.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE))
            mAlrilorApi.calculationCounts(Constants.CARDCPUCOUNT);
        return dc_cpureset_hex_code;
    }


    /**
     * 其他cpu卡统计
     *
     * @return
     */
    public static String dc_otherCpu_count_system() {
        String dc_CheckCard = dc_CheckCard();
        String[] codeArray = dc_CheckCard.split("\\|", -1);
        // CARDOTHERCOUNT rises only when the check succeeds and field 1 is neither "001E" nor
        // "001F". A successful result with no field 1 throws ArrayIndexOutOfBoundsException.
        if (codeArray[0].equals(Constants.SUCCESS_CODE)) {
            if (!codeArray[1].equals("001E") && !codeArray[1].equals("001F")) {
                mAlrilorApi.calculationCounts(Constants.CARDOTHERCOUNT);
            }
        }
        return dc_CheckCard;
    }


    /**
     * 数据监控
     * 传输协议复位信息 rfopentime
     *
     * @return
     */
    public static String dc_reset_system() {
        String dc_reset = dc_reset();
        if (dc_reset.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
            // Writes the fixed value 1 rather than adding to a count, and dc_reset_close_system
            // writes 2. The key therefore holds 1 or 2, whichever of the two calls last succeeded.
            mAlrilorApi.putLongData(Constants.RFOPENTIME, 1);
        }
        return dc_reset;
    }


    /**
     * 关闭传输协议
     *
     * @return
     */
    public static String dc_reset_close_system() {
        String code = dc_reset_close();
        if (code.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
            // Counterpart of dc_reset_system: a successful close stores 2 under the same key, and
            // a failed close leaves the stored value unchanged.
            mAlrilorApi.putLongData(Constants.RFOPENTIME, 2);
        }
        return code;
    }


    /**
     * SAM卡统计
     *
     * @param cpu
     * @param volt
     * @param csd
     * @return 接口返回值
     */
    public static String dc_SAMReset_system(int cpu, int volt, int csd) {
        // Only slot numbers above 1 are accepted; 0, 1 and negative values return the fixed error
        // string without touching the device. Example: cpu = 2 runs dc_setcpu(2), then
        // dc_setcpupara(2, volt, csd), then the reset.
        if (cpu > 1) {
            String cpucode = dc_setcpu(cpu);
            String cparacode = dc_setcpupara(cpu, volt, csd);
            // Both setup calls always run before this check. If either one failed, the
            // dc_setcpupara result is returned, even when it was dc_setcpu that failed.
            if (cpucode.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE) && cparacode.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
                String result = dc_cpureset_hex();
                if (result.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
                    // SAMCARDCOUNT rises only when the reset also succeeds; the reset result is
                    // returned either way.
                    mAlrilorApi.calculationCounts(Constants.SAMCARDCOUNT);
                }
                return result;
            } else {
                return cparacode;
            }
        } else {
            return "0001|SAM卡卡座选择错误";
        }
    }


    /**
     * 卡片插入次数 insertcardtimes
     * 接口返回码
     *
     * @return
     */
    public static String dc_card_status_system() {
        String dc_card_status = dc_card_status();
        // Every successful status call counts, so polling a card that stays inserted increases
        // INSERTCARDTIMES on each poll.
        if (dc_card_status.split("\\|", -1)[0].equals(Constants.SUCCESS_CODE)) {
            mAlrilorApi.calculationCounts(Constants.INSERTCARDTIMES);
        }
        return dc_card_status;
    }


    /**
     * 接口返回码
     *
     * @return
     */
    public static int dc_exit_system() {
        // The monitoring object is dropped before the native exit runs, so monitoring calls need a
        // new dc_open_system even if dc_exit fails.
        mAlrilorApi = null;
        return dc_exit();
    }


    public static native String dc_SelectAntenna(int type);

    public static native String dc_RfMarch();

    public static native short dc_GetIdCardType(int cardType, byte[] chineseName);

    public static native String dc_GetIso14443Attribute(int len);

    public static native String dc_FindCard(int mode);

    public static native String dc_RequestRATS(int apduflag, int allparamter);

    public static native String dc_RequestPPS(int selectDr, int DigitalRate, int retrievalCode);

    public static native String dc_TransmitApdu(int outDataData, String readData);
}
