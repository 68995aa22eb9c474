/*
 * Base presenter that keeps the attached view as nullable state: attachView sets it, detachView
 * clears it, and subclasses use isViewAttached to check for it before use.
 */
package net.obnovel.tracker.mvp

abstract class PresenterBase<T : MvpView> : MvpPresenter<T> {

    var view: T? = null
        private set

    override fun attachView(mvpView: T) {
        view = mvpView
    }

    override fun detachView() {
        view = null
    }

    protected fun isViewAttached(): Boolean {
        return view != null
    }

    override fun destroy() {

    }
}
