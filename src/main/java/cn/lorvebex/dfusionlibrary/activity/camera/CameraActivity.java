/*
 * Full-screen capture screen that wraps a JCameraView to take a photo, record a video or pick one
 * file from the gallery, then returns its path to the caller. The show variants store the capture
 * mode in the static takeModel and put the countdown flag in the intent, and onCreate reads both.
 * So takeModel must be set by a show call before the activity starts. Storage, audio and camera
 * permissions are checked on creation, and the granted flag holds back resuming the camera until
 * they are confirmed. Every exit goes through close, which tears down the camera interface and
 * sets a result only when a path exists.
 */
package cn.lorvebex.dfusionlibrary.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.BaseActivity;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.listener.JCameraListener;
import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.PermissionTool;

import java.io.File;
import java.util.List;

/**
 * 相机界面
 */
public class CameraActivity extends BaseActivity {

    /**
     * Result extras: the file path of the captured or picked media, and whether it is a video.
     */
    public static final String RESULT_INTENT_URL = "cameraactivity.result.intent.url";
    public static final String RESULT_INTENT_TYPE_IS_VIDEO = "cameraactivity.result.intent.type.isvideo";

    private static final String INTENT_COUNTDOWN = "intent_countdown";

    /*获取权限*/
    private static final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码
    /**
     * True once all four permissions are known to be held. While it is false, onResume skips
     * resuming the camera, so the view is not started before the permission dialog is answered.
     */
    private boolean granted = false;
    private static final int REQUEST_CODE_OPEN_PHOTO = 257; //选择相片

    /*CameraView*/
    private static JCameraView.TakeModel takeModel = JCameraView.TakeModel.BOTH;
    /**
     * Path of the Camera folder under the public DCIM directory. It is computed once when the
     * class loads and used as the save location for videos.
     */
    private static final String savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            "Camera").getPath();
    private JCameraView jCameraView;

    public static void show(Activity activity, int requestCode) {
        show(activity, false, false, false, requestCode);
    }

    public static void showVideo(Activity activity, boolean onlyVideo, int requestCode) {
        showVideo(activity, onlyVideo, false, requestCode);
    }

    public static void showVideo(Activity activity, boolean onlyVideo, boolean countdown, int requestCode) {
        show(activity, false, onlyVideo, countdown, requestCode);
    }

    public static void showPicture(Activity activity, boolean onlyPicture, int requestCode) {
        showPicture(activity, onlyPicture, false, requestCode);
    }

    public static void showPicture(Activity activity, boolean onlyPicture, boolean countdown, int requestCode) {
        show(activity, onlyPicture, false, countdown, requestCode);
    }

    /**
     * The flags are checked in order, onlyPicture then onlyVideo, so if both were true
     * capture-only mode would be chosen; neither flag gives BOTH.
     */
    private static void show(Activity activity, boolean onlyPicture, boolean onlyVideo, boolean countdown, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        if(onlyPicture) takeModel = JCameraView.TakeModel.ONLY_CAPTURE;
        else if(onlyVideo) takeModel = JCameraView.TakeModel.ONLY_RECORDER;
        else takeModel = JCameraView.TakeModel.BOTH;
        intent.putExtra(INTENT_COUNTDOWN, countdown);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        /*CameraView*/
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        jCameraView.setSaveVideoPath(savePath);
        jCameraView.setTakeModel(takeModel);
        // Countdown defaults to false when the activity is launched without the extra.
        jCameraView.setCountdown(getIntent().getBooleanExtra(INTENT_COUNTDOWN, false));
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(String url) {
                close(url, false);
            }

            @Override
            public void recordSuccess(String url) {
                close(url, true);
            }

            @Override
            public void openLibrary() {
                // Returns without opening the picker when the PermissionTool check reports true.
                // Otherwise it launches the photo picker limited to one selection, whose result
                // comes back in onActivityResult.
                if(PermissionTool.disabledSDKOrHasDeniedPermission(CameraActivity.this)) return;
                Intent intent = new BGAPhotoPickerActivity.IntentBuilder(CameraActivity.this)
                        .maxChooseCount(1).selectedPhotos(null).pauseOnScroll(false).build();
                startActivityForResult(intent, REQUEST_CODE_OPEN_PHOTO);
            }

            @Override
            public void back() {
                close(null, false);
            }
        });

        getPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result that carries data is handled; any other result is
        // ignored and the screen stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_OPEN_PHOTO && data != null) {
            List<String> selectList = BGAPhotoPickerActivity.getSelectedPhotos(data);
            // Exactly one selection is required, matching the picker's maxChooseCount(1).
            // AssistTool.isVideo on the file's path decides whether it is flagged as a video.
            if (selectList != null && selectList.size() == 1) {
                close(selectList.get(0), AssistTool.isVideo(selectList.get(0)));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //全屏并隐藏底部的虚拟导航栏, 拉动一下显示, 随后又隐藏。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // hide nav bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(granted)
            jCameraView.onResume(); //这块需要添加权限
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused every time, unlike onResume, which depends on granted.
        jCameraView.onPause(); //pause
    }

    /*获取权限*/
    private void getPermissions() {
        // Before Android M, permissions are granted at install, so granted is set to true
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionW = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionR = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionRecord = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
            int permissionCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

            if (permissionW != PackageManager.PERMISSION_GRANTED
                || permissionR != PackageManager.PERMISSION_GRANTED
                || permissionRecord != PackageManager.PERMISSION_GRANTED
                || permissionCamera != PackageManager.PERMISSION_GRANTED) {
                //第一个参数是访问该页面的Activity,第二个是权限列表,第三个是请求码
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.CAMERA
                }, GET_PERMISSION_REQUEST);
                // granted stays false while the request dialog is open; the answer arrives in
                // onRequestPermissionsResult.
                granted = false;
            } else
                granted = true;
        } else
            granted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GET_PERMISSION_REQUEST: {
                // The indexes follow the order of the array passed to requestPermissions: write,
                // read, record, camera. A shorter array, as when the request is interrupted, is
                // ignored and the camera stays paused.
                if(grantResults.length >= 4) {
                    boolean writeAccepted =  grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted =  grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean permissionRecord =  grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean permissionCamera =  grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    if(writeAccepted
                            && readAccepted
                            && permissionRecord
                            && permissionCamera){//允许
                        granted = true;
                        // The camera is resumed here because onResume already ran with granted
                        // false while the dialog was showing.
                        jCameraView.onResume();
                    } else {
                        // If any permission is denied, the camera is not started and only a dialog
                        // explaining where to enable the permissions is shown.
                        AlertDialog.showDialog(this, "请到设置-权限管理中开启\"读写/录音/相机\"权限");
                    }
                }
            }
        }
    }

    /**
     * A null url, as from back, finishes without setResult, so the caller receives
     * RESULT_CANCELED. Otherwise the path and the video flag are returned with RESULT_OK. In both
     * cases the camera interface is destroyed first.
     */
    private void close(String url, Boolean isVideo) {
        CameraInterface.destroyCameraInterface();
        if(url != null){
            Intent intent = new Intent();
            intent.putExtra(RESULT_INTENT_URL, url);
            intent.putExtra(RESULT_INTENT_TYPE_IS_VIDEO, isVideo);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
