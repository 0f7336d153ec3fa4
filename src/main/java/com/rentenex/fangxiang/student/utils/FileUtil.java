/*
 * Returns a local path for a named video. When the file is missing, it is first copied from the
 * km/ asset folder into the app's external video directory; later calls reuse that copy.
 */
package com.rentenex.fangxiang.student.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();
    private static final String VIDEO = "video";

    /**
     * 获取视频的存放路径 如果不存在则从asset中拷贝
     *
     * @param context 上下文
     * @param name    文件的名字
     * @return 视频文件的绝对路径，拷贝失败时为null
     */
    public static String getSubjectVideoPath(Context context, String name) {
        File videoFile = new File(context.getExternalFilesDir(VIDEO), name);
        if (!videoFile.exists()) {
            try {
                InputStream is = context.getAssets().open("km/" + name);
                FileOutputStream fos = new FileOutputStream(videoFile);
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.close();
                is.close();
            } catch (FileNotFoundException e) {
                // Returns null without deleting anything, since no data was written.
                return null;
            } catch (IOException e) {
                // The partly written file must be removed; otherwise the exists() check above
                // would accept it and never copy again.
                videoFile.delete();
                return null;
            }
        }
        return videoFile.getAbsolutePath();
    }
}
