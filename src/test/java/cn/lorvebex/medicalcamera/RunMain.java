/*
 * Runs only StartTest.screenshot through JUnitCore and prints each failure's header and stack
 * trace. It then reports where the login screenshot was written and exits with 0 on success or 1
 * on failure.
 */
package cn.lorvebex.medicalcamera;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** 启动命令：在 Robolectric 里从 MainActivity 启动 App（替身服务随 TestSupport 启动），登录页截图存到 target/login.png */
public final class RunMain {
    public static void main(String[] args) {
        // Request.method narrows the run to the one screenshot test, so the other StartTest cases
        // do not execute.
        Result r = new JUnitCore().run(Request.method(StartTest.class, "screenshot"));
        for (Failure f : r.getFailures()) {
            System.out.println("FAILURE " + f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println("RunMain: " + (r.wasSuccessful() ? "login page saved to target/login.png" : "failed"));
        // Robolectric 留下非守护线程：不调用 exit() 进程不会结束
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
