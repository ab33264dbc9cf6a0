package cn.lorvebex.medicalcamera.sqlit;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvebex.medicalcamera.TestSupport;

/** 身高体重百分位：各段边界与 18 岁及以上按 18 岁查表（资源中的 height_weight_percentile.db） */
@RunWith(RobolectricTestRunner.class)
public class HeightWeightPercentileDBTest {

    @Test
    public void bandsAndAdultFold() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.reset();
        HeightWeightPercentileDB db = HeightWeightPercentileDB.getInstance(app, app.getPackageName());
        // 男 8岁：身高 P3 119.9 P10 123.1 … P97 140.4
        assertEquals("<3%", db.getHeightPercenttile("男", "8岁", "119.8"));
        assertEquals("3%~10%", db.getHeightPercenttile("男", "8岁", "119.9"));
        assertEquals("10%~25%", db.getHeightPercenttile("男", "8岁", "123.1"));
        assertEquals("90%~97%", db.getHeightPercenttile("男", "8岁", "140.3"));
        assertEquals(">97%", db.getHeightPercenttile("男", "8岁", "140.4"));
        // 女 8岁：体重 P50 25.25、P75 28.05
        assertEquals("50%~75%", db.getWeightPercenttile("女", "8岁", "25.25"));
        assertEquals("75%~90%", db.getWeightPercenttile("女", "8岁", "28.05"));
        // 18 岁及以上按 18岁 行（男 P50 172.7，P3 体重 47.01）；17岁6月有自己的行（P50 172.5）
        assertEquals("50%~75%", db.getHeightPercenttile("男", "25岁3月", "172.7"));
        assertEquals("<3%", db.getWeightPercenttile("男", "40岁", "47"));
        assertEquals("50%~75%", db.getHeightPercenttile("男", "17岁6月", "172.5"));
        assertEquals("25%~50%", db.getHeightPercenttile("男", "17岁6月", "172.4"));
        // 月龄与缺项
        assertEquals("25%~50%", db.getHeightPercenttile("女", "5月", "64.9"));
        assertEquals("", db.getHeightPercenttile("", "8岁", "130"));
        assertEquals("", db.getWeightPercenttile("女", "", "30"));
        assertEquals("", db.getWeightPercenttile("女", "8岁", null));
    }
}
