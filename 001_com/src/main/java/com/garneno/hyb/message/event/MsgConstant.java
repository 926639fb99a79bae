/*
 * Holds the string names of five message-channel topics (app notification, SMS, mail, web in-site
 * letter and WeChat) and a consumer-group name for each.
 */
package com.garneno.hyb.message.event;

/**
 * Topics and consumer groups pair by prefix, for example MAIL_TOPIC with MAIL_CONSUMER. Changing a
 * value changes the name every reference to that constant uses.
 */
public class MsgConstant {
    /**
     * app通知
     */
    public static final String APP_NOTIFICATION_TOPIC = "app_notification_topic";

    /**
     * 短信
     */
    public static final String SMS_TOPIC = "sms_topic";

    /**
     * 邮件
     */
    public static final String MAIL_TOPIC = "mail_topic";

    /**
     * WEB站内信
     */
    public static final String WEB_TOPIC = "web_topic";

    /**
     * 微信消息
     */
    public static final String WECHAT_TOPIC = "wechat_topic";

    /**
     * 消费者组 ：APP通知
     */
    public static final String APP_NOTIFICATION_CONSUMER = "app_notification_consumer";

    /**
     * 消费者组 ：短信
     */
    public static final String SMS_CONSUMER = "sms_consumer";

    /**
     * 消费者组 ：邮件
     */
    public static final String MAIL_CONSUMER = "mail_consumer";

    /**
     * 消费者组 ：WEB站内信
     */
    public static final String WEB_CONSUMER = "web_consumer";

    /**
     * 消费者组 ：微信消息
     */
    public static final String WECHAT_CONSUMER = "wechat_consumer";

}
