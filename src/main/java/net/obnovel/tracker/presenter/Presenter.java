package net.obnovel.tracker.presenter;

/**
 * Presenter bound to a view of type V.
 */
public interface Presenter<V> {

    /**
     * Attach the view to the presenter.
     *
     * @param view the view
     */
    void attachView(V view);

    /**
     * Detach the view from the presenter.
     */
    void detachView();

}
