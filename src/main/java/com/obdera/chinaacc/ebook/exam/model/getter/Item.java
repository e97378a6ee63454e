/*
 * Serializable base for the keyed result wrappers that are posted in handler messages; each
 * subclass creates the map and decides which key it accepts.
 */
package com.obdera.chinaacc.ebook.exam.model.getter;

import java.io.Serializable;
import java.util.Map;

public abstract class Item<T> implements Serializable {

    private static final long serialVersionUID = 1604570502343088259L;
    protected Map<String, T> map;

    public abstract void set(String key, T value);

    public abstract T get(String key);

}
