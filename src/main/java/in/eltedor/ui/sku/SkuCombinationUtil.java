/*
 * Expands a map from full option-id combinations (ids joined by ';') to price and stock into a map
 * that also holds every proper, non-empty sub-combination, so a partial choice can be looked up.
 * expandSkuKeys splits each key, and enumerateSubsets lists the key's subsets by size using masks
 * from buildMasks. mergeInto adds each subset to the result, summing stock across all full keys
 * that contain it. Full keys are written last with their own values.
 */
package in.eltedor.ui.sku;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *   - K - V 集合
 *      - 某一个小组合带的价格和库存集合
 *
 *  - Value 集合
 *    - key 某一个小组合
 *    - value 价格和 库存
 *    - key :  		22;43;29
 *      - Value : 	def-price、def-stock
 *    - 每一个组合，例如：22;44
 *      - key : 	22;44
 *      - Value : 	def-price、def-stock
 *
 *  1. 循环遍历 K - V 集合，得到每一个 key、并拆分key 遍历
 *    - 得到一个以； 为分割的 list集合
 *  2. 对这个集合进行组合
 *    - 组合 vs 排列，适用于没有排序的
 *    - 它俩的区别就是：组合不用考虑排序问题
 *  3. 得到组合之后、遍历 Value 集合，如果 key 中包含这个 组合、就把结果叠加
 *
 */
public class SkuCombinationUtil {

    private static String TAG = SkuCombinationUtil.class.getSimpleName();

    /**
     * 获取所有key 对应的 其所有可能的组合 集合
     */
    public static Map<String,SkuPriceStock> expandSkuKeys(Map<String,SkuPriceStock> skuPrices ) {
        HashMap<String,SkuPriceStock> expandedMap = new HashMap<>();
        // 遍历所有key
        for (String key : skuPrices.keySet()) {
            SkuPriceStock data = skuPrices.get(key);
            // 拆分之后组合，
            String keyArr [] = key.split(";");
            // Subsets keep the ids in the key's own order, so "22;43" yields "22" and "43" but
            // never "43;22".
            ArrayList<ArrayList<String>> keyCombinations = enumerateSubsets(keyArr);
            for(int i=0  ;  i < keyCombinations.size()  ; i++){
                // Example: "1;2" (price 10, stock 3) and "1;3" (price 12, stock 5) both give "1",
                // which ends with stock 8 and the price of whichever key was merged last in map
                // iteration order.
                mergeInto(expandedMap,keyCombinations.get(i),data);
            }
        }
        // The second pass writes each full key, after all subsets, with a fresh copy of its own
        // price and stock. Rejoining the split parts drops trailing empty parts, so "22;43;" is
        // stored as "22;43".
        for (String key : skuPrices.keySet()) {
            SkuPriceStock data = skuPrices.get(key);
            expandedMap.put(TextUtils.join(";",key.split(";")), new SkuPriceStock(data.getPrice(),data.getStock()));
        }
        return expandedMap;
    }

    private static ArrayList<ArrayList<String>> enumerateSubsets(String [] skuIdsArr){
        // Sizes run from 1 to length-1, so the full set is left out and a one-id key yields an
        // empty list; 3 ids give 3 singles and 3 pairs.
        if (skuIdsArr == null || skuIdsArr.length <= 0) return null;
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        int length = skuIdsArr.length;
        for (int i = 1; i < length; i++) {
            ArrayList<Integer[]> masks = buildMasks(length,i);
            for(int maskIndex = 0 ; maskIndex < masks.size() ; maskIndex++ ){
                Integer[] mask = masks.get(maskIndex);
                ArrayList<String> maskResultArr = new ArrayList<>();
                for (int s = 0; s < mask.length; s++) {
                    if (mask[s]== 1){
                        maskResultArr.add(skuIdsArr[s]);
                    }
                }
                result.add(maskResultArr);
            }
        }
        return result;
    }

    /**
     * Lists all C(n, r) masks with r ones among n slots, starting with the ones packed at the
     * front. Each step finds the first 1 followed by a 0, moves the ones before it back to the
     * front and shifts that 1 right. For n=3, r=2 this gives 110, 101, 011. It stops once the last
     * r slots are all ones, so r must be below n.
     */
    private static ArrayList<Integer[]> buildMasks(int n,int r){
        if (r <= 0) {
            return new ArrayList<>();
        }
        ArrayList<Integer []> total = new ArrayList<Integer []>();
        Integer [] mask  = new Integer[n];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = i< r ? 1 : 0;
        }// mask 转换为1 0 二进制形式 1 代表 数组选中，0 代表数组未选中
        // The clone keeps each stored mask separate from the array that is changed in place.
        total.add(mask.clone());//添加初始组合
        boolean hasNext = true;
        while(hasNext){
            int onesBefore  = 0;
            for(int i = 0 ; i < n-1 ; i++){
                if (mask[i] == 1 && mask[i+1] == 0) {
                    for(int j = 0 ; j < i ; j++){
                        mask[j] = j < onesBefore ? 1 : 0;
                    }
                    mask[i] = 0;
                    mask[i+1] = 1;
                    Integer [] newMask = mask.clone();
                    total.add(newMask);
                    // The last r digits are all ones only for the final mask.
                    String orderMask = TextUtils.join("",newMask);
                    orderMask = orderMask.substring(n-r);
                    if (!orderMask.contains("0")){
                        hasNext = false;
                    }
                    break;
                }
                onesBefore += mask[i]==1 ? 1 : 0;
            }
        }
        return total;
    }

    // 将子组合并入结果：已存在时库存累加、价格取当前值，否则新建
    private static void mergeInto (HashMap<String, SkuPriceStock> tmpResult, ArrayList<String> subCombination, SkuPriceStock skuPriceStockModel){
        String subCombinationKey =TextUtils.join(";",subCombination);
        if(tmpResult.keySet().contains(subCombinationKey)){
            tmpResult.get(subCombinationKey).setStock(tmpResult.get(subCombinationKey).getStock() + skuPriceStockModel.getStock());
            tmpResult.get(subCombinationKey).setPrice(skuPriceStockModel.getPrice());
        }else {
            // A new object is stored so later stock sums do not change the caller's SkuPriceStock.
            tmpResult.put(subCombinationKey, new SkuPriceStock(skuPriceStockModel.getPrice(),skuPriceStockModel.getStock()));
        }
    }
}
