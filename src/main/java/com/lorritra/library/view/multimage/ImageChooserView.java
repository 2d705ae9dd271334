/*
 * Grid view that shows chosen images followed by one extra "add" cell with a placeholder bitmap,
 * shown while adding is allowed and the limit is not reached. The imageItems list is the only data
 * source: the add, remove and set methods change it, and refresh tells the inner adapter to
 * rebuild cells from it, so edits show only after refresh. Tapping the add cell fires the add
 * listener, and tapping any other cell fires the preview listener with that image's path. Each
 * open* method starts an activity for a result, and the host's onActivityResult must pass that
 * result to the matching onActivityResult_* method, which merges it into the list.
 */
package com.lorritra.library.view.multimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorritra.library.R;
import com.lorritra.library.utility.CameraHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.UriHelper;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * @Info 图片选择器,max_count默认0<br/>
 *       setImageAddEnabled、setImageDeleteEnabled分别设置是否显示添加图片和删除图片按钮，以及是否可点击<br/>
 *       setOnImagePreviewActionListener、
 *       setOnImageAddActionListener设置添加、预览事件<br/>
 *       如果使用系统相册，可以选择一张图
 */
public class ImageChooserView extends GridView {

    /**
     * Ordered backing list; index i here is grid position i, and the add cell, when shown, sits at
     * index size().
     */
    private List<ImageItem> imageItems = new ArrayList<ImageItem>();
    private boolean imageAddEnabled = true;// 是否允许添加图片
    private boolean imageDeleteEnabled = true;// 是否允许删除图片
    /**
     * Zero or negative means no limit, as isShowAddImage, openAlbum and onActivityResult_Camera
     * each test for <= 0 or > 0.
     */
    private int imageMaxCount;// 最多选择图片数
    /**
     * Cell image size in pixels, written into each image's layout params on bind, so a change
     * reaches only cells bound after the next refresh.
     */
    private int imageWidth = 60;// 图片宽度
    private int imageHeight = 60;// 图片高度
    /**
     * When true, onMeasure lets the grid take the full height of all its rows instead of the
     * height the parent offers.
     */
    private boolean forScrollView;// 是否计算所有的大小

    private GridAdapter adapter;
    /**
     * Placeholder bitmap for the add cell, decoded once here and returned by the adapter for that
     * cell.
     */
    private Bitmap bitmap;
    /**
     * Target file of the last openCamera call; onActivityResult_Camera reads it, so both must run
     * on the same instance, in that order.
     */
    private File cameraFile;
    private OnImageAddActionListener onImageAddActionListener;
    private OnImagePreviewActionListener onImagePreviewActionListener;

    public ImageChooserView(Context context) {
        super(context);
        initLayout(context);
    }

    public ImageChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initLayout builds the adapter, so the first bind already uses
        // the styled size.
        initAttrs(context, attrs);
        initLayout(context);
    }

    @SuppressLint("NewApi")
    public ImageChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        adapter = new GridAdapter(getContext());
        setAdapter(adapter);
        this.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // With the add cell shown, the last position is that cell; when it is hidden, the
                // last position is a real image and is previewed like any other.
                if (isLastPosition(position) && isShowAddImage()) {
                    notifyOnImageAddAction();
                } else {
                    notifyOnImagePreviewAction(position, getImagePath(position));
                }
            }
        });
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageChooserView);
        // getDimension returns pixels; when the attribute is absent, the current field value (60)
        // is kept and used as a pixel size.
        imageWidth = (int) typedArray.getDimension(R.styleable.ImageChooserView_icv1_imageWidth, imageWidth);
        imageHeight = (int) typedArray.getDimension(R.styleable.ImageChooserView_icv2_imageHeight, imageHeight);
        forScrollView = typedArray.getBoolean(R.styleable.ImageChooserView_icv3_forScrollView, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes GridView measure every row and report their total height,
        // which lets it sit inside a ScrollView; the value is shifted right by two because the top
        // two bits of a measure spec hold the mode.
        super.onMeasure(widthMeasureSpec,
                forScrollView ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST)
                        : heightMeasureSpec);
    }

    /**
     * 是否计算全部
     */
    public boolean isForScrollView() {
        return forScrollView;
    }

    public void setForScrollView(boolean forScrollView) {
        this.forScrollView = forScrollView;
    }

    /**
     * 获取显示数量
     */
    private int getAdapterCount() {
        // Example: 3 images with the add cell shown gives 4 cells; with a limit of 3 the add cell
        // is hidden and it gives 3.
        int count = imageItems.size();
        if (this.isShowAddImage()) {
            count++;
        }
        return count;
    }

    /**
     * 是否最后一项
     */
    private boolean isLastPosition(int position) {
        return position == getAdapterCount() - 1;
    }

    /**
     * 是否显示添加图片按钮
     */
    private boolean isShowAddImage() {
        // Hidden when adding is off; otherwise shown while there is no limit or the list is below
        // it, e.g. a limit of 9 with 9 images hides it.
        if (!imageAddEnabled) {
            return false;
        }
        if (imageMaxCount <= 0) {
            return true;
        }
        if (imageItems.size() < imageMaxCount) {
            return true;
        }
        return false;
    }

    /**
     * 使用自定义相册选择图片,在onActivityResult中调用onActivityResult_Album。<br/>
     * 
     * @param activity   上下文
     * @param requestCode 请求码
     * @param cameraEnabled 是否允许拍照，会在相册中多一个拍照入口
     * @param defaultChecked 默认是否选中已添加的图片
     */
    public void openAlbum(Activity activity, int requestCode, boolean cameraEnabled, boolean defaultChecked) {

        Intent intent = new Intent(getContext(), ImageChooserActivity.class);
        intent.putExtra("PARAM_CAMERA_ENABLED", cameraEnabled);
        // The limit is sent only when one is set. Without pre-checking, only the free slots are
        // offered, e.g. limit 9 with 3 images sends 6; with pre-checking the full 9 is sent along
        // with the current paths, since the result then replaces the list.
        if (imageMaxCount > 0) {
            int maxCount = imageMaxCount;
            if (!defaultChecked) {
                maxCount = maxCount - getImageCount();
            }
            intent.putExtra("PARAM_MAX_COUNT", maxCount);
        }
        if (defaultChecked) {
            // The cast holds because getImagePaths builds an ArrayList.
            intent.putStringArrayListExtra("PARAM_SELECTED_PATHS", (ArrayList<String>) getImagePaths());
        }
        // onActivityResult_Album reads this flag back from the result intent to choose between
        // replacing and appending.
        intent.putExtra("icv_param_default_checked", defaultChecked);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取自定义相册选择结果
     */
    public void onActivityResult_Album(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so the host must call this only for the code it passed to
        // openAlbum.
        if (resultCode == Activity.RESULT_OK) {
            boolean defaultChecked = data.getBooleanExtra("icv_param_default_checked", false);
            List<String> paths = data.getStringArrayListExtra("DATA_SELECTED_PATHS");
            // With pre-checking, the returned paths are taken as the whole selection, so the old
            // list is cleared first; otherwise they are appended to it.
            if (defaultChecked) {
                clearImages();
            }
            addImages(paths);
            refresh();
        }
    }

    @Deprecated
    public void doAlbumResult(int requestCode, int resultCode, Intent data) {
        // Forwards unchanged to onActivityResult_Album.
        this.onActivityResult_Album(requestCode, resultCode, data);
    }

    /**
     * 打开系统相册,在onActivityResult中调用onActivityResult_SystemAlbum。<br/>
     * 
     * @param activity   上下文
     * @param requestCode 请求码
     */
    public void openSystemAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取系统相册选择的图片
     */
    public String onActivityResult_SystemAlbum(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // UriHelper turns the picked content Uri into a file path; if addImage's null-or-empty
            // check rejects it, nothing is added, but the same value is still returned.
            String path = UriHelper.getPath(getContext(), uri);
            addImage(path);
            refresh();
            return path;
        }
        return null;
    }

    @Deprecated
    public String doSystemAlbumResult(int requestCode, int resultCode, Intent data) {
        return this.onActivityResult_SystemAlbum(requestCode, resultCode, data);
    }

    /**
     * 查看图片列表,在onActivityResult中调用onActivityResult_Gallery。<br/>
     * 可获取用户删除的图片地址。
     * 
     * @param activity            上下文
     * @param requestCode          请求码
     * @param position             当前显示图片位置
     * @param deleteEnabled        是否允许删除
     */
    public void openGallery(Activity activity, int requestCode, int position, boolean deleteEnabled) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("PARAM_POSITION", position);
        intent.putExtra("PARAM_DELETE_ENABLED", deleteEnabled);
        // The gallery gets a copy of the paths; deletions come back as paths, not positions, and
        // are removed by matching path.
        intent.putStringArrayListExtra("PARAM_PATHS", new ArrayList<String>(getImagePaths()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 查看图片结果
     */
    public void onActivityResult_Gallery(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<String> deletedPaths = data.getStringArrayListExtra("DATA_DELETED_PATHS");
            // Remove and refresh run only when at least one deleted path is returned.
            if (deletedPaths != null && deletedPaths.size() > 0) {
                removeImages(deletedPaths);
                refresh();
            }
        }
    }

    @Deprecated
    public void doGalleryResult(int requestCode, int resultCode, Intent data) {
        this.onActivityResult_Gallery(requestCode, resultCode, data);
    }

    /**
     * 打开相机,在onActivityResult中调用onActivityResult_Camera。<br/>
     * 使用onActivityResult_Camera
     */
    public void openCamera(Activity activity, int requestCode) {
        // A timestamp down to milliseconds keeps file names distinct between quick shots; the file
        // goes under the public DCIM/Camera folder.
        String photoName = "icv_" + DateTimeHelper.formatDate("yyyyMMddHHmmssSSS", new Date()) + ".jpg";
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
        cameraFile = new File(cameraPath, photoName);
        // The file is kept in cameraFile so the result handler knows where the photo was written.
        CameraHelper.openCamera(activity, requestCode, cameraFile);
    }

    /**
     * 执行照相结果
     */
    public File onActivityResult_Camera(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The file is passed to CameraHelper.notifyScanFile before the limit check, so this
            // runs even when the photo is not added to the list.
            CameraHelper.notifyScanFile(getContext(), cameraFile);
            // The photo is added only while there is room, but the file is returned whether or not
            // it was added.
            if (imageMaxCount <= 0 || getImageCount() < imageMaxCount) {
                addImage(cameraFile.getAbsolutePath());
                refresh();
            }
            return cameraFile;
        }
        return null;
    }

    @Deprecated
    public File doCameraResult(int requestCode, int resultCode, Intent data) {
        return this.onActivityResult_Camera(requestCode, resultCode, data);
    }

    /**
     * 添加图片
     */
    public void addImage(String imagePath) {
        // Null or empty paths are dropped, so items from this overload always carry a path;
        // bitmap-only items come from the Bitmap overload.
        if (!StringHelper.isNullOrEmpty(imagePath)) {
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = imagePath;
            imageItems.add(imageItem);
        }
    }

    /**
     * 添加图片
     */
    public void addImage(Bitmap imageBmp) {
        if (imageBmp != null) {
            ImageItem imageItem = new ImageItem();
            imageItem.setBitmap(imageBmp);
            imageItems.add(imageItem);
        }
    }

    /**
     * 添加图片
     */
    public void addImages(Collection<String> imagePaths) {
        if (imagePaths != null) {
            for (String imagePath : imagePaths) {
                addImage(imagePath);
            }
        }
    }

    /**
     * 移除图片
     */
    public void removeImage(int imageLocation) {
        // Removal is by grid index; an index outside the list throws from List.remove.
        imageItems.remove(imageLocation);
    }

    /**
     * 移除图片
     */
    public void removeImage(String imagePath) {
        if (!StringHelper.isNullOrEmpty(imagePath)) {
            // The match is case-insensitive and only the first match is removed, so a duplicated
            // path needs one call per copy; items without a path never match, because
            // equalsIgnoreCase(null) is false.
            int removeIndex = -1;
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem imageItem = imageItems.get(i);
                if (imagePath.equalsIgnoreCase(imageItem.imagePath)) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex > -1) {
                imageItems.remove(removeIndex);
            }
        }
    }

    /**
     * 移除图片
     */
    public void removeImages(Collection<String> imagePaths) {
        if (imagePaths != null) {
            for (String imagePath : imagePaths) {
                // Each entry removes one match, so a path listed twice here removes two copies.
                removeImage(imagePath);
            }
        }
    }

    /**
     * 清空图片列表
     */
    public void clearImages() {
        imageItems.clear();
    }

    /**
     * 刷新显示
     */
    public void refresh() {
        // Makes the grid re-query getCount and rebind every visible cell from imageItems.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取图片地址列表
     */
    public List<String> getImagePaths() {
        // Bitmap-only items add null entries, which keeps list indexes aligned with grid
        // positions.
        List<String> lst = new ArrayList<String>();
        for (ImageItem item : imageItems) {
            lst.add(item.imagePath);
        }
        return lst;
    }

    /**
     * 获取图片地址
     */
    public String getImagePath(int location) {
        ImageItem imageItem = imageItems.get(location);
        return imageItem.imagePath;
    }

    /**
     * 赋值图片地址
     */
    public void setImagePath(int location, String path) {
        ImageItem imageItem = imageItems.get(location);
        imageItem.setImagePath(path);
    }
    
    /**
     * 获取默认图片地址
     */
    public String getImagePath() {
        // Returns the first image's path, or null when the list is empty.
        return imageItems.size() == 0 ? null : getImagePath(0);
    }

    /**
     * 获取图片列表
     */
    public List<Bitmap> getImages() {
        List<Bitmap> lst = new ArrayList<Bitmap>();
        // One entry per item, in grid order, holding whatever getBitmap returns for that item.
        for (ImageItem item : imageItems) {
            lst.add(item.getBitmap());
        }
        return lst;
    }

    /**
     * 获取图片
     */
    public Bitmap getImage(int location) {
        ImageItem imageItem = imageItems.get(location);
        return imageItem.getBitmap();
    }

    /**
     * 设置图片
     */
    public void setImage(int location, Bitmap bitmap) {
        ImageItem imageItem = imageItems.get(location);
        // Clearing the path makes the slot bitmap-only, so getImagePath returns null for it and
        // path-based removal will not find it.
        imageItem.setImagePath(null);
        imageItem.setBitmap(bitmap);
    }

    /**
     * 获取图片数
     */
    public int getImageCount() {
        return imageItems.size();
    }

    /**
     * 通知添加图片
     */
    public void notifyOnImageAddAction() {
        // With no listener set, the tap does nothing.
        if (onImageAddActionListener != null) {
            onImageAddActionListener.onImageAddAction();
        }
    }

    /**
     * 通知预览图片
     */
    public void notifyOnImagePreviewAction(int position, String imagePath) {
        if (onImagePreviewActionListener != null) {
            onImagePreviewActionListener.onImagePreviewAction(position, imagePath);
        }
    }

    /**
     * 是否允许添加图片
     */
    public boolean isImageAddEnabled() {
        return imageAddEnabled;
    }

    public void setImageAddEnabled(boolean imageAddEnabled) {
        this.imageAddEnabled = imageAddEnabled;
    }

    public boolean isImageDeleteEnabled() {
        return imageDeleteEnabled;
    }

    public void setImageDeleteEnabled(boolean imageDeleteEnabled) {
        this.imageDeleteEnabled = imageDeleteEnabled;
    }

    public int getImageMaxCount() {
        return imageMaxCount;
    }

    public void setImageMaxCount(int imageMaxCount) {
        // The new limit applies only to the add cell and later additions; existing items are kept
        // even when they exceed it.
        this.imageMaxCount = imageMaxCount;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setOnImageAddActionListener(OnImageAddActionListener onImageAddActionListener) {
        this.onImageAddActionListener = onImageAddActionListener;
    }

    public void setOnImagePreviewActionListener(OnImagePreviewActionListener onImagePreviewActionListener) {
        this.onImagePreviewActionListener = onImagePreviewActionListener;
    }

    /**
     * 用于适配器
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count includes the add cell when it is shown, so it is one more than
            // getImageCount in that case.
            return getAdapterCount();
        }

        @Override
        public Object getItem(final int position) {
            // The add cell gets the placeholder, and real cells get their item's bitmap; getView
            // casts either result to Bitmap.
            if (isLastPosition(position) && isShowAddImage()) {
                return bitmap;
            }
            return imageItems.get(position).getBitmap();
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid click handler never reads the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse the holder stored in their tag, so the views are looked up only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_camera_image_chooser_view_item, parent, false);
                holder = new ViewHolder();
                View view = convertView.findViewById(R.id.item_grida_image);
                if (view instanceof ImageView) {
                    holder.image = (ImageView) view;
                }
                holder.del = convertView.findViewById(R.id.item_grida_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A cell whose layout lacks either view is returned without any binding.
            if (holder.image != null && holder.del != null) {
                if (holder.image.getLayoutParams() != null) {
                    holder.image.getLayoutParams().width = imageWidth;
                    holder.image.getLayoutParams().height = imageHeight;
                }
                // A new listener is set on each bind so it captures this bind's position; deleting
                // removes that index, and refresh rebinds every cell with shifted positions.
                holder.del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeImage(position);
                        refresh();
                    }
                });
                Bitmap img = (Bitmap) getItem(position);
                holder.image.setImageBitmap(img);
                // The delete button shows only on real images and only when deletion is enabled;
                // the add cell never gets one.
                int visible = View.GONE;
                if (imageDeleteEnabled) {
                    if (isLastPosition(position) && isShowAddImage()) {
                        visible = View.GONE;
                    } else {
                        visible = View.VISIBLE;
                    }
                }
                holder.del.setVisibility(visible);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView del;
        }

    }

    /**
     * 添加图片按钮点击事件
     */
    public interface OnImageAddActionListener {
        /**
         * Called from notifyOnImageAddAction, which the grid click handler invokes when the add
         * cell is tapped.
         */
        public void onImageAddAction();
    }

    /**
     * 预览图片点击事件
     */
    public interface OnImagePreviewActionListener {
        /**
         * Receives the tapped grid position and that image's path, which is null for bitmap-only
         * items.
         */
        public void onImagePreviewAction(int position, String imagePath);
    }
}
