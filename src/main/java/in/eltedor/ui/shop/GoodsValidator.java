/*
 * Checks in the background whether each goods item in a list can still be bought, by fetching its
 * current details and looking for its SKU with stock above zero. validate starts one task per
 * item, and each task records its result in the shared available or unavailable list under a lock
 * on the validator while counting finished items. The task that finishes last posts a success
 * message. A failed fetch sets the aborted flag and posts an error, and tasks that finish
 * afterwards drop their results. A Handler delivers both outcomes to the callback on the thread
 * that called validate.
 */
package in.eltedor.ui.shop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.entity.Goods;
import in.eltedor.entity.ServiceDataGoods;
import in.eltedor.entity.Sku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsValidator {
    /**
     * Set when a fetch fails; tasks that find it set when they finish skip counting and reporting.
     */
    private boolean aborted = false;
    /**
     * Filled by the worker tasks and handed to the callback as these same list instances; both
     * lists are cleared at the start of each non-empty validate call.
     */
    private List<Goods> availableGoods = new ArrayList<>();
    private List<Goods> unavailableGoods = new ArrayList<>();
    /**
     * Number of items whose fetch has returned and been processed; compared with the input size to
     * detect the last one.
     */
    private int finishedCount;

    /**
     * Receives status 0 with an error text and null lists, or status 1 with the two result lists.
     */
    public interface RebuyCallback{
        public void onResult(int status,String msg,List<Goods> availableGoods,List<Goods> unavailableGoods);
    }


    public void validate(Context context,List<Goods> goods,RebuyCallback callback){
        // Built on the calling thread's Looper, so validate must be called on a thread that has
        // one, such as the main thread, and the callback runs there.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    // 0x1000 carries a failure text in obj; 0x1001 signals that every item has
                    // been classified.
                    case 0x1000:
                        if(callback!=null){
                            callback.onResult(0, (String) msg.obj,null,null);
                        }
                        break;
                    case 0x1001:
                        if(callback!=null){
                            callback.onResult(1,null,availableGoods,unavailableGoods);
                        }
                        break;
                }
                return true;
            }
        });
        // With null or empty input nothing is scheduled and the callback is never invoked.
        if(goods!=null&&goods.size()>0){
            finishedCount = 0;
            availableGoods.clear();
            unavailableGoods.clear();
            for (Goods simpleGoods:goods ){
                AsyncExecutor.execute3(new Runnable() {
                    @Override
                    public void run() {
                        AsyncExecutor.execute3(new Runnable() {
                            @Override
                            public void run() {
                                Map<String,Object> param = new HashMap<>(2);
                                param.put("goodsId",simpleGoods.getGoodsId());
                                param.put("time", TimeUtil.getCurrentCompactTimestamp());
                                // The item's current details come from the goods detail service; a
                                // null result is reported below with the network error text.
                                ServiceDataGoods serviceData = new ServiceApi().fetchAs(context, ServicePath.UrlTypeEnum.GoodsDetail,param, ServiceDataGoods.class);
                                if(!aborted){
                                    // Tasks finish concurrently, so the lock makes the counter
                                    // update, the list add and the completion check run as one
                                    // step.
                                    synchronized (GoodsValidator.this){
                                        finishedCount++;
                                        Message message = handler.obtainMessage();
                                        if(serviceData!=null){
                                            if(serviceData.getStatus()==1){
                                                boolean isVirtual = false;
                                                boolean isAvailable = false;
                                                Goods validGoods = serviceData.getFields();
                                                if(validGoods.getSkues()!=null) {
                                                    isVirtual = validGoods.isVirtual();
                                                    for(Sku sku:validGoods.getSkues()){
                                                        // An item is available only if its own skuId matches
                                                        // a SKU of the fetched goods with inventory above
                                                        // zero; missing SKU data leaves it unavailable.
                                                        if(sku.getId()==simpleGoods.getSkuId()&&sku.getInventory()>0){
                                                            isAvailable = true;break;
                                                        }
                                                    }
                                                }

                                                if(isAvailable){
                                                    // The virtual flag from the fetched goods is copied
                                                    // onto the caller's item, but only when that item is
                                                    // available.
                                                    simpleGoods.setVirtual(isVirtual);
                                                    availableGoods.add(simpleGoods);
                                                }else{
                                                    unavailableGoods.add(simpleGoods);
                                                }
                                                // Example: with three items, the task that raises
                                                // finishedCount to 3 sends the completion message;
                                                // the lists hold items in completion order, not
                                                // input order.
                                                if(finishedCount==goods.size()){
                                                    message.what = 0x1001;
                                                    handler.sendMessage(message);
                                                }
                                            }else{
                                                // Any status other than 1 aborts the whole
                                                // validation with the server error text.
                                                aborted = true;
                                                message.what = 0x1000;
                                                message.obj=context.getString(R.string.common_bad_server);
                                                handler.sendMessage(message);
                                            }
                                        }else{
                                            aborted = true;
                                            message.what = 0x1000;
                                            message.obj=context.getString(R.string.common_bad_net);
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
