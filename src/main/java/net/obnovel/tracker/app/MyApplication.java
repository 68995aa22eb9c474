/*
 * At process start, creates the single RxBus the app reaches through bus(), then initializes the
 * DraneTec library with this Application.
 */
package net.obnovel.tracker.app;

import android.app.Application;

import com.dranetec.library.DraneTec;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's Application: sets up the location library and holds the app-wide event bus.
 */
public class MyApplication extends Application {

    private RxBus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        bus = new RxBus();
        DraneTec.initialize(this);
    }

    public RxBus bus() {
        return bus;
    }

    public static class RxBus {

        /**
         * PublishSubject delivers to a subscriber only the items emitted after it subscribes.
         * toSerialized serializes emissions that come from several threads.
         */
        private final Subject<Object> subject = PublishSubject.create().toSerialized();

        public Observable<Object> toObservable() {
            return subject;
        }
    }
}
