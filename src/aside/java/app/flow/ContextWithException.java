/*
 * Pairs a context with a throwable and passes each of its four operations unchanged to delegate.
 */
package app.flow;

import ra.p_2;

public final class ContextWithException implements la.j_2 {
    public final la.j_2 delegate;
    public final Throwable exception;

    @Override
    public final Object j(Object initial, p_2 operation) {
        return this.delegate.j(initial, operation);
    }

    @Override
    public final la.h_2 h(la.i_2 key) {
        return this.delegate.h(key);
    }

    @Override
    public final la.j_2 e(la.i_2 key) {
        return this.delegate.e(key);
    }

    @Override
    public final la.j_2 g(la.j_2 context) {
        return this.delegate.g(context);
    }

    /**
     * The exception is only stored here, and none of the operations read it.
     */
    public ContextWithException(la.j_2 delegate, Throwable exception) {
        this.exception = exception;
        this.delegate = delegate;
    }
}
