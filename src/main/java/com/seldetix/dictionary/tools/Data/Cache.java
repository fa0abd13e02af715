/*
 * Wraps file and preference storage: getInstance builds one shared object whose root directory
 * sits under external storage and whose SharedPreferences file uses the same name, both taken from
 * Data.path. Stream work goes in three steps: an initRead or initWrite overload opens streams kept
 * in fields, the read and write methods use them, and SaveRead or SaveWrite closes them, so an
 * instance holds at most one open read and one open write. Strings are stored as raw 16-bit chars
 * ended by a marker char. Static helpers copy, delete and unzip files under the static rootName,
 * and copy also moves preference entries keyed by file path along with the files.
 */
package com.seldetix.dictionary.tools.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

/**
 * 存储系统类，主要是对于Cache目录以及缓存内容的读写与创建
 */
public class Cache {

    /**
     * Opens private internal files, asset files and the preferences file, so it must stay valid
     * for as long as the instance is used.
     */
    private Context context;
    /**
     * Static, so every instance and every static helper resolves relative paths against the same
     * value; createRootDir replaces it with the configured subdirectory path.
     */
    public static String rootName = Environment.getExternalStorageDirectory().getPath();

    /**
     * fis and dis are set together by initRead; dis wraps fis, so readTXT on fis and the typed
     * reads on dis share one byte position.
     */
    private FileInputStream fis = null;
    private DataInputStream dis = null;

    /**
     * fos and dos are set by initWrite; dos wraps fos, so raw writes (writeTXT, writeBitmap) and
     * typed writes append to the same file in call order.
     */
    private FileOutputStream fos = null;
    private DataOutputStream dos = null;

    /**
     * Only the no-argument initSharedPreferences sets this; it holds the package name used as the
     * preferences file name.
     */
    private String filename = null;

    /**
     * Both stay null until an initSharedPreferences overload runs, and every read_ and write_ key
     * method dereferences them.
     */
    private SharedPreferences MyPreferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Set only by getInstance; createDir also checks it to refresh rootName before building paths.
     */
    private static Cache instance = null;

    /**
     * pathFile or pathFiles, chosen by isOneDir, tells createRootDir which directory layout to
     * build.
     */
    public static String pathFile;
    public static String[] pathFiles;
    private boolean isOneDir;

    /**
     * 存储系统构造方法
     *
     * @param context 上下文
     */
    public Cache(Context context) {
        // Sets neither a root directory nor preferences; getInstance does both, so an instance
        // built here must call setRootName and initSharedPreferences before use.
        this.context = context;
        Log.v("rootName", rootName);
    }

    /**
     * 获取存储系统类实例
     *
     * @param context 上下文
     * @return 存储系统类实例
     */
    public static Cache getInstance(Context context) {
        // The context passed on the first call is kept for the whole process; contexts passed
        // later are ignored.
        if (instance == null) {
            instance = new Cache(context);
            // The same Data.path value names the directory under external storage and the
            // preferences file.
            instance.setRootName(Data.path);
            instance.initSharedPreferences(Data.path);
        }
        return instance;
    }

    /**
     * 初始化SharedPreferences
     */
    public void initSharedPreferences() {
        // Uses the package name as the preferences file name, which keeps a different store from
        // the one getInstance opens by Data.path.
        filename = context.getPackageName();
        MyPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = MyPreferences.edit();
    }

    /**
     * 初始化SharedPreferences
     *
     * @param name SharedPreferences名
     */
    public void initSharedPreferences(String name) {
        MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = MyPreferences.edit();
    }

    /**
     * 设置缓存目录
     *
     * @param rootName 缓存目录引用名
     */
    public void setRootName(String rootName) {
        // A null or empty name resets rootName to the bare external storage root and leaves
        // isOneDir and pathFile as they were.
        if (!TextUtils.isEmpty(rootName)) {
            pathFile = rootName;
            isOneDir = true;
            // For example "dict" makes rootName become the external root plus "/dict", created if
            // it is missing.
            createRootDir();
        } else {
            Cache.rootName = Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * 设置缓存目录
     *
     * @param rootName 缓存目录引用名
     */
    public void setRootName(String[] rootName) {
        // Each array element is one nested directory level, in order.
        pathFiles = rootName;
        isOneDir = false;
        createRootDir();
    }

    /**
     * 创建缓存目录
     */
    public void createRootDir() {
        if (isOneDir) {
            // Rebuilt from the external root on every call, so calling it again does not keep
            // appending the subdirectory.
            rootName = Environment.getExternalStorageDirectory().getPath() + "/" + pathFile;
            File file = new File(rootName);
            if (!file.exists())
                file.mkdirs();
        } else {
            rootName = Environment.getExternalStorageDirectory().getPath();
            // For example {"a","b"} first creates <root>/a and then <root>/a/b, leaving rootName
            // pointing at the deepest level.
            for (String dir_name : pathFiles) {
                rootName += "/" + dir_name;
                File file = new File(rootName);
                if (!file.exists())
                    file.mkdirs();
            }
        }
    }

    /**
     * 初始化读取
     *
     * @param file_path 文件路径
     * @return 是否初始化成功
     */
    public boolean initRead(String file_path) {
        // Storage counts as present unless its state is null or MEDIA_REMOVED, so any other state
        // still takes the external file branch.
        boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED));

        if (isHaveSDCard) {

            try {
                // file_path is used as given; without external storage the same string is passed
                // as a private internal file name.
                File f = new File(file_path);
                // A missing file returns false before anything is assigned, so fis and dis keep
                // whatever they held before.
                if (f == null || !f.exists())
                    return false;
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {

            try {
                fis = context.openFileInput(file_path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        }

        // dis only wraps fis; the result is true whenever a file stream was opened.
        if (fis != null)
            dis = new DataInputStream(fis);

        return (dis != null);
    }

    /**
     * 初始化读取
     *
     * @param pathName 存储路径引用名
     * @param fileName 文件名
     * @return 是否初始化成功
     */
    public boolean initRead(String pathName, String fileName) {
        // Joins the two parts with "/", so pathName must be a full directory path, not one
        // relative to rootName.
        return initRead(pathName + "/" + fileName);
    }

    /**
     * 初始化读取
     *
     * @param cacheName 存储路径引用名
     * @param fileName  文件名
     * @return 是否初始化成功
     */
    public boolean initRead(String[] cacheName, String fileName) {
        // Unlike the string overload, this resolves the file under rootName, one cacheName element
        // per directory level.
        boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED));

        if (isHaveSDCard) {

            try {
                File root = new File(rootName);
                if (!root.exists())
                    return false;

                // Walks the levels and returns false at the first missing one; for example
                // {"word","img"} with "a.dat" opens rootName/word/img/a.dat.
                String dirPath = rootName;

                if (cacheName != null)
                    for (String path_name : cacheName) {
                        dirPath += "/" + path_name;
                        File path = new File(dirPath);
                        if (!path.exists())
                            return false;
                    }
                File f = new File(dirPath + "/" + fileName);
                if (!f.exists())
                    return false;
                fis = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {

            try {
                // Without external storage cacheName is ignored and only fileName is opened as a
                // private internal file.
                fis = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        }

        if (fis != null)
            dis = new DataInputStream(fis);

        return (dis != null);
    }

    /**
     * 读取int
     *
     * @param defValue 读取出错时返回的默认值
     * @return int值
     */
    public int readInt(int defValue) {
        // Returns defValue when no stream is open and also at end of file, since EOFException is
        // an IOException.
        if (dis == null)
            return defValue;
        try {
            return dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * 读取文本文件
     *
     * @param txtType 读取文本格式
     * @return 读取结果
     */
    public String readTXT(String txtType) {
        // Sizes the buffer from available() and decodes it with txtType, defaulting to UTF-8; it
        // reads fis directly, so an initRead call must come first.
        int len = 0;
        byte[] buffer = null;
        if (txtType == null)
            txtType = "UTF-8";
        try {

            len = fis.available();
            buffer = new byte[len];
            fis.read(buffer);
            return EncodingUtils.getString(buffer, txtType);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取String
     *
     * @return 读取结果
     */
    public String readString() {
        // Reads the format that writeString produces; returns null with no open stream.
        if (dis == null)
            return null;

        // Starts with room for 500 chars and doubles when full, e.g. 500 to 1000 to 2000.
        char[] charBuf = new char[500];
        try {
            int index = 0;
            // Each readChar consumes two bytes in big-endian order, matching
            // DataOutputStream.writeChar.
            char c = dis.readChar();
            // 以字符 ☆ 作为字符串结束标记
            while (c != 9734) {
                if (index == charBuf.length)
                    charBuf = Arrays.copyOf(charBuf, index * 2);
                charBuf[index] = c;
                index++;
                c = dis.readChar();
            }
            // Copies only the index chars read, so the result holds neither the marker nor the
            // unused part of the buffer.
            char[] buffer = new char[index];
            for (int i = 0; i < index; i++)
                buffer[i] = charBuf[i];
            return String.valueOf(buffer);
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取String集合
     *
     * @return 读取结果
     */
    public ArrayList<String> readStrings() {
        // Reads marker-ended strings until end of file; EOFException is the normal way out of the
        // loop.
        if (dis == null)
            return null;

        char[] charBuf = new char[500];
        ArrayList<String> strs = new ArrayList<String>();
        try {
            while (true) {
                // index resets for each string, while charBuf is reused and keeps any size it grew
                // to.
                int index = 0;
                char c = dis.readChar();
                while (c != 9734) {
                    if (index == charBuf.length)
                        charBuf = Arrays.copyOf(charBuf, index * 2);
                    charBuf[index] = c;
                    index++;
                    c = dis.readChar();
                }
                char[] buffer = new char[index];
                for (int i = 0; i < index; i++)
                    buffer[i] = charBuf[i];
                strs.add(String.valueOf(buffer));
            }
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strs;
    }

    /**
     * 读取Bitmap
     *
     * @param cacheName 读取内容引用名
     * @param fileName  文件名
     * @return 读取到的Bitmap
     */
    public Bitmap readBitmap(String[] cacheName, String fileName) {

        // Works without the streams; cacheName must be non-null since the loop walks it, and each
        // element adds one directory level under rootName.
        String path = rootName;
        for (String s : cacheName) {
            path += "/" + s;
        }
        path += "/" + fileName;

        File f = new File(path);
        if (!f.exists())
            return null;
        // BitmapFactory.decodeFile returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 关闭读入流
     */
    public void SaveRead() {
        // Closes the streams but does not reset the fields, so a later readInt reaches a closed
        // stream and returns its default.
        try {
            if (fis != null)
                fis.close();
            if (dis != null)
                dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化写入
     *
     * @param file_path 文件路径
     * @param isSupple  是否追加
     * @return 是否初始化成功
     */
    public boolean initWrite(String file_path, boolean isSupple) {

        try {
            boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment
                    .getExternalStorageState().equals(Environment.MEDIA_REMOVED));

            if (isHaveSDCard) {
                // Missing parent directories are created first, and a failed mkdirs or
                // createNewFile returns false.
                File f = new File(file_path);
                File parent_file = f.getParentFile();
                if (!parent_file.exists()) {
                    boolean re = parent_file.mkdirs();
                    if (!re)
                        return false;
                }
                if (!f.exists()) {
                    Log.v("exists", "no");
                    boolean re = f.createNewFile();
                    if (!re)
                        return false;
                }
                // isSupple true appends to the existing file; false truncates it.
                fos = new FileOutputStream(f, isSupple);
            } else {
                // For internal files MODE_APPEND appends and MODE_PRIVATE starts the file over.
                if (isSupple) {
                    fos = context.openFileOutput(file_path, Context.MODE_APPEND);
                } else {
                    fos = context.openFileOutput(file_path, Context.MODE_PRIVATE);
                }
            }

            dos = new DataOutputStream(fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return (dos != null);
    }

    /**
     * 初始化写入
     *
     * @param pathName 存储路径引用名
     * @param fileName 文件名
     * @param isSupple 是否追加
     * @return 是否初始化成功
     */
    public boolean initWrite(String pathName, String fileName, boolean isSupple) {

        try {
            boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment
                    .getExternalStorageState().equals(Environment.MEDIA_REMOVED));

            if (isHaveSDCard) {
                // pathName is taken as a full directory path, not one relative to rootName.
                File path = new File(pathName);
                if (!path.exists()) {
                    boolean re = path.mkdirs();
                    if (!re)
                        return false;
                }
                File f = new File(pathName + "/" + fileName);
                if (!f.exists()) {
                    Log.v("exists", "no");
                    boolean re = f.createNewFile();
                    if (!re)
                        return false;
                }
                fos = new FileOutputStream(f, isSupple);
            } else {
                if (isSupple) {
                    fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                } else {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }
            }

            dos = new DataOutputStream(fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return (dos != null);
    }

    /**
     * 初始化写入
     *
     * @param cacheName 存储路径引用名
     * @param fileName  文件名
     * @param isSupple  是否追加
     * @return 是否初始化成功
     */
    public boolean initWrite(String cacheName[], String fileName, boolean isSupple) {

        try {
            boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment
                    .getExternalStorageState().equals(Environment.MEDIA_REMOVED));

            if (isHaveSDCard) {
                // Called first so rootName matches the current setting and the root directory
                // exists before the levels are added.
                createRootDir();
                String dirPath = rootName;

                // Unlike the matching read overload, missing levels are created here, and mkdirs
                // results are not checked.
                if (cacheName != null)
                    for (String path_name : cacheName) {
                        dirPath += "/" + path_name;
                        File path = new File(dirPath);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                    }
                // The empty-name check comes after the directories are made, so they remain even
                // when false is returned.
                if (TextUtils.isEmpty(fileName))
                    return false;
                File f = new File(dirPath + "/" + fileName);
                if (!f.exists()) {
                    Log.v("exists", "no");
                    // The createNewFile result is not checked; FileOutputStream creates the file
                    // anyway if it is still missing.
                    f.createNewFile();
                }
                fos = new FileOutputStream(f, isSupple);
            } else {
                if (TextUtils.isEmpty(fileName))
                    return false;
                if (isSupple) {
                    fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                } else {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }
            }

            dos = new DataOutputStream(fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return (dos != null);
    }

    /**
     * 写入Int
     *
     * @param data 需要写入的数据
     * @return 写入是否成功
     */
    public boolean writeInt(int data) {
        // Returns false when no write stream is open or the write throws.
        if (dos == null)
            return false;
        try {
            dos.writeInt(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 写入String
     *
     * @param data 需要写入的数据
     * @return 写入是否成功
     */
    public boolean writeString(String data) {
        if (dos == null)
            return false;
        try {
            // A null string writes only the marker, so readString later returns an empty string,
            // not null.
            if (data != null) {
                int len = data.length();
                // Each char takes two bytes; for example "ab" writes six bytes, two chars plus the
                // marker. The data must not contain the marker char, or readString will stop
                // there.
                for (int i = 0; i < len; i++)
                    dos.writeChar(data.charAt(i));
            }
            // 写入字符 ☆ 作为字符串结束标记
            dos.writeChar(9734);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 写入文本文件
     *
     * @param str     需要写入的字符串
     * @param txtType 写入格式
     * @return 是否写入成功
     */
    public boolean writeTXT(String str, String txtType) {
        try {
            // Encodes with txtType, defaulting to UTF-8; an unknown charset returns false. It
            // writes to fos directly, so initWrite must come first.
            byte[] bs = str.getBytes(txtType == null ? "UTF-8" : txtType);
            try {
                fos.write(bs);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 写入Bitmap
     *
     * @param bitmap 需要写入的Bitmap
     * @return 是否写入成功
     */
    public boolean writeBitmap(Bitmap bitmap) {
        // Compresses as JPEG at quality 100 straight into fos; the file stays open until
        // SaveWrite.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
            return false;
        } else {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * 关闭写出流
     */
    public void SaveWrite() {
        // Closes both write streams; the fields keep their closed streams until the next
        // initWrite.
        try {
            if (fos != null)
                fos.close();
            if (dos != null)
                dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 复制文件（或文件夹）
     *
     * @param fromFile 源文件（或文件夹）
     * @param toFile   复制位置
     * @param is_move  是否做移动操作
     * @return 复制结果
     */
    public int copy(String fromFile, String toFile, boolean is_move) {

        // Puts the source inside toFile under its own name, so toFile is the target directory, not
        // the target path.
        File root = new File(fromFile);
        // Copying onto itself is a no-op; for example fromFile "/s/a" with toFile "/s" gives
        // "/s/a" and returns 0.
        if (fromFile.equals(toFile + "/" + root.getName())) {
            return 0;
        }

        // -1 only when the source is missing; otherwise 0 is returned even if a file copy fails,
        // since CopySdcardFile's result is not checked.
        if (!root.exists()) {
            return -1;
        } else {
            if (!root.isDirectory()) {
                CopySdcardFile(fromFile, toFile + "/" + root.getName());
            } else {

                // Creates the matching directory inside toFile, then copies each child into it.
                File targetDir = new File(toFile + "/" + root.getName());
                if (!targetDir.exists())
                    targetDir.mkdirs();

                File[] currentFiles;
                currentFiles = root.listFiles();
                // Subdirectories recurse with the new directory as their target, so the tree is
                // rebuilt level by level.
                for (int i = 0; i < currentFiles.length; i++) {
                    if (currentFiles[i].isDirectory())
                        copy(currentFiles[i].getPath() + "/", toFile + "/" + root.getName() + "/", is_move);
                    else {
                        CopySdcardFile(currentFiles[i].getPath(), toFile + "/" + root.getName() + "/" +
                                currentFiles[i].getName());
                        // Moves along any preference entry keyed by the file's path, now keyed by
                        // its new path.
                        copyKey(currentFiles[i].getPath(), toFile + "/" + root.getName());
                        if (is_move)
                            removeKey(currentFiles[i].getPath());
                    }
                }

            }

            // Also carries the preference entry keyed by the top-level source path.
            copyKey(fromFile, toFile);
            if (is_move) {
                // For a move the source is deleted only after all children have been copied.
                deleteCacheFile(root.getPath());
                removeKey(root.getPath());
            }

        }

        return 0;
    }

    /**
     * 复制文件
     *
     * @param fromFile 源文件
     * @param toFile   复制位置
     * @return 是否复制成功
     */
    public boolean CopySdcardFile(String fromFile, String toFile) {
        // Copies in 1024-byte chunks; the destination is created or truncated, its parent must
        // exist, and any exception returns false.
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 复制文件
     *
     * @param fromFile   源文件
     * @param toFilePath 复制位置路径
     * @param toFileName 复制位置文件名
     * @return 是否复制成功
     */
    public boolean CopySdcardFile(String fromFile, String[] toFilePath, String toFileName) {
        // Refreshes rootName and creates the root so the target levels are built under the current
        // root.
        createRootDir();

        String dirPath = rootName;
        if (toFilePath != null)
            for (String path_name : toFilePath) {
                dirPath += "/" + path_name;
                File path = new File(dirPath);
                Log.d("CopySdcardFile", dirPath);
                if (!path.exists()) {
                    boolean re = path.mkdirs();
                    Log.d("re", re + "");
                }
            }

        // Destination is rootName, then each toFilePath level, then toFileName.
        return CopySdcardFile(fromFile, dirPath + "/" + toFileName);
    }

    /**
     * 复制文件键值对
     *
     * @param fromFile 源文件名
     * @param toFile   复制位置
     */
    public void copyKey(String fromFile, String toFile) {
        // Preference keys here are file paths; a path with no stored entry copies nothing.
        String value = read_String(fromFile, null);
        if (value != null) {

            File preFile = new File(fromFile);
            String newFilePath = toFile + "/" + preFile.getName();

            write_String(newFilePath, value);

        }
    }

    /**
     * 删除文件键值
     *
     * @param filename 文件名
     */
    public void removeKey(String filename) {
        String value = read_String(filename, null);
        if (value != null) {

            // Putting null is equivalent to removing the key in SharedPreferences.Editor, so the
            // entry is removed.
            write_String(filename, null);

        }
    }

    /**
     * 删除缓存
     *
     * @param pathName 查找路径
     */
    public static void deleteCacheFile(String pathName) {
        // Deletes a file or a whole directory tree at an absolute path; without external storage
        // it does nothing.
        boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED));

        if (isHaveSDCard) {
            File f = new File(pathName);
            if (f == null || !f.exists())
                return;
            if (!f.isDirectory()) {
                f.delete();
            } else {
                // Children are removed first because File.delete fails on a non-empty directory.
                deleteChildFile(f);
                f.delete();
            }
        } else
            return;
    }

    /**
     * 删除缓存
     *
     * @param cacheName 查找路径引用名
     */
    public static void deleteCacheFile(String[] cacheName) {
        // Resolves the path under rootName and returns quietly at the first missing level; a null
        // cacheName targets rootName itself, deleting the whole root.
        boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED));

        if (isHaveSDCard) {

            File root = new File(rootName);
            if (!root.exists()) {
                return;
            }

            String dirPath = rootName;

            if (cacheName != null)
                for (String path_name : cacheName) {
                    dirPath += "/" + path_name;
                    File path = new File(dirPath);
                    if (!path.exists())
                        return;
                }
            File f = new File(dirPath);
            if (f.exists()) {
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    deleteChildFile(f);
                    f.delete();
                }
            }

        } else {
            return;
        }
    }

    /**
     * Depth-first: each subdirectory is emptied before it is deleted; listFiles gives null for a
     * non-directory, which returns at once, and delete results are not checked.
     */
    private static void deleteChildFile(File path) {
        File[] file = path.listFiles();
        if (file == null || file.length == 0)
            return;
        for (File f : file) {
            if (!f.isDirectory()) {
                f.delete();
            } else {
                deleteChildFile(f);
                f.delete();
            }
        }
    }

    /**
     * 删除缓存文件
     *
     * @param cacheName 查找路径引用名
     * @param fileName  文件名
     * @return 是否删除成功
     */
    public boolean deleteCache(String[] cacheName, String fileName) {
        // Stays true when there is nothing to delete (root, a level or the file is missing); false
        // only when a delete fails.
        boolean result = true;
        boolean isHaveSDCard = !(Environment.getExternalStorageState() == null || Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED));

        if (isHaveSDCard) {

            File root = new File(rootName);
            if (!root.exists()) {
                return result;
            }

            String dirPath = rootName;

            if (cacheName != null)
                for (String path_name : cacheName) {
                    dirPath += "/" + path_name;
                    File path = new File(dirPath);
                    if (!path.exists())
                        return result;
                }
            File f = new File(dirPath + "/" + fileName);
            if (f.exists()) {
                result = f.delete();
            }

        } else {
            // Without external storage cacheName is ignored and fileName is deleted from private
            // internal storage.
            result = context.deleteFile(fileName);
        }
        return result;
    }

    /**
     * 读取int的键值
     *
     * @param name     索引名
     * @param defValue 读取出错返回的默认值
     * @return 读取结果
     */
    public int read_int(String name, int defValue) {
        // Needs initSharedPreferences to have run, as does every key method below.
        return MyPreferences.getInt(name, defValue);
    }

    /**
     * 写入int的键值
     *
     * @param name  索引名
     * @param value 需要写入的int值
     */
    public void write_int(String name, int value) {
        // commit writes to disk synchronously on every call.
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * 读取double的键值
     *
     * @param name     索引名
     * @param defValue 读取出错返回的默认值
     * @return 读取结果
     */
    public double read_double(String name, double defValue) {
        // Doubles are kept as strings because SharedPreferences has no double type; for example
        // 1.5 is stored as "1.5".
        double re = 0;
        try {
            // A missing key parses back the default through String.valueOf; a value that cannot be
            // parsed, or is not stored as a string, also yields defValue.
            String str = MyPreferences.getString(name, String.valueOf(defValue));
            re = Double.valueOf(str);
        } catch (Exception e) {
            re = defValue;
        }

        return re;
    }

    /**
     * 写入double的键值
     *
     * @param name  索引名
     * @param value 需要写入的double值
     */
    public void write_double(String name, double value) {
        editor.putString(name, String.valueOf(value));
        editor.commit();
    }

    /**
     * 读取String的键值
     *
     * @param name     索引名
     * @param defValue 读取出错返回的默认值
     * @return 读取结果
     */
    public String read_String(String name, String defValue) {
        return MyPreferences.getString(name, defValue);
    }

    /**
     * 写入String的键值
     *
     * @param name  索引名
     * @param value 需要写入的String值
     */
    public void write_String(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * 读取Boolean的键值
     *
     * @param name     索引名
     * @param defValue 读取出错返回的默认值
     * @return 读取结果
     */
    public Boolean read_Boolean(String name, Boolean defValue) {
        // defValue is unboxed for getBoolean, so it must not be null.
        return MyPreferences.getBoolean(name, defValue);
    }

    /**
     * 写入Boolean的键值
     *
     * @param name  索引名
     * @param value 需要写入的Boolean值
     */
    public void write_Boolean(String name, Boolean value) {
        // value is unboxed for putBoolean, so it must not be null.
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * 读取本地图片转Base64格式的字符串
     *
     * @param path 本地图片路径
     * @return 读取结果
     */
    public static String getFileStr(String path) {

        byte[] data = null;

        // Sizes the buffer from available() and fills it with one read; an IOException returns
        // null.
        try (InputStream in = new FileInputStream(path)) {
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Base64.DEFAULT breaks the output into lines, so the string contains newlines.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 读取二进制转Bitmap
     *
     * @param b 需要读取的二进制
     * @return 读取的Bitmap
     */
    public static Bitmap convertBytes2Bitmap(byte[] b) {
        // b must be non-null; an empty array returns null without decoding, and undecodable bytes
        // also give null from BitmapFactory.
        if (b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * 读取Base64字符串转Bitmap
     *
     * @param str 需要读取的字符串
     * @return 读取的Bitmap
     */
    public static Bitmap getImageFromStr(String str) {

        // Base64.decode throws IllegalArgumentException on malformed input rather than returning
        // null.
        byte[] buffer = Base64.decode(str, Base64.DEFAULT);

        return convertBytes2Bitmap(buffer);
    }

    /**
     * 复制大数据到sd卡
     *
     * @param assetsFileName assets中的文件名
     * @param strOutFileName 输出文件路径
     * @throws IOException
     */
    public void copyBigDataToSD(String assetsFileName, String strOutFileName) throws IOException {
        // Unlike most methods here, IOException propagates; the output's parent directory must
        // already exist, and an existing file is overwritten.
        try (OutputStream myOutput = new FileOutputStream(strOutFileName);
             InputStream myInput = context.getAssets().open(assetsFileName)) {
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }

            myOutput.flush();
        }

    }

    /**
     * 解压文件
     *
     * @param zipFile    压缩文件
     * @param folderPath 解压目录
     * @throws ZipException
     * @throws IOException
     */
    public static void upZipFile(File zipFile, String folderPath) throws
            ZipException, IOException {
        // The target directory is created first so isInsideDir can compare canonical paths against
        // it.
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        try (ZipFile zf = new ZipFile(zipFile)) {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // The entry stream is opened before the checks, so every exit from this iteration
                // closes it.
                InputStream in = zf.getInputStream(entry);
                String str = folderPath + File.separator + entry.getName();
                // Turns the whole path, folderPath included, into ISO-8859-1 bytes and reads them
                // back as GB2312.
                str = new String(str.getBytes("8859_1"), "GB2312");
                File desFile = new File(str);
                // Checked after renaming, so the path tested is the one written; an entry such as
                // "../x" throws and stops extraction, leaving earlier entries written.
                if (!isInsideDir(desDir, desFile)) {
                    in.close();
                    throw new ZipException("Entry is outside of the target dir: " + entry.getName());
                }
                // A directory entry is made as a folder; it has nothing to write.
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                    in.close();
                    continue;
                }
                // Parents are made here because a file entry can come before, or without, an entry
                // for its directory.
                if (!desFile.exists()) {
                    File fileParentDir = desFile.getParentFile();
                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }
                // Truncates any existing file at this path before writing the entry.
                try (OutputStream out = new FileOutputStream(desFile)) {
                    byte buffer[] = new byte[1024];
                    int realLength = 0;
                    while ((realLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, realLength);
                    }
                }
                in.close();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps "/a/bc" from counting as inside "/a/b"; the directory
        // itself also counts as inside.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * 解压文件
     *
     * @param zipFile      文件件
     * @param relativePath 相对sd卡根地址的相对路径
     * @throws ZipException
     * @throws IOException
     */
    public static void upZipFileFromRelativePath(File zipFile, String relativePath) throws
            ZipException, IOException {
        // relativePath is taken under rootName: its levels are created, then the archive is
        // extracted into the resolved path.
        createDir(relativePath);
        upZipFile(zipFile, getRealFilePath(relativePath));
    }

    /**
     * 获取DataOutputStream,如需写大量信息，请慎用，回调后请调用SaveWrite()方法
     */
    public DataOutputStream getDataOutputStream() {
        // Returns the shared write stream, null before any initWrite; writes through it share
        // position with writeInt and writeString.
        return dos;
    }

    /**
     * 获取DataInputStream,如需写大量信息，请慎用，回调后请调用SaveRead()方法
     */
    public DataInputStream getDataInputStream() {
        // Returns the shared read stream, null before any initRead; reading through it advances
        // the position that readInt and readString use.
        return dis;
    }

    /**
     * 创建目录
     *
     * @param path 相对地址
     */
    public static void createDir(String path) {
        // Null or empty paths do nothing; one leading slash is dropped and the rest is split on
        // "/" into levels.
        if (TextUtils.isEmpty(path))
            return;
        if (path.startsWith("/"))
            path = path.substring(1);
        String[] dir_name_list = path.split("/");
        // With an instance, rootName is refreshed first; without one the current static value is
        // used.
        if (instance != null)
            instance.createRootDir();
        String path_name = rootName;
        for (String dir_name : dir_name_list) {
            path_name += "/" + dir_name;
            File file = new File(path_name);
            if (!file.exists())
                file.mkdirs();
        }
    }

    /**
     * 获取真实地址
     */
    public static String getRealFilePath(String path) {
        // Joins with exactly one slash; for example both "x/y" and "/x/y" give rootName + "/x/y".
        return path.startsWith("/") ? rootName + path : rootName + "/" + path;
    }
}
