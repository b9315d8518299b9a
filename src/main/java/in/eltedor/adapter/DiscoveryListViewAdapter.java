/*
 * Backs a ListView of news items, choosing for each row one of three layouts by how many thumbnail
 * URLs the item carries. getItemViewType picks the layout, getView inflates it or reuses a
 * recycled row through its tag holder, and then fills in title, date, author and images. Tapping a
 * row with both a URL and a unique key adds that key to a '#'-separated read list kept as a string
 * preference. It then greys the title, opens the URL in WebActivity under titleName, and sends a
 * click event to analytics. setViewNewsTitleColor reads the same preference on every bind, so rows
 * already read stay grey after scrolling or rebuilding.
 */
package in.eltedor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.R;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.LogUtil;
import in.eltedor.entity.DiscoveryNews;
import in.eltedor.ui.WebActivity;
import in.eltedor.common.util.VpnUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现栏目列表Adapter
 */

public class DiscoveryListViewAdapter extends BaseAdapter {

    /**
     * Tag passed to LogUtil.logError each time a title colour is chosen.
     */
    private static final String TAG = DiscoveryListViewAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Kept as the given reference and read on every getCount, getItem and getView call, so changes
     * the caller makes to this list are what later binds see.
     */
    private List<DiscoveryNews> mNewsData;

    /**
     * These values are both what getItemViewType returns and the cases getView switches on, so
     * each must stay below getViewTypeCount.
     */
    private final int NEWS_ONE = 0;
    private final int NEWS_TWO = 1;
    private final int NEWS_THREE = 2;
    private final int AD_A = 3;

    /**
     * Label for the surrounding column: WebActivity gets it as the page title argument, and
     * analytics gets it as click_position.
     */
    private String titleName;

    public DiscoveryListViewAdapter(Context context, List<DiscoveryNews> newsList, String titleName) {
        mContext = context;
        mNewsData = newsList;
        this.titleName = titleName;
    }

    /**
     * ListView keeps a separate pool of recycled rows for each type and requires every value from
     * getItemViewType to be below this count; here those values are 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        return mNewsData.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsData.get(position);
    }

    /**
     * The row position serves as the id, so ids follow positions and do not stay with an item when
     * the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or rebinds one row, and every row type takes the same steps: set the title colour
     * from the read list, fill the non-null text fields, load images, then attach a click listener
     * for this item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int resType;
        final DiscoveryNews item = mNewsData.get(position);
        // The type is worked out once here, so the inflate branch and the recycle branch both
        // switch on the same layout choice.
        resType = getItemViewType(position);
        NewsOneViewHolder holderOne;
        NewsTwoViewHolder holderTwo;
        NewsThreeViewHolder holderThree;

        // With no recycled view, the row is inflated and its child views are looked up once and
        // stored in a holder, so rebinds can skip findViewById.
        if (convertView == null) {
            switch (resType) {
                case NEWS_ONE:
                    holderOne = new NewsOneViewHolder();
                    // Inflated with a null parent, so the row is not attached here and the
                    // ListView adds it itself.
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_one, null);
                    holderOne.parentLayout = (RelativeLayout) convertView.findViewById(R.id.discovery_fragment_news_one_parent);
                    holderOne.titleTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_one_title_tv);
                    holderOne.thumbnailIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_one_iv);
                    holderOne.timeTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_one_time_tv);
                    holderOne.sourceTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_one_source_tv);

                    // The colour is set before the text, and it is set on every bind so a grey
                    // title from an earlier item does not carry over.
                    setViewNewsTitleColor(holderOne.titleTv, item.getUniquekey());
                    if (item.getTitle() != null) {
                        holderOne.titleTv.setText(item.getTitle());
                    }
                    // A null URL skips the load, and the ImageView then keeps whatever it already
                    // showed.
                    if (item.getThumbnail_pic_s() != null) {
                        Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderOne.thumbnailIv);
                    }
                    if (item.getDate() != null) {
                        holderOne.timeTv.setText(item.getDate());
                    }
                    if (item.getAuthor_name() != null) {
                        holderOne.sourceTv.setText(item.getAuthor_name());
                    }
                    // The listener captures the final item of this position, so a tap always acts
                    // on the item bound at that moment.
                    holderOne.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a URL there is nothing to open, and without a key the row
                            // cannot be marked read, so taps on such items do nothing.
                            if (item.getUrl() != null && item.getUniquekey() != null) {
                                // The key is stored and the title greyed before the page opens, so
                                // the list row already shows the item as read when the user comes
                                // back.
                                setReadNewsTitleColor(holderOne.titleTv, item.getUniquekey());
                                WebActivity.start(mContext, titleName, item.getUrl());
                                uploadReadEvent(item.getTitle());
                            }
                        }
                    });
                    // The holder is stored in the tag so the recycle branch below can find it
                    // again by casting getTag.
                    convertView.setTag(holderOne);
                    break;
                case NEWS_TWO:
                    holderTwo = new NewsTwoViewHolder();
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_two, null);
                    holderTwo.parentLayout = (RelativeLayout) convertView.findViewById(R.id.discovery_fragment_news_two_parent);
                    holderTwo.leftIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_two_left_iv);
                    holderTwo.rightIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_two_right_iv);
                    holderTwo.titleTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_two_title_tv);
                    holderTwo.timeTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_two_time_tv);
                    holderTwo.sourceTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_two_resource_tv);

                    setViewNewsTitleColor(holderTwo.titleTv, item.getUniquekey());
                    if (item.getTitle() != null) {
                        holderTwo.titleTv.setText(item.getTitle());
                    }
                    if (item.getDate() != null) {
                        holderTwo.timeTv.setText(item.getDate());
                    }
                    if (item.getAuthor_name() != null) {
                        holderTwo.sourceTv.setText(item.getAuthor_name());
                    }
                    // Both URLs must be non-null; if either is missing, neither image is loaded.
                    if (item.getThumbnail_pic_s() != null && item.getThumbnail_pic_s02() != null) {
                        Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderTwo.leftIv);
                        Glide.with(mContext).load(item.getThumbnail_pic_s02()).into(holderTwo.rightIv);
                    }
                    holderTwo.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.getUrl() != null && item.getUniquekey() != null) {
                                setReadNewsTitleColor(holderTwo.titleTv, item.getUniquekey());
                                WebActivity.start(mContext, titleName, item.getUrl());
                                uploadReadEvent(item.getTitle());
                            }
                        }
                    });
                    convertView.setTag(holderTwo);
                    break;
                case NEWS_THREE:
                    holderThree = new NewsThreeViewHolder();
                    convertView = View.inflate(mContext, R.layout.discovery_fragment_news_three, null);
                    holderThree.parentLayout = (RelativeLayout) convertView.findViewById(R.id.discovery_fragment_news_three_parent);
                    holderThree.leftIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_three_left_iv);
                    holderThree.centerIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_three_center_iv);
                    holderThree.rightIv = (ImageView) convertView.findViewById(R.id.discovery_fragment_news_three_right_iv);
                    holderThree.titleTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_three_title_tv);
                    holderThree.timeTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_three_time_tv);
                    holderThree.sourceTv = (TextView) convertView.findViewById(R.id.discovery_fragment_news_three_resource_tv);

                    setViewNewsTitleColor(holderThree.titleTv, item.getUniquekey());
                    if (item.getTitle() != null) {
                        holderThree.titleTv.setText(item.getTitle());
                    }
                    if (item.getDate() != null) {
                        holderThree.timeTv.setText(item.getDate());
                    }
                    if (item.getAuthor_name() != null) {
                        holderThree.sourceTv.setText(item.getAuthor_name());
                    }
                    // All three URLs must be non-null; if any one is missing, none of the three
                    // images is loaded.
                    if (item.getThumbnail_pic_s() != null && item.getThumbnail_pic_s02() != null && item.getThumbnail_pic_s03() != null) {
                        Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderThree.leftIv);
                        Glide.with(mContext).load(item.getThumbnail_pic_s02()).into(holderThree.centerIv);
                        Glide.with(mContext).load(item.getThumbnail_pic_s03()).into(holderThree.rightIv);
                    }
                    holderThree.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (item.getUrl() != null && item.getUniquekey() != null) {
                                setReadNewsTitleColor(holderThree.titleTv, item.getUniquekey());
                                WebActivity.start(mContext, titleName, item.getUrl());
                                uploadReadEvent(item.getTitle());
                            }
                        }
                    });
                    convertView.setTag(holderThree);
                    break;
            }
        } else {
            // ListView hands back only a row from the same type's pool, so the tag is the holder
            // class that matches resType.
            switch (resType) {
                case NEWS_ONE:
                    holderOne = (NewsOneViewHolder) convertView.getTag();
                    // A missing tag means the row is returned with nothing rebound.
                    if (holderOne != null) {
                        setViewNewsTitleColor(holderOne.titleTv, item.getUniquekey());
                        if (item.getTitle() != null) {
                            holderOne.titleTv.setText(item.getTitle());
                        }
                        if (item.getThumbnail_pic_s() != null) {
                            Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderOne.thumbnailIv);
                        }
                        if (item.getDate() != null) {
                            holderOne.timeTv.setText(item.getDate());
                        }
                        if (item.getAuthor_name() != null) {
                            holderOne.sourceTv.setText(item.getAuthor_name());
                        }
                        // The listener is replaced on every rebind, because the old one still
                        // captures the item that last used this row.
                        holderOne.parentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getUrl() != null && item.getUniquekey() != null) {
                                    setReadNewsTitleColor(holderOne.titleTv, item.getUniquekey());
                                    WebActivity.start(mContext, titleName, item.getUrl());
                                    uploadReadEvent(item.getTitle());
                                }
                            }
                        });
                    }
                    break;
                case NEWS_TWO:
                    holderTwo = (NewsTwoViewHolder) convertView.getTag();
                    if (holderTwo != null) {
                        setViewNewsTitleColor(holderTwo.titleTv, item.getUniquekey());
                        if (item.getTitle() != null) {
                            holderTwo.titleTv.setText(item.getTitle());
                        }
                        if (item.getDate() != null) {
                            holderTwo.timeTv.setText(item.getDate());
                        }
                        if (item.getAuthor_name() != null) {
                            holderTwo.sourceTv.setText(item.getAuthor_name());
                        }
                        if (item.getThumbnail_pic_s() != null && item.getThumbnail_pic_s02() != null) {
                            Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderTwo.leftIv);
                            Glide.with(mContext).load(item.getThumbnail_pic_s02()).into(holderTwo.rightIv);
                        }
                        holderTwo.parentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (item.getUrl() != null && item.getUniquekey() != null) {
                                    setReadNewsTitleColor(holderTwo.titleTv, item.getUniquekey());
                                    WebActivity.start(mContext, titleName, item.getUrl());
                                    uploadReadEvent(item.getTitle());
                                }
                            }
                        });
                    }
                    break;
                case NEWS_THREE:
                    holderThree = (NewsThreeViewHolder) convertView.getTag();
                    if (holderThree != null) {
                        setViewNewsTitleColor(holderThree.titleTv, item.getUniquekey());
                        if (item.getTitle() != null) {
                            holderThree.titleTv.setText(item.getTitle());
                        }
                        if (item.getDate() != null) {
                            holderThree.timeTv.setText(item.getDate());
                        }
                        if (item.getAuthor_name() != null) {
                            holderThree.sourceTv.setText(item.getAuthor_name());
                        }
                        if (item.getThumbnail_pic_s() != null && item.getThumbnail_pic_s02() != null && item.getThumbnail_pic_s03() != null) {
                            Glide.with(mContext).load(item.getThumbnail_pic_s()).into(holderThree.leftIv);
                            Glide.with(mContext).load(item.getThumbnail_pic_s02()).into(holderThree.centerIv);
                            Glide.with(mContext).load(item.getThumbnail_pic_s03()).into(holderThree.rightIv);
                        }
                        holderThree.parentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (item.getUrl() != null && item.getUniquekey() != null) {
                                    setReadNewsTitleColor(holderThree.titleTv, item.getUniquekey());
                                    WebActivity.start(mContext, titleName, item.getUrl());
                                    uploadReadEvent(item.getTitle());
                                }
                            }
                        });
                    }
                    break;
            }
        }

        // The switches have no default branch, but getItemViewType only returns the three handled
        // types, so a row is always created or reused here.
        return convertView;
    }

    /**
     * The most images wins. For example, an item with s03 set gets NEWS_THREE even if s02 is
     * empty, an item with only s02 and s gets NEWS_TWO, and one with neither s02 nor s03 gets
     * NEWS_ONE.
     */
    @Override
    public int getItemViewType(int position) {
        final DiscoveryNews item = mNewsData.get(position);

        // TextUtils.isEmpty treats both null and "" as absent, while getView checks only for null
        // before loading.
        if (!TextUtils.isEmpty(item.getThumbnail_pic_s03())) {
            return NEWS_THREE;
        } else if (!TextUtils.isEmpty(item.getThumbnail_pic_s02())) {
            return NEWS_TWO;
        } else {
            return NEWS_ONE;
        }
    }

    /**
     * Colours a title grey (cl999999) if its key is in the read list, and dark (cl333333)
     * otherwise; with a null view or key it leaves the colour unchanged.
     */
    private void setViewNewsTitleColor(TextView view, String key) {
        if (view == null || key == null) {
            return;
        }
        // The read list is fetched again on each call rather than cached, so a key marked read by
        // a tap counts on the very next bind.
        String readList = VpnUtils.getStringPref(mContext, "key_discovery_news_read", null);
        LogUtil.logError(TAG, "readList:" + readList + "key item:" + key);
        // Each key in the list is followed by '#', so the search is for key plus '#'. For example,
        // with a stored list of "k1#k2#", key "k2" finds "k2#" and the title turns grey.
        if (readList != null && readList.contains(key + "#")) {
            view.setTextColor(ContextCompat.getColor(mContext,R.color.cl999999));
        } else {
            view.setTextColor(ContextCompat.getColor(mContext,R.color.cl333333));
        }
    }

    /**
     * Records a key as read and greys the title at once, so the row changes colour without waiting
     * for the next bind.
     */
    private void setReadNewsTitleColor(TextView view, String key) {
        if (view == null || key == null) {
            return;
        }
        String readList = VpnUtils.getStringPref(mContext, "key_discovery_news_read", null);
        // The key is appended with no check for duplicates, so tapping the same item twice stores
        // it twice, and the contains test still matches.
        readList += key + "#";
        VpnUtils.putStringPref(mContext, "key_discovery_news_read", readList);
        // Uses the same grey as setViewNewsTitleColor, so the colour right after a tap matches the
        // colour on later binds.
        view.setTextColor(ContextCompat.getColor(mContext,R.color.cl999999));
    }

    /**
     * Sends a "CustomizedClick" event with the fixed page "find", the column label, and the tapped
     * item's title, which may be null.
     */
    private void uploadReadEvent(String title) {
        // Sized for the three entries put below.
        Map<String, Object> map = new HashMap<>(3);
        map.put("click_page", "find");
        map.put("click_position", titleName);
        map.put("click_content", title);
        AnalyticsHelper.trackEvent(mContext, "CustomizedClick", map);
    }

    // 三种类型的元素
    private class NewsOneViewHolder {
        /**
         * The root layout that takes the tap; the rest are the title, single thumbnail, date and
         * author views for rows with at most one image.
         */
        private RelativeLayout parentLayout;
        private TextView titleTv;
        private ImageView thumbnailIv;
        private TextView timeTv;
        private TextView sourceTv;
    }

    /**
     * Holds the views for rows with two images, which are filled from thumbnail_pic_s and
     * thumbnail_pic_s02.
     */
    private class NewsTwoViewHolder {
        private RelativeLayout parentLayout;
        private ImageView leftIv;
        private ImageView rightIv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView sourceTv;
    }

    /**
     * Holds the views for rows with three images, which are filled left to right from
     * thumbnail_pic_s, thumbnail_pic_s02 and thumbnail_pic_s03.
     */
    private class NewsThreeViewHolder {
        private RelativeLayout parentLayout;
        private ImageView leftIv;
        private ImageView centerIv;
        private ImageView rightIv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView sourceTv;
    }

    private class PlatformAdViewHolder {
        private LinearLayout parentLayout;
    }

}
