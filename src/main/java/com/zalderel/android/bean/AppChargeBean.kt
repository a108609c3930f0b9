package com.zalderel.android.bean

/**
 * 一次读取的充电/电池信息
 */
class AppChargeBean {
    var chargingStatus = 0
    var chargeMode = 0L
    var plu = 0
    var batteryHealth = 0
    var technology = ""
    var batteryTemperature = 0
    var batteryVolt = 0
    var batteryElectricity = 0
}
