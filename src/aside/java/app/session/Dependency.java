/*
 * Pairs a mutex reference with a reassignable subscriber that starts null; equality and hashing
 * both use the two fields.
 */
package app.session;

import n7.j_2;

import app.util.AppUtils;

public final class Dependency {
    public final ib.a_2 mutex;
    public j_2 subscriber;

    public Dependency(ib.d_2 mutexHolder) {
        this.mutex = mutexHolder;
        this.subscriber = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency dep = (Dependency) obj;
        if (!AppUtils.objectEquals(this.mutex, dep.mutex) || !AppUtils.objectEquals(this.subscriber, dep.subscriber)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // mutex must be non-null, as it is dereferenced here; a null subscriber adds 0.
        // Reassigning subscriber changes the hash of an instance already held in a hash-based
        // collection.
        int result = this.mutex.hashCode();
        int i = result * 31;
        j_2 subscriber2 = this.subscriber;
        return i + (subscriber2 == null ? 0 : subscriber2.hashCode());
    }

    @Override
    public final String toString() {
        return "Dependency(mutex=" + this.mutex + ", subscriber=" + this.subscriber + ")";
    }
}
