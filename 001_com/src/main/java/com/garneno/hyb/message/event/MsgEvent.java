/*
 * Serializable base event with the fields every channel message shares: a unique id, a template id
 * and the parameters that fill that template. Subclasses set them through the all-arguments
 * constructor.
 */
package com.garneno.hyb.message.event;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Map;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class MsgEvent implements Serializable {
    /**
     * 消息唯一ID
     */
    protected Long uuid;
    /**
     * 消息的模板ID
     */
    protected Long templateId;
    /**
     * 消息填充模板的参数 key：模板内容中参数值的key。key为变量
     */
    protected Map<String,Object> paramsMap;

}
