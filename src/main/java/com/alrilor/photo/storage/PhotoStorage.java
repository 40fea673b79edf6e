/*
 * Saves bitmaps as full-quality JPEG files named after the given picture name inside a "dc" folder
 * at the root of external storage. saveBitmap first checks that external storage is mounted, then
 * getImagePath creates the folder and an empty target file, and the bitmap is compressed into that
 * file.
 */
package com.alrilor.photo.storage;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoStorage {
    private static PhotoStorage instance;

    private final String folderName = "dc";
    public final String directory;

    private PhotoStorage(){
        // The path ends with a separator, so getImagePath can append the picture name directly: a
        // name "abc" becomes <external root>/dc/abc.jpg.
        directory = Environment.getExternalStorageDirectory().getPath()+ File.separator+folderName+File.separator;
    }

    public static synchronized PhotoStorage getInstance() {
        if (instance == null) {
            return new PhotoStorage();
        }
        return instance;
    }

    /**
     * 检测内存卡
     */
    public boolean isMounted() {

        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 根据给定的名字获取图片绝对路径
     */
    public String getImagePath(String picName) {
        File dirfile = new File(directory);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }

        // An existing file with the same name is reused, and the stream opened in saveBitmap
        // overwrites its contents.
        File pathfile = new File(directory + picName + ".jpg");
        if (!pathfile.exists()) {
            try {
                pathfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // An empty path makes the FileOutputStream in saveBitmap throw
                // FileNotFoundException, so saveBitmap returns false.
                return "";
            }

        }
        return pathfile.getAbsolutePath();
    }

    /**
     * 保存位图
     */
    public  boolean saveBitmap(Bitmap bitmap,String picName){
        FileOutputStream fos = null;

        if (!isMounted()){
            return false;
        }
        try {
            fos = new FileOutputStream(new File(getImagePath(picName)));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }finally{
            if(fos != null){
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
