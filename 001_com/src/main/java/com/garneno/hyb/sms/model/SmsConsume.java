package com.garneno.hyb.sms.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * Model handled by the SMS service contracts, which select, update and delete it by id.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class SmsConsume implements Serializable {
    /**
     * 主键ID
     */
    private Long id;
}
