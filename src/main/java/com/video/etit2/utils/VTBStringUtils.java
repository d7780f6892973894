/*
 * Static helpers shared by the editing screens. save checks an FFmpeg output file, reads its
 * duration and size, and inserts a history record through DatabaseManager. getFFmpegCmd turns a
 * printf-style command template into an argument array for FFmpeg. The remaining helpers format
 * sizes and durations, split file names, scale bitmaps, hide the keyboard and supply permission
 * prompt texts.
 */
package com.video.etit2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.constant.MemoryConstants;
import com.blankj.utilcode.util.StringUtils;
import com.video.etit2.dao.DatabaseManager;
import com.video.etit2.entitys.VideoHistoryEntity;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VTBStringUtils {

    /**
     * Placeholder token that getFFmpegCmd puts in place of template spaces; neither templates nor
     * arguments may contain it, or the command would split in the wrong places.
     */
    public static final String CMDKEY = "-789-456-";

    /**
     * The context must be an Activity because of the casts; nothing happens when no view has
     * focus.
     */
    public static void closeSoftKeyboard(Context context) {
        InputMethodManager manager = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            if (((Activity) context).getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * 保存视频并记录到历史
     */
    public static Boolean save(Context context, String outPath, int type) {
        // A missing output file gives false after a toast and no history record.
        File file = new File(outPath);
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在");
            return false;
        }
        try {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String strValue = mmr.extractMetadata("duration");
            mmr.release();
            // Duration is in milliseconds and is later shown as mm:ss; missing metadata makes
            // valueOf throw, and the catch turns that into false with no record.
            long duration = Long.valueOf(strValue);

            VideoHistoryEntity recordEntity = new VideoHistoryEntity();
            recordEntity.setVideo_name(file.getName());
            recordEntity.setDuration(VTBTimeUtils.formatDateTime(duration, "mm:ss"));
            recordEntity.setSize(formetFileSize(file.length()));
            recordEntity.setTime(VTBTimeUtils.getCurrentDate());
            recordEntity.setPath(outPath);
            // Only this overload stores a type on the record.
            recordEntity.setType(type);
            DatabaseManager.getInstance(context).getRecordDao().insert(recordEntity);
            ToastUtils.showShort("处理成功");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 保存视频并记录到历史
     */
    public static Boolean save(Context context, String outPath) {
        // Same as the three-argument save but with no toast for a missing file and no type on the
        // record.
        File file = new File(outPath);
        if (!file.exists()) {
            return false;
        }
        try {
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String strValue = mmr.extractMetadata("duration");
            mmr.release();
            long duration = Long.valueOf(strValue);

            VideoHistoryEntity recordEntity = new VideoHistoryEntity();
            recordEntity.setVideo_name(file.getName());
            recordEntity.setDuration(VTBTimeUtils.formatDateTime(duration, "mm:ss"));
            recordEntity.setSize(formetFileSize(file.length()));
            recordEntity.setTime(VTBTimeUtils.getCurrentDate());
            recordEntity.setPath(outPath);
            DatabaseManager.getInstance(context).getRecordDao().insert(recordEntity);
            ToastUtils.showShort("处理成功");
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    //取出文件名 不包含 扩展名
    public static String getFileNameNoEx(String filename) {
        // Null or empty input is returned unchanged; "a.b.mp4" becomes "a.b", and a name with no
        // dot comes back whole.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Returns the extension including its dot, lowercased, e.g. "clip.MP4" gives ".mp4", or ""
     * when there is no dot.
     */
    public static String lastName(String filename) {
        int dot = filename.lastIndexOf(".");
        if (dot == -1) {
            return "";
        } else {
            return filename.substring(filename.lastIndexOf(".")).toLowerCase();
        }
    }

    public static Bitmap small(Bitmap bitmap, float wi, float hi) {
        Matrix matrix = new Matrix();
        // wi and hi are scale factors, not target sizes; 0.5f and 0.5f halve both sides, and the
        // final true turns on filtering.
        matrix.postScale(wi, hi);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * Spaces in the template become CMDKEY before formatting and are split on afterwards, so
     * "ffmpeg -i %s" with "/a b.mp4" yields ["ffmpeg", "-i", "/a b.mp4"].
     */
    public static String[] getFFmpegCmd(String cmd, Object... param) {
        LogUtil.e("------------------", cmd);
        cmd = String.format(cmd.replaceAll(" ", CMDKEY), param);
        LogUtil.e("------------------", "cmd==" + cmd);
        return cmd.split(CMDKEY);
    }

    /**
     * Picks the largest unit that keeps the value at or above 1 and formats it with two decimals,
     * e.g. 1536 gives "1.50KB" and 500 gives "500.00B".
     */
    public static String formetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            return "0B";
        } else if (fileS < MemoryConstants.KB) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < MemoryConstants.MB) {
            fileSizeString = df.format((double) fileS / MemoryConstants.KB) + "KB";
        } else if (fileS < MemoryConstants.GB) {
            fileSizeString = df.format((double) fileS / MemoryConstants.MB) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / MemoryConstants.GB) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Builds a new map on each call, keyed by permission name, with the text explaining why each
     * permission is requested.
     */
    public static Map<String, String> getPersmissionsPrompt(Context context) {
        Map<String, String> mapPermissions = new HashMap<>();
        mapPermissions.put(Manifest.permission.MANAGE_EXTERNAL_STORAGE, "存储权限--\n  用于在视频和音频编辑等场景中读取和写入相册和文件内容\n\n\n");
        mapPermissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限--\n  用于在视频和音频编辑等场景中读取和写入相册和文件内容\n\n\n");
        mapPermissions.put(Manifest.permission.ACCESS_FINE_LOCATION, "定位权限--\n  用于获取用户的定位信息\n\n\n");
        mapPermissions.put(Manifest.permission.CAMERA, "相机权限--\n  通过相机拍照获取需要的照片\n\n\n");
        mapPermissions.put(Manifest.permission.RECORD_AUDIO, "录音权限--\n  用于视频录制过程中音频的获取\n\n\n");
        return mapPermissions;
    }

    /**
     * Formats the value as a time of day in HH:mm:ss and drops a leading "00:" hour, so 65000
     * gives "01:05".
     */
    public static String getFileDurationStr(int duration) {
        String time = "";//时分秒
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");//初始化Formatter的转换格式。
        formatter.setTimeZone(TimeZone.getTimeZone("GTM+0"));
        time = formatter.format(Integer.valueOf(duration));
        if (time.startsWith("00")) {
            time = time.substring(3);
        }
        return time;
    }

    /**
     * 获取保存文件的时候文件名
     */
    public static String getSaveFileName(String fileName) {
        // Null or empty input gives ""; otherwise only space characters are removed.
        if (StringUtils.isEmpty(fileName)) return "";
        fileName = fileName.replaceAll(" ", ""); //去除文件名空格
        return fileName;
    }


    /**
     * 毫秒数转为00:00:00格式
     **/

    public static String millisecondsConvertToHMSS(long milliseconds) {
        // Hours and minutes are zero-padded integers; the seconds field adds the milliseconds, to
        // three places, to seconds%60, so 75250 ms gives "00:01:15.250".
        long seconds = milliseconds / 1000;
        // A value of exactly 0 returns early; inputs below 1000 still take the full path because
        // seconds becomes 0.
        if (milliseconds == 0) return "00:00:00";
        String h = "", m = "", s = "";
        //hour
        if (seconds / 3600 < 10l) {
            h = "0" + seconds / 3600;
        } else {
            h = seconds / 3600 + "";
        }
        //minute
        if ((seconds % 3600) / 60 < 10l) {
            m = "0" + (seconds % 3600) / 60;
        } else {
            m = "" + (seconds % 3600) / 60;
        }
        //second
        if (seconds % 60 < 10l) {
            if (seconds % 60 == 0) {
                s = "0" + seconds % 60;
            } else {
                BigDecimal sBig = (new BigDecimal(milliseconds % 1000)).divide((new BigDecimal(1000)), 3, BigDecimal.ROUND_HALF_UP);
                sBig = sBig.add(new BigDecimal(seconds % 60));
                s = "0" + sBig.toString();
            }

        } else {
            BigDecimal sBig = (new BigDecimal(milliseconds % 1000)).divide((new BigDecimal(1000)), 3, BigDecimal.ROUND_HALF_UP);
            sBig = sBig.add(new BigDecimal(seconds % 60));
            s = sBig.toString();
        }
        return h + ":" + m + ":" + s;
    }

}
