/*
 * Plain JUnit tests, without Robolectric, for HttpResponse's static readers over JSON replies
 * whose data sits under _embedded. The PAGE fixture holds a two-item list, a user object and a
 * root-level page block with totalElements 42. The current readers answer any mismatch with null
 * or 0. The deprecated readers answer with empty collections and read page from inside _embedded,
 * which is why PAGE gives 42 from getTotal but 0 from getElementsTotal.
 */
package cn.lorvebex.dfusionlibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

/** 任务 19：HttpResponse 读取服务器应答（新方法与已废弃方法） */
@SuppressWarnings("deprecation")
public class HttpResponseTest {

    /** 分页查询的应答：_embedded 中是列表，page 在根上 */
    private static final String PAGE = "{\"_embedded\":{\"childrenGrowDevelopPhysiognomies\":["
            + "{\"oid\":1,\"patientId\":\"P001\"},{\"oid\":2,\"patientId\":\"P002\"}],"
            + "\"user\":{\"oid\":7,\"nickName\":\"张医生\"}},"
            + "\"_links\":{\"self\":{\"href\":\"/v1/x\"}},"
            + "\"page\":{\"size\":20,\"totalElements\":42,\"totalPages\":3,\"number\":0}}";

    @Test
    public void currentReaders() throws Exception {
        JSONArray list = HttpResponse.getJsonArray(PAGE, "childrenGrowDevelopPhysiognomies");
        assertEquals(2, list.length());
        assertEquals("P002", list.getJSONObject(1).getString("patientId"));
        assertEquals("张医生", HttpResponse.getJsonObj(PAGE, "user").getString("nickName"));
        // getTotal reads page.totalElements at the root of the reply.
        assertEquals(42, HttpResponse.getTotal(PAGE));
        assertNull(HttpResponse.getMsg(PAGE));
        assertEquals("密码错误", HttpResponse.getMsg("{\"_embedded\":{\"message\":\"密码错误\"}}"));
        // 类型不符、没有 _embedded、page 不在根上、不是 JSON、null：都得到 null 或 0
        assertNull(HttpResponse.getJsonArray(PAGE, "user"));
        // Without _embedded the result is null, even though user exists at the root.
        assertNull(HttpResponse.getJsonObj("{\"user\":{\"oid\":7}}", "user"));
        assertEquals(0, HttpResponse.getTotal("{\"_embedded\":{\"page\":{\"totalElements\":5}}}"));
        assertNull(HttpResponse.getJsonArray("<html>502 Bad Gateway</html>", "x"));
        assertEquals(0, HttpResponse.getTotal(null));
    }

    @Test
    public void deprecatedReaders() {
        List<Object> list = HttpResponse.getList(PAGE, "childrenGrowDevelopPhysiognomies");
        assertEquals(2, list.size());
        assertEquals("P001", ((Map<?, ?>) list.get(0)).get("patientId"));
        // Whole numbers come back from getMap as Integer, so 7 compares equal to the int literal.
        assertEquals(7, HttpResponse.getMap(PAGE, "user").get("oid"));
        assertTrue(HttpResponse.getMap(PAGE, "none").isEmpty());
        assertTrue(HttpResponse.getList("not json", "x").isEmpty());
        // 已废弃的 getElementsTotal 从 _embedded 里读 page
        assertEquals(0, HttpResponse.getElementsTotal(PAGE));
        assertEquals(5, HttpResponse.getElementsTotal("{\"_embedded\":{\"page\":{\"totalElements\":5}}}"));
        // A numeric string is parsed: "6" gives 6. A fractional 6.5 gives 0, not a truncated 6.
        assertEquals(6, HttpResponse.getElementsTotal("{\"_embedded\":{\"page\":{\"totalElements\":\"6\"}}}"));
        assertEquals(0, HttpResponse.getElementsTotal("{\"_embedded\":{\"page\":{\"totalElements\":6.5}}}"));
    }

    @Test
    public void deprecatedMessageAndCode() {
        String error = "{\"_embedded\":{\"code\":401,\"message\":\"账号未认证\"}}";
        assertEquals("账号未认证", HttpResponse.getMessage(error));
        assertEquals(Integer.valueOf(401), HttpResponse.getCode(error));
        assertEquals(Integer.valueOf(200), HttpResponse.getCode("{\"_embedded\":{\"code\":\"200\"}}"));
        // 空消息同没有消息；code 超出 int 或没有时为 null
        assertNull(HttpResponse.getMessage("{\"_embedded\":{\"message\":\"\"}}"));
        assertNull(HttpResponse.getMessage(PAGE));
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the result is null.
        assertNull(HttpResponse.getCode("{\"_embedded\":{\"code\":3000000000}}"));
        assertNull(HttpResponse.getCode(PAGE));
        // A non-numeric string throws instead of returning null, unlike the overflow case above.
        try {
            HttpResponse.getCode("{\"_embedded\":{\"code\":\"OK\"}}");
            throw new AssertionError("非数字的 code 应抛出 NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }
}
