/*
 * Tests HttpRequest against a throwaway HTTP server on the loopback interface instead of a mock.
 * serveOnce accepts one connection on a background thread, captures the raw request text, writes a
 * canned reply and closes. Each test binds a ServerSocket to port 0 so the OS picks a free port,
 * and host() turns that port into the base URL. The assertions cover what reached the wire as well
 * as what the callback and the loading dialog did.
 */
package cn.lorvebex.dfusionlibrary.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.lorvebex.medicalcamera.TestSupport;

/** HttpRequest：表单 PATCH 的各种值、读应答时断线 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /** 本机一次性的 HTTP 服务：收下一个请求，回 reply 后断开；结果是收到的请求 */
    private static CompletableFuture<String> serveOnce(ServerSocket server, String reply) {
        // Runs asynchronously, so accept does not block the test thread while HttpRequest
        // connects.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder request = new StringBuilder();
                while (!request.toString().endsWith("\r\n\r\n")) request.append((char) in.read());
                // The match is case-insensitive, so any capitalisation of Content-Length is found.
                Matcher length = Pattern.compile("(?i)content-length: (\\d+)").matcher(request);
                // Reads exactly Content-Length bytes of body. If the request has no such header,
                // no body is captured.
                if (length.find()) request.append(new String(in.readNBytes(Integer.parseInt(length.group(1))), UTF_8));
                // The reply is written, then try-with-resources closes the socket, so a reply
                // shorter than its declared length reads as a dropped connection.
                socket.getOutputStream().write(reply.getBytes(UTF_8));
                return request.toString();
            } catch (IOException e) {
                // The checked exception is wrapped so the lambda can throw it. It reaches the
                // caller as an ExecutionException from get.
                throw new UncheckedIOException(e);
            }
        });
    }

    private static String host(ServerSocket server) {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** 表单 PATCH：字符串以外的值（如 Boolean）也按文字发送，加载框随回调关闭 */
    @Test
    public void formPatchSendsEveryValue() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Content-Length 2 matches the two-character body {}.
            CompletableFuture<String> request = serveOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}");
            Map<String, Object> params = new HashMap<>();
            params.put("userName", "王医生");
            // A Boolean value, not a String, checks that non-string values are still sent.
            params.put("locked", true);
            String[] body = new String[1];
            HttpRequest.sendPatch(activity, host(server), "users/7", params, new HttpRequestHanderCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    body[0] = result;
                }
            }, true, false);
            // Read right after the call returns, before the reply arrives, so the dialog is still
            // open.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            TestSupport.await(() -> body[0] != null);
            assertEquals("{}", body[0]);
            assertFalse(loading.isShowing());
            String sent = request.get(5, TimeUnit.SECONDS);
            // Each form part has its name header, a blank line, then the value followed by CRLF,
            // so the Boolean must appear as the text true.
            assertTrue(sent, sent.startsWith("PATCH /users/7 ") && sent.contains("name=\"locked\"")
                    && sent.contains("\r\n\r\ntrue\r\n") && sent.contains("\r\n\r\n王医生\r\n"));
        }
    }

    /** 应答读到一半断线：调用者得到失败，加载框关闭 */
    @Test
    public void droppedReplyFails() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The reply declares 100 bytes but sends 6 before the socket closes, so the body read
            // ends early.
            serveOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"oid\"");
            String[] failure = new String[1];
            HttpRequest.sendGet(activity, host(server), "users", new HashMap<>(), new HttpRequestHanderCallBack() {
                @Override
                public void onReqFailed(Context context, String message) {
                    failure[0] = message;
                }
            }, true);
            TestSupport.await(() -> failure[0] != null);
            assertEquals("服务器无响应，请重试！", failure[0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
