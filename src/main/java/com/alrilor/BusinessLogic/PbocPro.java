/*
 * Reads card data through the native BasicOper calls, either blocking on the caller's thread or in
 * an AsyncTask that reports back through OnPbocReadInfoListener. For card types 1 and 2 it polls
 * for the card every 100 ms until it is present, the timeout passes or a cancel arrives. It then
 * builds a tagged request holding a zero-padded 12-digit amount and the current date and passes it
 * to dc_GetArqc. The synchronous path rewrites the bar-separated reply and prefixes a status code
 * and message, which ReadPbocInfo(CardType) splits into a PbocInfo; magnetic cards go through
 * dc_readmagcardall instead. The volatile running flag is shared by both paths and cleared by
 * CancelOperation to stop the wait loops.
 */
package com.alrilor.BusinessLogic;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.driver.utils.HexDump;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PbocPro {


    /**
     * Receives results from the async task and from CancelOperation; both call it without a null
     * check, so it must be set before ReadPbocInfoAsyn or CancelOperation is used.
     */
    private OnPbocReadInfoListener onPbocReadInfoListener;
    /**
     * Non-null only while an async read is in flight; onPostExecute clears it.
     */
    private PbocArqcAsyncTask pbocArqcAsyncTask;
    /**
     * volatile so that a write made on the caller's thread is seen by a wait loop running on the
     * background thread.
     */
    private volatile boolean running;
    //设置pboc回调接口
    public void setOnPbocReadInfoListener(OnPbocReadInfoListener onPbocReadInfoListener) {
        this.onPbocReadInfoListener = onPbocReadInfoListener;
    }


    public PbocPro(){

    }
    //异步pboc读卡
    public void ReadPbocInfoAsyn(int iCardType,int iTimeOut){
        // A call made while a task is still running is ignored and produces no callback.
        if(pbocArqcAsyncTask==null){
            pbocArqcAsyncTask=new PbocArqcAsyncTask();
            // running is true while a read may continue. Setting it here resets an earlier cancel.
            running=true;
            // These arrive in doInBackground as params[0] card type, params[1] amount (fixed at 1
            // here) and params[2] timeout in seconds.
            pbocArqcAsyncTask.execute(iCardType,1,iTimeOut);

        }
    }
    //按卡类型读卡
    public PbocInfo ReadPbocInfo(CardType cardType){
        PbocInfo pbocInfo = new PbocInfo();
        switch (cardType){
            case IC_CARD: {
                // IC_CARD and RF_CARD both use a five-second wait and the zero-amount overload.
                // The reply is "0000|message|" followed by the rebuilt reply parts, so index n
                // here is reply part n-2: 2 is the F-trimmed part 0, 3 is part 1, 6 is part 4, 7
                // is part 5 with D turned to =, and 8 is part 6 as hex.
                String iccardData = ReadPbocInfo(1, 5);
                String[] strings = iccardData.split("\\|");
                if (strings[0].equals("0000")) {
                    pbocInfo.cardNo = strings[2];
                    pbocInfo.expiredDate = strings[6];
                    pbocInfo.icCardSeqNumber = strings[3];
                    pbocInfo.ic55Data = HexDump.hexStringToByteArray(strings[8]);
                    pbocInfo.track1Data = "";
                    pbocInfo.track2Data = strings[7];
                    pbocInfo.track3Data = "";
                } else {
                    pbocInfo.cardNo = "";
                    pbocInfo.expiredDate = "";
                    pbocInfo.icCardSeqNumber = "";
                    pbocInfo.ic55Data = null;
                    pbocInfo.track1Data = "";
                    pbocInfo.track2Data = "";
                    pbocInfo.track3Data = "";
                }
                break;
            }
            case RF_CARD: {
                String rfcardData = ReadPbocInfo(2, 5);
                String[] strings = rfcardData.split("\\|");
                if (strings[0].equals("0000")) {
                    pbocInfo.cardNo = strings[2];
                    pbocInfo.expiredDate = strings[6];
                    pbocInfo.icCardSeqNumber = strings[3];
                    pbocInfo.ic55Data = HexDump.hexStringToByteArray(strings[8]);
                    pbocInfo.track1Data = "";
                    pbocInfo.track2Data = strings[7];
                    pbocInfo.track3Data = "";
                } else {
                    pbocInfo.cardNo = "";
                    pbocInfo.expiredDate = "";
                    pbocInfo.icCardSeqNumber = "";
                    pbocInfo.ic55Data = null;
                    pbocInfo.track1Data = "";
                    pbocInfo.track2Data = "";
                    pbocInfo.track3Data = "";
                }
                break;
            }
            case MAG_CARD:
                String magcardData = BasicOper.dc_readmagcardall(15);
                // The limit -1 keeps trailing empty parts, so an empty track 3 still yields
                // strings[3] as "".
                String[] strings = magcardData.split("\\|", -1);
                if (strings[0].equals("0000")) {
                    // The card number is taken from the second character up to the first '=' of
                    // track 2, e.g. ";1234=5678" gives "1234"; an empty track 2 gives "".
                    pbocInfo.cardNo = strings[2].equals("")?"":strings[2].substring(1,strings[2].indexOf("="));
                    pbocInfo.expiredDate = "";
                    pbocInfo.icCardSeqNumber = "";
                    pbocInfo.ic55Data = null;
                    pbocInfo.track1Data = strings[1];
                    pbocInfo.track2Data = strings[2];
                    pbocInfo.track3Data = strings[3];
                } else {
                    pbocInfo.cardNo = "";
                    pbocInfo.expiredDate = "";
                    pbocInfo.icCardSeqNumber = "";
                    pbocInfo.ic55Data = null;
                    pbocInfo.track1Data = "";
                    pbocInfo.track2Data = "";
                    pbocInfo.track3Data = "";
                }
                break;
            default:
                // Reached only for a CardType constant not handled above.
                throw new IllegalStateException("Unexpected value: " + cardType);
        }
        return pbocInfo;
    }

    //pboc读卡
    public String ReadPbocInfo(int iCardType, int iTimeOut)
    {
        // A zero amount goes into the request as "000000000000".
        return ReadPbocInfo(iCardType,0,iTimeOut);
    }
    //pboc读卡
    public String ReadPbocInfo(int iCardType,int amount, int iTimeOut)
    {
        // The wait loops below run only while running is true, as in ReadPbocInfoAsyn.
        running=true;
        switch (iCardType)
        {
            case 1:
            {
                long startTime = SystemClock.elapsedRealtime();
                String statusStr = BasicOper.dc_card_status();    //检测有无卡片
                String cardstatus=statusStr.substring(0, 4);
                // The wait loop stops on whichever comes first: the "0000" status, the timeout in
                // seconds, or running being cleared by CancelOperation. A timeout of 0 still makes
                // one status check.
                while (((SystemClock.elapsedRealtime() - startTime) <= iTimeOut * 1000)
                        && !cardstatus.equals("0000") && running)
                {
                    SystemClock.sleep(100);
                    statusStr = BasicOper.dc_card_status();
                    cardstatus=statusStr.substring(0, 4);
                }

                if(!cardstatus.equals("0000")){
                    return "0002|"+"操作超时";
                }

                // Left-pads with zeros to 12 digits, e.g. 150 has length 3, so nine zeros are
                // prepended to give "000000000150"; a value already 12 or more digits long is left
                // unchanged.
                String amountStr=String.valueOf(amount);
                int length = amountStr.length();
                if (length < 12) {
                    for (int i = 0; i < 12 - length; i++) {
                        amountStr = "0" + amountStr;
                    }
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");//设置日期格式
                // A single format call gives the date and time together, split at the space into
                // an eight-digit date and a six-digit time, so both come from the same instant.
                String dateTime[] = sdf.format(new Date()).split(" ");

                // Each value follows a letter and a three-digit count that matches its length,
                // e.g. P012 is followed by the 12-digit amount and S008 by the eight-digit date.
                String stringIn = "P012" + amountStr + "Q012000000000000R003156S008" + dateTime[0] + "T002" + "01"
                        + "U006" + dateTime[1] + "V025" + "0000000000000000000000000";
                // An empty reply from the native call is treated as a read failure.
                String backData = BasicOper.dc_GetArqc(iCardType, stringIn, "");
                if (backData.equals("")) {
                    return "0001|"+"读数据错误";
                }
                String[] parseStr = backData.split("\\|");
                // At least seven parts are required because parts 0 to 6 are read here and by
                // ReadPbocInfo(CardType); String.split drops trailing empty parts, so empty fields
                // at the end count against this.
                if(parseStr.length<7){
                    return "0001|"+"读数据错误";
                }
                String field0="";
                String field3="";
                String field2="";
                String field5="";
                field0=parseStr[0].trim();
                if(!field0.equals("")){
                    // Keeps only the text before the first 'F', e.g. "12345FFF" becomes "12345"; a
                    // part without an F is unchanged.
                    int nIndex=field0.indexOf('F');
                    if(nIndex>=0){
                        field0=field0.substring(0,nIndex);
                    }
                }
                field2=parseStr[2].trim();
                if(!field2.equals("")){
                    // Part 2 arrives as hex and is decoded as GBK text; if that charset is
                    // unsupported the part becomes empty.
                    byte[] temp=HexDump.hexStringToByteArray(field2);
                    try {
                        field2=new String(temp,"GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        field2="";
                    }
                }
                field3=parseStr[3].trim();
                if(!field3.equals("")) {
                    byte[] temp=HexDump.hexStringToByteArray(field3);
                    // Part 3 is decoded with the platform default charset, not GBK.
                    field3=new String(temp);
                }

                field5=parseStr[5].trim();
                if(!field5.equals("")){
                    // Every 'D' becomes '=', e.g. "1234D5678" gives "1234=5678".
                    field5=field5.replace('D','=');
                }

                String retPar="";
                // Rejoins the parts with "|" in their original order, swapping in the four
                // rewritten parts. With at least seven parts the last index is at least 6, so the
                // final part is always an untouched one and gets no trailing bar.
                for(int i=0;i<parseStr.length;i++){
                    if(i==0){
                        retPar=retPar+field0+"|";
                    }
                    else if(i==2){
                        retPar=retPar+field2+"|";
                    }
                    else if(i==3){
                        retPar=retPar+field3+"|";
                    }
                    else if(i==5){
                        retPar=retPar+field5+"|";
                    }
                    else if(i==parseStr.length-1)
                    {
                        retPar=retPar+parseStr[i];
                    }
                    else
                        retPar=retPar+parseStr[i]+"|";

                }
                // Prefixing the status and message shifts every reply part two places to the right
                // for callers that split this result.
                retPar="0000|"+"读数据成功|"+retPar;
                return retPar;
            }
            case 2:
            {
                long startTime = SystemClock.elapsedRealtime();
                // Type 2 counts as ready only when the whole status string equals "0000|1010", not
                // just its first four characters as with type 1.
                String statusStr = BasicOper.dc_card_exist();    //检测有无卡片
                Log.i("retNct", statusStr);
                while (((SystemClock.elapsedRealtime() - startTime) <= iTimeOut * 1000)
                        && !statusStr.equals("0000|1010") && running)
                {
                    SystemClock.sleep(100);
                    statusStr = BasicOper.dc_card_exist();
                }

                if(!statusStr.equals("0000|1010")){
                    return "0002|"+"操作超时";
                }

                // From here the request building and reply rewriting match type 1; only the
                // presence check above differs.
                String amountStr=String.valueOf(amount);
                int length = amountStr.length();
                if (length < 12) {
                    for (int i = 0; i < 12 - length; i++) {
                        amountStr = "0" + amountStr;
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");//设置日期格式
                String dateTime[] = sdf.format(new Date()).split(" ");

                String stringIn = "P012" + amountStr + "Q012000000000000R003156S008" + dateTime[0] + "T002" + "01"
                        + "U006" + dateTime[1] + "V025" + "0000000000000000000000000";
                String backData = BasicOper.dc_GetArqc(iCardType, stringIn, "");
                if (backData.equals("")) {
                    return "0001|"+"读数据错误";
                }
                String[] parseStr = backData.split("\\|");
                if(parseStr.length<7){
                    return "0001|"+"读数据错误";
                }
                String field0="";
                String field3="";
                String field2="";
                String field5="";
                field0=parseStr[0].trim();
                if(!field0.equals("")){
                    int nIndex=field0.indexOf('F');
                    if(nIndex>=0){
                        field0=field0.substring(0,nIndex);
                    }
                }
                field2=parseStr[2].trim();
                if(!field2.equals("")){
                    byte[] temp=HexDump.hexStringToByteArray(field2);
                    try {
                        field2=new String(temp,"GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        field2="";
                    }
                }
                field3=parseStr[3].trim();
                if(!field3.equals("")) {
                    byte[] temp=HexDump.hexStringToByteArray(field3);
                    field3=new String(temp);
                }

                field5=parseStr[5].trim();
                if(!field5.equals("")){
                    field5=field5.replace('D','=');
                }

                String retPar="";
                for(int i=0;i<parseStr.length;i++){
                    if(i==0){
                        retPar=retPar+field0+"|";
                    }
                    else if(i==2){
                        retPar=retPar+field2+"|";
                    }
                    else if(i==3){
                        retPar=retPar+field3+"|";
                    }
                    else if(i==5){
                        retPar=retPar+field5+"|";
                    }
                    else if(i==parseStr.length-1)
                    {
                        retPar=retPar+parseStr[i];
                    }
                    else
                        retPar=retPar+parseStr[i]+"|";

                }
                retPar="0000|"+"读数据成功|"+retPar;
                return retPar;
            }

            default:
                // Any type other than 1 or 2 returns this without touching the reader.
                return "0004|"+"类型参数错误";

        }
    }

    //异步pboc获取ARQC
    private class PbocArqcAsyncTask extends AsyncTask<Integer,Object,String> {
        /**
         * Runs on a background thread and returns either a short code ("0001" empty reply, "0002"
         * timeout, "0003" cancelled) or the raw dc_GetArqc reply, which, unlike the synchronous
         * path, is not rewritten.
         */
        @Override
        protected String doInBackground(Integer... params) {
            switch (params[0])
            {
                case 1:
                {
                    long startTime = SystemClock.elapsedRealtime();
                    String statusStr = BasicOper.dc_card_status();    //检测有无卡片
                    String cardstatus=statusStr.substring(0, 4);
                    while (((SystemClock.elapsedRealtime() - startTime) <= params[2] * 1000)
                            && !cardstatus.equals("0000") && running)
                    {
                        SystemClock.sleep(100);
                        statusStr = BasicOper.dc_card_status();
                        cardstatus=statusStr.substring(0, 4);
                    }

                    // Cancel is checked before the timeout, so a cancelled wait reports "0003"
                    // even when the card is also absent.
                    if(!running){
                        return "0003";
                    }
                    if(!cardstatus.equals("0000")){
                        return "0002";
                    }

                    String amountStr=String.valueOf(params[1]);
                    int length = amountStr.length();
                    if (length < 12) {
                        for (int i = 0; i < 12 - length; i++) {
                            amountStr = "0" + amountStr;
                        }
                    }


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//设置日期格式
                    String dateStr = sdf.format(new java.util.Date());
                    // Unlike the synchronous path, this request uses transaction type "96" and a
                    // fixed time value.
                    String input = "P012" + amountStr + "Q012"+"000000000000"+"R003156S008" + dateStr + "T002" + "96" + "U006" + "115139"
                            + "V025" + "0000000000000000000000000";

                    String retStr = BasicOper.dc_GetArqc(params[0], input, "");  //获取arqc

                    // A cancel that arrives while dc_GetArqc runs discards its reply.
                    if(!running){
                        return "0003";
                    }

                    if (retStr.equals("")) {
                        return "0001";
                    } else {
                        return retStr;
                    }

                }
                case 2:
                {
                    long startTime = SystemClock.elapsedRealtime();
                    String statusStr = BasicOper.dc_card_exist();    //检测有无卡片
                    Log.i("retNct", statusStr);
                    while (((SystemClock.elapsedRealtime() - startTime) <= params[2] * 1000)
                            && !statusStr.equals("0000|1010") && running)
                    {
                        SystemClock.sleep(100);
                        statusStr = BasicOper.dc_card_exist();
                    }

                    // Same order of checks as type 1: cancel first, then card presence.
                    if(!running){
                        return "0003";
                    }
                    if(!statusStr.equals("0000|1010")){
                        return "0002";
                    }

                    String amountStr=String.valueOf(params[1]);
                    int length = amountStr.length();
                    if (length < 12) {
                        for (int i = 0; i < 12 - length; i++) {
                            amountStr = "0" + amountStr;
                        }
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//设置日期格式
                    String dateStr = sdf.format(new java.util.Date());
                    String input = "P012" + amountStr + "Q012"+"000000000000"+"R003156S008" + dateStr + "T002" + "96" + "U006" + "115139"
                            + "V025" + "0000000000000000000000000";

                    String retStr = BasicOper.dc_GetArqc(params[0], input, "");  //获取arqc

                    if(!running){
                        return "0003";
                    }

                    if (retStr.equals("")) {
                        return "0001";
                    } else {
                        return retStr;
                    }

                }

                default:
                    // An unknown type yields "", which onPostExecute does not match and so passes
                    // on as code 0 with empty data.
                    return "";
            }


        }

        /**
         * Runs on the main thread after doInBackground and maps the result to listener code 1, 2
         * or 3 with empty data, or to code 0 with the raw reply.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s.equals("0001")){
                onPbocReadInfoListener.onPbocReadInfoListener(1,"","读数据错误");
            }
            else if(s.equals("0002")){
                onPbocReadInfoListener.onPbocReadInfoListener(2,"","操作超时");
            }
            else if(s.equals("0003")){
                onPbocReadInfoListener.onPbocReadInfoListener(3,"","操作取消");
            }
            else
                onPbocReadInfoListener.onPbocReadInfoListener(0,s,"读数据成功");

            // Clearing the reference lets ReadPbocInfoAsyn start the next read.
            pbocArqcAsyncTask=null;
        }
    }

    //取消操作
    public void CancelOperation(){
        // A running wait loop ends at its next check, after its current sleep and status call, and
        // the async task then returns "0003".
        running=false;
        // The listener hears of the cancel at once, on the caller's thread, without waiting for
        // the task to finish.
        onPbocReadInfoListener.onPbocReadInfoListener(3,"","操作取消");
    }
}
