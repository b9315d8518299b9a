/*
 * Runs an Alipay payment for one order string and reports the outcome through AlipayCallback. The
 * constructor casts the context to Activity for the SDK's PayTask, so a non-Activity context
 * throws ClassCastException. pay() calls payV2 inside a Runnable given to AsyncExecutor.execute3,
 * then posts the status mapping back through a Handler.
 */
package in.eltedor.common.util.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;

import java.util.Map;

/**
 * 支付宝支付任务
 */
public class AlipayTask {

	private final String TAG = AlipayTask.class.getSimpleName();
	/**
	 * These are the codes passed to onError: one for a parse failure, one for a 4000 status and
	 * one for a 6002 status.
	 */
	public static final int ERROR_RESULT_PARSE = 1;
	public static final int ERROR_PAY_FAILED = 2;
	public static final int ERROR_NETWORK = 3;
	private String orderInfo;
	private PayTask payTask;
	private AlipayCallback callback;

	public AlipayTask(Context context, String orderInfo, AlipayCallback callback) {
		this.orderInfo = orderInfo;
		this.callback = callback;
		this.payTask = new PayTask((Activity) context);
		LogUtil.logError(TAG, "package" + context.getPackageName());
	}

	public void pay() {
		// new Handler() binds to the calling thread's Looper, so pay() must be called on a thread
		// that has one, such as the main thread, and the callbacks run there.
		final Handler handler = new Handler();
		AsyncExecutor.execute3(new Runnable() {
			
			@Override
			public void run() {
				// 调用支付宝SDK进行支付
				Map<String, String> result = payTask.payV2(orderInfo, true);
				LogUtil.logError(TAG, "支付结果：" + result);
				final AlipayResult alipayResult = new AlipayResult(result);
				LogUtil.logError(TAG, "result obj:" + alipayResult);
				// 回到创建Handler的线程通知支付结果
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (callback != null) {
							if (alipayResult == null) {
								callback.onError(ERROR_RESULT_PARSE, "支付结果解析错误");
								return;
							}
							String resultStatus = alipayResult.getResultStatus();
							// 判断resultStatus 为“9000”则代表支付成功
							if (TextUtils.equals(resultStatus, "9000")) {
								callback.onSuccess(alipayResult);
							} else if (TextUtils.equals(resultStatus, "8000")) {
								callback.onPending();
							} else if (TextUtils.equals(resultStatus, "6001")) {// 用户取消
								callback.onCancel();
							} else if (TextUtils.equals(resultStatus, "6002")) {// 网络连接错误
								callback.onError(ERROR_NETWORK, "网络连接错误");
							} else if (TextUtils.equals(resultStatus, "4000")) {// 订单支付失败
								callback.onError(ERROR_PAY_FAILED, "支付失败");
							}
						}
					}
				});
				
			}
		});
	}

	public interface AlipayCallback {
		void onSuccess(AlipayResult alipayResult);

		void onError(int code, String msg);
		
		void onPending();
		
		void onCancel();
	}
}
