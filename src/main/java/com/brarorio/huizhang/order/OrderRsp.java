/*
 * Holds one order's data as a plain mutable bean: private fields, each read and written through a
 * matching getter and setter, with no checks, defaults or derived values. Callers fill it field by
 * field and read it back the same way; nothing ties one field to another, so the class keeps no
 * invariants of its own. The type of each field decides how an unset value looks: String, Integer,
 * Boolean and BigDecimal fields stay null until set, while the long date and time fields start at
 * 0 and can never be null.
 */
package com.brarorio.huizhang.order;

import java.math.BigDecimal;

public class OrderRsp {

    /**
     * Identifier and kind of the order, both free-form strings whose format is not checked here.
     */
    private String orderId;
    private String orderType;

    /**
     * Buyer details as plain strings, stored exactly as given, so an empty string and null stay
     * distinct.
     */
    private String buyerName;
    private String buyerAvatar;
    private String buyerId;
    private String buyerIMId;
    private String buyerMobileNum;

    /**
     * inquiryReqId is a string, but inquiryDatetime is a primitive long, so an order without an
     * inquiry time reads back 0 rather than null.
     */
    private String inquiryReqId;
    private long inquiryDatetime;

    /**
     * buyerCompany is free text, and buyerBudget is boxed, so null (not given) stays distinct from
     * a budget of 0.
     */
    private String buyerCompany;
    private Integer buyerBudget; //买家预算

    /**
     * headcount, eventStartHour and eventDuration are Integer and may be null, while eventDate is
     * a primitive long that defaults to 0; the setters enforce no range or unit.
     */
    private Integer headcount;
    private long eventDate;
    private Integer eventStartHour;
    private Integer eventDuration;
    private String eventType;

    /**
     * Place and space are each stored as an id plus a display name; the setters do not keep the
     * two in step, so a caller that changes an id must also set the matching name.
     */
    private String placeId;
    private String placeName;

    private String spaceId;
    private String spaceName;

    /**
     * Headcount and note pairs for dinning and teabreak; the counts are boxed Integer, so null and
     * 0 are separate states.
     */
    private Integer dinningHeadcount;
    private String dinningNote;

    private Integer teabreakHeadcount;
    private String teabreakNote;

    private String hotelNote;

    private String comments;
    private String orderSource;

    /**
     * confirmedPrice is a BigDecimal, which keeps decimal amounts exact, while deposit is a
     * whole-number Integer; the two are stored independently, with no check that one fits the
     * other.
     */
    private BigDecimal confirmedPrice;
    private Integer deposit;
    /**
     * Boxed Boolean, so it has three states: true, false, and null for not set.
     */
    private Boolean isDepositPaid;

    /**
     * flag is a bare Integer whose meaning is not fixed in this class; orderStatus,
     * orderStatusDescription and paymentStatus are free strings rather than an enum, so any value
     * is accepted.
     */
    private Integer flag;
    private String orderStatus;
    private String orderStatusDescription;//订单简单描述
    private String paymentStatus;//订单付款支付状态

    /**
     * Primitive long timestamps read 0 until set, so 0 is the only way these fields can show that
     * confirmation or cancellation has not happened.
     */
    private long creationDatetime;
    private long confirmDatetime;
    private long cancelDatetime;

    /**
     * lastUpdateDatetime and lastUpdateUser are set only by their own setters; no other setter
     * touches them.
     */
    private long lastUpdateDatetime;
    private String lastUpdateUser;
    private String declineReason;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerAvatar() {
        return buyerAvatar;
    }

    public void setBuyerAvatar(String buyerAvatar) {
        this.buyerAvatar = buyerAvatar;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerIMId() {
        return buyerIMId;
    }

    public void setBuyerIMId(String buyerIMId) {
        this.buyerIMId = buyerIMId;
    }

    public String getBuyerMobileNum() {
        return buyerMobileNum;
    }

    public void setBuyerMobileNum(String buyerMobileNum) {
        this.buyerMobileNum = buyerMobileNum;
    }

    public String getInquiryReqId() {
        return inquiryReqId;
    }

    public void setInquiryReqId(String inquiryReqId) {
        this.inquiryReqId = inquiryReqId;
    }

    public long getInquiryDatetime() {
        return inquiryDatetime;
    }

    public void setInquiryDatetime(long inquiryDatetime) {
        this.inquiryDatetime = inquiryDatetime;
    }

    public String getBuyerCompany() {
        return buyerCompany;
    }

    public void setBuyerCompany(String buyerCompany) {
        this.buyerCompany = buyerCompany;
    }

    public Integer getBuyerBudget() {
        return buyerBudget;
    }

    public void setBuyerBudget(Integer buyerBudget) {
        this.buyerBudget = buyerBudget;
    }

    public Integer getHeadcount() {
        return headcount;
    }

    public void setHeadcount(Integer headcount) {
        this.headcount = headcount;
    }

    public long getEventDate() {
        return eventDate;
    }

    public void setEventDate(long eventDate) {
        this.eventDate = eventDate;
    }

    public Integer getEventStartHour() {
        return eventStartHour;
    }

    public void setEventStartHour(Integer eventStartHour) {
        this.eventStartHour = eventStartHour;
    }

    public Integer getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(Integer eventDuration) {
        this.eventDuration = eventDuration;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public Integer getDinningHeadcount() {
        return dinningHeadcount;
    }

    public void setDinningHeadcount(Integer dinningHeadcount) {
        this.dinningHeadcount = dinningHeadcount;
    }

    public String getDinningNote() {
        return dinningNote;
    }

    public void setDinningNote(String dinningNote) {
        this.dinningNote = dinningNote;
    }

    public Integer getTeabreakHeadcount() {
        return teabreakHeadcount;
    }

    public void setTeabreakHeadcount(Integer teabreakHeadcount) {
        this.teabreakHeadcount = teabreakHeadcount;
    }

    public String getTeabreakNote() {
        return teabreakNote;
    }

    public void setTeabreakNote(String teabreakNote) {
        this.teabreakNote = teabreakNote;
    }

    public String getHotelNote() {
        return hotelNote;
    }

    public void setHotelNote(String hotelNote) {
        this.hotelNote = hotelNote;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * Returns the stored reference; BigDecimal is immutable, so the caller cannot change this
     * order through it.
     */
    public BigDecimal getConfirmedPrice() {
        return confirmedPrice;
    }

    public void setConfirmedPrice(BigDecimal confirmedPrice) {
        this.confirmedPrice = confirmedPrice;
    }

    public Integer getDeposit() {
        return deposit;
    }

    public void setDeposit(Integer deposit) {
        this.deposit = deposit;
    }

    /**
     * Because the field is a Boolean rather than a boolean, bean naming uses the get prefix, so
     * this pair exposes the property as isDepositPaid; the getter may return null.
     */
    public Boolean getIsDepositPaid() {
        return isDepositPaid;
    }

    public void setIsDepositPaid(Boolean isDepositPaid) {
        this.isDepositPaid = isDepositPaid;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getCreationDatetime() {
        return creationDatetime;
    }

    public void setCreationDatetime(long creationDatetime) {
        this.creationDatetime = creationDatetime;
    }

    public long getConfirmDatetime() {
        return confirmDatetime;
    }

    public void setConfirmDatetime(long confirmDatetime) {
        this.confirmDatetime = confirmDatetime;
    }

    public long getCancelDatetime() {
        return cancelDatetime;
    }

    public void setCancelDatetime(long cancelDatetime) {
        this.cancelDatetime = cancelDatetime;
    }

    public long getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }

    public void setLastUpdateDatetime(long lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public String getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderStatusDescription() {
        return orderStatusDescription;
    }

    public void setOrderStatusDescription(String orderStatusDescription) {
        this.orderStatusDescription = orderStatusDescription;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
