/*
 * Wraps a RecyclerView grid in a compound layout and converts Picture records into
 * PictureViewAdapter models. init must run before setDatas, because it creates the adapter, sizes
 * square tiles from the screen width and column count, adds spacing, and installs the adapter
 * listener. Camera requests are launched here and the tapped position is recorded for
 * getCurrentPosition. Preview, delete, diagnosis and radio changes are forwarded to the
 * PictureViewListListener given to setListener.
 */
package cn.lorvebex.medicalcamera.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorvebex.dfusionlibrary.activity.camera.CameraActivity;
import cn.lorvebex.dfusionlibrary.tool.DensityTool;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.model.Picture;

import java.util.ArrayList;
import java.util.List;

public class PictureViewList extends LinearLayout {

    /**
     * Read from the layout attribute, defaulting to 2. setColumnNumber only affects grids built by
     * a later init call.
     */
    private int columnNumber;
    private float textSize;
    private int textColor;
    private RecyclerView mRecyclerView;
    /**
     * Position of the tile that last opened the camera, so the caller can tell which slot a camera
     * result belongs to.
     */
    private int currentPosition;
    private PictureViewAdapter adapter;
    PictureViewListListener listListener;
    private List<PictureViewAdapter.Model> datas;

    public PictureViewList(Context context) {

        this(context, null);
        // Views built in code are not inflated from XML, so onFinishInflate is called here to look
        // up the RecyclerView that init needs.
        onFinishInflate();
    }

    public PictureViewList(Context context, AttributeSet attrs) {

        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_picture, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PictureViewList);
        // When the attribute is absent there are 2 columns.
        columnNumber = typedArray.getInteger(R.styleable.PictureViewList_columnNumber, 2);
        typedArray.recycle();
    }

    protected void onFinishInflate() {

        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.list_picture_recycler);
    }

    public void setDatas(List<Picture> datas) {

        List<PictureViewAdapter.Model> result = new ArrayList<>();
        for (Picture data : datas) {
            String resource = data.getPath();
            // An empty path becomes an empty Model, which the adapter draws as an add placeholder.
            // Otherwise the remark becomes the tile's radio selection.
            if (resource == null || resource.length() == 0) {
                result.add(new PictureViewAdapter.Model());
            } else {
                result.add(new PictureViewAdapter.Model(data.getRemark(), resource));
            }
        }
        this.datas = result;
        // The adapter is created in init, so calling this first throws a NullPointerException.
        adapter.setDatas(this.datas);
    }

    public void setListener(PictureViewListListener listener) {

        this.listListener = listener;
    }

    public int getCurrentPosition() {

        return currentPosition;
    }

    public void init(final Activity context, final int requestCodeOpenCameraFinal, final int requestCodeOpenCameraAdd) {

        final int itemWhiteSpacing = DensityTool.dip2px(context, 4);
        // Example: on a 1080 px wide screen with 12 px spacing and 2 columns, (1080 - 12 * 2 * 3)
        // / 2 gives 504 px per tile.
        int itemWidth = (getResources().getDisplayMetrics().widthPixels - (itemWhiteSpacing * columnNumber * 3)) / columnNumber;
        // 整体内间距
        mRecyclerView.setPadding(itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnNumber);
        mRecyclerView.setLayoutManager(layoutManager);
        // 取消拉伸效果
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        adapter = new PictureViewAdapter(context);
        adapter.setHeight(itemWidth);
        // Width and height get the same value, so tiles are square.
        adapter.setWidth(itemWidth);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets the spacing on all four sides, on top of the RecyclerView's own
                // padding.
                outRect.set(itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing, itemWhiteSpacing);
            }
        });

        adapter.setListener(new PictureViewAdapter.PictureViewAdapterListener() {

            @Override
            void openCamera(int position) {

                currentPosition = position;
                // Positions 0 to 3 launch with the first request code and later positions with the
                // second, so the result handler can tell the two cases apart.
                if (position < 4) {
                    CameraActivity.show(context, requestCodeOpenCameraFinal);
                } else {
                    CameraActivity.show(context, requestCodeOpenCameraAdd);
                }
            }

            void previewPicture(int position) {

                // listListener is not null-checked, so setListener must be called before the user
                // taps a tile.
                listListener.previewPicture(position);
            }

            void deletePicture(int position) {

                listListener.deletePicture(position);
            }

            void intelligentDiagnosis(int position) {

                listListener.intelligentDiagnosis(position);
            }

            void itemRadioChanged(int position, String check) {

                listListener.groupButtonChanged(position, check);
            }
        });
    }

    public void setTextSize(float textSize) {

        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {

        this.textColor = textColor;
    }

    public void setColumnNumber(int columnNumber) {

        this.columnNumber = columnNumber;
    }

    public abstract static class PictureViewListListener {

        public abstract void previewPicture(int position);

        public abstract void deletePicture(int position);

        public abstract void intelligentDiagnosis(int position);

        public abstract void groupButtonChanged(int position, String checked);
    }
}
