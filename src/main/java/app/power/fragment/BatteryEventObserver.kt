/*
 * Forwards each ChargeElectricityEvent from an Rx stream to the owning ChargingFragment's battery
 * refresh, and ignores every other item, error and completion.
 */
package app.power.fragment

import io.reactivex.observers.DisposableObserver

import app.event.ChargeElectricityEvent

/**
 * 收到充电事件时刷新 [ChargingFragment] 的电池信息
 * @property owner ChargingFragment
 */
class BatteryEventObserver(private val owner: ChargingFragment) : DisposableObserver<Any>() {
    override fun onNext(t: Any) {
        if (t is ChargeElectricityEvent) {
            owner.refreshBatteryInfo()
        }
    }

    override fun onError(throwable: Throwable) {}

    override fun onComplete() {}
}
