/*
 * Gives Java callers a zigbee composer backed by a native object: the constructor sets default
 * address fields and creates a native handle, and each synchronous method forwards to
 * SHZigbeeComposerNative with that handle, returning -1 when the handle is 0. The asynchronous
 * overloads hand an SHConnectListener to the inherited executeAsync helpers; when it reports a
 * connection, it runs the matching synchronous method and passes that error code, or for queries
 * the string left in info[0], to the caller's SHResultListener. After destroy the handle is 0, so
 * the handle-based methods return -1 or do nothing.
 */
package com.torvato.smarthomesdk;

import android.content.Context;

import com.torvato.foundation.shdt.SHDataChannel;

/**
 * zigbee组合功能类
 * <p>
 * zigbee组合功能native库的wrapper
 * 对外提供java接口(listener/client/error...)
 * 若用户app每次连接不同的设备，则需手动destroy该类
 */
public class SHZigbeeComposer extends SHHomeClient {

    /**
     * Native handle returned by createZigbeeComposer; 0 means no native object, and the methods
     * after createClient check for 0 before using it.
     */
    private long mNativeZigbeeComposer = 0;  //本地库handle

    public SHZigbeeComposer(Context context) {
        super(context);

        //默认值
        _ipaddress = "127.0.0.1";
        // Default address fields inherited from SHHomeClient; connectClient reads _ipaddress
        // together with _localPort.
        _port = 12343;

        //创建client
        createClient();
    }

    /**
     * Within this class createClient runs only from the constructor, so once destroyed this
     * instance never gets a new handle.
     */
    public void destroy() {
        destroyClient();
    }

    // 虚函数实现

    protected void createClient() {
        // Stores the new native handle; all later calls in this class use this one value.
        mNativeZigbeeComposer = SHZigbeeComposerNative.createZigbeeComposer();
        // Gives the new handle an initial wait time of 3000 in whatever unit the native setTimeout
        // uses; setTimeout(long) can replace it.
        SHZigbeeComposerNative.setTimeout(mNativeZigbeeComposer, 3000);
    }

    protected void destroyClient() {
        // The 0 check turns a repeated destroy into a no-op.
        if (mNativeZigbeeComposer != 0) {
            // The listener is removed while the handle is still valid, before
            // destroyZigbeeComposer frees it.
            SHZigbeeComposerNative.removeListener(mNativeZigbeeComposer);  //移除listener
            SHZigbeeComposerNative.destroyZigbeeComposer(mNativeZigbeeComposer);
            // Resetting to 0 makes every guarded method return -1 or do nothing instead of passing
            // a freed handle to native code.
            mNativeZigbeeComposer = 0;
        }
    }

    @Override
    protected int connectClient() {
        // Starts at -1 so that connecting without a handle reports failure to the caller.
        int hr = -1;
        if (mNativeZigbeeComposer != 0) {
            // this is passed as the native SHContext argument, so the inherited type provides it;
            // the port comes from _localPort.
            hr = SHZigbeeComposerNative.start(mNativeZigbeeComposer, _ipaddress, _localPort, this);
        }
        return hr;
    }

    @Override
    protected void disconnectClient() {
        if (mNativeZigbeeComposer != 0) {
            // Without a handle there is nothing to stop, so disconnecting is silently skipped.
            SHZigbeeComposerNative.stop(mNativeZigbeeComposer);
        }
    }

    // 实现自定义的方法

    //增加listener
    public void setListener(IZigbeeComposerListener listener) {
        if (mNativeZigbeeComposer != 0) {
            // The listener is registered only when a handle exists; without one the call is
            // silently dropped.
            SHZigbeeComposerNative.setListener(mNativeZigbeeComposer, listener);
        }
    }

    //移除listener
    public void removeListener() {
        if (mNativeZigbeeComposer != 0) {
            SHZigbeeComposerNative.removeListener(mNativeZigbeeComposer);
        }
    }

    /**
     * 开启zigbee组合功能
     * @param ipaddress zigbee模块的ip地址
     * @param port zigbee模块的端口
     * @return 错误码
     */
    public int start(String ipaddress, int port) {
        // Unlike connectClient, the caller supplies address and port instead of the inherited
        // fields; -1 when there is no handle.
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.start(mNativeZigbeeComposer, ipaddress, port, this) : -1;
    }

    @Override
    public void start(SHDataChannel deviceChannel) {
        super.start(deviceChannel);
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * 获取zigbee组合功能有关模块的连接状态
     * @return 连接状态, 句柄无效时为-1
     */
    public int getConnectState() {
        // The native state value is returned as is; -1 stands for a missing handle.
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.getConnectState(mNativeZigbeeComposer) : -1;
    }

    /**
     * 设置等待时间
     * @return 错误码
     */
    public int setTimeout(long milsecond) {
        // Forwards the value unchanged; the constructor already applied 3000 through the same
        // native call.
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.setTimeout(mNativeZigbeeComposer, milsecond) : -1;
    }

    /**
     * 进入配置模式
     * @param allowJoin 是否允许新设备加入
     * @return 错误码
     */
    public int beginConfigMode(boolean allowJoin) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.beginConfigMode(mNativeZigbeeComposer, allowJoin) : -1;
    }

    /**
     * 进入配置模式
     * <p>异步</p>
     * @param allowJoin 是否允许新设备加入
     * @param listener 结果: int型(错误码)
     */
    public void beginConfigMode(final boolean allowJoin, final SHResultListener listener) {
        // The callback receives whether a connection exists; only when it is true does
        // beginConfigMode run, otherwise -1 is reported.
        executeAsyncWithTaskName("task_beginConfigMode" , new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = beginConfigMode(allowJoin);
                }
                if (listener != null) {
                    // onResult accepts both Integer codes and String results, so the int is boxed;
                    // a null listener just discards the result.
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 停止配置模式
     * @return 错误码
     */
    public int endConfigMode() {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.endConfigMode(mNativeZigbeeComposer) : -1;
    }

    /**
     * 停止配置模式
     * <p>异步</p>
     * @param listener 结果: int型(错误码)
     */
    public void endConfigMode(final SHResultListener listener) {
        // Same flow as the async beginConfigMode: endConfigMode runs only when connected, else -1
        // goes to the listener.
        executeAsyncWithTaskName("task_beginConfigMode" , new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = endConfigMode();
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 搜索设备(zigbee网络中的设备)
     * @return 错误码
     */
    public int searchEquipment() {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.searchEquipment(mNativeZigbeeComposer) : -1;
    }

    /**
     * 搜索设备(zigbee网络中的设备)
     * <p>异步</p>
     * @param listener 结果: int型(错误码)
     */
    public void searchEquipment(final SHResultListener listener) {
        // The synchronous searchEquipment runs on connection, not asearchEquipment; the listener
        // gets its code or -1.
        executeAsyncWithTaskName("task_beginConfigMode" , new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = searchEquipment();
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 异步搜索设备(zigbee网络中的设备)
     * @return 错误码
     */
    public int asearchEquipment() {
        // Calls the native asearchEquipment directly on the caller's thread, without the connect
        // check the listener overloads use.
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.asearchEquipment(mNativeZigbeeComposer) : -1;
    }

    /**
     * 设备开启/关闭
     * @param id 设备的id
     * @param status 开关状态
     * @return 错误码
     */
    public int turnOn(String id, boolean status) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.turnOn(mNativeZigbeeComposer, id, status) : -1;
    }

    /**
     * 设备开启/关闭
     * <p>异步</p>
     * @param id 设备的id
     * @param status 开关状态
     * @param listener 结果: int型(错误码)
     */
    public void turnOn(final String id, final boolean status, final SHResultListener listener) {
        // The task name carries the device id, so switching ids "A1" and "B2" runs under
        // task_turnOn_A1 and task_turnOn_B2.
        executeAsyncWithTaskName("task_turnOn_" + id , new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = turnOn(id, status);
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 报警
     * @param id 设备的id
     * @param status 报警状态
     * @return 错误码
     */
    public int setWarning(String id, boolean status) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.setWarning(mNativeZigbeeComposer, id, status) : -1;
    }

    /**
     * 报警
     * <p>异步</p>
     * @param id 设备的id
     * @param status 报警状态
     * @param listener 结果: int型(错误码)
     */
    public void setWarning(final String id, final boolean status, final SHResultListener listener) {
        // As with turnOn, the name is per device, for example task_setWarning_A1 for id "A1".
        executeAsyncWithTaskName("task_setWarning_" + id , new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = setWarning(id, status);
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 获取设备列表
     * @param info 返回: info[0] = 设备列表(bson_base64)
     * @return 错误码
     */
    public int getObjectsList(String[] info) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.getObjectsList(mNativeZigbeeComposer, info) : -1;
    }

    /**
     * 获取设备列表
     * <p>异步</p>
     * @param listener 结果: String型(设备列表), 未连接时为null
     */
    public void getObjectsList(final SHResultListener listener) {
        // Uses executeAsyncWithTaskId instead of a named task, so no task name is built.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                String result = null;
                if (bConnect) {
                    // A one-element array serves as the out parameter that getObjectsList fills.
                    String[] info = new String[1];
                    getObjectsList(info);
                    // The listener receives info[0] rather than the error code, so it stays null
                    // if the native call stored nothing.
                    result = info[0];
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 获取设备信息
     * @param id 设备zigbee id
     * @param info 返回: info[0] = 设备信息(bson_base64)
     * @return 错误码
     */
    public int getObjectInfo(String id, String[] info) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.getObjectInfo(mNativeZigbeeComposer, id, info) : -1;
    }

    /**
     * 获取设备信息
     * <p>异步</p>
     * @param id 设备zigbee id
     * @param listener 结果: String型(设备信息), 未连接时为null
     */
    public void getObjectInfo(final String id, final SHResultListener listener) {
        // Same out-array flow as getObjectsList, for the single device with the given zigbee id.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                String result = null;
                if (bConnect) {
                    String[] info = new String[1];
                    getObjectInfo(id, info);
                    result = info[0];
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 设置设备信息
     * @param id 设备zigbee id
     * @param info 设备信息
     * @return 错误码
     */
    public int setObjectInfo(String id, String info) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.setObjectInfo(mNativeZigbeeComposer, id, info) : -1;
    }

    /**
     * 设置设备信息
     * <p>异步</p>
     * @param id 设备zigbee id
     * @param info 设备信息
     * @param listener 结果: int型(错误码)
     */
    public void setObjectInfo(final String id, final String info, final SHResultListener listener) {
        // Reports setObjectInfo's error code, or -1 when the connect callback reports no
        // connection.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = setObjectInfo(id, info);
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 获取联机列表
     * @param id 设备zigbee id
     * @param info 返回: info[0] = 联机列表(bson_base64)
     * @return 错误码
     */
    public int getKeyControlList(String id, String[] info) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.getKeyControlList(mNativeZigbeeComposer, id, info) : -1;
    }

    /**
     * 获取联机列表
     * <p>异步</p>
     * @param id 设备zigbee id
     * @param listener 结果: String型(联机列表), 未连接时为null
     */
    public void getKeyControlList(final String id, final SHResultListener listener) {
        // Delivers the linkage list string from info[0], or null when not connected; the error
        // code is not passed on.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                String result = null;
                if (bConnect) {
                    String[] info = new String[1];
                    getKeyControlList(id, info);
                    result = info[0];
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 设置联机
     * @param id 主设备的id(设定开关)
     * @param info 设定联机信息(bson_base64)
     * @return 错误码
     */
    public int setKeyControlList(String id, String info) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.setKeyControlList(mNativeZigbeeComposer, id, info) : -1;
    }

    /**
     * 设置联机
     * <p>异步</p>
     * @param id 主设备的id(设定开关)
     * @param info 设定联机信息(bson_base64)
     * @param listener 结果: int型(错误码)
     */
    public void setKeyControlList(final String id, final String info, final SHResultListener listener) {
        // Writes the linkage settings for the main switch id once connected and reports the code,
        // or -1.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = setKeyControlList(id, info);
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }

    /**
     * 删除设备
     * @param id 设备的id
     * @return 错误码
     */
    public int removeObject(String id) {
        return mNativeZigbeeComposer != 0 ? SHZigbeeComposerNative.removeObject(mNativeZigbeeComposer, id) : -1;
    }

    /**
     * 删除设备
     * <p>异步</p>
     * @param id 设备的id
     * @param listener 结果: int型(错误码)
     */
    public void removeObject(final String id, final SHResultListener listener) {
        // Removes the device only after a connection is reported; the listener gets the code or
        // -1.
        executeAsyncWithTaskId(new SHConnectListener() {
            @Override
            public void onResult(boolean bConnect) {
                int hr = -1;
                if (bConnect) {
                    hr = removeObject(id);
                }
                if (listener != null) {
                    listener.onResult(new Integer(hr));
                }
            }
        });
    }
}
