// Replacement for Realm, whose store is native code for Android devices and does not load on the
// JVM: the objects live in memory and in a file of Java serialization, written at each commit.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final List<RealmObject> objects;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        objects = read(configuration);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call builds a new instance that reads the file again, unlike Realm, which caches
     * instances per thread and counts references.
     */
    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file))) {
            out.writeObject(objects);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + configuration.file, e);
        }
        inTransaction = false;
    }

    /**
     * Hands back the very object it was given, unlike Realm, which returns a new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        objects.add(object);
        return object;
    }

    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes are only allowed inside a transaction");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<RealmObject> read(RealmConfiguration configuration) {
        File file = configuration.file;
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<RealmObject>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A file the current classes cannot read stands for a schema that needs a migration.
            if (configuration.deleteRealmIfMigrationNeeded) {
                file.delete();
                return new ArrayList<>();
            }
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
