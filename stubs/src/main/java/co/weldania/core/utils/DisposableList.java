// Stand-in for co.weldania.core.utils.DisposableList of the chat library that can't be had:
// subscriptions kept to be disposed of together.
package co.weldania.core.utils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class DisposableList {

    private final List<Disposable> disposables = new ArrayList<>();

    public void add(Disposable d) {
        disposables.add(d);
    }

    public void dispose() {
        for (Disposable d : disposables) d.dispose();
        disposables.clear();
    }
}
