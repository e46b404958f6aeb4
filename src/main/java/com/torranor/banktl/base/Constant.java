/*
 * Holds app-wide constants: server response codes, download and database folders on external
 * storage, the paging size, two xUtils image-loading presets and the xUtils database
 * configuration. Every field is static final and is set when the class first loads. The storage
 * paths therefore call Environment at that moment. Static initializers run in textual order, so
 * DB_Path is already set when daoConfig reads it through setDbDir.
 */
package com.torranor.banktl.base;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.torranor.banktl.R;
import com.torranor.banktl.model.SearchHistory;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;

public class Constant {
    /**
     * 请求服务成功码
     */
    public static final String REQUEST_SUCCESS_CODE = "0";

    /**
     * 请求失败码
     */
    public static final String REQUEST_ERROR_CODE = "20000";

    /**
     * 登录过期请求码
     */
    public static final String REQUEST_LOGIN_EXPIRED_CODE = "30000";

    /**
     * 下载地址
     */
    public static final String Download_Path = Environment.getExternalStorageDirectory() + "/TLXueYuan/download";

    /**
     * 数据库地址
     */
    public static final String DB_Path = Environment.getExternalStorageDirectory() + "/TLXueYuan/DB";

    /**
     * 请求分页的页码大小
     */
    public static final int REQUEST_PAGE_SIZE = 10;

    /**
     * QQ应用ID
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    //加载img布局大小配置
    public static final String IMG_HOME_AD = "";
    public static final String IMG_HOME_NEW_COURSE = "";
    public static final String IMG_HOME_HOT_COURSE = "";
    public static final String IMG_HOME_CLASS = "";

    public static final String IMG_TRAIN_LIST = "";

    public static final String IMG_COURSE_LIST_SMALL = "";
    public static final String IMG_COURSE_LIST_BIG = "";
    public static final String IMG_COURSE_DETAIL = "";

    public static final String IMG_COLLEGE_LIST = "";
    public static final String IMG_COLLEGE_DETAIL = "";

    public static final String IMG_CIRCLE_QUESTION_DETAIL = "";

    public static final String IMG_ALREADY_TRAIN_LIST = "";
    public static final String IMG_DOWNLOAD_LIST = "";
    public static final String IMG_STUDY_HISTORY_LIST = "";
    public static final String IMG_USER_COLLECT_LIST = "";
    public static final String IMG_USER_HEAD_BIG = "";
    public static final String IMG_USER_HEAD_SMALL = "";

    /**
     * Preset for content images. The 1200 by 1200 target lets xUtils decode large images at
     * reduced size. RGB_565 keeps no alpha and uses 2 bytes per pixel, so a full 1200 by 1200
     * decode takes about 2.88 MB instead of 5.76 MB with ARGB_8888. Only a failure image is set,
     * with no loading image.
     */
    public static final ImageOptions thumb_options = new ImageOptions.Builder()
            .setUseMemCache(true)//使用内存缓存
            .setConfig(Bitmap.Config.RGB_565)//Bitmap的解码格式
            .setSize(1200, 1200)//预设的ImageView大小, 用以按需加载图片
            .setIgnoreGif(false)//是否忽略gif
            .setFailureDrawableId(R.mipmap.pic_not_found)//加载失败后默认显示的图片资源
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)//占位默认的ImageView.ScaleType
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)//网络获取后的ImageView.ScaleType
            .build();

    public static final String LOADING = "loading...";

    /**
     * Preset for user avatars with a 300 by 300 target, which is about 180,000 bytes in RGB_565.
     * The same default head image is used for both the loading and failure states, so a missing
     * avatar looks the same as one still loading.
     */
    public static final ImageOptions ava_options = new ImageOptions.Builder()
            .setUseMemCache(true)//使用内存缓存
            .setSize(300, 300)//预设的ImageView大小, 用以按需加载图片
            .setConfig(Bitmap.Config.RGB_565)//Bitmap的解码格式
            .setIgnoreGif(false)//是否忽略gif
            .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)//占位默认的ImageView.ScaleType
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)//网络获取后的ImageView.ScaleType
            .setFailureDrawableId(R.mipmap.tl_user_default_head_img)//加载失败后默认显示的图片资源
            .setLoadingDrawableId(R.mipmap.tl_user_default_head_img)//加载中默认显示的图片资源
            .build();

    /**
     * 数据库创建
     */
    public static final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("tlxueyuan.db")
            .setTableCreateListener(new DbManager.TableCreateListener() {
                @Override
                public void onTableCreated(DbManager db, TableEntity<?> table) {
                    // Runs once for each table xUtils creates and only logs its name.
                    Log.i("JAVA", "onTableCreated：" + table.getName());
                }
            })
            // 数据库的目录
            .setDbDir(new File(DB_Path))
            // 数据库版本号
            .setDbVersion(2)
            // 数据库版本更新的事件
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                // Called when the stored database version is below the configured version 2. It
                // adds the isCase column to the SearchHistory table without checking oldVersion or
                // newVersion. Any later version bump would therefore run this same step again.
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    //添加字段isCase
                    try {
                        db.addColumn(SearchHistory.class, "isCase");
                    } catch (DbException e) {
                        // The failure is only printed, so the database still opens and
                        // SearchHistory goes on without the isCase column.
                        e.printStackTrace();
                    }
                }
            })
            // 数据库打开的事件
            .setDbOpenListener(new DbManager.DbOpenListener() {
                // Runs on every open. Write-ahead logging lets reads proceed while a write is in
                // progress on the SQLiteDatabase that the manager wraps.
                @Override
                public void onDbOpened(DbManager db) {
                    // 开启WAL
                    db.getDatabase().enableWriteAheadLogging();
                }
            });
}
