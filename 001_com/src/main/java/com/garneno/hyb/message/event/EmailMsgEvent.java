/*
 * Carries one email request as a message event: the inherited id, template id and template
 * parameters, plus sender, title, recipients, copy lists, body and one attachment. The nested
 * Builder collects values through chained setters, and build passes all of them to the
 * sixteen-argument constructor. That constructor hands the first three values to MsgEvent and then
 * runs the address checks. toSingle always goes to the validator, while the toEmail list goes only
 * when toSingle is null. The copy and blind-copy lists pass through setAddressList, so they are
 * never null once that constructor returns.
 */
package com.garneno.hyb.message.event;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class EmailMsgEvent extends MsgEvent {

    /**
     * 邮件发送地址，发件人
     */
    private String mailSender;

    /**
     * 邮件标题
     */
    private String mailTitle;

    /**
     * 收件人
     */
    private String toSingle;

    /**
     * 收件人，多人
     */
    private List<String> toEmail;

    /**
     * 抄送
     */
    private List<String> ccEmail;

    /**
     * 密送
     */
    private List<String> bccEmail;

    /**
     * subject
     */
    private String subject;

    /**
     * email body
     */
    private String body;

    /**
     * content type
     */
    private String bodyContentType;

    /**
     * 附件文件的路径
     */
    private String filePath;

    /**
     * 附件文件的内容
     */
    private byte[] attachmentFileContent;

    /**
     * attachment type
     */
    private String attachmentMimeType;

    /**
     * 附件名称
     */
    private String fileNameForAttachment;

    /**
     * Address checks run only in this constructor; the Lombok-generated constructors and setters
     * assign fields directly without them.
     */
    public EmailMsgEvent(Long uuid, Long templateId, Map<String, Object> paramsMap, String mailSender, String mailTitle,
                         String toSingle, List<String> toEmail, List<String> ccEmail,
                         List<String> bccEmail, String subject, String body,
                         String bodyContentType, String filePath,
                         byte[] attachmentFileContent, String attachmentMimeType, String fileNameForAttachment) {
        // Passes the id, template id and parameter map to the Lombok all-arguments constructor of
        // MsgEvent, in its field order.
        super(uuid, templateId, paramsMap);
        this.mailSender = mailSender;
        this.mailTitle = mailTitle;
        this.toSingle = toSingle;
        EmailAddressValidator.validateEmailAddress(toSingle);
        this.toEmail = toEmail;
        // The multi-recipient list is checked only when no single recipient is given; with
        // toSingle set, toEmail is stored exactly as passed.
        if(Objects.isNull(toSingle)){
            EmailAddressValidator.validateEmailAddress(toEmail);
        }
        // 邮件地址校验
        this.ccEmail = setAddressList(ccEmail);
        this.bccEmail = setAddressList(bccEmail);
        this.subject = subject;
        this.body = body;
        this.bodyContentType = bodyContentType;
        this.filePath = filePath;
        this.attachmentFileContent = attachmentFileContent;
        this.attachmentMimeType = attachmentMimeType;
        this.fileNameForAttachment = fileNameForAttachment;
    }

    /**
     * For null or size zero it returns a fresh empty ArrayList, so an empty input list is replaced
     * rather than kept. A non-empty list is validated and returned as the same instance, not
     * copied.
     */
    private List<String> setAddressList(List<String> emailAddresses) {
        if (emailAddresses == null || emailAddresses.size() == 0) {
            emailAddresses = new ArrayList<>();
        } else {
            EmailAddressValidator.validateEmailAddress(emailAddresses);
        }
        return emailAddresses;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable holder for the constructor's sixteen arguments; any value never set stays null and
     * reaches the constructor as null.
     */
    public static class Builder {
        private Long uuid;
        private Long templateId;
        private Map<String, Object> paramsMap;
        private String mailSender;
        private String mailTitle;
        private String toSingle;
        private List<String> toEmail;
        private List<String> ccEmail;
        private List<String> bccEmail;
        private String subject;
        private String body;
        private String bodyContentType;
        private String filePath;
        private byte[] attachmentFileContent;
        private String attachmentMimeType;
        private String fileNameForAttachment;

        public Builder setUuid(Long uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setTemplateId(Long templateId) {
            this.templateId = templateId;
            return this;
        }

        /**
         * Creates the map on first use, so a builder that never calls this passes a null map. A
         * repeated key overwrites the earlier value, and values are typed String although the map
         * holds Object.
         */
        public Builder setParams(String key, String object) {
            if (Objects.isNull(paramsMap)) {
                paramsMap = new HashMap<>();
            }
            paramsMap.put(key, object);
            return this;
        }

        public Builder setMailSender(String mailSender) {
            this.mailSender = mailSender;
            return this;
        }

        public Builder setMailTitle(String mailTitle) {
            this.mailTitle = mailTitle;
            return this;
        }

        /**
         * A non-null value here means the toEmail list is stored without validation.
         */
        public Builder setToSingle(String toSingle) {
            this.toSingle = toSingle;
            return this;
        }

        public Builder setToEmail(List<String> toEmail) {
            this.toEmail = toEmail;
            return this;
        }

        public Builder setCcEmail(List<String> ccEmail) {
            this.ccEmail = ccEmail;
            return this;
        }

        public Builder setBccEmail(List<String> bccEmail) {
            this.bccEmail = bccEmail;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setBodyContentType(String bodyContentType) {
            this.bodyContentType = bodyContentType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setAttachmentFileContent(byte[] attachmentFileContent) {
            this.attachmentFileContent = attachmentFileContent;
            return this;
        }

        public Builder setAttachmentMimeType(String attachmentMimeType) {
            this.attachmentMimeType = attachmentMimeType;
            return this;
        }

        public Builder setFileNameForAttachment(String fileNameForAttachment) {
            this.fileNameForAttachment = fileNameForAttachment;
            return this;
        }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events. Lists and the byte array are passed by reference, and the
         * address checks run inside the constructor.
         */
        public EmailMsgEvent build() {
            return new EmailMsgEvent(uuid, templateId, paramsMap, mailSender, mailTitle, toSingle, toEmail, ccEmail,
                    bccEmail, subject, body, bodyContentType,
                    filePath, attachmentFileContent, attachmentMimeType, fileNameForAttachment);
        }

    }
}
