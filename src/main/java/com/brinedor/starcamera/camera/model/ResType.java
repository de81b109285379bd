/*
 * Lists the kinds of resource location that filters and groups record.
 */
package com.brinedor.starcamera.camera.model;

//对于项目里面需要用到的资源的路径相关的一些枚举定义
public enum ResType {
    LOCAL,
    ASSET,
    ONLINE,
    RES,
    NETWORK;
}
