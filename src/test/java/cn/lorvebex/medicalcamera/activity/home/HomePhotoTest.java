/*
 * Robolectric tests of the home screen's photo grid, whose first four slots hold face photos and
 * whose last slot adds another photo. Photos reach the grid in one of two ways: takePhoto runs a
 * real CameraActivity, and givePhoto hands the home activity a result naming a path. Both click a
 * slot and answer the intent it started for a result. grid measures and lays out the RecyclerView
 * by hand before each lookup, so it has bound view holders. The tests cover preview, deletion, the
 * quality remark saved with the record, and videos whose metadata cannot be read.
 */
package cn.lorvebex.medicalcamera.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.activity.picture.PicturePreviewActivity;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.TestSupport;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.sqlit.PatientModelDB;

/** 任务 7：首页四个面部照片位和其他照片（CameraActivity 拍照、预览、删除、照片质量作备注） */
@RunWith(RobolectricTestRunner.class)
public class HomePhotoTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** 已登录的种子用户打开首页（MainActivity 用的意图） */
    public static HomeActivity startHome() {
        // Logs in user 11 first; the plain Activity serves only as the context for the intent.
        TestSupport.login(11);
        Activity main = Robolectric.setupActivity(Activity.class);
        return Robolectric.buildActivity(HomeActivity.class, new Intent(main, HomeActivity.class)).setup().get();
    }

    static RecyclerView grid(Activity home) {
        RecyclerView recycler = home.findViewById(R.id.list_picture_recycler);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null. The width is exactly 1080, and the height
        // may grow up to 10000 so the slots fit.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler;
    }

    public static View item(Activity home, int index) {
        // Throws NullPointerException when index has no laid-out view holder.
        return grid(home).findViewHolderForAdapterPosition(index).itemView;
    }

    /** 点空位，相机交回 path 这张照片（FaceDiagnosisTest、SyncTest 用） */
    public static void givePhoto(HomeActivity home, int index, String path) {
        item(home, index).findViewById(R.id.item_picture_view_main).performClick();
        // The camera never runs here. The intent it was started with is answered with RESULT_OK
        // and the given path in RESULT_INTENT_URL.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.RESULT_INTENT_URL, path));
    }

    /** 点空位：CameraActivity 拍照、确认，结果交回首页 */
    static Intent takePhoto(HomeActivity home, int index) {
        item(home, index).findViewById(R.id.item_picture_view_main).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        // Permissions and mounted external storage are set before the camera activity is built and
        // set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        camera.findViewById(R.id.capture_button).performClick();
        // Capture completes later, so the test waits for the confirm button to become visible.
        TestSupport.await(() -> camera.findViewById(R.id.capture_confirm).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.capture_confirm).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The returned path must name an existing file.
        assertTrue(new File(result.getStringExtra(CameraActivity.RESULT_INTENT_URL)).isFile());
        // The camera's own result is handed back with the intent that started it.
        shadowOf(home).receiveResult(next, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void photosTakenPreviewedDeletedAndSaved() {
        HomeActivity home = startHome();
        // At the start there are five slots: four face slots and the add slot.
        assertEquals(5, grid(home).getAdapter().getItemCount());
        // 正面照
        String front = takePhoto(home, 0).getStringExtra(CameraActivity.RESULT_INTENT_URL);
        View slot = item(home, 0);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.item_picture_content_layout).getVisibility());
        assertEquals(View.VISIBLE, slot.findViewById(R.id.item_picture_content_face).getVisibility());
        // 照片质量选“模糊”
        HomeFormTest.tick(slot.findViewById(R.id.item_picture_content_quality), "模糊");
        // 其他照片：加在末尾的新增位之前
        String other = takePhoto(home, 4).getStringExtra(CameraActivity.RESULT_INTENT_URL);
        // Slot 4 now holds the other photo, and a new add slot follows it as the sixth item.
        assertEquals(6, grid(home).getAdapter().getItemCount());
        // 预览其他照片
        item(home, 4).findViewById(R.id.item_picture_view_main).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        PicturePreviewActivity previewActivity = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
        // 末尾的待拍摄位不算一张
        assertEquals("1/1", ((TextView) previewActivity.findViewById(R.id.picture_preview_index)).getText().toString());
        // The preview gets the photo paths in the INTENT_URLS extra, and the first is the other
        // photo.
        assertEquals(other, preview.getStringArrayListExtra("INTENT_URLS").get(0));
        // With one photo there is no next one to step to.
        assertTrue(!previewActivity.findViewById(R.id.picture_preview_next).isEnabled());
        // 删除其他照片（确认框）
        item(home, 4).findViewById(R.id.item_picture_content_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the removal, so the count is back to five.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid(home).getAdapter().getItemCount());
        // 保存：正面照和质量备注写入本地库
        ((InputView) home.findViewById(R.id.home_information_input_id)).setInputText("20210001");
        home.findViewById(R.id.home_button_save).performClick();
        TestSupport.await(() -> PatientModelDB.getPatientList(home).size() == 1);
        Patient saved = PatientModelDB.getPatientList(home).get(0);
        assertEquals(front, saved.getFaceFront(0).getPath());
        assertEquals("模糊", saved.getFaceFront(0).getRemark());
        // The deleted other photo leaves the record's picture list empty.
        assertTrue(saved.getPictures().isEmpty());
    }

    private static boolean loadFailed(HomeActivity home, int index) {
        ImageView loading = item(home, index).findViewById(R.id.item_picture_loading_image);
        // Compares the resource the loading image was created from with the load-fail icon.
        return shadowOf(loading.getDrawable()).getCreatedFromResId() == R.drawable.icon_load_fail;
    }

    /** 读不出的视频和没有时长的视频：显示加载失败，不崩溃；只用 Context 建的照片列表也能初始化 */
    @Test
    public void unreadableVideosAndListFromCode() throws Exception {
        HomeActivity home = startHome();
        String unreadable = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/video_1.mp4").getPath();
        // The shadow retriever throws for video_1. video_2 gets no registered metadata, so it has
        // no duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable), new IllegalArgumentException(unreadable));
        givePhoto(home, 4, unreadable);
        // Once the first video fills slot 4, slot 5 is the new add slot.
        givePhoto(home, 5, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/video_2.mp4").getPath());
        TestSupport.await(() -> loadFailed(home, 4) && loadFailed(home, 5));
        // A real-time sleep followed by idling gives work on other threads time to post back, and
        // lets it run before the duration text is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The video without a duration shows empty duration text.
        assertEquals("", ((TextView) item(home, 5).findViewById(R.id.item_picture_content_video_time)).getText().toString());

        // Builds the list from a Context alone and initialises it; the test passes if this does
        // not throw.
        new PictureViewList(home).init(home, 1, 2);
    }
}
