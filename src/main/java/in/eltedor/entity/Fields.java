/*
 * Holds a flat, mutable set of values for login, check-in, line, goods, payment, contact and
 * delivery data, each in a private field with a getter/setter pair. No method validates, converts
 * or relates one field to another: each setter stores exactly the value or reference it receives,
 * and each getter hands that same value back. Only loginType, lastConnectionTime and
 * lastCheckInTime have initializers. Every other field starts at Java's default of 0, false or
 * null until its setter runs. toString prints every field, so a partly filled instance shows which
 * defaults are still in place.
 */
package in.eltedor.entity;

import java.util.ArrayList;
import java.util.List;

public class Fields {
    // 登录相关
    private String openId;

    /**
     * A nested object, not a string, and null until setNickName runs. NickName does not override
     * toString, so Fields.toString prints it as the class name plus a hash code rather than its
     * three strings.
     */
    private NickName nickName;

    /**
     * Starts at -1 instead of the int default 0, so an instance whose setter was never called
     * reports -1 from getLoginType and in toString.
     */
    private int loginType = -1;

    /**
     * Left at 0 until set; nothing here ties it to the separate id or orderId fields.
     */
    private long userId;

    private String token;

    /**
     * Initialized to an empty string rather than null, so the getter returns null only if a caller
     * explicitly passes null to the setter. The value stays text and is never parsed into a time
     * here.
     */
    private String lastConnectionTime = "";

    /**
     * Same empty-string start as lastConnectionTime. It is also independent of nextCheckinMillis
     * and checkins: setting one never updates the others.
     */
    private String lastCheckInTime = "";

    /**
     * This field and autoConnectionLinesFree are separate ints with no bound or ordering between
     * them. For example, a free value larger than the VIP value is stored as given.
     */
    private int autoConnectionLinesVip;

    private int autoConnectionLinesFree;

    /**
     * Plain int with no lower bound or unit conversion; it stays 0 until set.
     */
    private int lineSpeedCheckPeriod;

    /**
     * Like every List field in this class, it starts as null and holds whatever list reference the
     * setter received. Callers that iterate it must handle null.
     */
    private List<SalesPromotion> salesPromotions;

    private List<Favorite> favorite;

    /**
     * The field is named isVip but its accessors are isVip() and setVip(), so under JavaBeans
     * naming the property is "vip". Code that maps by field name sees a different key from code
     * that maps by property.
     */
    private boolean isVip;

    /**
     * vipStartTime and vipEndTime are plain longs with no check that start precedes end. Neither
     * is consulted by isVip.
     */
    private long vipStartTime;

    private long vipEndTime;

    private String smsPhone;

    private List<Coupon> coupons;

    /**
     * total and award are independent ints; total is not derived from the size of coupons or any
     * other list.
     */
    private int total;

    private int award;

    private List<VpnLine> lines;

    private Page page;

    /**
     * A generic name for a list of MessageDetail. The unread count below is stored separately and
     * is never computed from or checked against this list.
     */
    private List<MessageDetail> list;

    private int unread;

    // 签到相关
    private long nextCheckinMillis;

    /**
     * Boxed Long elements, so the list may contain nulls. Setting it does not change
     * continuousCheckins or awardCheckins.
     */
    private List<Long> checkins;

    /**
     * Stored independently of checkins. For example, a three-element checkins list can sit beside
     * a continuousCheckins of 0 unless a caller sets both.
     */
    private int continuousCheckins;

    /**
     * Another independent int. Nothing here compares it with continuousCheckins or grants anything
     * when a threshold is reached.
     */
    private int awardCheckins;

    // 线路相关
    private long expireTime; // 过期时间

    /**
     * flowLimit and flowCurrent are both longs with no check that current stays within the limit.
     * A caller computing flowLimit - flowCurrent, such as 100 - 150, gets -50.
     */
    private long flowLimit; // 总流量

    private long flowCurrent;

    private String ip;

    /**
     * Any int is accepted, including values outside 0-65535; there is no range check.
     */
    private int port;

    private String areas;

    /**
     * Kept as a String, not a boolean like enforce, so callers must compare its text themselves.
     */
    private String freeFlowFlag;

    private String appTag;

    private String authKey;

    /**
     * A String despite the name, unlike the long time fields, so it is never parsed or compared
     * numerically here.
     */
    private String baseTimeStamp;

    private String cpOrderNo;

    /**
     * Defaults to false when never set.
     */
    private boolean enforce;

    private String url;

    private List<String> open;

    private List<AppFlat> appInfo;

    // 商品相关
    private List<Category> categorys;

    /**
     * int, while orderId, id and userId are long; values that need more than 32 bits cannot be
     * stored here.
     */
    private int rootCategoryId;

    private List<Goods> goods;

    // 支付相关
    private long orderId;

    private String orderCode;

    /**
     * Declared as ArrayList rather than List, so setShortage accepts only an ArrayList or a
     * subclass. Its elements are boxed Longs that may be null.
     */
    private ArrayList<Long> shortage;

    /**
     * Money is kept as text here, with no parsing or rounding. Comparing or summing prices means
     * converting this string first.
     */
    private String salePrice;

    private List<Order> orders;

    /**
     * A single String; payPlatforms further down is also one String, not a list, and this class
     * never splits it.
     */
    private String payPlatform;

    private PayData payData;

    /**
     * brokage and exchangeRate are Strings, so no conversion is applied to salePrice or
     * actualPrice inside this class.
     */
    private String brokage;

    private String exchangeRate;

    private String currencyName;

    private String payPlatforms;

    // qq相关
    private String customServiceQQGroup;

    private String customServiceQQGroupKey;

    private String videoServiceQQGroup;

    private String videoServiceQQGroupKey;

    private String customServiceQQ;

    private String domain;

    /**
     * The field name starts with two capitals, so under JavaBeans rules its property name keeps
     * that form as VIPGoodsCategoryIds. The ids stay as one unparsed String.
     */
    private String VIPGoodsCategoryIds;

    private int type;

    /**
     * Separate from type above; the two ints are set and read independently.
     */
    private int adType;

    private String clientVersion;

    /**
     * download, web and video hold SpeedInfo lists, while ping holds plain strings, so ping
     * results are not in the same form as the other three.
     */
    private List<SpeedInfo> download;

    private List<SpeedInfo> web;

    private List<String> ping;

    private List<SpeedInfo> video;

    private List<Bound> bound;

    /**
     * makeTime and updateTime are raw longs with no ordering check between them.
     */
    private long makeTime;

    private String statusInfo;

    private long updateTime;

    /**
     * Read and written through getAvaiablePoint and setAvaiablePoint, matching this exact
     * spelling.
     */
    private int avaiablePoint;

    private int status;

    /**
     * Named data but typed as a list of DiscoveryNews; toString prints it under "data".
     */
    private List<DiscoveryNews> data;

    private List<Block> blocks;

    private List<Cart> cart;

    private List<PayMeta> payMetadata;

    private int amount;

    private String clientId;

    private String publishKey;

    private String googlePublicKey;

    private List<Subscription> subscription;

    /**
     * preferential and actualPrice are independent Strings, and actualPrice is not computed from
     * salePrice minus preferential here.
     */
    private String preferential;

    private String actualPrice;

    private String headImageUrl;

    private String titleImageUrl;

    private String desc;

    /**
     * A generic long id, separate from userId and orderId. All three start at 0.
     */
    private long id;

    private String title;

    private String appId;

    /**
     * Text like the other price fields; it is not added into actualPrice by this class.
     */
    private String freight;

    private String logisticsCode;

    private List<Trail> trail;

    /**
     * Null until set, and printed through ReceivingAddr's own toString.
     */
    private ReceivingAddr receivingAddr;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public NickName getNickName() {
        return nickName;
    }

    public void setNickName(NickName nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns -1 for an instance whose loginType was never set.
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(String lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    public String getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setLastCheckInTime(String lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public List<SalesPromotion> getSalesPromotions() {
        return salesPromotions;
    }

    public void setSalesPromotions(List<SalesPromotion> salesPromotions) {
        this.salesPromotions = salesPromotions;
    }

    public List<Favorite> getFavorite() {
        return favorite;
    }

    public void setFavorite(List<Favorite> favorite) {
        this.favorite = favorite;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public void setSmsPhone(String smsPhone) {
        this.smsPhone = smsPhone;
    }

    /**
     * Reads the isVip field; false until setVip(true) is called.
     */
    public boolean isVip() {
        return isVip;
    }

    /**
     * The parameter is named vip, so the assignment can target isVip without this.
     */
    public void setVip(boolean vip) {
        isVip = vip;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result are seen by
     * every holder of this Fields instance.
     */
    public List<VpnLine> getLines() {
        return lines;
    }

    /**
     * Stores the caller's reference, so later changes the caller makes to that list show through
     * getLines.
     */
    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public List<MessageDetail> getList() {
        return list;
    }

    public void setList(List<MessageDetail> list) {
        this.list = list;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }

    public long getNextCheckinMillis() {
        return nextCheckinMillis;
    }

    public void setNextCheckinMillis(long nextCheckinMillis) {
        this.nextCheckinMillis = nextCheckinMillis;
    }

    public List<Long> getCheckins() {
        return checkins;
    }

    public void setCheckins(List<Long> checkins) {
        this.checkins = checkins;
    }

    public int getContinuousCheckins() {
        return continuousCheckins;
    }

    public void setContinuousCheckins(int continuousCheckins) {
        this.continuousCheckins = continuousCheckins;
    }

    public int getAwardCheckins() {
        return awardCheckins;
    }

    public void setAwardCheckins(int awardCheckins) {
        this.awardCheckins = awardCheckins;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getFlowLimit() {
        return flowLimit;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public long getFlowCurrent() {
        return flowCurrent;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAreas() {
        return areas;
    }

    public void setAreas(String areas) {
        this.areas = areas;
    }

    public String getFreeFlowFlag() {
        return freeFlowFlag;
    }

    public void setFreeFlowFlag(String freeFlowFlag) {
        this.freeFlowFlag = freeFlowFlag;
    }

    public String getAppTag() {
        return appTag;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getBaseTimeStamp() {
        return baseTimeStamp;
    }

    public void setBaseTimeStamp(String baseTimeStamp) {
        this.baseTimeStamp = baseTimeStamp;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public List<String> getOpen() {
        return open;
    }

    public void setOpen(List<String> open) {
        this.open = open;
    }

    public List<AppFlat> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(List<AppFlat> appInfo) {
        this.appInfo = appInfo;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public boolean isEnforce() {
        return enforce;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<Category> categorys) {
        this.categorys = categorys;
    }

    public int getRootCategoryId() {
        return rootCategoryId;
    }

    public void setRootCategoryId(int rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * Returns the stored ArrayList itself; mutating it changes this object's state.
     */
    public ArrayList<Long> getShortage() {
        return shortage;
    }

    public void setShortage(ArrayList<Long> shortage) {
        this.shortage = shortage;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public PayData getPayData() {
        return payData;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public String getPayPlatforms() {
        return payPlatforms;
    }

    public void setPayPlatforms(String payPlatforms) {
        this.payPlatforms = payPlatforms;
    }

    public String getBrokage() {
        return brokage;
    }

    public void setBrokage(String brokage) {
        this.brokage = brokage;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getCustomServiceQQGroup() {
        return customServiceQQGroup;
    }

    public void setCustomServiceQQGroup(String customServiceQQGroup) {
        this.customServiceQQGroup = customServiceQQGroup;
    }

    public String getCustomServiceQQGroupKey() {
        return customServiceQQGroupKey;
    }

    public void setCustomServiceQQGroupKey(String customServiceQQGroupKey) {
        this.customServiceQQGroupKey = customServiceQQGroupKey;
    }

    public String getCustomServiceQQ() {
        return customServiceQQ;
    }

    public void setCustomServiceQQ(String customServiceQQ) {
        this.customServiceQQ = customServiceQQ;
    }

    public String getVideoServiceQQGroup() {
        return videoServiceQQGroup;
    }

    public void setVideoServiceQQGroup(String videoServiceQQGroup) {
        this.videoServiceQQGroup = videoServiceQQGroup;
    }

    public String getVideoServiceQQGroupKey() {
        return videoServiceQQGroupKey;
    }

    public void setVideoServiceQQGroupKey(String videoServiceQQGroupKey) {
        this.videoServiceQQGroupKey = videoServiceQQGroupKey;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public List<SpeedInfo> getDownload() {
        return download;
    }

    public void setDownload(List<SpeedInfo> download) {
        this.download = download;
    }

    public List<SpeedInfo> getWeb() {
        return web;
    }

    public void setWeb(List<SpeedInfo> web) {
        this.web = web;
    }

    public List<String> getPing() {
        return ping;
    }

    public void setPing(List<String> ping) {
        this.ping = ping;
    }

    public List<SpeedInfo> getVideo() {
        return video;
    }

    public void setVideo(List<SpeedInfo> video) {
        this.video = video;
    }

    public List<Bound> getBound() {
        return bound;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAvaiablePoint() {
        return avaiablePoint;
    }

    public void setAvaiablePoint(int avaiablePoint) {
        this.avaiablePoint = avaiablePoint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getVIPGoodsCategoryIds() {
        return VIPGoodsCategoryIds;
    }

    public void setVIPGoodsCategoryIds(String VIPGoodsCategoryIds) {
        this.VIPGoodsCategoryIds = VIPGoodsCategoryIds;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<DiscoveryNews> getData() {
        return data;
    }

    public void setData(List<DiscoveryNews> data) {
        this.data = data;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getPreferential() {
        return preferential;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public List<Cart> getCart() {
        return cart;
    }

    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }

    public List<PayMeta> getPayMetadata() {
        return payMetadata;
    }

    public void setPayMetadata(List<PayMeta> payMetadata) {
        this.payMetadata = payMetadata;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPublishKey() {
        return publishKey;
    }

    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getAutoConnectionLinesVip() {
        return autoConnectionLinesVip;
    }

    public void setAutoConnectionLinesVip(int autoConnectionLinesVip) {
        this.autoConnectionLinesVip = autoConnectionLinesVip;
    }

    public int getAutoConnectionLinesFree() {
        return autoConnectionLinesFree;
    }

    public void setAutoConnectionLinesFree(int autoConnectionLinesFree) {
        this.autoConnectionLinesFree = autoConnectionLinesFree;
    }

    public int getLineSpeedCheckPeriod() {
        return lineSpeedCheckPeriod;
    }

    public void setLineSpeedCheckPeriod(int lineSpeedCheckPeriod) {
        this.lineSpeedCheckPeriod = lineSpeedCheckPeriod;
    }

    public List<Subscription> getSubscription() {
        return subscription;
    }

    public void setSubscription(List<Subscription> subscription) {
        this.subscription = subscription;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public List<Trail> getTrail() {
        return trail;
    }

    public void setTrail(List<Trail> trail) {
        this.trail = trail;
    }

    public ReceivingAddr getReceivingAddr() {
        return receivingAddr;
    }

    public void setReceivingAddr(ReceivingAddr receivingAddr) {
        this.receivingAddr = receivingAddr;
    }

    /**
     * Builds the text by plain concatenation, so null fields appear as null. String fields are
     * wrapped in single quotes and all others are not. A fresh instance therefore starts with
     * "Fields{openId='null', nickName=null, loginType=-1, userId=0, token='null',
     * lastConnectionTime=''". Nested objects and lists print through their own toString.
     */
    @Override
    public String toString() {
        return "Fields{" +
                "openId='" + openId + '\'' +
                ", nickName=" + nickName +
                ", loginType=" + loginType +
                ", userId=" + userId +
                ", token='" + token + '\'' +
                ", lastConnectionTime='" + lastConnectionTime + '\'' +
                ", lastCheckInTime='" + lastCheckInTime + '\'' +
                ", autoConnectionLinesVip=" + autoConnectionLinesVip +
                ", autoConnectionLinesFree=" + autoConnectionLinesFree +
                ", lineSpeedCheckPeriod=" + lineSpeedCheckPeriod +
                ", salesPromotions=" + salesPromotions +
                ", favorite=" + favorite +
                ", isVip=" + isVip +
                ", vipStartTime=" + vipStartTime +
                ", vipEndTime=" + vipEndTime +
                ", smsPhone='" + smsPhone + '\'' +
                ", coupons=" + coupons +
                ", total=" + total +
                ", award=" + award +
                ", nextCheckinMillis=" + nextCheckinMillis +
                ", lines=" + lines +
                ", page=" + page +
                ", list=" + list +
                ", unread=" + unread +
                ", checkins=" + checkins +
                ", continuousCheckins=" + continuousCheckins +
                ", awardCheckins=" + awardCheckins +
                ", expireTime=" + expireTime +
                ", flowLimit=" + flowLimit +
                ", flowCurrent=" + flowCurrent +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", areas='" + areas + '\'' +
                ", freeFlowFlag='" + freeFlowFlag + '\'' +
                ", appTag='" + appTag + '\'' +
                ", authKey='" + authKey + '\'' +
                ", baseTimeStamp='" + baseTimeStamp + '\'' +
                ", cpOrderNo='" + cpOrderNo + '\'' +
                ", enforce=" + enforce +
                ", url='" + url + '\'' +
                ", open=" + open +
                ", appInfo=" + appInfo +
                ", categorys=" + categorys +
                ", rootCategoryId=" + rootCategoryId +
                ", goods=" + goods +
                ", orderId=" + orderId +
                ", orderCode='" + orderCode + '\'' +
                ", shortage=" + shortage +
                ", salePrice='" + salePrice + '\'' +
                ", orders=" + orders +
                ", payPlatform='" + payPlatform + '\'' +
                ", payData=" + payData +
                ", brokage='" + brokage + '\'' +
                ", exchangeRate='" + exchangeRate + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", payPlatforms='" + payPlatforms + '\'' +
                ", customServiceQQGroup='" + customServiceQQGroup + '\'' +
                ", customServiceQQGroupKey='" + customServiceQQGroupKey + '\'' +
                ", videoServiceQQGroup='" + videoServiceQQGroup + '\'' +
                ", videoServiceQQGroupKey='" + videoServiceQQGroupKey + '\'' +
                ", customServiceQQ='" + customServiceQQ + '\'' +
                ", domain='" + domain + '\'' +
                ", VIPGoodsCategoryIds='" + VIPGoodsCategoryIds + '\'' +
                ", adType=" + adType +
                ", clientVersion='" + clientVersion + '\'' +
                ", download=" + download +
                ", web=" + web +
                ", ping=" + ping +
                ", video=" + video +
                ", bound=" + bound +
                ", makeTime=" + makeTime +
                ", statusInfo='" + statusInfo + '\'' +
                ", updateTime=" + updateTime +
                ", avaiablePoint=" + avaiablePoint +
                ", status=" + status +
                ", data=" + data +
                ", actualPrice='" + actualPrice + '\'' +
                ", preferential='" + preferential + '\'' +
                ", cart=" + cart +
                ", blocks=" + blocks +
                ", payMetadata=" + payMetadata +
                ", amount=" + amount +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", type=" + type +
                ", appId='" + appId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", publishKey='" + publishKey + '\'' +
                ", googlePublicKey='" + googlePublicKey + '\'' +
                ", subscription=" + subscription +
                ", freight='" + freight + '\'' +
                ", logisticsCode='" + logisticsCode + '\'' +
                ", trail=" + trail +
                ", receivingAddr=" + receivingAddr +
                '}';
    }
}
