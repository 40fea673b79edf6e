/*
 * Callbacks through which the socket server reports connection state, received data and
 * disconnects.
 */
package com.alrilor.cardreader.AdbForAndroid;

public interface AdbInfoListener {
    public void connectState(boolean state);//Socket 连接状态

    public void receiveInfo(AdbReceiveData data);//数据回调

    public void adbExit();//通信断开回调
}
