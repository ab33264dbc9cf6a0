/*
 * Sends an image to a remote analysis service and reports the outcome through CallBack. post
 * stores the caller's Context in a shared static field, then takes one of two paths that both end
 * in sendPost: it downloads a remote image and writes it to a fixed temporary file, or it uses a
 * local path as is. sendPost measures the file, rejects unreadable or oversized images, and
 * uploads the file as the multipart field "img" with height and hp parameters. It parses the JSON
 * reply into Model, where a non-empty message means an error.
 */
package cn.lorvebex.medicalcamera.util;

import android.content.Context;
import android.os.Environment;

import cn.lorvebex.dfusionlibrary.dialog.AlertDialog;
import cn.lorvebex.dfusionlibrary.dialog.ToastDialog;
import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 第三方接口调用工具
 */
public class ThirdPortUtil {

    /** 人脸分析服务地址，可由系统属性 medicalcamera.face 指定 */
    private static final String FACE_SERVER = System.getProperty("medicalcamera.face", "https://api.lesion-service.example:32904/face/v1/");

    /**
     * post must run before any other method here, because the dialogs and the asynchronous upload
     * and download callbacks all read this context.
     */
    private static Context mContext = null;

    /**
     * 上传数据到第三方服务器
     *
     * @param context    上下文
     * @param pathOrUrl  路径，可以是url或者本地图片路径
     * @param dis        距离，作为height参数上传
     * @param lesionType 病灶类型，作为hp参数上传
     * @param callBack   回调函数
     */
    public static void post(Context context, String pathOrUrl, String dis, String lesionType, CallBack callBack) {
        mContext = context;
        // 如果是HTTP服务器上的图，则先下载再上传
        if (AssistTool.isHttp(pathOrUrl)) {
            downloadImage(pathOrUrl, dis, lesionType, callBack);
        } else {
            sendPost(dis, lesionType, new File(pathOrUrl), callBack);
        }
    }

    /**
     * 发送post请求
     *
     * @param file 要发送的图片
     */
    private static void sendPost(String dis, String lesionType, File file, final CallBack callBack) {
        // size returns an empty string when the file cannot be opened, which also covers a
        // downloaded file that byte2File deleted after a failed write.
        String size = size(file);
        // A missing or unreadable file has no size: the reason is shown and the caller told.
        if (size.length() == 0) {
            ToastDialog.show(mContext, "图片读取失败");
            callBack.fail();
            return;
        }
        // The size is in MB with two decimals, so a 12,582,912-byte file gives "12.00" and is
        // rejected. A file whose size rounds to "10.00" passes, because the test is strictly
        // greater than 10.
        if (Float.parseFloat(size) > 10) {
            AlertDialog.showDialog(mContext, "图片不能超过10M，当前图片为" + size + "M");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("height", dis);
        // The lesion type is sent with an hp_ prefix, so "3" becomes "hp_3".
        params.put("hp", "hp_" + lesionType);
        List<File> files = new ArrayList<>();
        files.add(file);


        HttpRequest.upload(mContext, FACE_SERVER, files, "img", params, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                Model model = Model.toBean(result);
                // The service signals an error through a non-empty message. Only when the message
                // is null or empty are processed_img and predict_proba passed on.
                if (model.getMessage() != null && model.getMessage().length() > 0) {
                    ToastDialog.show(mContext, model.getMessage());
                    callBack.fail();
                } else {
                    callBack.success(model.getProcessed_img(), model.getPredict_proba());
                }
            }

            @Override
            public void onReqFailed(Context context, String error) {
                ToastDialog.show(mContext, error);
                callBack.fail();
            }
        });
    }

    /**
     * 下载服务器的图片
     *
     * @param url url
     */
    private static void downloadImage(String url, final String dis, final String lesionType, final CallBack callBack) {
        HttpRequest.download(mContext, url, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(byte[] result) {
                // Every download overwrites the same temp_face.png and is then uploaded exactly
                // like a local file.
                File file = byte2File(result);
                sendPost(dis, lesionType, file, callBack);
            }
        });
    }

    /**
     * byte[]转换成File（在外部存储的medical-camera目录下写入temp_face.png）
     *
     * @param buf byte数组
     * @return 写入的文件
     */
    private static File byte2File(byte[] buf) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            // The folder sits at the external storage root and is created the first time it is
            // needed.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "medical-camera");
            if (!dir.exists()) dir.mkdirs();
            file = new File(dir.getPath() + File.separator + "temp_face.png");
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
            // A file that could not be written whole is removed, so it is not uploaded.
            if (file != null) file.delete();
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one does not
            // skip the other.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        System.out.println("临时图片文件：" + file.getPath());
        return file;
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @return 以MB为单位、保留两位小数的大小，失败时返回空字符串
     */
    private static String size(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // Locale.US keeps the dot as the decimal separator, so Float.parseFloat in sendPost
            // can read the result; for example, 524,288 bytes gives "0.50".
            return String.format(Locale.US, "%.2f", fis.available() / 1024d / 1024d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 回调
     */
    public interface CallBack {

        /**
         * 成功回调
         *
         * @param imgBase64    服务器返回的处理后图片
         * @param predictProba 服务器返回的预测概率
         */
        void success(String imgBase64, List<Float> predictProba);

        /**
         * Called when the image cannot be read, when the request fails, or when the service
         * returns a message.
         */
        void fail();

    }

    /**
     * 第三方服务器返回的model
     */
    public static class Model implements Serializable {
        private String message;
        private List<Float> predict_proba;
        private String processed_img;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<Float> getPredict_proba() {
            return predict_proba;
        }

        public void setPredict_proba(List<Float> predict_proba) {
            this.predict_proba = predict_proba;
        }

        public String getProcessed_img() {
            return processed_img;
        }

        public void setProcessed_img(String processed_img) {
            this.processed_img = processed_img;
        }

        /**
         * The anonymous TypeToken subclass supplies the Model type to the GsonTool parser.
         */
        public static Model toBean(String json) {
            return GsonTool.fromJson(json, new TypeToken<Model>() {
            }.getType());
        }
    }
}
