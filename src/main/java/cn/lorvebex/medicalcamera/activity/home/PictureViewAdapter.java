/*
 * Binds a list of picture or video slots into grid tiles, where the last position is always drawn
 * as an add tile and any slot without a resource shows an add placeholder. onBindViewHolder picks
 * which controls a tile shows, wires taps to a PictureViewAdapterListener, and calls updateView to
 * load the content. Images are fetched through BGAImage. Video duration and frame are read with
 * MediaMetadataRetriever on two background threads, which post their results to the shared
 * handler. Every asynchronous result carries the resource it was started for and is dropped unless
 * the holder's resource field still matches, so a recycled tile never shows another slot's
 * content.
 */
package cn.lorvebex.medicalcamera.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;
import cn.bingoogolapple.photopicker.widget.BGAImageView;
import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.medicalcamera.R;
import cn.lorvebex.medicalcamera.util.AlertUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PictureViewAdapter extends RecyclerView.Adapter<PictureViewAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Placeholder icons for empty slots, indexed by position; only positions 0 to 3 read this
     * array, and later slots keep the plus icon.
     */
    private static final int[] STATE_IMAGES = new int[]{R.drawable.icon_header_front, R.drawable.icon_header_left, R.drawable.icon_header_right, R.drawable.icon_header_list};
    /**
     * Held by reference, not copied. The last element is always rendered as the add tile whatever
     * its contents.
     */
    private List<Model> datas;
    private PictureViewAdapterListener listener;
    /**
     * Applied to every tile's layout params in onCreateViewHolder; they stay 0 until the setters
     * are called, so they must be set before the first view is created.
     */
    private int height;
    private int width;
    PictureViewAdapter(Context context) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    void setListener(PictureViewAdapterListener listener) {

        this.listener = listener;
    }

    void setDatas(List<Model> datas) {

        this.datas = datas;
        // Rebinds every visible tile, which also restarts their image and video loads.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list shows no tiles, so onBindViewHolder never runs against a null list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but not attaching yields layout params of the parent's type,
        // which the following lines resize to the fixed tile size.
        View view = mLayoutInflater.inflate(R.layout.list_picture_item, parent, false);
        // 设定大小
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        boolean add;

        // 默认为新增图片
        holder.addImage.setImageResource(R.drawable.icon_add_picture);
        // 最后一项为新增
        if (position == datas.size() - 1) {
            // The last slot is always the add tile. Clearing holder.resource makes any load still
            // pending from this holder's previous slot fail the match check and be ignored.
            add = true;
            holder.resource = null;
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            // The add icon was reset to the plus image above because holders are recycled; a tile
            // that last showed a state icon would otherwise keep it.
            if (position < 4) {
                holder.addImage.setImageResource(STATE_IMAGES[position]);
            }
            final Model model = datas.get(position);
            // A null or empty resource marks an empty slot, which shows the add layout instead of
            // content.
            add = model.resource == null || model.resource.length() == 0;
            holder.addLayout.setVisibility(add ? View.VISIBLE : View.GONE);
            holder.contentLayout.setVisibility(add ? View.GONE : View.VISIBLE);
            // 智能诊断仅对第一张可见且非视频有效
            holder.contentFace.setVisibility(!model.isVideo && position == 0 && !add ? View.VISIBLE : View.GONE);
            // Delete is offered only on filled slots. The quality radio group is shown only on
            // filled image slots at positions 0 to 2, and the duration bar only on filled videos.
            holder.contentDelete.setVisibility(add ? View.GONE : View.VISIBLE);
            // 视频没有图片质量
            holder.contentBottomImageLayout.setVisibility(!model.isVideo && position < 3 && !add ? View.VISIBLE : View.GONE);
            holder.contentBottomVideoLayout.setVisibility(model.isVideo && !add ? View.VISIBLE : View.GONE);
            holder.loadingLayout.setVisibility(View.GONE);
            // Set before updateView starts any load, so the download and thread callbacks can
            // compare against it.
            holder.resource = model.resource;
            updateView(holder, model);
        }
        // All listeners are replaced on each bind and capture this bind's position. They call
        // listener without a null check, so setListener must run before any tap.
        holder.contentBottomImageQuality.setOnRadioGroupViewListener(new OnRadioGroupViewListener() {


            @Override
            public void onRadioGroupViewChanged(RadioGroupView radioGroupView, RadioButton radioButton, int checkId) {

                // Reports the group's current selection, not the id passed in.
                listener.itemRadioChanged(position, holder.contentBottomImageQuality.getDataChecked());
            }
        });
        holder.contentFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.intelligentDiagnosis(position);
            }
        });
        holder.contentDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is forwarded only after the user confirms the dialog.
                AlertUtil.showCommonDelete(mContext, new AlertUtil.CallBack() {
                    @Override
                    public void ok() {
                        listener.deletePicture(position);
                    }
                });
            }
        });
        // 点击事件
        holder.mainView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Decided from the data at tap time: an empty resource opens the camera for that
                // slot, a filled one opens the preview.
                if (datas.get(position).resource == null || datas.get(position).resource.length() == 0) {
                    listener.openCamera(position);
                } else {
                    listener.previewPicture(position);
                }
            }
        });
    }

    /**
     * 设置网络图片
     *
     * @param resource 网络图片地址
     * @param holder   对象
     */
    private void setImage(final String resource, final ViewHolder holder) {

        if (resource != null && resource.length() > 0) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setImageResource(R.drawable.icon_loading);
            // 加载。A holder rebound to another slot meanwhile ignores the late result.
            BGAImage.download(resource, new BGAImageLoader.DownloadDelegate() {

                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    // The holder may have been rebound while downloading; only a holder still
                    // showing this resource accepts the result.
                    if (!resource.equals(holder.resource)) return;
                    // Downloaded images are shown with no rotation.
                    setImage(bitmap, holder, 0);
                }

                @Override
                public void onFailed(String url) {
                    if (!resource.equals(holder.resource)) return;
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.loadingImage.setImageResource(R.drawable.icon_load_fail);
                }
            });
        }
    }

    /**
     * 设置图片
     *
     * @param bitmap 图片
     * @param holder 对象
     * @param degree 角度
     */
    private void setImage(Bitmap bitmap, ViewHolder holder, int degree) {

        // A null bitmap shows the failure icon. It is still passed to setImageBitmap below, which
        // clears whatever the recycled view last displayed.
        if (bitmap == null) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setImageResource(R.drawable.icon_load_fail);
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
        }
        holder.contentImage.setImageBitmap(bitmap);
        holder.contentImage.setRotation(degree);
    }

    /**
     * 设置视频图片
     *
     * @param resource 资源
     * @param http     是否网络
     * @param holder   对象
     */
    private void setVideo(String resource, boolean http, ViewHolder holder) {

        if (resource != null && resource.length() > 0) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingImage.setImageResource(R.drawable.icon_loading);
            // 视频时间
            getVideoDuration(resource, http, holder);
            // 视频首帧
            getVideoPhoto(resource, http, holder);
        }
    }

    /**
     * 读取视频长度
     *
     * @param resource 资源
     * @param http     是否网络
     * @param holder   对象
     */
    private void getVideoDuration(final String resource, final boolean http, final ViewHolder holder) {

        // A new thread is started for every call; nothing pools or cancels them.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // An unreachable or unreadable source gives no duration.
                String duration = null;
                try {
                    if (http) {
                        // Network sources use the overload that takes request headers, passed
                        // empty here; local sources use the plain path overload.
                        retriever.setDataSource(resource, new Hashtable<String, String>());
                    } else {
                        retriever.setDataSource(resource);
                    }
                    // The duration comes back as a string of milliseconds, or null if the source
                    // has none.
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so native resources are freed whether or not reading
                        // failed; release declares IOException, hence the inner catch.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // These keys are read back by handleMessage, so the names must match there.
                Map<Object, Object> map = new HashMap<>();
                map.put("holder", holder);
                map.put("resource", resource);
                map.put("duration", duration);
                Message message = new Message();
                // Code 2 routes this map to the duration label in handleMessage.
                message.what = 2;
                message.obj = map;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    private String formateTime(String time) {

        String formatted;
        // A non-numeric string makes parseLong throw NumberFormatException; handleMessage only
        // calls this with a non-null value.
        Long ms = Long.parseLong(time);
        // Under one minute: 5000 ms gives "00:05" and 45000 ms gives "00:45".
        if (ms < 60000) {
            formatted = "00:" + ((ms >= 10000 ? "" : "0") + ms / 1000L);
        } else {
            // Seconds are the remainder after whole minutes: 75000 ms gives "01:15". Minutes are
            // not split into hours, so 3600000 ms gives "60:00".
            Long restTime = ms % 60000;
            formatted = ((ms < 600000 ? "0" : "") + ms / 60000 + ":") + ((restTime >= 10000 ? "" : "0") + restTime / 1000L);
        }
        return formatted;
    }

    /**
     * 读取第一帧
     *
     * @param resource 资源
     * @param http     是否网络
     * @param holder   对象
     */
    private void getVideoPhoto(final String resource, final boolean http, final ViewHolder holder) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // An unreachable or unreadable source gives no frame, shown as a failed load.
                Bitmap bitmap = null;
                try {
                    if (http) {
                        retriever.setDataSource(resource, new Hashtable<String, String>());
                    } else {
                        retriever.setDataSource(resource);
                    }
                    // The no-argument overload lets the retriever choose the frame; null means no
                    // frame was obtained.
                    bitmap = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Map<Object, Object> map = new HashMap<>();
                map.put("holder", holder);
                map.put("resource", resource);
                map.put("bitmap", bitmap);
                // A degree of 0 so setImage shows the frame unrotated.
                map.put("degree", 0);
                Message message = new Message();
                message.what = 1;
                message.obj = map;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
     * the view updates in handleMessage run there rather than on the loader threads.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message codes: 1 is a first-frame bitmap for setImage, and 2 is a duration string
            // for the video time label. A holder rebound to another slot meanwhile ignores both,
            // and a missing duration leaves the label as it is.
            Map<?, ?> map = (Map<?, ?>) msg.obj;
            // The resource value is never null, because setVideo only starts the threads for a
            // non-empty resource.
            if (!map.get("resource").equals(((ViewHolder) map.get("holder")).resource)) return;
            switch (msg.what) {
                case 1: {
                    setImage((Bitmap) map.get("bitmap"), (ViewHolder) map.get("holder"), (int) map.get("degree"));
                    break;
                }
                case 2: {
                    if (map.get("duration") != null)
                        ((ViewHolder) map.get("holder")).contentBottomVideoTime.setText(formateTime((String) map.get("duration")));
                    break;
                }
            }
        }
    };

    /**
     * 更新视图
     *
     * @param holder 对象
     * @param model  数据
     */
    private void updateView(ViewHolder holder, Model model) {

        // The saved quality selection is restored before loading, so a recycled tile does not keep
        // another slot's choice.
        holder.contentBottomImageQuality.setDataChecked(model.radioChecked);
        if (model.isVideo) {
            setVideo(model.resource, model.isHttp, holder);
        } else {
            setImage(model.resource, holder);
        }
    }

    public void setHeight(int height) {

        this.height = height;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    /**
     * Callbacks from tile taps, each receiving the adapter position of the tile.
     */
    abstract static class PictureViewAdapterListener {

        abstract void openCamera(int position);

        abstract void previewPicture(int position);

        abstract void deletePicture(int position);

        abstract void intelligentDiagnosis(int position);

        abstract void itemRadioChanged(int position, String check);
    }

    /**
     * Caches the tile's child views so binding does no repeated findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout mainView;
        private final LinearLayout loadingLayout;
        private final ImageView loadingImage;
        private final LinearLayout addLayout;
        private final ImageView addImage;
        private final RelativeLayout contentLayout;
        private final BGAImageView contentImage;
        private final ImageButton contentFace;
        private final ImageButton contentDelete;
        private final LinearLayout contentBottomImageLayout;
        private final RadioGroupView contentBottomImageQuality;
        private final LinearLayout contentBottomVideoLayout;
        private final TextView contentBottomVideoTime;
        /** The resource of the slot this holder is bound to; null on an add tile. */
        private String resource;

        ViewHolder(View view) {

            super(view);
            mainView = view.findViewById(R.id.item_picture_view_main);
            loadingLayout = view.findViewById(R.id.item_picture_loading_layout);
            loadingImage = view.findViewById(R.id.item_picture_loading_image);
            addLayout = view.findViewById(R.id.item_picture_add_layout);
            addImage = view.findViewById(R.id.item_picture_add_image);
            contentLayout = view.findViewById(R.id.item_picture_content_layout);
            contentImage = view.findViewById(R.id.item_picture_content_image);
            contentFace = view.findViewById(R.id.item_picture_content_face);
            contentDelete = view.findViewById(R.id.item_picture_content_delete);
            contentBottomImageLayout = view.findViewById(R.id.item_picture_content_bottom_layout);
            contentBottomImageQuality = view.findViewById(R.id.item_picture_content_quality);
            contentBottomVideoLayout = view.findViewById(R.id.item_picture_content_bottom_layout_video);
            contentBottomVideoTime = view.findViewById(R.id.item_picture_content_video_time);
        }
    }

    /**
     * One slot. The no-argument constructor makes an empty slot with a null resource, which is
     * drawn as an add placeholder.
     */
    static class Model {

        private boolean isVideo;
        private boolean isHttp;
        String resource;
        private String radioChecked;

        Model() {
        }

        Model(String checked, String resource) {

            radioChecked = checked;
            this.resource = resource;
            // Both flags are computed once from the resource string and decide between the image
            // and video loading paths in updateView.
            isVideo = AssistTool.isVideo(resource);
            isHttp = AssistTool.isHttp(resource);
        }
    }
}
