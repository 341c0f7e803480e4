// In-memory replacement of the Firebase Realtime Database client: a location to read and listen to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(db, path, value);
    }

    public Task<DataSnapshot> get() {
        return FirebaseDatabase.later(snapshot(FirebaseDatabase.at(db.root, path)));
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) {
        DataSnapshot s = snapshot(FirebaseDatabase.at(db.root, path));
        FirebaseDatabase.post(() -> l.onDataChange(s));
    }

    /**
     * Listeners here never get onCancelled. Firebase calls it when a read is refused, for example
     * by security rules.
     */
    public ValueEventListener addValueEventListener(ValueEventListener l) {
        new Reg(l, false);
        return l;
    }

    public ChildEventListener addChildEventListener(ChildEventListener l) {
        new Reg(l, true);
        return l;
    }

    public void removeEventListener(ValueEventListener l) {
        remove(l, false);
    }

    public void removeEventListener(ChildEventListener l) {
        remove(l, true);
    }

    private void remove(Object l, boolean child) {
        db.regs.removeIf(r -> r.l == l && r.child == child);
    }

    /** A registered listener and the value it last heard; hears the current value now and every change later. */
    class Reg {
        final Object l;
        final boolean child;
        Object last;

        Reg(Object l, boolean child) {
            this.l = l;
            this.child = child;
            db.regs.add(this);
            last = FirebaseDatabase.at(db.root, path);
            send(null, last);
        }

        void update() {
            Object old = last;
            last = FirebaseDatabase.at(db.root, path);
            if (!Objects.equals(old, last)) send(old, last);
        }

        private void post(Runnable r) {
            FirebaseDatabase.post(() -> {
                if (db.regs.contains(this)) r.run();
            });
        }

        private void send(Object old, Object now) {
            if (!child) {
                DataSnapshot s = snapshot(now);
                post(() -> ((ValueEventListener) l).onDataChange(s));
                return;
            }
            ChildEventListener c = (ChildEventListener) l;
            Map<?, ?> o = kids(old), n = kids(now);
            for (Object k : o.keySet()) {
                DataSnapshot s = snapshot(old).child((String) k);
                if (!n.containsKey(k)) post(() -> c.onChildRemoved(s));
            }
            String prev = null;
            for (Map.Entry<?, ?> e : n.entrySet()) {
                String p = prev;
                DataSnapshot s = snapshot(now).child((String) e.getKey());
                if (!o.containsKey(e.getKey())) post(() -> c.onChildAdded(s, p));
                else if (!e.getValue().equals(o.get(e.getKey()))) post(() -> c.onChildChanged(s, p));
                prev = (String) e.getKey();
            }
        }

        private Map<?, ?> kids(Object v) {
            return v instanceof Map ? (Map<?, ?>) v : Collections.emptyMap();
        }
    }
}
