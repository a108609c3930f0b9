package com.zalderel.android.bean;

/**
 * 切换省电模式前保存的手机设置，"初始模式"据此恢复
 */
public class SaveModeBean {
    private int screenLight;
    private int screenOffTime;
    private int streamVolume;
    private boolean bluetoothIsOpen;

    public void setScreenLight(int screenLight) {
        this.screenLight = screenLight;
    }

    public int getScreenOffTime() {
        return screenOffTime;
    }

    public void setScreenOffTime(int screenOffTime) {
        this.screenOffTime = screenOffTime;
    }

    public void setStreamVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    public boolean isBluetoothIsOpen() {
        return bluetoothIsOpen;
    }

    public void setBluetoothIsOpen(boolean bluetoothIsOpen) {
        this.bluetoothIsOpen = bluetoothIsOpen;
    }
}
