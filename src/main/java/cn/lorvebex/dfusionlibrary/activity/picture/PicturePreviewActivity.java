/*
 * Preview screen that pages through a list of local paths or http URLs. show() puts the list and a
 * starting index into the intent. onCreate drops null or empty entries, moves the start index to
 * match, and wires the previous and next buttons. showPicture loads one image at a time. The
 * position field is shared by the buttons and the download callback, so a result that arrives for
 * an image no longer shown is discarded.
 */
package cn.lorvebex.dfusionlibrary.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.dfusionlibrary.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 图片预览：显示列表中的一张图片（本地路径或 http 地址），上一张、下一张翻看
 */
public class PicturePreviewActivity extends BaseActivity {
    /**
     * Extra keys written by show() and read back in onCreate.
     */
    private static final String INTENT_URLS = "INTENT_URLS";
    private static final String INTENT_POSITION = "INTENT_POSITION";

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
        // Only empty entries before the start shift it. For ["a", "", "b"] with start 2, position
        // drops to 1, which is "b" in the filtered list. If the start entry is itself empty, the
        // index stays put and so lands on the next non-empty image.
        int start = getIntent().getIntExtra(INTENT_POSITION, 0);
        position = start;
        ArrayList<String> all = getIntent().getStringArrayListExtra(INTENT_URLS);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) != null && all.get(i).length() > 0) urls.add(all.get(i));
            else if (i < start) position--;
        }
        vImage = (ImageView) findViewById(R.id.picture_preview_image);
        vIndex = (TextView) findViewById(R.id.picture_preview_index);
        vPrevious = findViewById(R.id.picture_preview_previous);
        vNext = findViewById(R.id.picture_preview_next);
        vPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays in range because showPicture disables previous at index 0 and next at the
                // last index.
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
        // The counter is 1-based; index 1 of five pictures shows "2/5".
        vIndex.setText((index + 1) + "/" + urls.size());
        vPrevious.setEnabled(index > 0);
        vNext.setEnabled(index < urls.size() - 1);
        // Clears the old bitmap first, so the previous picture is not left on screen while the new
        // one downloads.
        vImage.setImageDrawable(null);

        BGAImage.download(urls.get(index), new BGAImageLoader.DownloadDelegate() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                // 加载期间已翻到别的图片时不显示
                if (!isFinishing() && url.equals(urls.get(position))) {
                    vImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailed(String url) {
                // 读不到的图片留空
            }
        });
    }
}
