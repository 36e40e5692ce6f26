/*
 * Web page screen that lets the page request image uploads. The "SUBSCRIBERCONFIG_UPLOAD_IMG"
 * event carries a JSON type and count, after which an action sheet offers the gallery or the
 * camera. Once storage and camera permissions are held, the choice opens PictureSelector,
 * takePhotoUtils' local picker or the camera. Results arrive in onActivityResult, and each
 * finished file is posted as multipart to the upload endpoint. successCallback passes the server
 * response and the type to the page's getImageURL and then uploads the next selected image, so
 * several images go up one at a time.
 */
package com.ixsario.qcgy.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.ixsario.qcgy.R;
import com.ixsario.qcgy.http.HttpClientPost;
import com.ixsario.qcgy.utils.SharePerferencesUtils;
import com.ixsario.qcgy.utils.TakePhotoUtils;
import com.ixsario.qcgy.utils.Utils;
import com.example.weight.alertview.AlertView;
import com.example.weight.alertview.OnItemClickListener;
import com.example.weight.utils.FileUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.http.RequestParams;

public class UploadImgActivity extends BaseActivity implements HttpClientPost.HttpUtilCallback, OnItemClickListener {

    private static final int REQUEST_CODE = 0;
    /**
     * All three are requested together whenever any one of them is missing.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * type is sent back to getImageURL with each upload result; count caps how many images
     * PictureSelector lets the user pick.
     */
    private int type;
    private int count;
    AlertView alerView;
    /**
     * Action sheet index saved in onItemClick and read by choicePhoto: 0 is the gallery, 1 the
     * camera.
     */
    int alertPosition;
    private HttpClientPost clientPost;
    /**
     * Images still waiting to upload. Uploads take the last entry, and each success removes that
     * entry before the next one is sent.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String strImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inintChildView();
    }

    private void inintChildView() {
        clientPost = new HttpClientPost(this,this);
        strUrl = getIntent().getStringExtra("strUrl");
        // Cropped and compressed photos go under this folder, resolved by FileUtils against the
        // application context.
        takePhotoUtils=new TakePhotoUtils(this, FileUtils.getFilePath(getApplicationContext(),"/com.ixsario.xiaolugongchang/image/"));
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(SharePerferencesUtils.getIsRefreshUrl(this)){
            SharePerferencesUtils.saveIsRefreshUrl(this,false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // Uses the same case-insensitive home-URL check as SimpleActivity: the home URL reloads
        // here, and any other link opens through Utils.startActivity.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            Utils.startActivity(this, url);
        }
    }


    @Subscriber(tag = "SUBSCRIBERCONFIG_UPLOAD_IMG")
    public void uploadImg(String img) {
        try {
            // A malformed message, or one missing the "type" or "count" key, throws and is
            // ignored, so no action sheet opens.
            JSONObject jsonObject = new JSONObject(img);
            type = jsonObject.getInt("type");
            count = jsonObject.getInt("count");
            openAlertView();
        } catch (Exception e) {
        }
    }

    //操作选择界面
    void openAlertView() {
        alerView = new AlertView(null, null, "取消", null, new String[]{"从相册中选择", "拍照"}, this, AlertView.Style.ActionSheet, this);
        alerView.show();
    }

    void choicePhoto() {
        switch (alertPosition) {
            case 0:
                // The personal center page uses takePhotoUtils' single-image picker; any other
                // page gets PictureSelector, limited to count images.
                if(strUrl.toLowerCase().contains("/html/member/personal_center.html")){
                    takePhotoUtils.fromLocalGetImage();
                }else{
                    openPictur(count);
                }
                break;
            case 1:
                takePhotoUtils.takePhoto();
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Position -1 is treated as no choice, so nothing is stored and no picker opens.
        if (position == -1) {
            return;
        }
        alertPosition = position;
        // When any permission is missing, all three are requested and no picker opens in this
        // call; alertPosition keeps the choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else {
                choicePhoto();
            }
        } else {
            choicePhoto();
        }
    }

    private void openPictur(int count) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .maxSelectNum(count)// 最大图片选择数量
                .isCamera(false)// 是否显示拍照按钮 true or false
                .minimumCompressSize(100)//小于100kb的图片不压缩
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * 上传图片
     */
    void updateImageUrlTask(String fileUploadPath) {
        showLoading();
        RequestParams params = new RequestParams("http://qcgy.example/api/home/public/upload");
        params.setMultipart(true);
        params.addParameter("file", new File(fileUploadPath));
        params.addBodyParameter("file", new File(fileUploadPath));
        // Request code 0; the reply comes back in successCallback or errorCallback.
        clientPost.post(0,params);
    }

    @Override
    public void successCallback(int requestCode, String response) {
        try {
            dismissLoading();
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // Code 1 counts as success. The whole response text is passed to the page quoted as a
            // JS string, together with type.
            if (code == 1) {
                myWebView.loadUrl("javascript:getImageURL(" + JSONObject.quote(response) + "," + type + ")");
                // Uploads run in sequence from the end of the list. With three images, index 2
                // goes first; its success removes it, then index 1 is sent, and so on until the
                // list is empty. A failure ends the chain, so the remaining images are not sent.
                if (selectList != null && selectList.size() > 0)
                    selectList.remove(selectList.size() - 1);
                if (selectList != null && selectList.size() > 0)
                    updateImageUrlTask(selectList.get(selectList.size() - 1).getPath());
            } else {
                showToast("图片上传失败了");
            }
        } catch (Exception e) {
            showToast("图片上传失败了");
        }
    }

    @Override
    public void errorCallback(int requestCode, String response) {
        try {
            dismissLoading();
            showToast("图片上传失败了");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Cancelled results are ignored.
            strImg = "";
            // 188 holds the picker selection. Only PHOTO_RESULT yields a finished file to upload;
            // PHOTO_ALBUM and PHOTO_CAMERA hand the data on to takePhotoUtils.
            if (requestCode == 188) {
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0)
                    updateImageUrlTask(selectList.get(selectList.size() - 1).getPath());
            } else if (requestCode == TakePhotoUtils.PHOTO_ALBUM) {
                if (data != null) {
                    takePhotoUtils.startPhotoCropCompress(data.getData());
                }
            } else if (requestCode == TakePhotoUtils.PHOTO_CAMERA) {
                takePhotoUtils.startActivityForResultCameraCompress();
            } else if (requestCode == TakePhotoUtils.PHOTO_RESULT) {
                File file = takePhotoUtils.startActivityForCompressResult();
                if (file.exists()) {
                    showLoading();
                    updateImageUrlTask(file.getPath());
                }
            }
        }
    }
}
