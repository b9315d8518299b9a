/*
 * Wraps an inflated EditText and a right-hand icon in a RelativeLayout, where the icon works
 * either as a clear button or as an error marker. Styled attributes are read first and then
 * applied to the EditText when the layout is inflated. One int state field drives both the
 * container background and the icon. Focus and typing reset the state to normal, while setErrState
 * clears focus and shows the error visuals. Tapping the icon clears the text while focused; in an
 * error state without focus, it opens a drop-down popup and returns to the error state when that
 * popup closes.
 */
package in.eltedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import in.eltedor.R;
import in.eltedor.common.util.LogUtil;

public class EditTextClearErrView  extends RelativeLayout {
    private String mContent="";
    private  EditText mEditTv;
    private ImageView mRightImg;
    private String mHint;
    private float mTextSize;
    private int mTextColor;
    private int mHintColor;
    private int mInputType;


    public static  final  int STATE_NORMAL=1;
    public static  final  int STATE_ERR=2;
    public static  final  int STATE_ERR_DETAIL=3;

    /**
     * 当前状态
     */
    private  int state=0;

    /**
     * Written only by the focus listener; it decides whether an icon tap clears text or opens the
     * error popup, and whether text edits reset the state.
     */
    private boolean mHasFoucs;

    private Context mContext;

    private  static  final  String TAG=EditTextClearErrView.class.getSimpleName();

    public EditTextClearErrView(Context context) {
        this(context,null);
    }

    public EditTextClearErrView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditTextClearErrView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        // Attributes must be read before init, because init copies them onto the EditText it
        // inflates.
        getAttributes(attrs,defStyleAttr);
        init();
    }

    private void getAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextClearErrView, defStyleAttr, 0);
        int n=array.getIndexCount();
        for (int i = 0; i <n ; i++) {
            int index = array.getIndex(i);
            // Matches raw indices instead of named styleable constants, so it relies on the
            // declared attribute order: 0 hint, 1 input type, 2 text size, 3 text color, 4 hint
            // color. Attributes missing from XML are not indexed, so their fields stay 0 or null.
            switch (index){
                case 1:
                    mInputType = array.getInt(index,0);
                    break;
                case 2:
                    mTextSize = array.getDimension(index,(float)15.0);
                    break;
                case 3:
                    mTextColor = array.getColor(index, ContextCompat.getColor(mContext,R.color.cl1A000000));
                    break;
                case 4:
                    mHintColor = array.getColor(index, ContextCompat.getColor(mContext,R.color.cl1A000000));
                    break;
                case 0:
                    mHint = array.getString(index);
                    break;
            }
        }
        // The TypedArray must not be touched after recycle, so every value is copied into fields
        // inside the loop first.
        array.recycle();
    }

    private void init(){
        //加载布局
        View rootView = View.inflate(mContext, R.layout.layout_edit_clear_err, this);
        setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_in_white_stroke_gray_a));
        mEditTv=rootView.findViewById(R.id.id_edit_input);
        mRightImg=rootView.findViewById(R.id.id_img_right);
        mEditTv.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTv.addTextChangedListener(mTextWatcher);
        mRightImg.setOnClickListener(mOnClickListener);
        // Zero means "not set" here, so an explicit color of 0 or input type 0 is ignored.
        if(mTextColor!=0){
            mEditTv.setTextColor(mTextColor);
        }
        mEditTv.setHint(mHint);
        if(mHintColor!=0){
            mEditTv.setHintTextColor(mHintColor);
        }
        if(mInputType!=0){
            mEditTv.setInputType(mInputType);
        }
    }
    private OnFocusChangeListener mOnFocusChangeListener=new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mHasFoucs=hasFocus;
            // Gaining focus drops any error state back to normal; the delete icon appears only if
            // text is already present.
            if(hasFocus){
                state=STATE_NORMAL;
                setClearIconVisible(mEditTv.getText().length()>0);

            }else {
                // Losing focus shows the state-based icon, so an error state keeps its error icon.
                setClearIconVisible(false);
            }

        }
    };

    /**
     * 焦点状态下的设置
     */
    private void setClearIconVisible(Boolean isFocus) {
        if(isFocus){
            mRightImg.setBackground(ContextCompat.getDrawable(mContext,R.drawable.pic_delete));
            setMainBackground();

        }else {
            setNoFocuseRightImg();
        }
    }

    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only reacts while focused. Clearing the text through the icon arrives here with
            // length 0, which blanks the icon.
            if(mHasFoucs){
                state=STATE_NORMAL;
                setClearIconVisible(s.length()>0);
                setMainBackground();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private OnClickListener mOnClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.logError(TAG,"onclick"+v);
            switch (v.getId()){
                case R.id.id_img_right:
                    // For example, when focused with "abc", a tap empties the field and the
                    // watcher hides the icon. When unfocused in STATE_ERR, a tap moves to
                    // STATE_ERR_DETAIL and opens the popup. When unfocused in STATE_NORMAL, a tap
                    // does nothing.
                    if(mHasFoucs){
                        mEditTv.setText("");
                    }else {
                        if(state==STATE_ERR||3==state){
                            setErrState(STATE_ERR_DETAIL);
                            showErrPop(EditTextClearErrView.this);
                        }

                    }
                    break;
            }
        }
    };

    private void showErrPop(View attachView) {
        LogUtil.logError(TAG,"measureWidth:"+getMeasuredWidth());
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.layout_stripe_pop_down, null);
        View viewll = view.findViewById(R.id.id__ll_et_pop);
        ViewGroup.LayoutParams lp = viewll.getLayoutParams();
        // Makes the popup content as wide as this view, so the drop-down lines up under it.
        lp.width =getMeasuredWidth();

        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(view)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the popup switches the background from the top-error shape
                        // back to the plain error shape.
                        setErrState(STATE_ERR);
                    }
                })
                .create();

        popWindow.showAsDropDown(attachView,0,0);

    }

    /**
     * 设置错误状态
    */
    public void setErrState(int state){
        // clearFocus fires the focus listener with the old state first; assigning the state
        // afterwards and redrawing both visuals lets the new state win.
        mEditTv.clearFocus();
        this.state=state;
        setMainBackground();
        setNoFocuseRightImg();
    }


    private void setMainBackground(){
        int resId= R.drawable.shape_in_white_stroke_gray_a;
        // STATE_NORMAL and any unknown value keep the default gray stroke.
        switch (state){
            case STATE_ERR:
                resId=R.drawable.shape_stripe_err_et;
                break;
            case STATE_ERR_DETAIL:
                resId=R.drawable.shape_stripe_err_top;
                break;
        }
        setBackground(ContextCompat.getDrawable(mContext,resId));
    }

    private void setNoFocuseRightImg(){
        // A plain white color is the default icon background, which blanks the icon.
        int resId= R.color.white;
        switch (state){
            case STATE_ERR:
            case STATE_ERR_DETAIL:
                resId=R.drawable.stripe_info_error;
                break;
        }
        mRightImg.setBackground(ContextCompat.getDrawable(mContext,resId));
    }

    /**
     * 获取edit输入的内容
     */
    public String getEditContent(){
        // Returns the current text whatever the state, including while an error is shown.
        return mEditTv.getText().toString();
    }
}
