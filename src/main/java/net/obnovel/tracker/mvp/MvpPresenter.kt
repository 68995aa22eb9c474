/*
 * Presenter lifecycle contract: attach a view, signal readiness, detach, then destroy.
 */
package net.obnovel.tracker.mvp

interface MvpPresenter<in V : MvpView> {

    fun attachView(mvpView: V)

    fun viewIsReady()

    fun detachView()

    fun destroy()

}
