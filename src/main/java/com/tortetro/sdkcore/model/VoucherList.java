/*
 * Caches voucher rows from a server reply in one process-wide instance and answers queries about
 * the current selection. parseVouchers turns a header/data table into one string map per row;
 * recharge-card rows also keep their card entries as JSON text under "list". The query methods
 * read these maps back, decoding "list" when they need per-card flags. Both fields are shared
 * state: clear and parseVouchers reset them, and the query methods iterate vouchers directly, so
 * they need a successful parse first.
 */
package com.tortetro.sdkcore.model;

import android.text.TextUtils;

import com.tortetro.sdkcore.util.JsonUtil;
import com.tortetro.sdkcore.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used for cache ticket information
 */
public final class VoucherList {
    /** single instance*/
    private static VoucherList instance;
    
    /** Ticket data*/
    private HashMap<String, String>[] vouchers;
    
    /** Ticket belong type */
    private String voucherSource;
    
    /**
     * get single instance
     * @return single instance
     */
    public static synchronized VoucherList getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance; clear
        // empties its fields but keeps the object.
        if (null == instance) {
            instance = new VoucherList();
        }
        return instance;
    }
    
    /** private constructor */
    private VoucherList() {
    }
    
    /** 判断优惠券是否有数据*/
    public final boolean hasData() {
        // False when nothing has been parsed (null), true when rows exist.
        if (null == vouchers) {
            return false;
        } else if (null != vouchers && vouchers.length > 0) {
            // A parsed array is never empty, because rows are built only when "data" has at least
            // one element.
            return true;
        } else {
            return false;
        }
    }

    /** 清空优惠券*/
    public final void clear() {
        vouchers = null;
        // Empty string matches the reset in parseVouchers, so getVoucherSource returns "" after
        // clear or after a parse that stops early.
        voucherSource = "";
    }
    
    /**
     * parse ticket string data
     * @param vouchersObj JSONObject to be parsed
     * @param source tihe json object belong to which pay style
     * @throws JSONException
     */
    public final void parseVouchers(JSONObject vouchersObj, String source) throws JSONException {
        try {
            // Both fields are reset first, so a parse that returns early or throws leaves no rows
            // from an earlier call.
            voucherSource = "";
            vouchers = null;
            
            // Each "data" row is a JSONArray whose j-th value sits under the j-th header name.
            JSONArray columns = vouchersObj.getJSONArray("header");
            if (columns.length() > 0) {
                JSONArray data = vouchersObj.getJSONArray("data");
                
                int dataLen = data.length();
                
                if (dataLen > 0) {
                    // One map per data row, at the same index.
                    vouchers = new HashMap[dataLen];
                    
                    for (int i = 0; i < dataLen; i++) {
                        HashMap<String, String> vouchersMap = new HashMap<String, String>();
                        String voucherName = "";
                        JSONArray list = new JSONArray();
                        
                        JSONArray dataColumn = data.getJSONArray(i);
                        // Columns are found by name, not position; a row missing voucherName keeps
                        // "" and one missing list keeps an empty array, so it gets no voucher
                        // fields and a balance of 0.
                        for (int j = 0; j < columns.length(); j++) {
                            String dataColumnName = columns.getString(j);
                            // 券名称
                            if ("voucherName".equals(dataColumnName)) {
                                voucherName = dataColumn.getString(j);
                            }
                            // 券数据
                            if ("list".equals(dataColumnName)) {
                                list = dataColumn.getJSONArray(j);
                            }
                        }
                        // 券名称放入数据结构中
                        vouchersMap.put("voucherName", voucherName);
                        
                        // 汇总券面值
                        int totalBalance = 0;
                        //券类型
                        int cType = 0;
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject voucher = list.getJSONObject(k);
                            
                            // 判断是否会是充值卡
                            String iVoucherId = JsonUtil.getString(voucher, "iVoucherId"); 
                            cType = JsonUtil.optInt(voucher, "cType", 0);
                            // Card branch: an entry with a non-empty iVoucherId and cType 2. It
                            // marks the whole list so only index 0 is selected and stores the list
                            // text under "list"; it runs again for every such entry with the same
                            // result. newList is the same object as list, so the flags are written
                            // into the parsed input.
                            if (!TextUtils.isEmpty(iVoucherId) && cType == 2) {
                                // 获取券列表
                                JSONArray newList = list;
                                
                                // 循环设定卡列表的默认选中状态
                                String cardName = ""; 
                                for (int p = 0; p < newList.length(); p++) {
                                    // Index 0 is the default card; getTotalBalance, hasSmsVoucher
                                    // and getSelectedVoucherId read this flag back from the stored
                                    // list.
                                    boolean selected = (p == 0);
                                    newList.getJSONObject(p).put("selected", selected);
                                    // 取出默认券名称
                                    if (TextUtils.isEmpty(cardName)) {
                                        cardName = JsonUtil.getString(newList.getJSONObject(p), "cVoucherName");
                                    }
                                }
                                // 充值卡汇总默认选中状态
                                vouchersMap.put("cVoucherName", cardName);
                                // put replaces any cVoucherName stored earlier by the other
                                // branch, so the card name wins whatever the entry order.
                                vouchersMap.put("list", newList.toString());
                                
                                // After the loop cType holds the last entry's value: entries with
                                // cType 1 then 2 (with an id) give 2, but 2 then 1 give 1.
                                cType = 2;
                            } else {
                                // 充值卡之外的数据(仅保留首次出现的值)
                                if (!vouchersMap.containsKey("cIsSms")) {
                                    // Only the first non-card entry's value is kept for each of
                                    // these three keys.
                                    vouchersMap.put("cIsSms", JsonUtil.optString(voucher, "cIsSms", ""));
                                }
                                if (!vouchersMap.containsKey("cVoucherName")) {
                                    vouchersMap.put("cVoucherName", JsonUtil.optString(voucher, "cVoucherName", ""));
                                }
                                if (!vouchersMap.containsKey("iVoucherId")) {
                                    vouchersMap.put("iVoucherId", JsonUtil.optString(voucher, "iVoucherId", ""));
                                }
                                
                                // Two non-card entries with iBalance 10 and 5 give "15"; card
                                // entries add nothing here, their values are counted from "list"
                                // in getTotalBalance.
                                totalBalance += JsonUtil.optInt(voucher, "iBalance", 0);
                            }
                        }
                        // Every row also starts selected ("1"), so all rows count in the selection
                        // queries until a caller changes that flag through the maps returned by
                        // getVouchers.
                        vouchersMap.put("iBalance", String.valueOf(totalBalance));
                        // 设置默认选中状态
                        vouchersMap.put("selected", "1");
                        // 设置券类型
                        vouchersMap.put("cType", String.valueOf(cType));
                        
                        vouchers[i] = vouchersMap;
                    }
                    
                    // The source is recorded only after every row has been built.
                    voucherSource = source;
                    
                    // 调试代码
                    Logger.d("TAG", "tickets is " + vouchers.toString());
                } else {
                    // Returning here leaves both fields in the reset state.
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            // Any exception in parsing, including missing keys, is rethrown as JSONException
            // carrying the whole input text.
            String retString = "";
            if (null != vouchersObj) {
                retString = vouchersObj.toString();
            }
            throw new JSONException("返回数据格式出错,(" + retString + ")");
        }
        
    }
    
    /**
     * @param vouchers the vouchers to set
     */
    private void setVouchers(HashMap<String, String>[] vouchers) {
        this.vouchers = vouchers;
    }

    /**
     * @param voucherSource the voucherSource to set
     */
    private void setVoucherSource(String voucherSource) {
        this.voucherSource = voucherSource;
    }

    /**
     * @return the vouchers
     */
    public final HashMap<String, String>[] getVouchers() {
        return vouchers;
    }

    /**
     * @return the voucherSource
     */
    public final String getVoucherSource() {
        return voucherSource;
    }
    
    /**
     * 获取当前选择的优惠券总面值
     * @return 优惠券总面值
     */
    public final int getTotalBalance() {
        int totalBalance = 0;
        // The for-each needs a parsed array; on null it throws NullPointerException. Parsed maps
        // always hold "selected" and "iBalance".
        for (HashMap<String, String> voucher: vouchers) {
            if (null == voucher) {
                continue;
            }
            
            if (voucher.get("selected").equals("1")) {
                // The row value covers only non-card entries.
                totalBalance += Integer.parseInt(voucher.get("iBalance"));
            }
            
            // 获取充值卡面值
            if (voucher.containsKey("list") && voucher.get("selected").equals("1")) {
                // Example: a selected row with iBalance "15" whose list has its first card
                // selected with iBalance 50 gives 65; a selected card without iBalance adds -1.
                // Unreadable list text is skipped, keeping what the row already added.
                try{
                    JSONArray cards = new JSONArray(voucher.get("list"));
                    for (int k = 0; k < cards.length(); k++) {
                        JSONObject card = cards.getJSONObject(k);
                        
                        if (JsonUtil.optBoolean(card, "selected", false)) {
                            totalBalance += JsonUtil.optInt(card, "iBalance", -1);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        
        return totalBalance;
    }
    
    /**
     * 获取当前选中的优惠券名称
     * @return 优惠券名称列表(逗号分隔，可能为空)
     */
    public final String getSelectedVoucherNames(){
        StringBuffer voucherName = null;
        for (HashMap<String, String> voucher: vouchers) {
            if (null == voucher) {
                continue;
            }
            if (voucher.get("selected").equals("1")) {
                // The first name is written without a leading comma, so selected rows named A and
                // B give "A,B".
                if (null == voucherName) {
                    voucherName = new StringBuffer();
                    voucherName.append(voucher.get("cVoucherName"));                        
                } else {
                    voucherName.append(",").append(voucher.get("cVoucherName"));
                }
            }
        }
        String result;
        if (null == voucherName) {
            result = "";
        } else {
            // A buffer that ends up empty also yields "".
            if (TextUtils.isEmpty(voucherName.toString())) {
                result = "";
            } else {
                result = voucherName.toString();
            }
        }
        
        return result;
    }
    
    /**
     * 优惠券发送短信状态
     * @return 优惠券名称列表(逗号分隔，可能为空)
     */
    public final String getSmsVoucherNames(){
        StringBuffer voucherName = null;
        for (HashMap<String, String> voucher: vouchers) {
            if (null == voucher) {
                continue;
            }
            // Same joining as getSelectedVoucherNames, limited to rows whose row-level cIsSms is
            // "1"; for card rows that value comes only from non-card entries.
            if (voucher.get("selected").equals("1") && "1".equals(voucher.get("cIsSms"))) {
                if (null == voucherName) {
                    voucherName = new StringBuffer();
                    voucherName.append(voucher.get("cVoucherName"));                        
                } else {
                    voucherName.append(",").append(voucher.get("cVoucherName"));
                }
            }
        }
        String result;
        if (null == voucherName) {
            result = "";
        } else {
            if (TextUtils.isEmpty(voucherName.toString())) {
                result = "";
            } else {
                result = voucherName.toString();
            }
        }
        
        return result;
    }
    
    /**
     * 判断是否有发送短信优惠券
     * @return 是否有发送短信优惠券
     */
    public final boolean hasSmsVoucher(){
        boolean hasSmsVoucher = false;
        
        for (HashMap<String, String> voucher: vouchers) {
            if (null == voucher) {
                continue;
            }
            
            // Card rows are judged by their selected cards, not by the row flag; break ends only
            // the card loop, and later rows are still scanned though the result cannot go back to
            // false.
            if (voucher.containsKey("list") && voucher.get("selected").equals("1")) {
                try{
                    JSONArray cards = new JSONArray(voucher.get("list"));
                    for (int k = 0; k < cards.length(); k++) {
                        JSONObject card = cards.getJSONObject(k);
                        
                        boolean isSelected = JsonUtil.optBoolean(card, "selected", false);
                        String cIsSms = JsonUtil.optString(card, "cIsSms", "0");
                        
                        if (isSelected && cIsSms.equals("1")) {
                            hasSmsVoucher = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            } else if (voucher.get("selected").equals("1") && voucher.get("cIsSms").equals("1")) {
                // Rows without "list" use their row-level selected and cIsSms values.
                hasSmsVoucher = true;
            }
        }
        
        return hasSmsVoucher;
    }
    
    /**
     * 获取当前选中充值卡ID
     * @return 充值卡ID(可能为空)
     */
    public final String getSelectedVoucherId(){
        String voucherId = "";
        
        for (HashMap<String, String> voucher: vouchers) {
            if (null == voucher) {
                continue;
            }
            
            // Later rows overwrite voucherId, so the last selected row with a selected card wins;
            // "" is returned when none has one.
            if (voucher.get("selected").equals("1") && voucher.containsKey("list")) {
                try{
                    JSONArray cards = new JSONArray(voucher.get("list"));
                    for (int k = 0; k < cards.length(); k++) {
                        JSONObject card = cards.getJSONObject(k);
                        
                        if (JsonUtil.optBoolean(card, "selected", false)) {
                            voucherId = JsonUtil.optString(card, "iVoucherId", "");
                            break;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        
        return voucherId;
    }
}
