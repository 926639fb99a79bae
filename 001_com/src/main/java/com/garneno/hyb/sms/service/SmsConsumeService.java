/*
 * Declares SMS consume record operations: id lookup, insert, paged search, update and delete.
 */
package com.garneno.hyb.sms.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.garneno.hyb.sms.model.SmsConsume;

import java.util.Map;

public interface SmsConsumeService {

    SmsConsume selectById (Long id);
    void addSmsConsume (SmsConsume smsConsume);
    Page selectByCondition (Page page , Map<String,Object> conditionMap);
    void deleteSmsConsumeById(Long id);
    /**
     * Returns an int where the other services' update methods return void.
     */
    int updateSmsConsumeById (SmsConsume smsConsume);
    /**
     * Sums SMS count for one merchant, keyed by a String id.
     */
    Long getTotalSmsNumByMerchantId(String merchantId);

}
