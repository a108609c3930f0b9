/*
 * toSerialized lets several threads call onNext without their calls overlapping. Being a
 * PublishSubject, the bus gives nothing to late subscribers: events posted before a subscription
 * are missed.
 */
package app.core

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 进程内消息总线：subject.onNext 发送（任意线程），订阅者在发送线程收到
 */
object RxBus {
    val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    val events: Observable<Any>
        get() = subject

    fun <T : Observer<Any>> subscribeWith(observer: T): T = subject.subscribeWith(observer)
}
