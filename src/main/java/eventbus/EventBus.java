/*
 * One process-wide PublishSubject: post sends any object, and subscribe filters by class, delivers
 * on the main thread and disposes at the owner's ON_DESTROY. A PublishSubject keeps nothing, so
 * events posted before a subscription are never seen.
 */
package eventbus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * desc: 应用内唯一的事件总线；订阅随 owner 销毁而取消
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * toSerialized lets post be called from several threads at once.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * 在主线程收到 type 类型的事件，owner 销毁时自动取消
     */
    public <T> Disposable subscribe(LifecycleOwner owner, Class<T> type, Consumer<T> consumer) {
        // ofType also lets through subclasses of type.
        Disposable disposable = bus.ofType(type).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose();
            }
        });
        return disposable;
    }
}
