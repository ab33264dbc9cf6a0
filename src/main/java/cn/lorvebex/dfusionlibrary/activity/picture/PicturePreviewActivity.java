package cn.lorvebex.dfusionlibrary.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片预览：显示列表中的一张图片（本地路径或 http 地址），上一张、下一张翻看
 */
public class PicturePreviewActivity extends BaseActivity {
    private static final String INTENT_URLS = "INTENT_URLS";
    private static final String INTENT_POSITION = "INTENT_POSITION";
    /** 解码后图片的最大边长 */
    private static final int MAX_SIZE = 2048;

    /**
     * @param urls     图片地址（本地路径或 http 地址）
     * @param position 先显示的序号
     */
    public static void show(Activity activity, ArrayList<String> urls, int position) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putStringArrayListExtra(INTENT_URLS, urls);
        intent.putExtra(INTENT_POSITION, position);
        activity.startActivity(intent);
    }

    private ArrayList<String> urls;
    private int position;
    private ImageView vImage;
    private TextView vIndex;
    private View vPrevious;
    private View vNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsWithte();
        setContentView(R.layout.activity_picture_preview);
        setNavigationTitle(getString(R.string.lib_picture_preview_title));
        initNavigationBack();

        // 空地址（如列表末尾的待拍摄位）不预览，先显示的序号随之前移
        urls = new ArrayList<>();
        position = getIntent().getIntExtra(INTENT_POSITION, 0);
        ArrayList<String> all = getIntent().getStringArrayListExtra(INTENT_URLS);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) != null && all.get(i).length() > 0) urls.add(all.get(i));
            else if (i < getIntent().getIntExtra(INTENT_POSITION, 0)) position--;
        }
        vImage = (ImageView) findViewById(R.id.picture_preview_image);
        vIndex = (TextView) findViewById(R.id.picture_preview_index);
        vPrevious = findViewById(R.id.picture_preview_previous);
        vNext = findViewById(R.id.picture_preview_next);
        vPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicture(position - 1);
            }
        });
        vNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicture(position + 1);
            }
        });
        showPicture(position);
    }

    /**
     * 显示第 index 张
     */
    private void showPicture(int index) {
        position = index;
        vIndex.setText((index + 1) + "/" + urls.size());
        vPrevious.setEnabled(index > 0);
        vNext.setEnabled(index < urls.size() - 1);
        vImage.setImageDrawable(null);

        final String url = urls.get(index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 加载期间已翻到别的图片时不显示
                        if (!isFinishing() && url.equals(urls.get(position))) {
                            vImage.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 读取图片，读不到时为 null
     */
    private Bitmap loadBitmap(String url) {
        try {
            byte[] data;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    data = readAll(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            } else {
                data = readAll(new FileInputStream(url));
            }
            return decode(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 按最大边长缩小解码
     */
    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
