/*
 * Declares the SMS combo operations: id lookup, insert, paged search, update, delete, pull-off and
 * put-on by id, and listing enabled combos.
 */
package com.garneno.hyb.sms.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.garneno.hyb.sms.model.SmsCombo;

import java.util.List;
import java.util.Map;

public interface SmsComboService {
    SmsCombo selectById (Long id);
    void addSmsCombo (SmsCombo smsCombo);
    /**
     * Takes a MyBatis-Plus Page plus a condition map and returns a Page.
     */
    Page selectByCondition (Page page, Map<String,Object> conditionMap );
    void deleteSmsComboById (Long id);
    void updateSmsComboById (SmsCombo smsCombo);
    void pullOff(Long id);
    void putOn(Long id);

    List<SmsCombo> findEnable();
}
