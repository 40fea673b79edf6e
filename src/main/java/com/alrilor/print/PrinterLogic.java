package com.alrilor.print;

import android.content.res.Resources;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.NDKMethod.Constants;

import java.util.ArrayList;

public class PrinterLogic {

    /**
     * 逐行图片打印
     * @param width 最大384
     * @param height 分段高度
     * @param resources Activity资源类
     * @param id 资源ID
     * @return printState :
     * -1:打印图片失败
     * -2:返回的数据为空
     * -3:字符串打印数据错误
     * -4:大于最大宽度384
     * 0:打印成功
     */
    public int PrintLineByLinePicture(int width,int height,Resources resources,int id){
        // Each strip is sent with width/8 bytes per row, so 384 gives 48. Widths that are not a
        // multiple of 8 lose their last columns. Printing stops at the first failing strip, and
        // strips already sent stay printed. A strip succeeds only when its status starts with
        // "0000"; a status shorter than 4 characters throws. A picture that can't be decoded gives -1.
        int printState = 0;
        if (width>384){
            return -4;
        }
        PrintBitmapSplitter splitter = new PrintBitmapSplitter(height,width);
        ArrayList<byte[]> strips = splitter.splitResource(resources,id);
        if (strips == null) {
            return -1;
        }
        for (int i = 0; i < strips.size(); i++) {
            String state = BasicOper.dc_printPicture(width/8,99, 1, 0, 0, strips.get(i));
            if (null==state){
                printState = -1;
                break;
            }else if(state.isEmpty()){
                printState  = -2;
                break;
            }else if(!state.substring(0,4).equals(Constants.SUCCESS_CODE)){
                printState = -3;
                break;
            }
        }
        return printState;
    }

    /**
     * Same strip loop and status codes as above, with the image decoded from a file path.
     */
    public int PrintLineByLinePicture(int width,int height,String path){
        int printState = 0;
        if (width>384){
            return -4;
        }
        PrintBitmapSplitter splitter = new PrintBitmapSplitter(height,width);
        ArrayList<byte[]> strips = splitter.splitFile(path);
        if (strips == null) {
            return -1;
        }
        for (int i = 0; i < strips.size(); i++) {
            String state = BasicOper.dc_printPicture(width/8,99, 1, 0, 0, strips.get(i));
            if (null==state){
                printState = -1;
                break;
            }else if(state.isEmpty()){
                printState  = -2;
                break;
            }else if(!state.substring(0,4).equals(Constants.SUCCESS_CODE)){
                printState = -3;
                break;
            }
        }
        return printState;
    }
}
