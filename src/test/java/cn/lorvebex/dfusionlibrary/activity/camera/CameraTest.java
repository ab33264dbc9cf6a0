/*
 * Robolectric tests drive CameraActivity through its static show, showPicture and showVideo entry
 * points. Each test starts a plain caller activity, takes the intent that caller launched for a
 * result, and builds CameraActivity from it, so the extras are exactly those the entry points set.
 * setUp clears the shared CameraInterface singleton and registers a back and a front shadow
 * camera, so no opened camera or camera list carries over between tests. Assertions read the live
 * Camera out of CameraInterface by reflection, and they check the result intent the activity sets
 * before it finishes.
 */
package cn.lorvebex.dfusionlibrary.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.CameraInterface;
import cn.lorvebex.dfusionlibrary.activity.camera.lib.JCameraView;
import cn.lorvebex.medicalcamera.TestSupport;

/** 任务 18：相机界面的录像、倒计时、闪光灯、网格、切换摄像头和从相册选择 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The order matters: permissionDenied answers these in the same order, so denying index 2
     * denies RECORD_AUDIO, and it expects exactly these four to be requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        // CameraInterface keeps the opened camera in a singleton, so without this reset a camera
        // opened in an earlier test would still be returned by camera().
        CameraInterface.destroyCameraInterface();
        // The back camera must be id 0 and the front id 1, because flashGridSwitchAndBack expects
        // the last opened id to go from 0 to 1 on a switch.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Every media source reports a 1000 ms duration with no preparation delay, so playing back
        // a recorded video does not need a real media file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Permissions are granted before the activity is built, because CameraActivity checks them
     * during setup. The controller is returned so that a test can drive lifecycle steps such as
     * pause.
     */
    private static ActivityController<CameraActivity> start(Consumer<Activity> show, boolean grant) {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        show.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    private static CameraActivity open(Consumer<Activity> show, boolean grant) {
        return start(show, grant).get();
    }

    /**
     * Reads the private mCamera field. It is null when no camera was opened, which
     * permissionDenied relies on.
     */
    private static Camera camera() {
        return ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The default given to getBooleanExtra is the opposite of the expected value, so a missing
     * extra fails the check instead of passing by default.
     */
    private static String resultUrl(Activity camera, boolean isVideo) {
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(isVideo, result.getBooleanExtra(CameraActivity.RESULT_INTENT_TYPE_IS_VIDEO, !isVideo));
        return result.getStringExtra(CameraActivity.RESULT_INTENT_URL);
    }

    @Test
    public void recordVideo() throws Exception {
        CameraActivity activity = open(c -> CameraActivity.showVideo(c, true, 1), true);
        // In this video-only mode the photo/video switch is hidden.
        assertEquals(View.GONE, visibility(activity, R.id.capture_type_layout));
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.video_time)).getText().toString());
        // Robolectric 不会调用 surfaceCreated：测试替系统调用，预览在另一线程开始
        SurfaceHolder holder = ((VideoView) activity.findViewById(R.id.video_preview)).getHolder();
        ((JCameraView) activity.findViewById(R.id.jcameraview)).surfaceCreated(holder);
        // The wait is bounded at 5 s and polls every 10 ms, so a preview that never starts fails
        // at the assertion below instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(camera()).getPreviewDisplay() != holder && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(shadowOf(camera()).isPreviewing());

        // The first click starts recording and hides the navigation bar. The second click stops
        // recording, shows the confirm button and stops the preview.
        click(activity, R.id.capture_button);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.navigation_layout));
        click(activity, R.id.capture_button);
        assertEquals(View.VISIBLE, visibility(activity, R.id.capture_confirm));
        assertFalse(shadowOf(camera()).isPreviewing());
        click(activity, R.id.capture_confirm);
        String url = resultUrl(activity, true);
        // Recordings are expected under DCIM/Camera with an .mp4 extension.
        assertTrue(url, url.endsWith(".mp4") && url.contains(Environment.DIRECTORY_DCIM + "/Camera/"));
    }

    @Test
    public void countdownPhoto() {
        CameraActivity activity = open(c -> CameraActivity.showPicture(c, true, true, 2), true);
        click(activity, R.id.capture_button);
        TextView countdown = activity.findViewById(R.id.countdown_text);
        // The countdown starts only after the capture button is pressed and shows 5 first.
        assertEquals("5", countdown.getText().toString());
        // 每秒一跳（逐秒推进：界面帧会让时钟多走几毫秒）
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After four one-second steps the text has gone 5→4→3→2→1, and no photo has been taken
        // yet.
        assertEquals("1", countdown.getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.capture_confirm));
        // 第 5 秒拍照，显示取消与确认
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.capture_confirm));
        click(activity, R.id.capture_confirm);
        String url = resultUrl(activity, false);
        // Checks that the .jpg file really exists on disk, not only that the name looks right.
        assertTrue(url, url.endsWith(".jpg") && new File(url).isFile());
    }

    /** 倒计时中界面暂停（倒计时的声音随之释放）：倒计时照样走完，不崩溃 */
    @Test
    public void countdownThroughPause() {
        ActivityController<CameraActivity> controller = start(c -> CameraActivity.showPicture(c, true, true, 2), true);
        click(controller.get(), R.id.capture_button);
        controller.pause();
        // Five seconds covers the whole countdown. The test only checks that it finishes with the
        // text hidden.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, visibility(controller.get(), R.id.countdown_text));
    }

    @Test
    public void flashGridSwitchAndBack() {
        CameraActivity activity = open(c -> CameraActivity.show(c, 3), true);
        // 网格：点一下显示，再点隐藏
        click(activity, R.id.navigation_grid_layout);
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_grid_view));
        click(activity, R.id.navigation_grid_layout);
        assertEquals(View.GONE, visibility(activity, R.id.image_grid_view));
        // 闪光灯：关 -> 开 -> 关（选中表示关）
        CheckBox flash = activity.findViewById(R.id.navigation_flash);
        assertTrue(flash.isChecked());
        click(activity, R.id.navigation_flash_layout);
        assertFalse(flash.isChecked());
        // The flash mode is read from the live camera parameters, so this checks that the toggle
        // reaches the camera and not only the checkbox.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        click(activity, R.id.navigation_flash_layout);
        assertTrue(flash.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        // 再开闪光灯后切换摄像头：后 -> 前，新摄像头也开闪光灯
        click(activity, R.id.navigation_flash_layout);
        assertEquals(View.VISIBLE, visibility(activity, R.id.navigation_camera));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(activity, R.id.navigation_camera_layout);
        // Switching reopens the camera with id 1, carries the flash-on setting over and restarts
        // the preview.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        assertTrue(shadowOf(camera()).isPreviewing());
        // 拍照/录像切换
        click(activity, R.id.capture_type_video);
        assertEquals(View.VISIBLE, visibility(activity, R.id.video_time));
        // The capture button's selected state marks video mode.
        assertTrue(activity.findViewById(R.id.capture_button).isSelected());
        // 返回：不回传结果，释放相机
        Camera used = camera();
        click(activity, R.id.capture_return);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(used).isReleased());

        // 只有一个摄像头时没有切换按钮
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraInterface.destroyCameraInterface();
        assertEquals(View.GONE, visibility(open(c -> CameraActivity.show(c, 3), true), R.id.navigation_camera));
    }

    @Test
    public void chooseFromLibrary() throws Exception {
        // With storage unmounted, the library button shows a toast and starts no picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CameraActivity activity = open(c -> CameraActivity.show(c, 4), true);
        click(activity, R.id.capture_library);
        assertEquals("存储卡不可用，无法打开相册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Three arbitrary bytes in DCIM are enough for the picker to list the file as its one item
        // in this test.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "face.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        click(activity, R.id.capture_library);
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The real picker is built from the captured intent. Its first grid item is tapped, and
        // the "(1/1)" confirm button is pressed.
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, toPicker).setup().get();
        View root = picker.getWindow().getDecorView();
        ((GridView) TestSupport.find(root, v -> v instanceof GridView)).performItemClick(null, 0, 0);
        TestSupport.findText(root, "确定(1/1)").performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to the camera activity here.
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A photo picked from the library is returned as its own file path, flagged as not a
        // video.
        assertEquals(photo.getPath(), resultUrl(activity, false));
    }

    /** 没有授予全部权限：提示去设置，不打开相机 */
    @Test
    public void permissionDenied() {
        CameraActivity activity = open(c -> CameraActivity.show(c, 5), false);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int g = PackageManager.PERMISSION_GRANTED;
        // One denial among four grants is enough to show the settings dialog.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{g, g, PackageManager.PERMISSION_DENIED, g});
        assertEquals("请到设置-权限管理中开启\"读写/录音/相机\"权限",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without the permissions, no camera is opened.
        assertNull(camera());
    }
}
