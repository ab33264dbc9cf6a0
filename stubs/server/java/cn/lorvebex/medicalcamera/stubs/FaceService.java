package cn.lorvebex.medicalcamera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * 替身：人脸分析服务（ThirdPortUtil 的 https://api.lesion-service.example:32904/face/v1/，属性 medicalcamera.face）。
 * 接收 multipart 的 img、height（距离）和 hp（病灶类型），应答 message、predict_proba 和 processed_img（base64）：
 * 概率由图片的平均亮度和距离算出，处理后的图片是上传图片的灰度图（PNG）；没有图片时只应答 message。
 */
public class FaceService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, List<Stubs.Part>> parts = Stubs.multipart(Stubs.readBody(exchange));
        JsonObject result = new JsonObject();
        byte[] img = parts.containsKey("img") ? parts.get("img").get(0).data : new byte[0];
        if (img.length == 0) {
            result.addProperty("message", "未收到图片，请重新上传");
            Stubs.sendJson(exchange, 200, result);
            return;
        }
        double dis = 0;
        try {
            dis = Double.parseDouble(parts.get("height").get(0).text().trim());
        } catch (RuntimeException e) {
            // 没有距离或不是数字时按 0 计算
        }

        double brightness;
        String processed;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(img));
        if (image != null) {
            // 灰度化并求平均亮度
            BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            gray.getGraphics().drawImage(image, 0, 0, null);
            long sum = 0;
            for (int y = 0; y < gray.getHeight(); y++) {
                for (int x = 0; x < gray.getWidth(); x++) {
                    sum += gray.getRaster().getSample(x, y, 0);
                }
            }
            brightness = sum / (double) (gray.getWidth() * gray.getHeight()) / 255d;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(gray, "png", out);
            processed = Base64.getEncoder().encodeToString(out.toByteArray());
        } else {
            // 无法解码的图片：按字节均值计算，原样返回
            long sum = 0;
            for (byte b : img) sum += b & 0xff;
            brightness = sum / (double) img.length / 255d;
            processed = Base64.getEncoder().encodeToString(img);
        }

        // 亮度占七成、距离（按 0～200 折算）占三成
        double p = 0.7 * brightness + 0.3 * Math.min(Math.abs(dis), 200) / 200d;
        float positive = Math.round(p * 10000) / 10000f;
        JsonArray proba = new JsonArray();
        proba.add(Math.round((1 - positive) * 10000) / 10000f);
        proba.add(positive);
        result.addProperty("message", "");
        result.add("predict_proba", proba);
        result.addProperty("processed_img", processed);
        Stubs.sendJson(exchange, 200, result);
    }
}
