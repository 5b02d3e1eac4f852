/*
 * Publishes the current value of one CloneableObservable type through a BehaviorSubject, with one
 * helper per class kept in a static map. notifyChange pushes a wrapped clone, so null can be sent
 * too; subscribe replays the latest value and then drops values whose named fields match the
 * previous one, compared reflectively.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * desc: 把一类对象的当前值变成可订阅的；订阅者只在它关心的字段变化时收到新值
 */
public class ObjectToObservableHelper<T extends CloneableObservable> {

    /**
     * One helper per class, created on first lookup; computeIfAbsent on a ConcurrentHashMap makes
     * concurrent getInstance calls share one instance.
     */
    private static final Map<Class<?>, ObjectToObservableHelper<?>> HELPERS = new ConcurrentHashMap<>();

    /**
     * A BehaviorSubject hands each new subscriber the latest value at once; the wrapper lets a
     * null value pass, since RxJava forbids null items.
     */
    private final BehaviorSubject<ObservableWrapper<T>> subject = BehaviorSubject.create();

    public static <T extends CloneableObservable> void init(Class<T> type, T content) {
        getInstance(type).notifyChange(content);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CloneableObservable> ObjectToObservableHelper<T> getInstance(Class<T> type) {
        return (ObjectToObservableHelper<T>) HELPERS.computeIfAbsent(type, key -> new ObjectToObservableHelper<T>());
    }

    /**
     * 新值（可为 null）；保存的是拷贝，之后改动原对象不会影响比较
     */
    @SuppressWarnings("unchecked")
    public void notifyChange(T content) {
        try {
            // The clone keeps later edits to the caller's object from changing the stored value
            // used for comparison.
            subject.onNext(new ObservableWrapper<>(content == null ? null : (T) content.clone()));
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 订阅当前值及之后的变化；fields 为比较的字段名，只有其中某个字段变化才回调。owner 是订阅的持有者
     */
    public Disposable subscribe(Object owner, Consumer<ObservableWrapper<T>> consumer, String[] fields) {
        // Each subscription gets its own distinctUntilChanged, so its first value always arrives.
        return subject.distinctUntilChanged((previous, current) -> sameFields(previous.getContent(), current.getContent(), fields))
                .subscribe(consumer);
    }

    private static boolean sameFields(Object previous, Object current, String[] fields) throws Exception {
        // Null and non-null count as a change, e.g. a login after logout; two nulls do not.
        if (previous == null || current == null) {
            return previous == current;
        }
        for (String name : fields) {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones; an unknown name throws NoSuchFieldException out of the comparison.
            Field field = previous.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // With fields {"id"}, a change from id 3 to 3 is suppressed while 3 to 4 is delivered;
            // an empty fields array makes any two non-null values equal.
            if (!Objects.equals(field.get(previous), field.get(current))) {
                return false;
            }
        }
        return true;
    }

    public static class ObservableWrapper<T> {
        private final T content;

        ObservableWrapper(T content) {
            this.content = content;
        }

        public T getContent() {
            return content;
        }
    }
}
