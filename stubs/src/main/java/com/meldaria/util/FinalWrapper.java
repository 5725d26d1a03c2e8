// Stand-in for the host platform's FinalWrapper: a mutable holder for a value set inside a block.
package com.meldaria.util;

public class FinalWrapper<T> {
    private T wrapperReference;

    public T getWrapperReference() {
        return wrapperReference;
    }

    public void setWrapperReference(T ref) {
        this.wrapperReference = ref;
    }
}
