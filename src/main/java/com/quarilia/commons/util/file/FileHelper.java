/*
 * Moves binary data between memory, Base64 text and files on the device. A bitmap can be saved as
 * a PNG to external storage, a Base64 string can be decoded into a named file, and a file can be
 * read back into a Base64 string. Both Base64 directions use Android's Base64 with DEFAULT flags.
 * The methods share no state, and each one opens and closes its own stream.
 */
package com.quarilia.commons.util.file;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * ClassName: FileHelper
 * Description: 文件管理类。
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    private static String CHAR_ENCODE = "UTF-8";

    /**
     * @Description: 保存bitmap到本地文件中。
     */
    public static File saveBitmapFile(Bitmap bitmap){
        // Every call writes to the same fixed name at the root of external storage, so a later
        // save overwrites the earlier file.
        File file = new File(Environment.getExternalStorageDirectory() + "/temp000000.png");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null instead of the file when opening or writing fails.
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    /**
     * @Description: 将Base64字符串解码后写到文件中。A file that can't be opened or written throws.
     */
    public static void string2File(String data, String fileName) throws IOException {
        // Decoding happens before any file is opened, so malformed Base64 fails without creating
        // or truncating the target file.
        byte[] pic = Base64.decode(data, Base64.DEFAULT);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);

            fos.write(pic);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The exception is logged and rethrown, while a failure in close below is only logged.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Description: 将文件内容转为Base64字符串。
     */
    public static String file2String(File file) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int, so the whole file is expected to
            // fit in one array.
            data = new byte[(int) file.length()];
            fis.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file and a read error both give null rather than an exception.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
