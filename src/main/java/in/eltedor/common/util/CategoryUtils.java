/*
 * Helpers for product categories and property lists. Several methods build display strings by
 * joining property values marked SINGLE_SELECT, each followed by one space. One splits a
 * pipe-separated id string into longs. loadRootCategory reads a root id from the user session,
 * asks the service for that root's first child category, and writes the child id back through a
 * different session setter. The last two map a status code and check how the non-present goods in
 * a list are paid.
 */
package in.eltedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Property;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryUtils {

    /**
     * 拼接所有Type是单选的属性的value
     */
    public static String joinSingleSelectValues(List<Property> goodsProperties) {
        // A null or empty list gives an empty string, and a non-empty result keeps a trailing
        // space. Example: values "Red" and "XL" give "Red XL ".
        StringBuilder sb = new StringBuilder();

        if (goodsProperties != null && goodsProperties.size() > 0) {
            for (Property gp : goodsProperties) {
                if ("SINGLE_SELECT".equalsIgnoreCase(gp.getType())) {
                    if (!TextUtils.isEmpty(gp.getValue())) {
                        sb.append(gp.getValue()).append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 拼接所有<<类型>>为单选时的所有属性value
     */
    public static String joinShowValues(List<Property> goodsProperties) {
        StringBuilder sb = new StringBuilder();

        if (goodsProperties != null && goodsProperties.size() > 0) {
            for (Property gp : goodsProperties) {
                // Unlike joinSingleSelectValues, this tests getPropertyType and appends
                // getShowValue, so the two methods can give different strings for the same list.
                if ("SINGLE_SELECT".equalsIgnoreCase(gp.getPropertyType())) {
                    if (!TextUtils.isEmpty(gp.getShowValue())) {
                        sb.append(gp.getShowValue()).append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 解析string形成id列表
     */
    public static List<Long> parseLongIds(String goodsIds) {
        List<Long> ids = new ArrayList<>();

        if (goodsIds != null && goodsIds.length() > 0) {
            // split takes a regex, so the pipe is escaped. Example: "12|34" gives [12, 34].
            String[] idStrings = goodsIds.split("\\|");
            if (idStrings != null && idStrings.length > 0) {
                // One unparsable piece throws out of the whole loop and empties the list, so the
                // result is all or nothing. Example: "12|ab" gives an empty list.
                try {
                    for (String idSt : idStrings) {
                        long id = Long.valueOf(idSt);
                        ids.add(id);
                    }
                } catch (Exception e) {
                    ids.clear();
                }
                // This empties the list whenever fewer ids were parsed than pieces were found,
                // which also covers the exception path above.
                if (idStrings.length != ids.size()) {
                    ids.clear();
                }
            }
        }
        return ids;
    }

    /**
     * 拼接所有<<属性>>为单选时的所有属性value
     */
    public static String joinSelectValues(List<Property> properties) {
        if (properties != null) {
            StringBuilder sb = new StringBuilder();
            for (Property gp : properties) {
                // Each property is tested against getType/getValue first, and against
                // getPropertyType/getShowValue only when that test fails. Example: a property with
                // type SINGLE_SELECT but an empty value falls through, and it adds its show value
                // if its property type is also SINGLE_SELECT.
                if ("SINGLE_SELECT".equalsIgnoreCase(gp.getType()) && !TextUtils.isEmpty(gp.getValue())) {
                    sb.append(gp.getValue()).append(" ");
                } else if ("SINGLE_SELECT".equalsIgnoreCase(gp.getPropertyType())) {
                    if (!TextUtils.isEmpty(gp.getShowValue())) {
                        sb.append(gp.getShowValue()).append(" ");
                    }
                }
            }

            return sb.toString();
        }
        return "";
    }

    /**
     * 拼接<<属性值>>A
     */
    public static String joinPropertyValueA(List<Property> goodsProperties) {
        if (goodsProperties != null) {
            StringBuilder sb = new StringBuilder();
            for (Property gp : goodsProperties) {
                if ("SINGLE_SELECT".equalsIgnoreCase(gp.getPropertyType())) {
                    // The nested property value can be null, so it is checked before valueA is
                    // read.
                    if (gp.getPropertyValue() != null && !TextUtils.isEmpty(gp.getPropertyValue().getValueA())) {
                        sb.append(gp.getPropertyValue().getValueA()).append(" ");
                    }
                }
            }

            return sb.toString();
        }
        return "";
    }

    /**
     * 拼接所有PropertyType是单选的属性值A
     */
    public static String joinPropertyValues(List<Property> goodsProperties) {
        // Gives the same string as joinPropertyValueA for every input, including an empty string
        // for a null list.
        StringBuilder sb = new StringBuilder();

        if (goodsProperties != null && goodsProperties.size() > 0) {
            for (Property gp : goodsProperties) {
                if ("SINGLE_SELECT".equalsIgnoreCase(gp.getPropertyType())) {
                    if (gp.getPropertyValue() != null && !TextUtils.isEmpty(gp.getPropertyValue().getValueA())) {
                        sb.append(gp.getPropertyValue().getValueA()).append(" ");
                    }
                }
            }
        }
        return sb.toString();
    }

    /***
     * 获取套餐类目id
     */
    public static RepMsg loadRootCategory(Context context) {
        RepMsg repMsg = new RepMsg();
        // A non-positive stored id means the root must first come from the service. A root lookup
        // whose state is not 1 is returned unchanged to the caller.
        long rootId = UserSession.getInstance().getTrafficLimit();
        if (rootId <= 0) {
            ServiceApi serviceApi = new ServiceApi();
            RepMsg rootCategory = serviceApi.getRootCategory(context, "SpeedinVIP");
            if (rootCategory.getState() != 1) {
                return rootCategory;
            }
            rootId = rootCategory.getLongA();
        }

        // Asks for the first page of up to 10 child categories under the root.
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("pageSize", 10);
        params.put("parentCategoryId", rootId);
        params.put("time", TimeUtil.now());
        params.put("lang", DeviceInfo.getLocale(context));
        ServiceData serviceData = new ServiceApi().fetchServiceData(context, ServicePath.UrlTypeEnum.CategoryList, params);
        if (serviceData != null) {
            if (serviceData.getStatus() == 1) {
                Fields fields = serviceData.getFields();
                if (fields != null && fields.getCategorys() != null) {
                    List<Category> categories = fields.getCategorys();
                    if (categories != null && categories.size() > 0) {
                        // Only the first child is used. Its id becomes the result's longA with
                        // state 1. An empty child list leaves the state unset by this method.
                        rootId = categories.get(0).getCategoryId();
                        repMsg.setState(1);
                        repMsg.setLongA(rootId);
                        UserSession.getInstance().setTrafficRemain(rootId);
                    }
                } else {
                    // State 2 means the response succeeded but had no fields or no category list.
                    repMsg.setState(2);
                }
            }
            else {
                // The service's own non-1 status and message are passed through.
                repMsg.setState(serviceData.getStatus());
                repMsg.setStrA(serviceData.getMsg());
            }
        }
        else {
            // A null response is reported as state 4097 with the localized network error text.
            repMsg.setState(4097);
            repMsg.setStrA(context.getString(R.string.common_bad_net));
        }
        return repMsg;
    }

    /**
     * Maps 0 to 2, 1 to 1 and any other status to 0. Example: -5 gives 0.
     */
    public static int toStateCode(int status) {
        if (status == 0) {
            return 2;
        } else if (status == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns true only when at least one good is non-present and every non-present good uses
     * GOOGLE, compared case-insensitively. Examples: [present, non-present GOOGLE] gives true. All
     * present gives false. A non-present good on any other platform returns false at once.
     */
    public static boolean allPresentWithGoogle(List<Goods> goodsList) {
        if (goodsList != null && goodsList.size() > 0) {
            boolean googlePay = false;
            for(Goods g : goodsList) {
                if (!g.isPresent()) {
                    if ("GOOGLE".equalsIgnoreCase(g.getPayPlatform())) {
                        googlePay = true;
                    } else {
                        return false;
                    }
                }
            }
            return googlePay;
        }
        return false;
    }
}
