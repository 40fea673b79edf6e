package com.alrilor.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.alrilor.photo.storage.PhotoStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ImageProcessing {
    /**
     * Decodes the whole BMP into memory and re-encodes it as JPEG at quality 70. The output stream
     * is flushed only when compress reports success, and always closed. A BMP that can't be
     * decoded leaves an empty file. Errors are only printed; the caller gets no result.
     */
    public void BmpToJpg(String bmpPath,String jpgPath){
        FileInputStream fis;
        try {
            fis = new FileInputStream(bmpPath);

            Bitmap bitmapOrg = BitmapFactory.decodeStream(fis);
            fis.close();
            FileOutputStream fos = new FileOutputStream(new File(jpgPath));
            //注意第二个参数
            if(bitmapOrg != null && bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 70, fos)){
                fos.flush();
            }
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成贴照
     * @param context
     * @param imgPath 身份证相片文件路径，如果为空，则生成空白证件图片
     * @param name 姓名，不能为空
     * @param sex 性别，不能为空
     * @param nation 民族，不能为空
     * @param date 出生日期，不能为空
     * @param address 住址，不能为空
     * @param number 身份证号码，不能为空
     * @param organ 签发机关，不能为空
     * @param expiry 有效期限，不能为空
     * @return 状态：
     * 0:正常
     * -1:正常(但填写的信息应符合相关要求没有未填写的信息)
     * -2:贴照模板A不存在
     * -3:贴照模板B不存在
     */
    public int CreateIDPhoto(Object context,String imgPath,String name,String sex,String nation,String date,String address,String number,String organ,String expiry,String organTip,String expiryTip){
        Bitmap bitmapA = null;
        Bitmap bitmapB = null;
        // Template images are used whenever a context is given; the photo, if any, is drawn onto
        // the template front.
        if(null!=context){
            bitmapA = ImageProcessing.this.readAssets((Context)context, "A.bmp");
            if(bitmapA==null)
                return -2;
            bitmapB = ImageProcessing.this.readAssets((Context)context, "B.bmp");
            if(bitmapB==null)
                return -3;

        }else{
            // Otherwise both sides are decoded from the same file. A failed decode returns -2 for
            // the first side and -3 for the second.
            bitmapA = FileToBitmap(imgPath);
            if (null==bitmapA){
                return -2;
            }
            bitmapB = FileToBitmap(imgPath);
            if (null==bitmapB){
                return -3;
            }
        }

        // Both sides are always rendered and saved, even if the first fails. The result is 0 only
        // when both saves return true.
        boolean frontSaved = IdentityCardFrontBitmap(bitmapA, imgPath, name, sex, nation, date, address, number);
        boolean reverseSaved = IdentityCardReverseSideBitmap(bitmapB, organTip, expiryTip);

        if (frontSaved&&reverseSaved){
            return 0;
        }else{
            return -1;
        }

    }

    /**
     * Returns null when the asset cannot be opened. The decoder may also return null for
     * unreadable data.
     */
    private  Bitmap readAssets(Context context, String fileName){
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws the back side onto a copy the size of the template, using fixed pixel coordinates. The
     * input bitmap is recycled, so callers must not reuse it.
     */
    private boolean IdentityCardReverseSideBitmap(Bitmap bitmap,String organ,String expiry){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v("tag", "width = " + width + " height = " + height);
        //创建图片
        Bitmap photoBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(photoBitmap);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        cv.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
                new Rect(0,0,width,height),paint);
        // Text starts at x 400, with baselines at y 495 and y 577.
        cv.drawText(organ, 400, 495, createReverseSideTextPaint());
        cv.drawText(expiry, 400, 577, createReverseSideTextPaint());
        cv.save();//保存
        cv.restore();
        bitmap.recycle();
        // 存储新合成的图片
        // The file name is the current time in milliseconds. Two saves within the same millisecond
        // get the same name.
        return PhotoStorage.getInstance().saveBitmap(photoBitmap, String.valueOf(new Date().getTime()));
    }


    /**
     * 设置反面的文本颜色
     * @return 返回画笔颜色
     */
    private Paint createReverseSideTextPaint(){
        // setColor also sets alpha, so the earlier setAlpha(15) is replaced by Color.BLACK's full
        // opacity.
        Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(42);
        paint.setTextAlign(Paint.Align.LEFT);		//设置起始位置
        paint.setTypeface(Typeface.DEFAULT);			//字形，height
        paint.setAntiAlias(true); // 去除锯齿
        paint.setStrokeWidth(3); //代表笔画宽度
        paint.setAlpha(15);
        paint.setColor(Color.BLACK);

        return paint;
    }


    /**
     * Returns null when the file is missing or unreadable, or when decoding yields no bitmap.
     */
    private Bitmap FileToBitmap(String filePath){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);

            Bitmap bitmapOrg = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmapOrg;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 如果身份证正面，则应输入除organ，expiry以外的必须信息
     * @param bitmap
     * @param imgPath
     * @param name
     * @param sex
     * @param nation
     * @param date
     * @param address
     * @param number
     * @return
     */
    private boolean IdentityCardFrontBitmap(Bitmap bitmap,String imgPath,String name,String sex,String nation,String date,String address,String number){
        // An empty imgPath draws no photo. Any other imgPath must be a readable file, or
        // FileNotFoundException makes this return false and nothing is saved. date must have at
        // least 6 characters: "19900101" is drawn as "1990", "01", "01".
        Bitmap idPhoto = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Log.v("tag", "width = " + width + " height = " + height);
            //创建图片
            Bitmap photoBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(photoBitmap);

            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            cv.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
                    new Rect(0,0,width,height),paint);
            if (!imgPath.equals("")) {
                FileInputStream fis = new FileInputStream(imgPath);
                idPhoto = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            if (null!=idPhoto){
                // Only pixels exactly equal to -65794 are dropped, which leaves them transparent.
                Bitmap alphaPhoto = getAlphaBitmap(idPhoto, -65794);
                Matrix matrix = new Matrix();
                // Scales 3x about the pivot (-315,-50), so a point (x,y) lands at (3x+630,
                // 3y+100). For example, the origin is drawn at (630,100).
                matrix.setScale(3, 3 ,-315,-50);
                cv.drawBitmap(alphaPhoto, matrix, paint);//根据原图(第一个参数)和图片的变换矩阵(第二个参数)来画图。
            }

            cv.drawText(name, 200, 127, createTextPaint()); //姓名
            cv.drawText(sex, 200, 205, createTextPaint());
            cv.drawText(nation, 420, 205, createTextPaint());

            cv.drawText(date.substring(0, 4), 200, 280, createTextPaint());
            cv.drawText(date.substring(4, 6), 340, 280, createTextPaint());
            cv.drawText(date.substring(6), 435, 280, createTextPaint());

            // 住址每行12个字
            Paint tempPaint = createTextPaint();
            // Wraps 12 characters per line, 35 px apart, starting at y 365. A 30-character address
            // gives i=2 and j=6: full lines at y 365 and 400, then 6 characters at y 435.
            int i = address.length()/12;
            int j = address.length()%12;
            for (int k = 0; i>k; k++) {
                cv.drawText(address.substring(k*12,k*12+12), 200, 365+k*35, tempPaint);
            }
            if(j!=0){
                cv.drawText(address.substring(i*12,i*12+j), 200, 365+i*35, tempPaint);
            }

            Paint numberPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            numberPaint.setTextSize(45);
            numberPaint.setTextAlign(Paint.Align.LEFT);		//设置起始位置
            numberPaint.setTypeface(Typeface.DEFAULT_BOLD);			//字形，height
            numberPaint.setAntiAlias(true); // 去除锯齿
            numberPaint.setStrokeWidth(3); //代表笔画宽度
            numberPaint.setAlpha(15);
            numberPaint.setColor(Color.BLACK);
            // setLetterSpacing exists only from API 21. Older devices print the number without the
            // extra spacing.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                numberPaint.setLetterSpacing(0.1f);
            cv.drawText(number, 330, 570, numberPaint); //身份证号
            cv.save();//保存
            cv.restore();
            if (null!=idPhoto)
            idPhoto.recycle();
            bitmap.recycle();
            // 存储新合成的图片
            return PhotoStorage.getInstance().saveBitmap(photoBitmap, String.valueOf(new Date().getTime()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    //获取字体颜色
    private Paint createTextPaint(){
        Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(35);
        paint.setTextAlign(Paint.Align.LEFT);		//设置起始位置
        paint.setTypeface(Typeface.DEFAULT_BOLD);			//字形，height
        paint.setAntiAlias(true); // 去除锯齿
        paint.setStrokeWidth(3); //代表笔画宽度
        paint.setAlpha(15);
        paint.setColor(Color.BLACK);

        return paint;
    }


    // 复制除指定颜色以外的像素，指定颜色的像素保持透明
    private Bitmap getAlphaBitmap(Bitmap bitmap, int color) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);

        int width = alphaBitmap.getWidth();
        int height = alphaBitmap.getHeight();

        for(int j=0;j<height;j++) {//行
            for(int i=0;i<width;i++) {//列
                //获取每个像素点的颜色值
                int pixel = bitmap.getPixel(i, j);
                if(pixel!=color) {
                    alphaBitmap.setPixel(i, j, pixel);//迭代处理每一个像素点
                }
            }
        }
        return alphaBitmap;
    }
}
