/*
 * Keeps images in the app's external cache directory, one file per source URL or name, called by
 * the lowercase hex MD5 of that string. Images get there either by downloading the URL (save with
 * a URL) or by writing a bitmap already in memory (save with a Drawable, saveImage, savePic). They
 * are read back as a path, Uri or Bitmap by recomputing the same name with getMD5. save with a
 * Drawable writes JPEG and savePic writes PNG under the same kind of name, so the file name does
 * not show the format.
 */
package com.cylalix.ic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

    private static final String TAG = "ImageCache";

    /**
     * 图片下载到地址等于imgUrl的缓存文件
     *
     * @param imgUrl    原图片地址
     * @param context   android上下文
     * @return          图片是否下载成功,如果成功则为true
     */
    public static boolean save(String imgUrl, Context context) {
        // The cache name is the MD5 hex of imgUrl, so the same URL always maps to the same file.
        File file=context.getExternalCacheDir();
        String fileName=getMD5(imgUrl);
        File cacheFile=new File(file.getAbsolutePath()+File.separator + fileName);
        // An existing file counts as cached and is not downloaded again.
        if (cacheFile.exists()) {
            return true;
        }
        HttpURLConnection urlConnection=null;
        BufferedOutputStream out=null;
        try {
            URL url = new URL(imgUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream(),1024);
            out = new BufferedOutputStream(new FileOutputStream(cacheFile),1024);
            int i;
            // Copies one byte at a time; the 1024-byte buffers on both sides keep this from
            // costing one system call per byte.
            while ((i = in.read()) != -1) {
                out.write(i);
            }
            // Flushed here, so a failed last write deletes the file below instead of passing.
            out.flush();
            return true;
        } catch (Exception e) {
            if(cacheFile.exists()){
                cacheFile.delete();
            }
            Log.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            // Runs on success as well, after the return value is fixed, disconnecting the
            // connection and closing the file.
            if (urlConnection != null)
                urlConnection.disconnect();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error in downloadBitmap - " + e);
                }
            }
        }
        return false;
    }

    /**保存img缓存文件
     * @param imgUrl 图片Url
     * @param img 图片Drawable
     * @param context context
     * @return 是否保存成功
     */
    public static boolean save(String imgUrl,Drawable img,Context context){
        Bitmap bmp;
        // img must be a BitmapDrawable, otherwise this cast throws ClassCastException.
        BitmapDrawable bd=(BitmapDrawable)img;
        bmp = bd.getBitmap();
        File file=context.getExternalCacheDir();
        // Without an external cache directory nothing can be saved, so the method reports failure
        // at once.
        if(file==null)return false;
        if(!file.exists())file.mkdirs();
        String fileName=getMD5(imgUrl);
        File cacheFile=new File(file.getAbsolutePath()+File.separator+fileName);

        try {
            // Written as JPEG at quality 90; a null bitmap makes saveImage return without writing,
            // and this method still returns true.
            saveImage(cacheFile, bmp, 90);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  false;
    }

    public static void saveImage(File file,Bitmap bitmap,int quality) throws IOException {
        // A null bitmap is skipped before the file is opened, so no empty file is created.
        if(bitmap==null)return;
        FileOutputStream fos=new FileOutputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole image is compressed into memory first and then written in one call; the
        // finally block closes the file even when the write throws.
        bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
        byte[] photoBytes=baos.toByteArray();
        try {
            fos.write(photoBytes);
        } finally {
            fos.close();
        }

    }
    
    /**
     * Stores b as PNG under the MD5 of strFileName, the same naming getCacheBitmap(Context,
     * String) uses to read it back; errors are only printed, so the caller cannot tell whether the
     * file was written.
     */
    public static void savePic(Context context, Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        if (b == null) {
            return;
        }
        
        File file=context.getExternalCacheDir();
        String fileName=getMD5(strFileName);
        File cacheFile=new File(file.getAbsolutePath()+File.separator+fileName);
        
        try {

             fos = new FileOutputStream(cacheFile);
             if (null != fos) {
                 // PNG is lossless, so the quality value 90 has no effect on the output.
                 b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                 fos.flush();
                 fos.close();
             }
        } catch (FileNotFoundException e) {
             e.printStackTrace();
        } catch (IOException e) {
             e.printStackTrace();
        } finally {
            // fos may already be closed above; closing a FileOutputStream a second time has no
            // effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    
    /**获取缓存文件地址
     * @param imgUrl 图片地址
     *@param context context
     * @return 缓存文件地址
     */
    public static String getCacheFilePath(String imgUrl,Context context) {
        File file = context.getExternalCacheDir();
        String fileName = getMD5(imgUrl);
        File cacheFile = new File(file.getAbsolutePath() + File.separator + fileName);
        // Returns the path only when the file exists and null otherwise, so callers can detect a
        // cache miss.
        if (cacheFile.exists())
            return file.getAbsolutePath() + File.separator + fileName;
        else {
            Log.d(TAG, "\ufffd\ufffd\ufffd\u6cbb\ufffd\ufffd\ufffd\ufffd");
            return null;
        }
    }

    /**获取缓存图片
     * @param context context
     * @param imgUrl 原图片地址
     *@return 缓存图片
     */
    public static Bitmap getCacheBitmap(String imgUrl,Context context){
        String path = getCacheFilePath(imgUrl, context);
        return BitmapFactory.decodeFile(path);
    }
    
    /**获取缓存目录路径
     * @param context context
     * @return 缓存目录路径
     */
    public static String getCachePath(Context context) {
        File file = context.getExternalCacheDir();
        if(file!=null&&!file.exists())file.mkdirs();
       return file.getAbsolutePath();
    }

    /**获取缓存图片
     * @param context context
     * @param strFileName 原图片地址
     * @return 缓存图片
     */
    public static Bitmap getCacheBitmap(Context context, String strFileName) {

        Bitmap bitmap = null;
        File file = context.getExternalCacheDir();
        if(file!=null&&!file.exists())file.mkdirs();

        String fileName=getMD5(strFileName);
        String filePath = file.getAbsolutePath() + File.separator +fileName;
        File f = new File(filePath);
        if (f != null && f.exists()) {
            // Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and
            // outHeight in opts and returns no pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            
            int x = (opts.outWidth > opts.outHeight) ? opts.outWidth
                    : opts.outHeight;
            // Images whose longer side exceeds 480 are subsampled toward 480; for example 1200 x
            // 900 gives x = 1200, 1200 / 480.0 = 2.5, rounded to an inSampleSize of 3. A longer
            // side of 480 or less is decoded at full size.
            if (x > 480) {
                opts.inSampleSize = (int) Math.round(x / 480.0);
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, opts);
            } else {
                opts.inJustDecodeBounds = false;
                // This full-size decode passes no options, so the inSampleSize set above plays no
                // part.
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        }

        return bitmap;
    }

    /**获取缓存图片位置Uri
     * @param uri 图片地址
     * @param context context
     * @return 缓存文件地址Uri
     */
    public static Uri getCacheUri(String uri,Context context){
        File file = context.getExternalCacheDir();
        String fileName =getMD5(uri);
        File cacheFile=new File(file.getAbsolutePath()+File.separator+fileName);
        if(cacheFile.exists()) {
            return Uri.fromFile(cacheFile);
        }else {
            Log.d(TAG, "\ufffd\ufffd\ufffd\u6cbb\ufffd\ufffd\ufffd\ufffd");
            return null;
        }
    }

    public static Uri getImageCacheUri(String url, Context context) {
        // Unlike the other lookups, url is used directly as a file path rather than hashed into a
        // cache name.
        File cacheFile = new File(url);
        if (cacheFile.exists()) {
            return Uri.fromFile(cacheFile);
        }
        Log.d(TAG, "\ufffd\ufffd\ufffd\u6cbb\ufffd\ufffd\ufffd\ufffd");
        return null;
    }
    
    /**删除指定缓存文件
     * @param url 原图片地址
     * @param context context
     * @return 图片是否删除成功
     */
    public static boolean removeCacheFile(String url,Context context){
        File file=context.getExternalCacheDir();
        String fileName=getMD5(url);
        File cacheFile=new File(file.getAbsolutePath()+File.separator+fileName);
        if(cacheFile.exists()){
            // Returns the result of delete, and false when no such cache file exists.
            return cacheFile.delete();
        }else {
            Log.d(TAG, url + "\ufffd\u013b\ufffd\ufffd\u6cbb\ufffd\ufffd\ufffd\ufffd");
            return false;
        }
    }


    public static String getMD5(String imgUrl) {
        try {
            MessageDigest md =MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII URLs the file name
            // depends on that charset.
            md.update(imgUrl.getBytes());
            return getHashString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MessageDigest has no MD5 algorithm, in which case the name is null.
        return null;
    }


    /**
     * Writes each digest byte as two lowercase hex digits, high nibble first, so MD5's 16 bytes
     * give a 32-character name. The & 0xf mask drops sign extension: byte 0xFE (-2) gives (-2 >>
     * 4) & 0xf = 15 and -2 & 0xf = 14, that is "fe".
     */
    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }

}
