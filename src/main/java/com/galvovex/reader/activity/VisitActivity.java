/*
 * Collects a disclosure form (name, phone, subject, content) with at most one image or video
 * attachment, and submits it off the main thread. initParams hands in the views, dialog and
 * default bitmaps, and must run before any other method. createImgVideo starts ImageCreateThread,
 * which sets the shared attachment fields (strUploadFile, upLoadBitmap, uploadInfoFlag,
 * showBitmap) and posts a code to imageCreateHandler to draw the thumbnail. subVisitMsg starts
 * subThread, which reads those same fields, sends through ReaderHelper.subBLInfo and reports to
 * showHandle; showHandle clears the form on success.
 */
package com.galvovex.reader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.ResChooseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 访问页
 *
 */
public class VisitActivity extends BaseActivity {

    /**
     * ImageCreateThread switches on the first three request codes, so each also names the kind of
     * media passed to createImgVideo.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1; //拍照
    public static final int REQUEST_CODE_GETVIDEO_BYSDCARD = 2;
    public static final int REQUEST_CODE_GETVIDEO_BYCAMERA = 3;
    /**
     * Static, so shared by every instance: set to 0 after a gallery image, 1 after a camera photo
     * and 2 after a video.
     */
    public static int iFlag = 0;
    /**
     * Path of the chosen image or video; subThread treats a blank value as no file.
     */
    public String strUploadFile = "";//上传的文件
    public EditText ebl_name;//报料人
    public EditText ebl_tel;//报料人电话
    public EditText ebl_theme;//报料主题
    public EditText ebl_content;//报料内容
    public ImageView bl_select_img;//选择图片
    public ImageView bl_img_video;//选择图片或视频后显示缩略图
    public ImageView bl_deleted_img;//删除按钮
    public ProgressBar progressBar;//进度条
    public Button sub_button;
    public Context oContext;
    public Activity oActive;
    public Bitmap bDefaultBack;
    public Bitmap upLoadBitmap;//上传的的图片
    /**
     * Type code sent with an attachment: "1" for images, a video code from getUploadType for
     * videos, "0" for text only.
     */
    public String uploadInfoFlag = "0";
    /**
     * Server address passed to each submission; nothing in this class assigns it.
     */
    public String baoliaoServer = null;
    /**
     * Written on the worker thread and drawn only after imageCreateHandler receives its message.
     */
    public Bitmap showBitmap;//显示在缩略图片
    public Bitmap videoDefaultBit;//上传文视频时默认图片
    public LinearLayout linear_img_show;
    /**
     * The default Handler constructor binds to the creating thread's Looper, so views are touched
     * here and not in ImageCreateThread. The codes are -1 for failure, 0 for a gallery image, 1
     * for a camera photo, 2 for a video (drawn with videoDefaultBit) and 3, which only hides the
     * bar. Every code calls setProgressBar(false), so the controls that createImgVideo disabled
     * become usable again.
     */
    Handler imageCreateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    setProgressBar(false);
                    Toast.makeText(mContext, "获取图片出错，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    //显示图片
                    bl_deleted_img.setVisibility(View.VISIBLE);
                    setProgressBar(false);
                    linear_img_show.setBackgroundColor(Color.TRANSPARENT);
                    bl_img_video.setImageBitmap(showBitmap);
                    break;
                case 1:
                    setProgressBar(false);//隐藏进度条

                    bl_deleted_img.setVisibility(View.VISIBLE);
                    linear_img_show.setBackgroundColor(Color.TRANSPARENT);

                    bl_img_video.setImageBitmap(showBitmap);
                    break;
                case 2:
                    setProgressBar(false);//隐藏进度条

                    bl_deleted_img.setVisibility(View.VISIBLE);
                    linear_img_show.setBackgroundColor(Color.TRANSPARENT);

                    bl_img_video.setImageBitmap(showBitmap);
                    break;
                case 3:
                    setProgressBar(false);
                    //视频缩略图
                    break;
            }
        }
    };
    private ProgressDialog pgDialog = null; //加载显示的进度圈
    /**
     * subThread posts 0 when the submit failed and 1 when it succeeded; in both cases the dialog
     * is hidden and the submit button is enabled again.
     */
    Handler showHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != pgDialog) {

                pgDialog.hide();
            }

            sub_button.setEnabled(true);
            if (msg.what == 0) {
                Toast.makeText(oActive, getString(R.string.disclose_submit_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(oActive, getString(R.string.disclose_submit_success), Toast.LENGTH_SHORT).show();
                // Only a success clears the form, so after a failure the typed report and
                // attachment stay in place to be sent again.
                emptyValue();
            }
        }
    };

    /**
     * editView is read as name, phone, subject, content, and imgBtn as select button, thumbnail,
     * delete button. Arrays shorter than four and three entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public void initParams(Button sub, ImageView[] imgBtn, EditText[] editView, ProgressBar pg, Activity act, Context con,
                           LinearLayout layoutl, Bitmap bfb, Bitmap videoDefault, ProgressDialog pgd) {
        ebl_name = editView[0];
        ebl_tel = editView[1];
        ebl_theme = editView[2];
        ebl_content = editView[3];
        sub_button = sub;
        bl_select_img = imgBtn[0];
        progressBar = pg;
        oActive = act;
        oContext = con;
        bl_img_video = imgBtn[1];
        bl_deleted_img = imgBtn[2];
        linear_img_show = layoutl;
        bDefaultBack = bfb;
        pgDialog = pgd;
        videoDefaultBit = videoDefault;
    }

    //提交访问信息
    public void subVisitMsg(Map<String, String> infoMsg) {
        String[] element = {"founder", "paper"};
        // Returns at once; the outcome arrives later through showHandle.
        Thread thread = new Thread(new subThread(infoMsg, element));
        thread.start();
    }

    //删除图片
    public void deleImgMsg() {
        // Clearing both attachment sources sends subThread to its text-only branch, which passes
        // "0" whatever uploadInfoFlag still holds.
        bl_img_video.setImageBitmap(bDefaultBack);
        bl_deleted_img.setVisibility(View.GONE);
        strUploadFile = "";
        upLoadBitmap = null;
    }

    //选择图片
    public void imageChooseItem(CharSequence[] items) {
        // The chosen index picks the source: 0 for a gallery image, 1 for the camera, 2 for a
        // video through a system chooser; any other index does nothing. Each request code comes
        // back with its result to oActive.
        ResChooseUtil.resourceChoose(oActive, "", items, new ResChooseUtil.CallBack() {
            @Override
            public void callBack(int item) {

                switch (item) {
                    case 0:
                        uploadInfoFlag = "1";
                        Intent getImgSD = new Intent(Intent.ACTION_GET_CONTENT);
                        getImgSD.setType("image/*");
                        oActive.startActivityForResult(getImgSD, REQUEST_CODE_GETIMAGE_BYSDCARD);
                        break;
                    case 1:
                        uploadInfoFlag = "1";
                        Intent getImgC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        oActive.startActivityForResult(getImgC, REQUEST_CODE_GETIMAGE_BYCAMERA);
                        break;
                    case 2:
                        // uploadInfoFlag is not set for video here; ImageCreateThread later
                        // derives it from the file's format.
                        Intent intentVideo = new Intent(Intent.ACTION_GET_CONTENT);
                        intentVideo.setType("video/*");
                        Intent wrapperIntent = Intent.createChooser(intentVideo, "");
                        oActive.startActivityForResult(wrapperIntent, REQUEST_CODE_GETVIDEO_BYSDCARD);
                        break;
                }

            }
        });
    }

    /**
     * While display is true, the select and submit controls ignore taps, so no new attachment or
     * submit can begin while a thumbnail is being built.
     */
    public void setProgressBar(boolean display) {
        if (display) {
            progressBar.setVisibility(View.VISIBLE);
            bl_select_img.setClickable(false);
            sub_button.setClickable(false);
        } else {
            progressBar.setVisibility(View.GONE);
            bl_select_img.setClickable(true);
            sub_button.setClickable(true);
        }
    }

    /**
     * i is one of the REQUEST_CODE values; gallery images and videos use fpath, and the camera
     * case uses bit.
     */
    public void createImgVideo(int i, String fpath, Bitmap bit) {
        oActive.setProgressBarIndeterminateVisibility(true);//显示进度条
        setProgressBar(true);
        Thread threadImgVideo = new Thread(new ImageCreateThread(i, fpath, bit));
        threadImgVideo.start();
    }

    /**
     * Clears the text, the thumbnail and the attachment to upload.
     */
    public void emptyValue() {
        ebl_name.setText("");
        ebl_tel.setText("");
        ebl_theme.setText("");
        ebl_content.setText("");
        deleImgMsg();
    }

    /**
     * Maps an extension without a dot, matched case-sensitively, to a video type code: "mp4" gives
     * "6", while "MP4" or "avi" give "". A null fileType throws NullPointerException.
     */
    public String getUploadType(String fileType) {

        String flag = "";
        if (fileType.equals("m4v")) {
            flag = "5";
        } else if (fileType.equals("mp4")) {
            flag = "6";
        } else if (fileType.equals("mov")) {
            flag = "7";
        } else if (fileType.equals("3gp")) {
            flag = "8";
        } else if (fileType.equals("3g2")) {
            flag = "9";
        }
        return flag;
    }

    class ImageCreateThread implements Runnable {
        private int handleObj = 0;
        private String strFilePath = "";

        public ImageCreateThread(int ii, String strfp, Bitmap bit) {
            this.handleObj = ii;
            this.strFilePath = strfp;
            // Assigned on the calling thread before the worker starts, so the camera branch can
            // use this bitmap both as thumbnail and as upload.
            showBitmap = bit;
        }

        @Override
        public void run() {

            switch (handleObj) {
                case REQUEST_CODE_GETIMAGE_BYSDCARD:
                    // Replaced by a micro thumbnail found by file name. On null, strUploadFile and
                    // upLoadBitmap keep the earlier attachment.
                    showBitmap = loadImgThumbnail(oActive, oContext, FileUtils.getFileName(strFilePath), MediaStore.Images.Thumbnails.MICRO_KIND);

                    if (null == showBitmap) {
                        imageCreateHandler.sendEmptyMessage(-1);
                    } else {
                        imageCreateHandler.sendEmptyMessage(0);
                        iFlag = 0;
                        strUploadFile = strFilePath;
                        upLoadBitmap = null;
                    }
                    break;
                case REQUEST_CODE_GETIMAGE_BYCAMERA:
                    iFlag = 1;
                    imageCreateHandler.sendEmptyMessage(1);
                    // A file chosen later drops this bitmap, so the last attachment chosen is sent.
                    upLoadBitmap = showBitmap;
                    break;
                case REQUEST_CODE_GETVIDEO_BYSDCARD:
                    // An empty path counts as failure and leaves the previous attachment
                    // unchanged.
                    if (strFilePath.length() > 0) {
                        String videoFormat = FileUtils.getFileFormat(strFilePath);
                        uploadInfoFlag = getUploadType(videoFormat);
                        strUploadFile = strFilePath;
                        upLoadBitmap = null;
                        iFlag = 2;
                        showBitmap = videoDefaultBit;
                        imageCreateHandler.sendEmptyMessage(2);
                    } else {
                        imageCreateHandler.sendEmptyMessage(-1);
                    }

                    break;
            }
        }

    }

    /**
     * Sends the last attachment chosen: upLoadBitmap if set (choosing a file clears it), otherwise
     * strUploadFile if not blank, otherwise text only with flag "0".
     */
    class subThread implements Runnable {
        Map<String, String> info = new HashMap<String, String>();
        ReaderApplication readApp = null;
        String[] element;

        public subThread(Map<String, String> infoMsg, String[] arrElement) {
            info = infoMsg;
            element = arrElement;
            readApp = (ReaderApplication) getApplication();
        }

        @Override
        public void run() {
            String res;
            if (null != upLoadBitmap) {
                res = ReaderHelper.subBLInfo(baoliaoServer, info, "", upLoadBitmap, element, uploadInfoFlag);
            } else if (!StringUtils.isBlank(strUploadFile)) {
                res = ReaderHelper.subBLInfo(baoliaoServer, info, strUploadFile, null, element, uploadInfoFlag);
            } else {
                res = ReaderHelper.subBLInfo(baoliaoServer, info, "", null, element, "0");
            }


            // The submit counts as failed if the response contains "-1" anywhere or equals
            // "exception"; any other response counts as success.
            if (res.contains("-1") || res.equals("exception")) {
                showHandle.sendEmptyMessage(0);
            } else {
                showHandle.sendEmptyMessage(1);
            }

        }
    }

}
