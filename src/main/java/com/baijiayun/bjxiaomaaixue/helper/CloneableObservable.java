/*
 * Abstract base that gives subclasses a public clone, which returns Object's shallow field copy
 * typed as CloneableObservable.
 */
package com.baijiayun.bjxiaomaaixue.helper;

public abstract class CloneableObservable implements Cloneable {
    @Override
    public CloneableObservable clone() throws CloneNotSupportedException {
        return (CloneableObservable) super.clone();
    }
}
