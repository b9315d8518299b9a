/*
 * Provides a fixed sample address-list response, held as a JSON string and parsed with
 * JsonUtils.fromJson2 into ServiceDataA, the same type AddressListLoader receives from the
 * service.
 */
package in.eltedor.ui.shop.address;

import in.eltedor.common.util.JsonUtils;
import in.eltedor.entity.ServiceDataA;

public class MockAddressData {
    private static String TAG = MockAddressData.class.getSimpleName();

    /**
     * Sample body: status 1 and a receivingAddrs array of three entries that share id 123 and the
     * same contact and address fields. Only the first entry has defaultAddr true. Whether this
     * array fills ServiceDataA's fields depends on that class's JSON mapping.
     */
    static String mockJson = "{\n" +
            "    \"status\": 1,\n" +
            "    \"receivingAddrs\": [\n" +
            "        {\n" +
            "            \"id\": 123,\n" +
            "            \"userId\": 123,\n" +
            "            \"linkName\": \"TestUser\",\n" +
            "            \"phone\": \"100000000\",\n" +
            "            \"nation\": \"中国\",\n" +
            "            \"state\": \"北京\",\n" +
            "            \"city\": \"bj\",\n" +
            "            \"zipCode\": \"010\",\n" +
            "            \"detailAddr\": \"示例路1号\",\n" +
            "            \"defaultAddr\": true,\n" +
            "            \"madeTime\": 12345,\n" +
            "            \"updateTime\": 435345\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 123,\n" +
            "            \"userId\": 123,\n" +
            "            \"linkName\": \"TestUser\",\n" +
            "            \"phone\": \"100000000\",\n" +
            "            \"nation\": \"中国\",\n" +
            "            \"state\": \"北京\",\n" +
            "            \"city\": \"bj\",\n" +
            "            \"zipCode\": \"010\",\n" +
            "            \"detailAddr\": \"示例路1号\",\n" +
            "            \"defaultAddr\": false,\n" +
            "            \"madeTime\": 12345,\n" +
            "            \"updateTime\": 435345\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 123,\n" +
            "            \"userId\": 123,\n" +
            "            \"linkName\": \"TestUser\",\n" +
            "            \"phone\": \"100000000\",\n" +
            "            \"nation\": \"中国\",\n" +
            "            \"state\": \"北京\",\n" +
            "            \"city\": \"bj\",\n" +
            "            \"zipCode\": \"010\",\n" +
            "            \"detailAddr\": \"示例路1号\",\n" +
            "            \"defaultAddr\": false,\n" +
            "            \"madeTime\": 12345,\n" +
            "            \"updateTime\": 435345\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * Parses mockJson again on every call instead of caching the result. The method is
     * package-private, so only classes in this package can call it.
     */
    static ServiceDataA getMockAddressData() {
        return JsonUtils.fromJson2(mockJson, ServiceDataA.class);
    }
}
