/*
 * Produces a stable device id by storing a UUID string in a file named yoyodata-uuid.txt and
 * caching it in a static field. getYoyoUUid picks one directory by media state and SDK level,
 * reads the file, and writes a new random UUID there when the file is empty.
 * createYoyoUUidFromIdfa instead checks an app-private file and then a shared one under
 * Android/data/yoyo. It falls back to the advertising id given to ensureUUidCreate, or to a random
 * UUID, and writes the id to whichever file lacked it. The other methods read files as joined
 * lines or raw bytes and write a string over a file.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

public class LocalUtil
{

    //应该读这个，不要直接获取，从这里才能创建唯一id
    private static String yoyo_uuid;

    /**
     * Set by ensureUUidCreate only to values longer than five characters; while it stays empty,
     * createYoyoUUidFromIdfa uses a random UUID.
     */
    private static String idfa = "";

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, reserved on Android R and later when that much is
     * allocatable.
     */
    private static final long NUM_BYTES_NEEDED_FOR_MY_APP = 1024 * 1024 * 10;


    /**
     * Both id methods are static synchronized, so they lock the class and never update the cached
     * id at the same time.
     */
    public static synchronized String getYoyoUUid(Context ctx) {

        // A cached value counts only when longer than 10 characters; a random UUID string has 36.
        if (!TextUtils.isEmpty(yoyo_uuid) && yoyo_uuid.length() > 10)
        {
            return yoyo_uuid;
        }

        // Mounted external storage chooses a path by SDK level; otherwise the else branch uses the
        // private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String yoyodataPathDir = "";
            // On R and later the id is kept in the yoyo folder of the app's files directory, where
            // this branch also reserves storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //Android R
                yoyodataPathDir = ctx.getFilesDir().getAbsolutePath() + File.separator + "yoyo"
                        + File.separator;
                StorageManager storageManager = ctx.getApplicationContext().getSystemService(StorageManager.class);
                try {
                    // getUuidForPath and getAllocatableBytes can throw IOException; it is caught
                    // below, and the id is still read from the path already chosen.
                    UUID appSpecificInternalDirUuid = storageManager
                            .getUuidForPath(ctx.getFilesDir());
                    long availableBytes = storageManager
                            .getAllocatableBytes(appSpecificInternalDirUuid);
                    // Space is reserved only when at least 10,485,760 bytes are allocatable.
                    if (availableBytes >= NUM_BYTES_NEEDED_FOR_MY_APP) {
                        storageManager.allocateBytes(appSpecificInternalDirUuid,
                                NUM_BYTES_NEEDED_FOR_MY_APP);
                    } else {
                        Intent storageIntent = new Intent();
                        storageIntent.setAction(StorageManager.ACTION_MANAGE_STORAGE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
            {
                // Below R, the id lives in Android/data/yoyo on shared storage, a folder this app
                // does not own.
                String sdcardPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();

                String dataPath = sdcardPath + File.separator + "Android"
                        + File.separator + "data" + File.separator;
                yoyodataPathDir = dataPath + "yoyo" + File.separator;
            }


            File dir = new File(yoyodataPathDir);
            if (!dir.exists())
            {
                // A failed mkdirs is only logged; the existence check below then returns an empty
                // string.
                if (!dir.mkdirs())
                {
                    Log.e("yoyo", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限？");
                }
            }
            if (dir.exists() && dir.isDirectory())
            {

                String yoyodataPath = yoyodataPathDir + "yoyodata-uuid.txt";
                try {
                    // An absent file reads as an empty string, which leads to creating a new UUID.
                    yoyo_uuid = readFile(yoyodataPath);
                    if (!TextUtils.isEmpty(yoyo_uuid))
                    {
                        return yoyo_uuid;
                    }
                    String uuid = UUID.randomUUID().toString();

                    // The cache is set only after a successful write; on failure yoyo_uuid keeps
                    // the empty string read above, that is returned, and the next call tries
                    // again.
                    if (writeFileData(ctx, yoyodataPath, uuid))
                    {
                        yoyo_uuid = uuid;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
            {
                return "";
            }

        } else {
            //内存卡不存在
            String filePath = ctx.getFilesDir()
                    .getAbsolutePath();
            // Without mounted media, the same read-or-create steps run inside the app's files
            // directory.
            String dataPath = filePath + File.separator + "yoyo" + File.separator;
            File dir = new File(dataPath);
            if (!dir.exists())
            {
                if (!dir.mkdirs())
                {
                    Log.e("yoyo", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限");
                }
            }
            if (dir.exists() && dir.isDirectory())
            {

                String yoyodataPath = dataPath + "yoyodata-uuid.txt";
                try
                {
                    yoyo_uuid = readFile(yoyodataPath);
                    if (!TextUtils.isEmpty(yoyo_uuid))
                    {
                        return yoyo_uuid;
                    }
                    String uuid = UUID.randomUUID().toString();
                    if (writeFileData(ctx, yoyodataPath, uuid))
                    {
                        yoyo_uuid = uuid;
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                return "";
            }
        }
        return yoyo_uuid;
    }

    /**
     * A failed mkdirs is only logged, so a later read of this path gives an empty string and a
     * write returns false.
     */
    private static String getPublicUUidPath(Context context)
    {
        String sdcardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        String dataPath =   sdcardPath + File.separator + "Android"
                + File.separator + "data" + File.separator;
        String yoyodataPathDir = dataPath + "yoyo" + File.separator;
        File dir = new File(yoyodataPathDir);
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                Log.e("yoyo", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限？");
            }
        }

        String yoyodataPath = yoyodataPathDir + "yoyodata-uuid.txt";
        return yoyodataPath;
    }

    /**
     * Same steps as getPublicUUidPath, under the app's files directory.
     */
    private static String getPrivateUUidPath(Context ctx)
    {
        String filePath = ctx.getFilesDir()
                .getAbsolutePath();

        String dataPath =   filePath + File.separator + "yoyo" + File.separator;
        File dir = new File(dataPath);
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                Log.e("yoyo", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限");
            }
        }

        String yoyodataPath = dataPath + "yoyodata-uuid.txt";
        return yoyodataPath;
    }


    public static synchronized String createYoyoUUidFromIdfa(Context ctx)
    {
        // 缓存起来，避免重复读取、写入
        if (!TextUtils.isEmpty(yoyo_uuid) && yoyo_uuid.length() > 10) {
            return yoyo_uuid;
        }

        // Computing both paths also creates both folders before any read.
        String privateYoyoDataPath = getPrivateUUidPath(ctx);
        String publicYoyoDataPath = getPublicUUidPath(ctx);

        boolean read = false;

        // 1. 先检查私有目录是否存在
        try
        {
            // read marks that the private file already holds an id, so that file is not rewritten
            // below.
            yoyo_uuid = readFile(privateYoyoDataPath);
            read = !TextUtils.isEmpty(yoyo_uuid);
        }
        catch (Exception e)
        {
        }

        boolean writePublic = false;

        // 2. 读取公共目录,公共目录没有时再去创建
        if (TextUtils.isEmpty(yoyo_uuid))
        {
            try
            {
                yoyo_uuid = readFile(publicYoyoDataPath);
                // writePublic is true only when the public file supplied the id; in that case the
                // private file, still empty, gets the copy below.
                writePublic = !TextUtils.isEmpty(yoyo_uuid);
            }
            catch (Exception e)
            {
            }
        }

        // Reached when neither file holds an id. For example, a 36-character idfa is used as the
        // id, while a 3-character one is ignored and a random UUID is made.
        if (StringUtil.isEmpty(yoyo_uuid))
        {
            // 能读到idfa，则使用idfa作为uuid
            if (!StringUtil.isEmpty(idfa) && idfa.length() > 5)
            {
                yoyo_uuid = idfa;
            }
            else
            {
                yoyo_uuid = UUID.randomUUID().toString();
            }
        }

        // 写入私有目录
        try {
            // Both writes swallow failures, so an id is returned even when neither file stored it;
            // it then lasts only while this process keeps the cache.
            if (!read) {
                writeFileData(privateYoyoDataPath, yoyo_uuid);
            }
        } catch (Exception e) {
        }

        // 写入公共目录
        try {
            // When the private file supplied the id, writePublic is still false, so the shared
            // file is overwritten with that id and the two files match.
            if (!writePublic) {
                writeFileData(publicYoyoDataPath, yoyo_uuid);
            }
        } catch (Exception e) {
        }

        return yoyo_uuid;
    }

    /**
     * Once an id is cached, createYoyoUUidFromIdfa returns it at once, so an advertising id
     * arriving later does not replace it.
     */
    public static void ensureUUidCreate(Context ctx, String advertisingId)
    {
        // Logs the value held before this call, not advertisingId.
        LogUtil.i("LocalUtil: idfa: "+idfa);
        if (!StringUtil.isEmpty(advertisingId) && advertisingId.length() > 5)
        {
            idfa = advertisingId;
        }
        createYoyoUUidFromIdfa(ctx);
    }

    /**
     * Reads through the line reader below, which drops line breaks: a file holding "ab\ncd" comes
     * back as "abcd".
     */
    public static String readFile(String fileName) throws IOException
    {
        return readFile(null, fileName);
    }

    public static String readFile(Context ctx, String fileName)
            throws IOException
    {
        if (TextUtils.isEmpty(fileName))
        {
            return "";
        }
        File file = new File(fileName);
        String fileContent = "";
        // A missing path or a directory yields an empty string rather than an exception.
        if (file.isFile() && file.exists())
        {
            // open file.
            FileInputStream instream = new FileInputStream(file);

            fileContent = readFile(ctx, instream);

        }
        return fileContent;
    }

    public static String readFileByByte(Context ctx, String fileName)
            throws IOException
    {
        if (TextUtils.isEmpty(fileName))
        {
            return "";
        }
        File file = new File(fileName);
        String fileContent = "";
        if (file.isFile() && file.exists())
        {
            // open file.
            FileInputStream instream = new FileInputStream(file);

            fileContent = readFileByByte(ctx, instream);

        }
        return fileContent;
    }

    /**
     * read file with byte
     *
     * @param ctx
     * @param instream
     * @return
     * @throws IOException
     */
    public static String readFileByByte(Context ctx, FileInputStream instream)
            throws IOException
    {
        if (instream == null)
        {
            return "";
        }
        // The bytes are decoded once at the end, so a character split across chunks stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 63 only sets the chunk size; the result is the same for any buffer size.
        byte[] buffer = new byte[63];
        int len = 0;
        try
        {
            while ((len = instream.read(buffer, 0, buffer.length)) != -1)
            {
                bytes.write(buffer, 0, len);
            }
        }
        finally
        {
            // safe.
            instream.close();
        }
        // Decodes with the platform default charset, the same one getBytes uses in writeFileData.
        return bytes.toString();
    }

    public static String readFile(Context ctx, FileInputStream instream)
            throws IOException
    {
        // InputStreamReader here also decodes with the default charset.
        BufferedReader buffreader = new BufferedReader(
                new InputStreamReader(instream));
        String line = "";
        StringBuffer sb = new StringBuffer();
        // read every line of the file into
        // the line-variable, on line at
        // the time.
        try
        {
            while ((line = buffreader.readLine()) != null)
            {

                // readLine strips line terminators, so lines are joined with nothing between them.
                sb.append(line);

            }
        }
        finally
        {
            // close the file again.
            buffreader.close();
            // safe.
            instream.close();
        }
        return sb.toString();
    }

    public static boolean writeFileData(String filePath, String message)
            throws IOException
    {
        File f = new File(filePath);
        // The null Context is never read by the File overload.
        return writeFileData(null, f, message);
    }

    public static boolean writeFileData(Context ctx, String filePath,
                                        String message) throws IOException
    {

        File f = new File(filePath);
        return writeFileData(ctx, f, message);
    }

    public static boolean writeFileData(Context ctx, File f, String message)
            throws IOException
    {
        // createNewFile throws when the parent folder is missing or access is denied; that case
        // returns false instead of an exception.
        if (!f.exists())
        {
            try
            {
                f.createNewFile();
            }
            catch (IOException e)
            {
                Log.e("yoyo", "createNewFile error:" + e.getMessage());
                if (e.getMessage()
                        .contains("Permission denied"))
                {
                    Log.e("yoyo", "没有添加android.permission.WRITE_EXTERNAL_STORAGE权限");
                }

                e.printStackTrace();
                return false;
            }
        }
        // FileOutputStream truncates existing content, so the message replaces the whole file.
        OutputStream os = new FileOutputStream(f);
        try
        {
            // Encodes with the default charset, which the readers above use to decode.
            os.write(message.getBytes());

            os.flush();
        }
        finally
        {
            os.close();
        }

        return true;

    }

}
