/*
 * Shows one file's name, size and icon and lets the user download it into the app's external
 * documents directory or open a local copy in another app. onCreate fixes the download directory
 * and sets up FileDownloader, then reads the file info from the intent, binds the views, and sets
 * the action button's label by whether the local copy exists. A tap on that button passes a
 * storage permission check, then either opens the local file or starts a download. The download
 * listener moves the progress bar and opens the file when it completes. mFileInfo, taskId and
 * mbDownloadFile are shared by the click, cancel and listener code.
 */
package com.evlenor.filepreview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.evlenor.unity.pro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.BaseActivity;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.utils.ClickUtils;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * 文件预览activity
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys; of these, only PREVIEW_FILE is read here, by initIntent, where it carries the
     * serialized KdFileInfo.
     */
    public static final String FROM_WHERE_KEY = "fromwherekey";
    public static final String FROM_JS = "fromjs";
    public static final String PREVIEW_FILE = "previewfile";
    public static final String FROM_MSGVALUE = "fromwheremsgvalue";
    public static final String EXTRA_FILE_IS_ENCRYPTED = "Extra_File_Is_Encrypted";
    public static final String START_DOWNLOAD = "startDownload";
    public static final String FROM_FILE_DETAIL = "filefromdetail";

    /**
     * Ends in "/" so getLocalFilePath can append a bare file name to it directly.
     */
    private String fileDownPath;
    private ImageView mFileIconIm, ivProjection;
    private TextView mFileNameTv, tvProjection, mFileOwnerNameTv, mUploadCountTv, mDownLoadProgressTv, mFileSizeTv, mReadCountTv;
    private View mPreviewBtn, mBottomRl, mSecretView;

    private ImageView mFileOwnerIconIm, cancelDownLoadBtn;
    private ProgressBar mDownloadProgress;
    private KdFileInfo mFileInfo;
    private Button mActionBtn;
    private LinearLayout llProjection, llDownloadProgress;
    private RelativeLayout mShareInfoRl, mReadCountRl;
    private GridView mSharePersonGv;
    private HorizontalScrollView mScrollView;
    private boolean mbEncrypted = false;
    private boolean mbSecret = false;
    /**
     * True from startDownload until the download completes, errors or is cancelled through
     * directStopDownload.
     */
    private boolean mbDownloadFile = false;
    private String mPreViewUrl = null;

    private Handler mHandler;
    /**
     * Id returned by the download task's start(); directStopDownload casts it to int to pause that
     * task.
     */
    private long taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fileDownPath must exist before initOrther calls getLocalFilePath,
        // initIntent must fill mFileInfo before initView reads it, and initView must bind
        // mActionBtn and mPreviewBtn before initOrther uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepreview);
        fileDownPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/";
        FileDownloader.setup(this);
        mHandler = new Handler();
        initIntent();
        initView();
        initOrther();
    }

    /**
     * Replaces the disabled "download" state that initView sets, so the button is live only after
     * the views and the file info are ready.
     */
    private void initOrther() {
        showOrHidePreviewBtn(false);

        mActionBtn.setEnabled(true);
        // The label follows the disk: if a file with this name is already in the download
        // directory, for example from an earlier visit, the button reads "open" instead of
        // "download".
        mActionBtn.setText(fileIsExists(getLocalFilePath()) ? R.string.file_open_file : R.string.download);

    }

    /**
     * 本地文件路径，只取文件名部分，保证位于下载目录内
     */
    private String getLocalFilePath() {
        // getName keeps only the last path segment, so "a/b/report.pdf" and "../report.pdf" both
        // become "report.pdf"; a null name becomes the text "null" through String.valueOf.
        String name = new File(String.valueOf(mFileInfo.getFileName())).getName();
        // A bare "." or ".." would point at the directory itself or its parent, so each dot
        // becomes "_", giving "_" or "__".
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return fileDownPath + name;
    }

    /**
     * exists() is true for directories as well as regular files; any exception from the check
     * counts as "not there".
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (f.exists()) {
                Log.i("测试", "有这个文件");
                return true;
            } else {
                Log.i("测试", "没有这个文件");
                return false;
            }
        } catch (Exception e) {
            Log.i("测试", "崩溃");
            return false;
        }
    }

    private void showOrHidePreviewBtn(boolean isShow) {
        mPreviewBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Either the PREVIEW_FILE extra or a data URI supplies mFileInfo, which initView and every
     * later step read.
     */
    private void initIntent() {
        mFileInfo = (KdFileInfo) getIntent().getSerializableExtra(PREVIEW_FILE);
        if (mFileInfo != null) {
            mFileInfo.setEncrypted(mbEncrypted);
        }

        // When a data URI is present, its fileid, filename, fileext and filesize query values
        // replace the extra's info entirely; the extra then matters only for the length fallback.
        Uri uri = getIntent().getData();
        if (uri == null) return;
        String fileId = SchemeUtil.getSchemeValueByKey(uri, "fileid");
        String fileName = SchemeUtil.getSchemeValueByKey(uri, "filename");
        String fileExt = SchemeUtil.getSchemeValueByKey(uri, "fileext");
        String fileLength = SchemeUtil.getSchemeValueByKey(uri, "filesize");
        long length = 0;
        try {
            // A filesize value that does not parse as a long falls back to the length from the
            // extra, or to 0 without one.
            length = Long.valueOf(fileLength);
        } catch (Exception e) {
            length = mFileInfo != null ? mFileInfo.getFileLength() : 0;
        }
        // The last constructor argument is passed as "" here.
        mFileInfo = new KdFileInfo(fileId, fileName, fileExt, length, "");
    }

    private void initView() {
        mFileIconIm = findViewById(R.id.fileIcon);
        mFileNameTv = findViewById(R.id.fileName);
        mFileSizeTv = findViewById(R.id.fileSize);
        mActionBtn = findViewById(R.id.actionBtn);
        mPreviewBtn = findViewById(R.id.previewBtn);
        llProjection = findViewById(R.id.ll_projection);
        ivProjection = findViewById(R.id.iv_projection);
        tvProjection = findViewById(R.id.tv_projection);
        mFileOwnerIconIm = findViewById(R.id.file_portrait_iv);
        mFileOwnerNameTv = findViewById(R.id.file_username_tv);
        mDownLoadProgressTv = findViewById(R.id.tv_filepreview_prograss);
        mUploadCountTv = findViewById(R.id.file_dpi_tv);
        mShareInfoRl = findViewById(R.id.layout_share_info);
        mBottomRl = findViewById(R.id.layout_all);
        mScrollView = findViewById(R.id.file_scrollView);
        mSharePersonGv = findViewById(R.id.file_gridView_header);
        llDownloadProgress = findViewById(R.id.ll_download_progress);
        cancelDownLoadBtn = findViewById(R.id.iv_cancel_down);
        mDownloadProgress = findViewById(R.id.downloadProgress);
        mFileIconIm = findViewById(R.id.fileIcon);
        mReadCountTv = findViewById(R.id.tv_readcount);
        mReadCountRl = findViewById(R.id.layout_readcount);
        mSecretView = findViewById(R.id.ll_secret);

        // Stays disabled until initOrther enables it and sets the real label.
        mActionBtn.setEnabled(false);
        mActionBtn.setText(R.string.download);

        mFileNameTv.setText(mFileInfo.getFileName());
        mFileSizeTv.setText(StringUtils.getFileSize(String.valueOf(mFileInfo.getFileLength())));
        // INVISIBLE rather than GONE, so a zero length hides the size text but keeps its space in
        // the layout.
        mFileSizeTv.setVisibility(mFileInfo.getFileLength() == 0 ? View.INVISIBLE : View.VISIBLE);


        // When the extension maps to the generic big file image, a server thumbnail for the file
        // id is loaded, with that same image as placeholder and error image; any other type shows
        // its static icon.
        int resId = ImageUitls.getFileIconRes(mFileInfo.getFileExt(), true);
        if (resId == R.drawable.file_tip_img_big) {
            String url = YzjRemoteUrlAssembler.getDocumentPicUrl(mFileInfo.getFileId(), "w260");
            displayImage(this, url, mFileIconIm, resId, false);
        } else {
            mFileIconIm.setImageResource(resId);
        }

        mDownloadProgress.setMax(100);

        mActionBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
        llProjection.setOnClickListener(this);
        mReadCountRl.setOnClickListener(this);
        mFileOwnerIconIm.setOnClickListener(this);
        mShareInfoRl.setOnClickListener(this);
        cancelDownLoadBtn.setOnClickListener(this);
        mActionBtn.setBackgroundResource(R.drawable.selector_file_download);
        mReadCountTv.setTextColor(getResources().getColor(R.color.file_common));

        if (mbEncrypted) {
            mSecretView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * 加载图片
     *
     * @param context 一般是 activity 对象
     * @param url     图片的 url
     * @param imgView 需要添加图片的目标 ImageView
     */
    public static void displayImage(Context context, String url, final ImageView imgView, int res, boolean isCache) {
        // Uses one resource as both placeholder and error image.
        displayImage(context, url, imgView, res, res, isCache);
    }

    /**
     * 加载图片
     *
     * @param context             一般是 activity 对象
     * @param url                 图片的 url
     * @param imgView             需要添加图片的目标 ImageView
     * @param placeholderResource 占位符图片资源
     * @param errResource         加载出错时的图片资源
     * @param isCache             是否保存磁盘缓存
     */
    public static void displayImage(Context context, String url, final ImageView imgView, int placeholderResource, int errResource,
                                    boolean isCache) {
        // checkContext returns null for an activity that is finishing or destroyed, and the load
        // is then skipped.
        context = checkContext(context);
        if (null == context) {
            return;
        }

        // Both branches build the same request: full disk caching, with the given placeholder and
        // error images.
        if (isCache) {
            Glide.with(context).load(url).error(errResource).placeholder(placeholderResource)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imgView);
        } else {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholderResource).error(errResource)
                    .into(imgView);

        }

    }

    /**
     * 检测显示图片时过程中上下文对象是否已经销毁，防止显示图片崩溃的问题
     */
    private static Context checkContext(Context context) {
        // 没有上下文时返回应用上下文
        if (null == context) {
            // YzjFoundationEnv.getApp() supplies the fallback context.
            return YzjFoundationEnv.getApp();
        }
        // A FragmentActivity is also an Activity; the two branches run the same test, and
        // isDestroyed is only checked on API 17 and above, where it exists.
        if (context instanceof FragmentActivity) {
            FragmentActivity act = (FragmentActivity) context;
            if (act.isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && act.isDestroyed())) {
                return null;
            }
        } else if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && act.isDestroyed())) {
                return null;
            }
        }
        // Non-activity contexts, such as the application, pass through unchanged.
        return context;
    }


    @Override
    public void onClick(View view) {
        // The action button, the cancel icon and the preview button each lead to one of the
        // branches below.
        int id = view.getId();
        if (id == R.id.actionBtn) {
            clickOpenFile();
        } else if (id == R.id.iv_cancel_down) {
            directStopDownload();
        } else if (id == R.id.previewBtn) {
            // The preview goes through openWebView with an empty message, so the preview URL is
            // passed on unchanged.
            openWebView(FilePreviewActivity.this, mFileInfo.getPreviewUrl(), mFileInfo.getFileName(), "");
        }
    }

    private void directStopDownload() {
        // This pauses the download, resets the download flag and, once the views are bound, sets the
        // action button, progress bar and percent label to the not-downloaded state.
        mbDownloadFile = false;
        // taskId holds whatever the most recent startDownload returned.
        FileDownloader.getImpl().pause((int) taskId);
        // Guards the view updates; this method also runs from the download listener's error
        // callback.
        if (mActionBtn != null && mDownloadProgress != null && mDownLoadProgressTv != null) {
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(R.string.download);
            mDownloadProgress.setProgress(0);
            mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, 0));
            llDownloadProgress.setVisibility(View.GONE);
            mDownLoadProgressTv.setVisibility(View.GONE);
        }
    }

    public void clickOpenFile() {
        // Both storage permissions are requested with an explanation text; only the granted path
        // acts, and a denial or refusal leaves the screen as it is.
        PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在下载文件时,获取您的储存权限", this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissons() {
                        // The file is checked again after permission is granted, so a file that
                        // appeared since the label was set opens instead of downloading again.
                        if (fileIsExists(getLocalFilePath())) {
                            openDownLoadFile();

                        } else {
                            // startDownload runs only when ClickUtils.isFastClick() returns true.
                            if (ClickUtils.isFastClick()) startDownload();
                        }
                    }

                    @Override
                    public void forbitPermissons() {
                    }

                    @Override
                    public void refusePermissons() {
                    }
                });
    }


    /**
     * 打开已经下载的文件
     */
    private void openDownLoadFile() {
        // Opens the same path the download writes to, with ACTION_VIEW because isShare is false.
        File file = new File(getLocalFilePath());
        openOtherFile(this, file, false);

    }

    /**
     * 打开第三方文件
     */
    public void openOtherFile(Context me, File file, boolean isShare) {
        try {
            Intent intent = new Intent();
            // Extra flag read by whichever app receives the intent.
            intent.putExtra("is_from_yzj_file_open", true);

            // A non-activity context cannot start an activity in its own task, so it needs
            // NEW_TASK.
            if (!(me instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The MIME type picks the receiving app, as the VIEW intent's type or the SEND
            // intent's type.
            String stMime_type = DocFileUtil.getMIMEType(file);
            if (isShare) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra("subject", "");
                intent.putExtra("body", file.getName());
                intent.setType(TextUtils.equals("*/*", stMime_type) ? "application/octet-stream" : stMime_type);
                intent.putExtra(Intent.EXTRA_STREAM, fromFile(file));
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(fromFileWithIntent(me, file), stMime_type);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving app read the content URI that fromFileWithIntent or fromFile
            // produced.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starts from this activity, not from the context argument.
            startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no installed app being able to handle the type, ends in a toast
            // asking the user to install an app that can open the file.
            Toast.makeText(me, "请安装第三方软件打开此文件!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On API 24 and above, an image already in MediaStore is given its media URI; on API 24 to 28,
     * an image not yet indexed is inserted and gets the returned URI; everything else goes to
     * fromFile.
     */
    public static Uri fromFileWithIntent(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String imagePath = file.getAbsolutePath();
            // Matches the absolute path against the DATA column of the external images table.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                cursor.close();
                // 如果是图片
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else if (cursor != null) {
                cursor.close();
            }
            // Only API 28 and below, image MIME types and files that exist on disk get a new
            // MediaStore row.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && DocFileUtil.getMIMEType(file).startsWith("image/")) {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        return uri;
                    }
                }
            }
        }
        return fromFile(file);
    }

    /**
     * Below API 24 this is a plain file URI; from API 24 on, a FileProvider URI under the app's
     * authority.
     */
    public static Uri fromFile(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(UnityApplication.getInstance(), "com.evlenor.unity.pro.dc.fileprovider", file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (file.getAbsolutePath().startsWith("/")) {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                } else {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * Puts the screen into the downloading state before the task starts: the action button is
     * hidden and the bar and label are shown at 0%.
     */
    private void startDownload() {
        mbDownloadFile = true;
        mActionBtn.setVisibility(View.GONE);
        llDownloadProgress.setVisibility(View.VISIBLE);
        mDownLoadProgressTv.setVisibility(View.VISIBLE);
        mDownloadProgress.setProgress(0);
        mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, 0));
        // The two branches build the same task, except that this one sends the file info's cookie
        // as a Cookie header.
        if (mFileInfo.getCookie() != null) {
            // setForceReDownload(true) fetches again even if the target path exists; the task
            // writes to the same path that openDownLoadFile later opens.
            taskId = FileDownloader.getImpl().create(mFileInfo.getBgyDownloadUrl()).setPath(getLocalFilePath()).addHeader("Cookie", mFileInfo.getCookie()).setForceReDownload(true).setListener(new FileDownloadListener() {

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.e("测试1", (int) mFileInfo.getFileLength() + "/" + totalBytes);
                    // Without the 100L, soFarBytes * 100 would overflow int for files over about
                    // 21 MB: for example, 30,000,000 * 100 = 3e9.
                    if (totalBytes > -1 && soFarBytes > -1) {
                        int percent;
                        // Any progress below 1% shows as 1, so soFar 0 or 500 of a total of 100000
                        // gives 1, while 40000 of 100000 gives 40.
                        if (soFarBytes * 100L < totalBytes) {
                            percent = 1;
                        } else {
                            percent = (int) (soFarBytes * 100L / totalBytes);
                        }
                        // Progress is capped at 99 so that 100 appears only in completed; a
                        // negative result also shows 99.
                        if (percent >= 100) {
                            percent = 99;
                        }
                        if (percent < 0) {
                            percent = 99;
                        }
                        mDownloadProgress.setProgress(percent);
                        mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, percent));

                    } else {
                        int percent;
                        try {
                            // With no usable total from the download, the file info's length is
                            // used instead; a zero length divides by zero and the catch shows 50.
                            percent = (int) (soFarBytes * 100L / (int) mFileInfo.getFileLength());

                            if (percent >= 100) {
                                percent = 99;
                            }
                            if (percent < 0) {
                                percent = 99;
                            }
                            mDownloadProgress.setProgress(percent);
                            mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, percent));
                        } catch (Exception e) {
                            percent = 50;
                            mDownloadProgress.setProgress(percent);
                            mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, percent));

                        }

                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // 下载完成后，修改界面上显示的文件状态，变成可打开状态
                    Log.d("task", "end");
                    // 100% is set briefly; the bar is then reset to 0 and hidden, so the next
                    // download starts clean.
                    mDownloadProgress.setProgress(100);
                    mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, 100));

                    mbDownloadFile = false;
                    llDownloadProgress.setVisibility(View.GONE);
                    mDownloadProgress.setProgress(0);

                    mActionBtn.setVisibility(View.VISIBLE);
                    mActionBtn.setText(R.string.file_open_file);
                    mDownLoadProgressTv.setVisibility(View.INVISIBLE);
                    // A completed download is opened at once, without a second tap.
                    openDownLoadFile();

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // An error returns the screen to the not-downloaded state, so a tap can start
                    // the download again.
                    directStopDownload();

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }


                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        } else {
            taskId = FileDownloader.getImpl().create(mFileInfo.getBgyDownloadUrl()).setPath(getLocalFilePath()).setForceReDownload(true).setListener(new FileDownloadListener() {

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.e("测试2", (int) mFileInfo.getFileLength() + "/" + totalBytes);
                    if (totalBytes > -1 && soFarBytes > -1) {
                        int percent;
                        if (soFarBytes * 100L < totalBytes) {
                            percent = 1;
                        } else {
                            percent = (int) (soFarBytes * 100L / totalBytes);
                        }
                        if (percent >= 100) {
                            percent = 99;
                        }
                        if (percent < 0) {
                            percent = 99;
                        }
                        mDownloadProgress.setProgress(percent);
                        mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, percent));

                    } else {
                        int percent;
                        try {
                            // A length over Integer.MAX_VALUE turns negative after the int cast,
                            // so the percent is negative and shows as 99.
                            percent = (int) (soFarBytes * 100L / (int) mFileInfo.getFileLength());
                        } catch (ArithmeticException e) {
                            // No length from the server or the file info: the bar shows 50.
                            percent = 50;
                        }
                        if (percent >= 100) {
                            percent = 99;
                        }
                        if (percent < 0) {
                            percent = 99;
                        }
                        mDownloadProgress.setProgress(percent);
                        mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, percent));
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // 下载完成后，修改界面上显示的文件状态，变成可打开状态
                    Log.d("task", "end");
                    mDownloadProgress.setProgress(100);
                    mDownLoadProgressTv.setText(getResources().getString(R.string.file_download_percent, 100));

                    mbDownloadFile = false;
                    llDownloadProgress.setVisibility(View.GONE);
                    mDownloadProgress.setProgress(0);

                    mActionBtn.setVisibility(View.VISIBLE);
                    mActionBtn.setText(R.string.file_open_file);
                    mDownLoadProgressTv.setVisibility(View.INVISIBLE);
                    openDownLoadFile();

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // As in the cookie branch, an error resets the screen through
                    // directStopDownload.
                    directStopDownload();

                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        }
    }


    public void openWebView(Activity context, String url, String title, String message) {
        Intent intent = new Intent(context, CordovaActivity.class);
        // A non-empty message is appended as a query string, for example url "a" with message
        // "b=1" gives "a?b=1"; the empty message passed from onClick adds nothing.
        intent.putExtra("url", url + (message.equals("") ? "" : ("?" + message)));
        intent.putExtra("appTitle", title);
        // The web page opens in CordovaActivity, with the title passed as "appTitle".
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionsUtils, which holds the callback that clickOpenFile
        // registered.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all of FileDownloader's task data when the screen is destroyed.
        FileDownloader.getImpl().clearAllTaskData();
    }
}
