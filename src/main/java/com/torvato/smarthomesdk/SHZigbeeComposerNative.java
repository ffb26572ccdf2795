package com.torvato.smarthomesdk;

import com.torvato.foundation.SHContext;

/**
 * zigbee组合功能native库的wrapper
 * <p>
 * 该类将方法声明为native方法，真正实现在native库
 */
public class SHZigbeeComposerNative {
    /**
     * 创建zigbee组合功能类
     *
     * @return 句柄
     */
    public native static long createZigbeeComposer();

    /**
     * 销毁zigbee组合功能类
     *
     * @param zigbeeComposer 句柄
     */
    public native static void destroyZigbeeComposer(long zigbeeComposer);

    /**
     * 增加listener
     *
     * @param zigbeeComposer 句柄
     * @param listener       接收代理
     */
    public native static void setListener(long zigbeeComposer, IZigbeeComposerListener listener);

    /**
     * 移除listener
     *
     * @param zigbeeComposer 句柄
     */
    public native static void removeListener(long zigbeeComposer);

    /**
     * 开启zigbee组合功能
     *
     * @param zigbeeComposer 句柄
     * @param ipaddress      zigbee模块的ip地址
     * @param port           服务端口
     * @param context        上下文
     * @return 错误码
     */
    public native static int start(long zigbeeComposer, String ipaddress, int port, SHContext context);

    /**
     * 停止zigbee组合功能
     *
     * @param zigbeeComposer 句柄
     * @return 错误码
     */
    public native static int stop(long zigbeeComposer);

    /**
     * 获取zigbee模块的连接状态
     *
     * @param zigbeeComposer 句柄
     * @return 连接状态
     */
    public native static int getConnectState(long zigbeeComposer);

    //设置timeout
    public native static int setTimeout(long zigbeeComposer, long second);
    /**
     * 开始配置模式
     *
     * @param zigbeeComposer 句柄
     * @param allowJoin      是否允许新设备加入
     * @return 错误码
     */
    public native static int beginConfigMode(long zigbeeComposer, boolean allowJoin);

    /**
     * 结束配置模式
     *
     * @param zigbeeComposer 句柄
     * @return 错误码
     */
    public native static int endConfigMode(long zigbeeComposer);

    /**
     * 搜索设备
     *
     * @param zigbeeComposer 句柄
     * @return 错误码
     */
    public native static int searchEquipment(long zigbeeComposer);

    /**
     * 异步搜索设备
     *
     * @param zigbeeComposer 句柄
     * @return 错误码
     */
    public native static int asearchEquipment(long zigbeeComposer);

    /**
     * 开关
     *
     * @param zigbeeComposer 句柄
     * @param id             设备id
     * @param status         开关状态
     * @return 错误码
     */
    public native static int turnOn(long zigbeeComposer, String id, boolean status);

    /**
     * 报警
     *
     * @param zigbeeComposer 句柄
     * @param id             设备id
     * @param status         报警状态
     * @return 错误码
     */
    public native static int setWarning(long zigbeeComposer, String id, boolean status);

    /**
     * 获取设备列表
     *
     * @param zigbeeComposer 句柄
     * @param info           返回: info[0] = 设备列表(bson_base64)
     * @return 错误码
     */
    public native static int getObjectsList(long zigbeeComposer, String[] info);

    /**
     * 获取设备信息
     *
     * @param zigbeeComposer 句柄
     * @param id             设备zigbee id
     * @param info           返回: info[0] = 设备信息(bson_base64)
     * @return 错误码
     */
    public native static int getObjectInfo(long zigbeeComposer, String id, String[] info);

    /**
     * 设置设备信息
     *
     * @param zigbeeComposer 句柄
     * @param id             设备zigbee id
     * @param info           设备信息(bson_base64)
     * @return 错误码
     */
    public native static int setObjectInfo(long zigbeeComposer, String id, String info);

    /**
     * 获取联机列表
     *
     * @param zigbeeComposer 句柄
     * @param id             设备zigbee id
     * @param info           返回: info[0] = 联机列表(bson_base64)
     * @return 错误码
     */
    public native static int getKeyControlList(long zigbeeComposer, String id, String[] info);

    /**
     * 设置联机
     *
     * @param zigbeeComposer 句柄
     * @param id             主设备的id(设定开关)
     * @param info           设定联机信息(bson_base64)
     * @return 错误码
     */
    public native static int setKeyControlList(long zigbeeComposer, String id, String info);

    /**
     * 删除设备
     *
     * @param zigbeeComposer 句柄
     * @param id             设备id
     * @return 错误码
     */
    public native static int removeObject(long zigbeeComposer, String id);
}
