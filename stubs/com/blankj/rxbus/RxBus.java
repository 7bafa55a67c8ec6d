// Stand-in for com.blankj:rxbus's RxBus: events posted with a tag reach the callbacks subscribed
// with that tag whose type matches, on the main thread, until their subscriber unregisters.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    /** Each item is {event, tag}. */
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    @SuppressWarnings("unchecked")
    public <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        Type type = callback.getClass().getGenericSuperclass();
        Type arg = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
        Class<?> eventType = arg instanceof Class ? (Class<?>) arg : Object.class;
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.get(subscriber);
            if (disposables == null) subscriptions.put(subscriber, disposables = new CompositeDisposable());
        }
        disposables.add(bus.filter(e -> tag.equals(e[1]) && eventType.isInstance(e[0]))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> callback.onEvent((T) e[0])));
    }

    public void post(Object event, String tag) {
        bus.onNext(new Object[]{event, tag});
    }

    public void unregister(Object subscriber) {
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.remove(subscriber);
        }
        if (disposables != null) disposables.dispose();
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
