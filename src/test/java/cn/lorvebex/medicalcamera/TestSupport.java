/*
 * Shared fixtures for the Robolectric tests. The static STUBS field starts the stub services once
 * per JVM, when the class is first used, and publishes their addresses as system properties, so
 * the app must not read those addresses earlier. reset and login set the static user in
 * ConstantUtil. find and findText search a view tree depth-first. await pumps the main looper
 * until a condition holds.
 */
package cn.lorvebex.medicalcamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.lorvebex.medicalcamera.model.RegisterUser;
import cn.lorvebex.medicalcamera.stubs.Stubs;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/** 测试共用：本机替身服务（每个 JVM 一份，在 App 读取地址之前启动）、登录、等待主线程结果、按文字找控件 */
public final class TestSupport {

    /** 替身服务：诊所服务器、人脸分析、短信、版本更新 */
    public static final Stubs STUBS = startStubs();

    /**
     * Deleting the copied percentile database before the stubs start makes each JVM begin like a
     * fresh install, so the app copies the table again.
     */
    private static Stubs startStubs() {
        // 主机的应用数据目录（HeightWeightPercentileDB 把表复制到 /data/data/<包名>/）：像新安装一样，先清掉上次的副本
        File dataDir = new File("/data/data/" + BuildConfig.APPLICATION_ID);
        dataDir.mkdirs();
        new File(dataDir, "height_weight_percentile.db").delete();
        try {
            return Stubs.start(0).setSystemProperties();
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so the IOException is wrapped;
            // if this fails, the first use of TestSupport fails with it.
            throw new UncheckedIOException(e);
        }
    }

    private TestSupport() {
    }

    /** 每个测试从未登录开始 */
    public static void reset() {
        ConstantUtil.user = null;
        ConstantUtil.thisActivityClose = false;
    }

    /** 像登录成功后那样以已认证用户 oid（机构 1）登录；各测试用自己的 oid，服务器上的记录互不干扰 */
    public static void login(long oid) {
        // Only oid varies between calls. login(42), for example, gives a certified user (state 1)
        // with oid 42 in organization 1, so each test's server records stay separate.
        ConstantUtil.user = RegisterUser.toBean("{\"oid\":" + oid + ",\"userName\":\"张医生\",\"userPhoneNumber\":\"13800138000\","
                + "\"loginPassword\":\"123456\",\"userAuthenticationState\":1,\"userOrganizationId\":1,"
                + "\"userOrganizationUuid\":\"5b0c1c3e-6f1d-4e0a-9a51-0d3f6a1e0001\",\"userOrganizationName\":\"北京儿童医院\"}");
    }

    /** root 之下（含 root）第一个符合条件的控件，没有时为 null */
    public static View find(View root, Predicate<View> test) {
        // Pre-order search: root is tested before its children, and children go left to right, so
        // the first match in layout order wins.
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** root 之下第一个文字为 text 的 TextView（按钮、单选框、复选框也是），没有时为 null */
    public static TextView findText(View root, String text) {
        // The whole text must be equal, so a label that only contains text does not match.
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** 运行主线程的消息，直到条件成立（网络回调来自后台线程），最多 15 秒 */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time. Sleeping 20 ms between rounds lets background threads
        // post their callbacks; a reply that arrives after 300 ms, for example, is seen after
        // roughly 15 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
