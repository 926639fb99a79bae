/*
 * Declares SMS setting operations: id lookup, insert, paged search, update, delete, disabling by
 * id, and several queries over enabled settings.
 */
package com.garneno.hyb.sms.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.garneno.hyb.sms.model.SmsSetting;

import java.util.List;
import java.util.Map;

public interface SmsSettingService {

    SmsSetting selectById (Long id);
    void addSmsSetting (SmsSetting smsSetting);
    Page selectByCondition (Page page, Map<String,Object> conditionMap);
    void deleteSmsSettingById (Long id);
    void updateSmsSettingById (SmsSetting smsSetting);
    Long findByRegisterTime(String time);
    /**
     * Returns one enabled setting, whereas findAllEnable returns a List.
     */
    SmsSetting findEnable();
    Long findMaxEnable();
    Long findMinEnable();
    void disableSmsSetting(Long id);
    /**
     * Takes two time values as Strings and returns a Long.
     */
    Long findEnableByTime(String registerTime,String createTime);
    List<SmsSetting> findAllEnable();

}
