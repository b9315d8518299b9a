/*
 * Inflates the subclass's layout, passes the view to initViews, and reports visibility through
 * onVisibleChanged, driven by the user-visible hint that pager adapters set. The visible hint can
 * arrive before the view exists, so onViewCreated reports an initial show that setUserVisibleHint
 * could not. visibleReported makes sure a hide is reported only after a show. Analytics and
 * token-error calls are forwarded to the hosting BaseActivity stored in onAttach and are dropped
 * while no activity is attached.
 */
package in.eltedor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    protected final String pageTag = getClass().getSimpleName();
    protected final String logTag = pageTag;

    protected BaseActivity activity;
    protected View rootView;

    /**
     * created turns true once setUserVisibleHint runs with a view present; visibleReported records
     * whether the last reported state was visible.
     */
    private boolean created, visibleReported;

    protected abstract  void initViews(View view, Bundle savedInstanceState);
    protected abstract void onVisibleChanged(boolean visible);
    protected abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = false;
        visibleReported = false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        // Covers a fragment that is already visible when its view is built: an earlier hint
        // arrived while rootView was null and reported nothing, so the show is reported here.
        if (!created && getUserVisibleHint()) {
            onVisibleChanged(true);
            visibleReported = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, setUserVisibleHint stops reporting until a new view is created.
        rootView = null;
        created = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) context;
    }

    protected  void forwardEvent(String action, Map<String, Object> params) {
        if (activity != null) {
            activity.forwardEvent(action, params);
        }
    }

    /**
     * AD埋点统计 请求广告
     *
     * @param ad_source 广告源
     * @param slot_id   广告id
     * @param status    状态
     */
    protected void forwardAdRequest(String ad_source, String slot_id, int status) {
        if (activity != null)
            activity.forwardAdRequest(ad_source, slot_id, status);
    }

    /**
     * AD埋点统计 广告响应 response result
     *
     * @param ad_source 广告源
     * @param slot_id   广告id
     * @param result    结果
     */
    protected void forwardAdResponse(String ad_source, String slot_id, String result) {
        if (activity != null)
            activity.forwardAdResponse(ad_source, slot_id, result);
    }

    /**
     * AD埋点统计 展示广告
     *
     * @param ad_source     广告源
     * @param slot_id       广告id
     * @param is_background 是否在后台展示
     */
    protected void forwardAdShow(String ad_source, String slot_id, boolean is_background) {
        if (activity != null)
            activity.forwardAdShow(ad_source, slot_id, is_background);
    }

    /**
     * 广告加速使用埋点
     *
     * @param title         页面标题
     * @param url           页面地址
     * @param page_position 页面位置
     */
    protected void forwardSpeedinAd(String title, String url, String page_position) {
        if (activity != null)
            activity.forwardSpeedinAd(title, url, page_position);
    }

    /**
     * 显示Token错误对话框
     */
    protected void showTokenError() {
        if (activity != null && !activity.isFinishing())
            activity.showTokenError();
    }

    protected void showTokenErrorDialog(String msg){
        if (activity != null && !activity.isFinishing())
            activity.showTokenErrorDialog(msg);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a hint of true before the view exists is skipped here, and onViewCreated then
        // reports true; a later false reports a hide because visibleReported is set.
        if (rootView != null) {
            created = true;
            if (isVisibleToUser) {
                onVisibleChanged(true);
                visibleReported = true;
            } else if (visibleReported) {
                onVisibleChanged(false);
                visibleReported = false;
            }
        }
    }
}
