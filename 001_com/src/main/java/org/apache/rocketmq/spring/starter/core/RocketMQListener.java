/*
 * Generic callback interface whose onMessage receives each message typed as T.
 */
package org.apache.rocketmq.spring.starter.core;

public interface RocketMQListener<T> {

    void onMessage(T message);
}
