// Stand-in for the Layer SDK: the changes made by one operation on the local store.
package com.layer.sdk.changes;

import java.util.List;

public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = changes;
    }

    public List<LayerChange> getChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return "LayerChangeEvent{" + changes.size() + " changes}";
    }
}
