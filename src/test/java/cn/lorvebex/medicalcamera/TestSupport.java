package cn.lorvebex.medicalcamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import cn.lorvebex.medicalcamera.stubs.Stubs;
import cn.lorvebex.medicalcamera.util.ConstantUtil;

/** 测试共用：本机替身服务（每个 JVM 一份，在 App 读取地址之前启动）与等待主线程结果 */
public final class TestSupport {

    /** 替身服务：诊所服务器、人脸分析、短信、版本更新 */
    public static final Stubs STUBS = startStubs();

    private static Stubs startStubs() {
        // 主机的应用数据目录（HeightWeightPercentileDB 把表复制到 /data/data/<包名>/）：像新安装一样，先清掉上次的副本
        File dataDir = new File("/data/data/" + BuildConfig.APPLICATION_ID);
        dataDir.mkdirs();
        new File(dataDir, "height_weight_percentile.db").delete();
        try {
            return Stubs.start(0).setSystemProperties();
        } catch (IOException e) {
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

    /** 运行主线程的消息，直到条件成立（网络回调来自后台线程），最多 15 秒 */
    public static void await(BooleanSupplier condition) {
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
