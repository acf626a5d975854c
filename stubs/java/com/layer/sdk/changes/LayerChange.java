// Stand-in for the Layer SDK: one change to a conversation or message in the local store.
package com.layer.sdk.changes;

import com.layer.sdk.messaging.LayerObject;

public class LayerChange {
    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final LayerObject.Type objectType;
    private final LayerObject object;
    private final Type changeType;
    private final String attributeName;
    private final Object oldValue;
    private final Object newValue;

    public LayerChange(LayerObject.Type objectType, LayerObject object, Type changeType, String attributeName, Object oldValue, Object newValue) {
        this.objectType = objectType;
        this.object = object;
        this.changeType = changeType;
        this.attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public LayerObject.Type getObjectType() {
        return objectType;
    }

    public LayerObject getObject() {
        return object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
