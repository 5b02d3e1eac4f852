// Stand-in for the download SDK's store (in place of Realm): the download items in a JSON file, with queries and live results.
package download;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import downloader.DownloadItem;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class DatabaseHelper {

    /** Changes made in one go; the store is saved and live results emit after it. */
    public interface Transaction {
        void execute(DatabaseHelper realm);
    }

    private static final DatabaseHelper INSTANCE = new DatabaseHelper();

    private final List<DownloadItem> items = new ArrayList<>();
    private final Subject<Object> changes = PublishSubject.create().toSerialized();
    private File file;
    private String uid;

    public static DatabaseHelper getInstance() {
        return INSTANCE;
    }

    /** Loads the items kept in the file, unless it is open already; later changes are saved there. */
    public void open(File file, String uid) {
        synchronized (this) {
            this.uid = uid;
            try {
                if (!file.equals(this.file)) {
                    items.clear();
                }
                if (items.isEmpty() && file.exists()) {
                    items.addAll(new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                            new TypeToken<List<DownloadItem>>() {}.getType()));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            this.file = file;
        }
        changes.onNext(this);
    }

    /** Queries see only this user's items, and new items are recorded under it. */
    public void setUid(String uid) {
        executeTransaction(realm -> this.uid = uid);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (this) {
            transaction.execute(this);
            if (file != null) {
                try {
                    Files.write(file.toPath(), new Gson().toJson(items).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        changes.onNext(this);
    }

    /** Adds the item for the current user, in place of one with the same download key. */
    public void insert(DownloadItem item) {
        DownloadItem old = where(DownloadItem.class).equalTo("downloadKey", item.downloadKey).findFirst();
        items.remove(old);
        item.uid = uid;
        items.add(item);
    }

    public <T> Query<T> where(Class<T> type) {
        return new Query<>(type);
    }

    /** The current user's items of one type that match every condition. */
    public class Query<T> {
        private final Class<T> type;
        private final List<String> fields = new ArrayList<>();
        private final List<List<Object>> values = new ArrayList<>();
        private LifecycleOwner owner;

        Query(Class<T> type) {
            this.type = type;
        }

        public Query<T> equalTo(String field, Object value) {
            return in(field, new Object[]{value});
        }

        /** The field (a public field of the item) holds one of the values. */
        public Query<T> in(String field, Object[] values) {
            fields.add(field);
            this.values.add(Arrays.asList(values));
            return this;
        }

        /** Live results end when the owner is destroyed. */
        public Query<T> bindTo(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public T findFirst() {
            List<T> all = findAll();
            return all.isEmpty() ? null : all.get(0);
        }

        public List<T> findAll() {
            List<T> found = new ArrayList<>();
            synchronized (DatabaseHelper.this) {
                for (DownloadItem item : items) {
                    if (type.isInstance(item) && Objects.equals(item.uid, uid) && matches(item)) {
                        found.add(type.cast(item));
                    }
                }
            }
            return found;
        }

        private boolean matches(DownloadItem item) {
            try {
                for (int i = 0; i < fields.size(); i++) {
                    Object value = DownloadItem.class.getField(fields.get(i)).get(item);
                    if (values.get(i).stream().noneMatch(v -> Objects.equals(v, value))) {
                        return false;
                    }
                }
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** The results now and after every change of the store. */
        public Observable<List<T>> asObservable() {
            Observable<List<T>> live = changes.startWith(this).map(change -> findAll());
            if (owner == null) {
                return live;
            }
            return live.takeUntil(Observable.create(emitter -> owner.getLifecycle().addObserver(
                    (LifecycleEventObserver) (source, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            emitter.onNext(event);
                        }
                    })));
        }
    }
}
