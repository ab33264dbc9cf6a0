/*
 * Reports whether any network listed by the ConnectivityManager is CONNECTED, returning false when
 * the service or its list is missing or empty.
 */
package cn.lorvebex.dfusionlibrary.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpCheck {

    /**
     * 判断网络是否已连接
     *
     * @return 是否已连接网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        else {
            // 获取所有的网络
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null && networkInfos.length > 0) {
                // 判断是否可用
                for (int i = 0; i < networkInfos.length; i++) {
                    NetworkInfo network = networkInfos[i];
                    // The first CONNECTED network ends the search; states such as CONNECTING don't
                    // count.
                    if (network.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }

        return false;
    }
}
