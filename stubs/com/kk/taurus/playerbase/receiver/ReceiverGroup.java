// Stand-in for the playerbase receiver group: the covers of a video view and the values they share.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup {
    private final List<BaseCover> receivers = new ArrayList<>();
    private final GroupValue groupValue = new GroupValue();

    public void addReceiver(BaseCover receiver) {
        receivers.add(receiver);
        receiver.group = this;
    }

    public List<BaseCover> getReceivers() {
        return receivers;
    }

    public GroupValue getGroupValue() {
        return groupValue;
    }

    /** Values the covers read; each put tells every cover of the group. */
    public class GroupValue {
        private final Map<String, Boolean> values = new HashMap<>();

        public void putBoolean(String key, boolean value) {
            values.put(key, value);
            // Every cover hears every put, whatever the key, while PlayerBase tells only the
            // listeners whose filter keys include it.
            for (BaseCover receiver : receivers) {
                receiver.onGroupValueChanged();
            }
        }

        public boolean getBoolean(String key) {
            return Boolean.TRUE.equals(values.get(key));
        }
    }
}
