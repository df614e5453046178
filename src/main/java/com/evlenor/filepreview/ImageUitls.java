/*
 * Prepares bitmaps for display and storage. It scales and top-crops images for list, detail and
 * thumbnail slots, re-encodes JPEGs under a size limit, and copies or downsizes an image read from
 * a Uri into a file, alongside name, extension and icon lookups. zoomBitmap and cutBitmap do not
 * recycle the bitmap they read; they add it to the static soft-reference list.
 * cleanUnusedBitmapCache later recycles each entry still alive, so those inputs stay usable only
 * until that call. The nested Cache class creates its three folders when it is first initialized.
 */
package com.evlenor.filepreview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.evlenor.unity.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageUitls {

    public static final String TAG = ImageUitls.class.getSimpleName();
    /**
     * Shared by every caller. Entries are added only by putBitmapInManager and removed only when
     * cleanUnusedBitmapCache empties the list. The soft references let the collector drop a bitmap
     * earlier.
     */
    private static List<SoftReference<Bitmap>> mBitmapCache = new ArrayList<SoftReference<Bitmap>>();

    /**
     * Each path ends with a separator, so a file name can be appended directly. The static block
     * below runs once, when this class is first initialized.
     */
    public static class Cache {

        public static String cachePath = ECContextParameter.IMAGE_PATH + File.separator + "news" + File.separator;
        //app logo图片保存路径
        public static String cachePathAppLogo = ECContextParameter.IMAGE_PATH + File.separator + "logo" + File.separator;

        public static String cachePathShareImage = ECContextParameter.IMAGE_PATH + File.separator + "share" + File.separator;

        static {
            ensureCachePath();
        }


        /**
         * mkdirs also creates missing parent folders; folders that already exist are left as they
         * are.
         */
        private static void ensureCachePath() {
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File filePathAppLogo = new File(cachePathAppLogo);
            if (!filePathAppLogo.exists()) {
                filePathAppLogo.mkdirs();
            }
            File filePathShareImage = new File(cachePathShareImage);
            if (!filePathShareImage.exists()) {
                filePathShareImage.mkdirs();
            }
        }
    }

    /**
     * Returns the JPEG bytes, or null if anything throws. The input is recycled on success, so
     * callers must not draw it afterwards. The qualities tried run 100, then 100 again on the
     * first loop pass, then 90, 80 and so on down to 10.
     */
    public static byte[] bitmap2bytes(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // Integer division: 205,823 bytes gives 200 and ends the loop, so anything under 201
            // KB is accepted. Quality only steps down to 10, never below; the quality-10 result is
            // kept even when it is larger.
            while (baos.size() / 1024 > 200) {	//循环判断如果压缩后图片是否大于200kb,大于继续压缩
                baos.reset();			//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                if (options > 10) {
                    options -= 10;  //图片质量每次减少10
                } else {
                    break;
                }
            }
            image.recycle();
            return baos.toByteArray();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Scales both axes by the same factor with filtering; a null bm gives null. The source is
     * queued in the bitmap list instead of being recycled, so it stays valid until
     * cleanUnusedBitmapCache.
     */
    public static Bitmap zoomBitmap(Context context, Bitmap bm, float scale) throws Exception {
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        //缩放BITMAP后 不再使用，交由图片管理器管理回收
        putBitmapInManager(bm);
        return resizedBitmap;
    }

    /**
     * Example: a 1080 px screen, 144 px padding and a 468 px image give 936 / 468 = 2.0, so the
     * image is enlarged to fill the space. The division is in float, so a width of 0 yields
     * Infinity rather than throwing.
     */
    public static float getScale(Context context, int paddingValue, int width) throws Exception {
        //屏幕宽度减去边距后与图片宽度的比例
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels - paddingValue;
        return (float) screenW / width;
    }

    /**
     * NEWS and IMAGEDATA make getNewBitmap fit the screen width minus a margin and cap the height
     * at 143; every other value uses the fixed 73 dp width and a cap of 56.
     */
    public static enum ImageStatus {

        NEWS, NEWSITEM, THUMBDATA, IMAGEDATA, IMAGELOGO
    }

    /**
     * Scales tmp for the given slot, then keeps only the full-width top band up to the capped
     * height. Both tmp and the scaled copy end up queued in the bitmap list. Any Throwable, such
     * as from a null tmp, makes it return null.
     */
    public static Bitmap getNewBitmap(final ImageUitls.ImageStatus imageStatus, Context mContext, Bitmap tmp) {
        Bitmap mbitmap = null;
        try {

            float imgScale = 1.0f;
            if (imageStatus == ImageUitls.ImageStatus.NEWS) {
                //资讯列表缩放比例
                imgScale = getScale(mContext, DensityUtil.dip2px(mContext, 48), tmp.getWidth());
            } else if (imageStatus == ImageUitls.ImageStatus.IMAGEDATA) {
                //资讯详情缩放比例
                imgScale = getScale(mContext, DensityUtil.dip2px(mContext, 64), tmp.getWidth());
            } else {
                //资讯列表或详情缩略图缩放比例
                imgScale = (float) DensityUtil.dip2px(mContext, 73) / tmp.getWidth();
            }
            Bitmap bitmap = zoomBitmap(mContext, tmp, imgScale);
            int h = bitmap.getHeight(), w = bitmap.getWidth();
            float tH = 0;
            if (imageStatus == ImageUitls.ImageStatus.NEWS) {
                //资讯列表 图片缩放后高度大于143取值143
                tH = h > 143.0f ? 143.0f : h;
            } else if (imageStatus == ImageUitls.ImageStatus.IMAGEDATA) {
                //资讯详情 图片缩放后高度大于143取值143
                tH = h > 143.0f ? 143.0f : h;
            } else {
                //资讯详情或缩略图 图片缩放后高度大于56取值56
                tH = h > 56.0f ? 56.0f : h;
            }
            // The capped value min(h, cap) is converted by dip2px before cropping; for example, a
            // scaled height of 100 under the NEWS cap of 143 passes 100 to the conversion.
            tH = DensityUtil.dip2px(mContext, tH);

            // The crop starts at the top-left corner, so the lower part of a tall image is
            // dropped.
            mbitmap = cutBitmap(bitmap, new Rect(0, 0, w, (int) tH));
        } catch (Throwable e) {
        }
        return mbitmap;
    }

    /**
     * 缩放图片到屏幕宽度
     */
    public static Bitmap getZoomBitmap(Context mContext, Bitmap tmp) {
        // Fits the image to the full screen width with no margin. Bitmap.createBitmap may return
        // the source itself, so tmp is recycled only when a new bitmap was made. The list also
        // holds tmp, and cleanUnusedBitmapCache skips it once it is recycled. Returns null on
        // failure.
        try {
            float imgScale = getScale(mContext, 0, tmp.getWidth());
            Bitmap newBitmap = zoomBitmap(mContext, tmp, imgScale);
            if (newBitmap != tmp) {
                tmp.recycle();
            }
            return newBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判斷文件是否圖片
     */
    public static boolean isImageByName(String fileName) {
        // Takes the text after the last separator, then after the last dot; a name without a dot
        // is checked whole. Because substrings also match, 'photo.pngx' or a bare 'png' count as
        // images, while an empty name yields false.
        String ext = getFileName(fileName);
        ext = ext.substring(ext.lastIndexOf(".") + 1,
                ext.length());
        ext = ext.toLowerCase();
        return ext.equals("jpg") || ext.equals("gif")
                || ext.equals("png") || ext.equals("jpeg")
                || ext.equals("bmp") || ext.contains("jpg")
                || ext.contains("gif") || ext.contains("png")
                || ext.contains("jpeg") || ext.contains("bmp");
    }

    //判断路径是不是网络路径
    public static boolean isNetworkUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * 获得指定文件的名称
     *
     * @param filePath	图像的路径
     * @return 获得指定文件的名称
     */
    public static String getFileName(String filePath) {
        // A path with no separator is returned whole, and one ending with a separator gives an
        // empty string.
        if (StringUtils.isBlank(filePath)) {
            return "";
        }

        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * 获得文件大小，文件不存在时返回0
     */
    public static long getFileSize(String file_path) {
        // A missing file reports 0, the same as an empty one.
        long l = 0;
        File file = new File(file_path);
        if (file.exists()) {
            l = file.length();
        }
        return l;
    }


    /**
     * Copies the area of bitmap inside rect, at 1:1 scale, into a new ARGB_8888 bitmap of the
     * rect's size. The source is queued in the bitmap list, not recycled.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, Rect rect) {
        int w = rect.width();
        int h = rect.height();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect rect2 = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, rect, rect2, null);
        putBitmapInManager(bitmap);
        return output;
    }

    /**
     * 判断图片的后缀
     */
    public static boolean isImageByExt(String fileExt) {

        // Expects a bare extension without the dot. Matching is exact after lower-casing, so 'JPG'
        // passes but '.jpg' and 'image.jpg' do not; blank input returns false.
        if (!StringUtils.isBlank(fileExt)) {

            String[] ext = new String[]{"png", "jpg", "gif",
                    "bmp", "ico", "jpeg", "dib",
                    "jfif", "jpe", "xtimg"
            };
            for (int i = 0; i < ext.length; i++) {
                if (ext[i].equals(fileExt.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取文档附件图标
     */
    public static int getFileIconRes(String document, boolean isStarred) {
        // Defaults isLocked and isFolder to false.
        return getFileIconRes(document, isStarred, false);
    }

    /**
     * 获取文档附件图标，isLocked 为 true 时返回加锁图标
     */
    public static int getFileIconRes(String document, boolean isStarred, boolean isLocked) {
        return getFileIconRes(document, isStarred, isLocked, false);
    }

    /**
     * 获取文档附件图标，isFolder 为 true 时返回文件夹图标
     */
    public static int getFileIconRes(String document, boolean isStarred, boolean isLocked, boolean isFolder) {
        // The folder flag wins over the name, and a blank name gets the unknown icon before any
        // suffix test.
        if (isFolder) {
            return R.drawable.goup_tip_groupfiles;
        } else if (StringUtils.isBlank(document)) {
            return R.drawable.file_icon_unknow_big;
        } else {
            // The suffix tests have no leading dot, so a name such as 'notes_doc' also gets the
            // document icon.
            document = document.toLowerCase();
            // Only doc, ppt, xls, pdf and audio have a lock variant; zip, image and text icons
            // ignore isLocked. Branch order decides when a name fits several types.
            if (document.endsWith("docx") || document.endsWith("doc")) {
                return !isLocked ? R.drawable.file_tip_doc_big : R.drawable.file_tip_doc_big_lock;
            } else if (document.endsWith("ppt") || document.endsWith("pptx")) {
                return !isLocked ? R.drawable.file_tip_ppt_big : R.drawable.file_tip_ppt_big_lock;
            } else if (document.endsWith("xls") || document.endsWith("xlsx")) {
                return !isLocked ? R.drawable.file_tip_xls_big : R.drawable.file_tip_xls_big_lock;
            } else if (document.endsWith("zip") || document.endsWith("rar")
                    || document.endsWith("7z")) {
                return R.drawable.file_tip_zip_big_zip;
            } else if (document.endsWith("pdf")) {
                return !isLocked ? R.drawable.file_tip_pdf_big : R.drawable.file_tip_pdf_big_lock;
            } else if (DocFileUtil.isAudioType(document)) {
                return !isLocked ? R.drawable.file_tip_img_voice_big : R.drawable.file_tip_img_voice_big_lock;
            } else if (document.endsWith("gif") || document.endsWith("png") || document.endsWith("jpg") || document.endsWith("bmp") ||
                    document.endsWith("jpeg")) {
                return R.drawable.file_tip_img_big;
            } else if (document.endsWith("txt")) {
                return R.drawable.file_tip_text_big;
            }
            return R.drawable.file_icon_unknow_big;
        }
    }

    /**
     * 获得项目数据类型
     */
    public static String getFolderType(String resType, Context context) {
        // Reads the four resource arrays on every call. resType must equal an entry exactly, case
        // included. The first list holding it decides the code, and no match returns '0'.
        List<String> documentType = Arrays.asList(context.getResources().getStringArray(R.array.documentType));
        List<String> pictureType = Arrays.asList(context.getResources().getStringArray(R.array.pictureType));
        List<String> musicType = Arrays.asList(context.getResources().getStringArray(R.array.musicType));
        List<String> videoType = Arrays.asList(context.getResources().getStringArray(R.array.videoType));
        if (documentType.contains(resType)) {
            return ImageUitls.FolderTypes.DOCUMENT.value();
        } else if (pictureType.contains(resType)) {
            return ImageUitls.FolderTypes.PICTRUE.value();
        } else if (musicType.contains(resType)) {
            return ImageUitls.FolderTypes.MUSIC.value();
        } else if (videoType.contains(resType)) {
            return ImageUitls.FolderTypes.VIDEO.value();
        }
        return "0";
    }

    /**
     * Codes '1' to '4' are returned by getFolderType; '0' means no match and has no constant.
     */
    public static enum FolderTypes {

        DOCUMENT("1"),
        PICTRUE("2"),
        MUSIC("3"),
        VIDEO("4");
        private String _value;

        private FolderTypes(String value) {
            _value = value;
        }

        public String value() {
            return _value;
        }
    }
    /**
     * 资讯自定义实体类
     */
    public static abstract class AsynImageSupport extends BaseType implements Serializable {

        private static final long serialVersionUID = 1L;
        public String imageID;
        public String imageUrl;
        /**
         * Holds one of the ImageStatus values that select the scale and crop height in
         * getNewBitmap.
         */
        public ImageUitls.ImageStatus imageStatus;
    }

    /**
     * 清理未使用的bitmap 释放内存
     */
    public static void cleanUnusedBitmapCache() {
        // Recycles each bitmap still reachable and not yet recycled, clears its reference, then
        // empties the list. Entries already cleared by the collector, or recycled elsewhere, are
        // skipped, so nothing is recycled twice. Any bitmap passed to zoomBitmap or cutBitmap is
        // unusable after this call.
        for (SoftReference<Bitmap> s_Bitmap : mBitmapCache) {
            if (s_Bitmap.get() != null && !s_Bitmap.get().isRecycled()) {
                s_Bitmap.get().recycle();
                s_Bitmap.clear();
            }
        }
        mBitmapCache.clear();
    }

    /**
     * 将bitmap 放入缓存列表中管理
     */
    private static void putBitmapInManager(Bitmap bitmap) {
        if (bitmap != null) {
            mBitmapCache.add(new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * 判断是否为gif图片
     */
    private static boolean judgeIsGif(Context context, Uri pictureUri) {
        // For a content Uri, the suffix of the path in the first row's MediaStore DATA column
        // decides; a null cursor or no rows means it is not a GIF. For a file Uri, the suffix of
        // the Uri string is tested. Other schemes return false.
        if (pictureUri.toString().startsWith("content://")) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(pictureUri, null, null, null, null);
            if (cursor == null) {
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path.toLowerCase().endsWith(".gif")) {
                        cursor.close();
                        return true;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (pictureUri.toString().startsWith("file://")
                && pictureUri.toString().toLowerCase().endsWith(".gif")) {
            return true;
        }
        return false;
    }


    /*
    * 压缩图片
     */
    public static boolean transImage(Context context,
                                     Uri fromFilePath, File targetFilePath, int maxWidth, int maxHeight,
                                     int picQuality, boolean isDrawCircle) {
        // Example for a non-GIF: a 4000x3000 source with limits 800x600 gives a sample size of 5.
        // The decoder rounds this down to 4 and decodes 1000x750; both ratios are then 0.8, so the
        // saved image is 800x600.
        try {
            // A GIF and a finished PNG write return true; every other path ends at false. A GIF
            // with isDrawCircle set returns true without writing anything.
            boolean isGif = judgeIsGif(context, fromFilePath);
            if (isGif) {
                if (!isDrawCircle) {
                    InputStream inputStream = context.getContentResolver()
                            .openInputStream(fromFilePath);
                    wirteFile(targetFilePath, inputStream);
                }
                return true;
            } else {
                if (isDrawCircle) {
                    return false;
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    InputStream inputStream = context.getContentResolver().openInputStream(
                            fromFilePath);
                    // With inJustDecodeBounds set, the decoder reads only the header, fills
                    // outWidth and outHeight, and normally returns null.
                    Bitmap bitmap1 = BitmapFactory.decodeStream(inputStream, null, opts);
                    inputStream.close();
                    int w = opts.outWidth;
                    int h = opts.outHeight;
                    int size = 0;
                    // These are integer ratios, so a source smaller than the limits gives 0 and is
                    // not sampled. A maxWidth or maxHeight of 0 throws ArithmeticException, which
                    // is caught below and gives false.
                    int wSize = w / maxWidth;
                    int hSize = h / maxHeight;
                    size = wSize > hSize ? wSize : hSize;

                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    if (size > 1) {
                        newOpts.inSampleSize = size;
                    }
                    newOpts.inJustDecodeBounds = false;
                    newOpts.inPurgeable = true;
                    newOpts.inInputShareable = true;

                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                    // The bounds pass consumed the first stream, so the Uri is opened again for
                    // the real decode.
                    inputStream = context.getContentResolver().openInputStream(fromFilePath);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
                    inputStream.close();
                    w = bitmap.getWidth();
                    h = bitmap.getHeight();

                    float zoomScale = 1.0f;
                    zoomScale = (maxWidth * 1.0f) / w;
                    float zoomScaleH = (maxHeight * 1.0f) / h;
                    Bitmap newBitmap = bitmap;
                    // Scaling only ever shrinks; a decoded image already within both limits is
                    // written unchanged.
                    if (zoomScale < 1.0f || zoomScaleH < 1.0f) {
                        Matrix matrix = new Matrix();
                        // The smaller ratio is kept, so both sides fit. For example, 1000x750 into
                        // 800x400 gives 0.8 and 0.53; 0.53 is kept, giving 533x400.
                        zoomScale = zoomScale < zoomScaleH ? zoomScale : zoomScaleH;
                        matrix.postScale(zoomScale, zoomScale);
                        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                    }

                    // Any existing target file is overwritten. PNG is lossless, so picQuality does
                    // not change the output.
                    FileOutputStream fs = new FileOutputStream(targetFilePath);
                    boolean written = newBitmap.compress(Bitmap.CompressFormat.PNG, picQuality, fs);
                    fs.flush();
                    fs.close();
                    // newBitmap may be the same object as bitmap, so the isRecycled checks keep it
                    // from being recycled twice.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (!newBitmap.isRecycled()) {
                        newBitmap.recycle();
                    }
                    return written;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Copies the stream in 4 KB chunks and closes both streams in finally, even when copying
     * fails. Errors are printed, not rethrown.
     */
    private static void wirteFile(File targetFilePath, InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFilePath);
            byte[] buf = new byte[4096];
            int ch = -1;
            while ((ch = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
            }
            fileOutputStream.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
