/*
 * Runs an auto-advancing image carousel with a row of indicator dots. setImageResources builds one
 * dot per URL, installs an adapter with an effectively endless page count and starts a 3000 ms
 * timer; when the timer fires, mImageIndex is incremented and the pager moves to that page. The
 * next tick is scheduled only when the pager's scroll state returns to idle or a touch ends, so
 * each page change re-arms the timer and any touch pauses it. Loading the images and handling
 * clicks are left to an ImageCycleViewListener.
 */
package in.eltedor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {

    private static String TAG = "ImageCycleView";
    protected Context mContext;
    /**滚动图片视图 */
    private NoScrollViewPager mAdvPager;
    private ImageCycleAdapter mAdvAdapter;
    private ViewGroup mGroup;
    private ImageView mImageView = null;
    /**
     * One dot per image; its length also decides whether the timer runs and maps pager pages to
     * dots.
     */
    private ImageView[] mImageViews = null;
    /**图片滚动当前图片下标 */
    private int mImageIndex = 0;
    /**是否显示底部按钮 */
    private boolean mIsUseUseIndicator = true;
    /**广告缩放模式 */
    private int mShowType = ImageCycleView.TYPE_FIX_XY;
    /**滚动广告图片链接 */
    private String mFirstImgUrl;
    /**滚动第一张广告图片标识*/
    private boolean mIsFirstImg;

    /** 配置匹配详情呈现方式
     * TYPE_FIX_XY 自由缩放，对角线匹配(图片填充整个屏幕，但比例可能和原来图片不同)
     * TYPE_CENTER 居中，原图大小
     * */
    public static final int TYPE_FIX_XY = 0x0101;   //自由缩放，对角线匹配(图片会填充整个屏幕，但比例可能和原来图片不同)
    public static final int TYPE_CENTER = 0x0102;   //居中，原图大小

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
        mAdvPager = (NoScrollViewPager) findViewById(R.id.adv_pager);
        mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
        mAdvPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event except ACTION_UP cancels the pending tick so the carousel does
                // not move under the finger; lifting the finger restarts the 3000 ms wait.
                // Returning false lets the pager still handle the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startImageTimerTask();
                        break;
                    default:
                        stopImageTimerTask();
                        break;
                }
                return false;
            }
        });
        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
    }

    /**
     *
     * @param imgUrlList 图片数据
     * @param imageCycleViewListener
     */
    public void setImageResources(ArrayList<String> imgUrlList, ImageCycleViewListener imageCycleViewListener) {
        // 清除所有子视图
        mGroup.removeAllViews();
        // 广告不显示底部点
        if (mIsUseUseIndicator) {
            // Dots are shown only when indicators are enabled and there are at least two images.
            if (imgUrlList.size() <= 1) {
                mGroup.setVisibility(View.GONE);
            } else {
                mGroup.setVisibility(View.VISIBLE);
            }
        } else {
            mGroup.setVisibility(View.GONE);
        }

        //将点点加入到ViewGroup中
        final int imageCount = imgUrlList.size();
        mImageViews = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                        LayoutParams.WRAP_CONTENT));
            mImageView.setPadding(0, 0, 3, 0);
            mImageViews[i] = mImageView;

            // The first dot starts white to match page 0; onPageSelected keeps the dots in step
            // after that.
            if (i == 0) {
                mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_white));
            } else {
                mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
            }

            mGroup.addView(mImageViews[i]);
        }

        // Passes true, switching swiping off, when the list has at most one image.
        mAdvPager.setNoScroll(imgUrlList.size() > 1 ? false : true);
        //设置第一张图片地址
        if (imgUrlList.size() > 0) {
            mFirstImgUrl = imgUrlList.get(0);
        }
        mAdvAdapter = new ImageCycleAdapter(mContext, imgUrlList, imageCycleViewListener);
        mAdvPager.setAdapter(mAdvAdapter);

        LogUtil.logError(TAG, "imge size:" + imgUrlList.size());
        startImageTimerTask();
    }

    public void startImageCycle() {
        startImageTimerTask();
    }

    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 开启滚动
     */
    public void startImageTimerTask() {
        // Removing the pending post first ensures repeated calls leave at most one tick queued.
        // With zero or one image nothing is scheduled, so a single image never advances.
        stopImageTimerTask();
        if (mImageViews != null && mImageViews.length > 1) {
            mHandler.postDelayed(mImageTimerTask, 3000);
        }

    }

    /**
     * 消息移除
     */
    public void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }

    /**
     * 图标缩放
     * @param id
     * @return
     */
    private Bitmap scaleImg(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        Matrix matrix = new Matrix();
        // Halves both dimensions with filtering, so a 20×20 dot bitmap becomes 10×10.
        matrix.postScale(0.5f,0.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews != null) {
                // mImageIndex is a pager page index that grows without wrapping. The message only
                // triggers setCurrentItem; when that scroll goes idle, the page listener calls
                // startImageTimerTask to schedule the following tick.
                ++mImageIndex;
                mImageTimerHandler.sendEmptyMessage(mImageIndex);
            }
        }
    };

    /**
     * Created with the default constructor, so it posts to the looper of the thread that builds
     * the view.
     */
    private Handler mHandler = new Handler();

    /**
     * 轮播图片的handler
     */
    private Handler mImageTimerHandler = new Handler() {
        @Override
        public void  handleMessage(Message msg) {
            mAdvPager.setCurrentItem(mImageIndex);
        }
    };

    private class ImageCycleAdapter extends PagerAdapter {

        private ArrayList<String> mImgUrlList = new ArrayList<String>();
        private ArrayList<ImageView> mImageViewCacheList;
        private Context mContext;
        private ImageCycleViewListener mImageCycleViewListener;

        public ImageCycleAdapter(
                Context context, ArrayList<String> urlList,
                ImageCycleViewListener imageCycleViewListener) {
            this.mContext = context;
            this.mImgUrlList = urlList;
            this.mImageCycleViewListener = imageCycleViewListener;
            mImageViewCacheList = new ArrayList<ImageView>();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the pager keep moving forward; instantiateItem maps each
            // page back to a URL by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 在父类的View容器中实例化子view对象
         * @param container ViewPage父View类
         * @param position 实例化的子view对象位置，根据数组指定
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For example, with three URLs page 7 maps to URL index 1.
            int dataPosition = position % mImgUrlList.size();
            String path = mImgUrlList.get(dataPosition);
            ImageView imageView = null;
            // Views released by destroyItem are reused; the scale type is set only on newly
            // created views, so a later setPicScaleType affects only those.
            if (mImageViewCacheList.isEmpty()) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                           LayoutParams.WRAP_CONTENT));
                if (mShowType == TYPE_FIX_XY) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (mShowType == TYPE_CENTER){
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else {
                imageView = mImageViewCacheList.remove(0);
            }
            // The placeholder is set first so a reused view does not keep showing its previous
            // image while the listener loads the new one.
            imageView.setImageResource(R.drawable.ad_img_default_module);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the list index, not the pager page; with three URLs, a tap on page 7
                    // reports 1.
                    mImageCycleViewListener.onImageClick(dataPosition, v);
                }
            });

            container.addView(imageView);
            if (mFirstImgUrl != null && path != null) {
                // Compared by string, so any page whose URL equals the first URL is flagged as the
                // first image.
                mIsFirstImg = mFirstImgUrl.equals(path);
            }
            mImageCycleViewListener.displayImage(path, imageView, mIsFirstImg);

            return imageView;
        }

        /**
         * 从ViewPage父View对象中移除指定View对象并放入缓存
         * @param container ViewPage父View对象
         * @param position 索引位置
         * @param object 显示的View对象
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
            // Detached views go into the cache so instantiateItem can reuse them.
            mImageViewCacheList.add(view);
        }

    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Reaching idle after a swipe or a timer-driven scroll re-arms the timer,
                    // which keeps the carousel cycling.
                    startImageTimerTask();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Keeps the timer's counter aligned with manual swipes. With three dots, page 4 turns
            // dot 1 white and the other two black.
            mImageIndex = index;
            mImageViews[mImageIndex % mImageViews.length].setImageBitmap(scaleImg(R.drawable.dot_white));
            for (int i =0; i < mImageViews.length; i++) {
                if (mImageIndex % mImageViews.length != i) {
                    mImageViews[i].setImageBitmap(scaleImg(R.drawable.dot_black));
                }
            }
        }

    }

    /**
     * 轮播图片接口
     */
    public interface ImageCycleViewListener {
        /**
         *
         * @param imageURL 小图片url路径
         * @param imageView
         * @param isFirstImg 是否是第一张图片
         */
        void displayImage(String imageURL, ImageView imageView, boolean isFirstImg);
        /**
         * 单击轮播项时回调该方法
         * @param position 所在轮播项
         * @param imageView
         */
        void onImageClick(int position, View imageView);

    }

    /**
     * 是否显示ViewPage底部小圆点
     * @param isUseUseIndicator true 显示，false不显示
     */
    public void setIsUseIndicator(boolean isUseUseIndicator) {
        this.mIsUseUseIndicator = isUseUseIndicator;
    }

    /**
     * 设置图片匹配详情方式
     * ImageCycleView.TYPE_FIX_XY: 自由缩放，对角线匹配(图片填充整个屏幕，但比例可能和原来图片不同)
     * ImageCycleView.TYPE_CENTER: 居中，原图大小
     * @param type 指定类型, 默认 TYPE_FIX_XY
     */
    public void setPicScaleType(int type) {
        // Read in instantiateItem only when a page view is first created.
        this.mShowType = type;
    }

}
