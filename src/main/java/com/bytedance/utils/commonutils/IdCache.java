/*
 * Keeps a bounded set of ids in a TreeMap ordered by sequence, so the lowest sequence is always
 * the first key and the eviction victim. Each id is a Long key paired with a sequence number.
 * addId drops any stored entry with the same key, evicts the first key when the map is full, then
 * inserts; contains and getId match by key alone. serialize writes entries in sequence order as
 * "key|sequence" joined by "@", and deserialize clears the map and feeds each parsed entry back
 * through addId, so the size bound also applies on load.
 */
package com.bytedance.utils.commonutils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class IdCache {

    /**
     * One cache entry; equality and hash use only key, so two Ids with the same key and different
     * sequences count as the same id.
     */
    public class Id {
        public Long key;                    // id
        public long sequence;                // seq

        @Override
        public boolean equals(Object object) {
            // Non-Id arguments fall back to identity comparison and so never equal this entry.
            if (!(object instanceof Id) || object == null) {
                return super.equals(object);
            }
            return key.equals(((Id) object).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return key + "|" + String.valueOf(sequence);
        }

        /**
         * Reads the "key|sequence" form written by toString, e.g. "42|7" sets key 42 and sequence
         * 7; input that does not split into exactly two fields leaves both fields unchanged, and a
         * non-numeric field throws NumberFormatException.
         */
        public void parse(String idString) {
            if (idString == null) {
                return;
            }
            String[] fields = idString.split("\\|");
            if (fields == null) {
                return;
            }
            if (fields.length == 2) {
                key = Long.valueOf(fields[0]);
                sequence = Long.valueOf(fields[1]);
            }
        }
    }

    /**
     * Entry limit that addId enforces by evicting before insertion.
     */
    private final int maxSize;

    /**
     * Orders by ascending sequence and returns 0 only for equal keys, so distinct keys sharing a
     * sequence are both kept; null sorts last.
     */
    private final TreeMap<Id, Id> ids = new TreeMap<Id, Id>(new Comparator() {

        public int compare(Id o1, Id o2) {
            if (o1 == null) {
                return 1;
            }

            if (o2 == null) {
                return -1;
            }

            if (o1.equals(o2)) {
                return 0;
            }

            if (o1.sequence > o2.sequence) {
                return 1;
            }
            return -1;
        }

        // The anonymous class implements the raw Comparator, so this overload is the one TreeMap
        // calls; it casts and delegates to the typed compare.
        public int compare(Object o1, Object o2) {
            return compare((Id) o1, (Id) o2);
        }
    });

    public IdCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Matches by key through Id.equals over every stored value, so the argument's sequence is
     * ignored; null gives false.
     */
    public synchronized boolean contains(Id id) {
        if (id == null) {
            return false;
        }
        final boolean idExist = ids.containsValue(id);
        if (Logger.debug()) {
            Logger.d("IdCache", "isidExist : " + idExist);
        }
        return idExist;
    }

    /**
     * Linear scan by key that returns the stored instance, whose sequence may differ from the
     * argument's; absent keys or any exception, which is printed and swallowed, give null.
     */
    public synchronized Id getId(Id id) {
        if (id == null) {
            return null;
        }
        Id idRet = null;
        try {
            for (Id stored : ids.keySet()) {
                if (stored.equals(id)) {
                    idRet = stored;
                    break;
                }
            }
            if (Logger.debug() && idRet != null) {
                Logger.d("IdCache", "getId : " + idRet.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idRet;
    }

    public synchronized void addId(Id id) {
        if (id == null) {
            return;
        }
        try {
            if (Logger.debug()) {
                Logger.d("IdCache", "addId : " + id.toString());
            }
            if (Logger.debug()) {
                Logger.d("IdCache", "before removeIds");
                serialize();
            }
            // The stored entry for this key is found by scanning, since lookups follow sequence
            // order and can miss an entry stored under a different sequence.
            boolean exists = false;
            for (Iterator<Id> it = ids.keySet().iterator(); it.hasNext();) {
                if (it.next().equals(id)) {
                    it.remove();
                    exists = true;
                    break;
                }
            }
            // Eviction runs only when no entry with this key was just removed, because a
            // replacement leaves the size unchanged. Example with maxSize 2 holding 5|1 and 7|2:
            // adding 9|3 evicts 5|1, the lowest sequence, leaving 7|2 and 9|3; adding 7|4
            // afterwards replaces 7|2 without any eviction.
            if (ids.size() >= this.maxSize && !exists) {
                if (Logger.debug()) {
                    Logger.d("IdCache", "removeId : " + ids.get(ids.firstKey()).toString());
                }
                ids.remove(ids.firstKey());
            }
            if (contains(id)) {
                if (Logger.debug()) {
                    Logger.d("IdCache", "removeId : " + getId(id).toString());
                }
                ids.remove(id);
            }
            // The same object is stored as key and value, so later reads see the caller's instance
            // and its sequence.
            ids.put(id, id);
            if (Logger.debug()) {
                Logger.d("IdCache", "after removeIds");
                serialize();
            }
            if (Logger.debug()) {
                Logger.d("IdCache", "Ids size : " + ids.size());
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, leaving the map as it stood at the failing
            // step.
            e.printStackTrace();
        }
    }

    /**
     * Joins entries in ascending sequence order with no trailing separator, e.g. "5|1@7|2"; an
     * empty cache gives "".
     */
    public synchronized String serialize() {
        String retIds = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();

            Set<Entry<Id, Id>> set = ids.entrySet();

            int i = 0;
            Id id;
            for (Iterator it = set.iterator(); it.hasNext();) {
                id = (Id) ((Entry) it.next()).getValue();
                if (id == null) {
                    continue;
                }
                // i counts appended entries so only the last one is written without the "@"
                // separator.
                if (i != set.size() - 1) {
                    stringBuilder.append(id.toString());
                    stringBuilder.append("@");
                } else {
                    stringBuilder.append(id.toString());
                }
                i++;
            }
            retIds = stringBuilder.toString();
            if (Logger.debug()) {
                Logger.d("IdCache", "saveIds : " + retIds);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retIds;
    }

    /**
     * Null or empty input returns early and keeps current entries; otherwise the map is cleared
     * and rebuilt through addId, so a repeated key keeps its later occurrence and maxSize evicts
     * the lowest sequences. A non-numeric field stops the load in the catch below, keeping entries
     * already added.
     */
    public synchronized void deserialize(String idsJsonStr) {
        if (StringUtils.isEmpty(idsJsonStr)) {
            return;
        }

        if (Logger.debug()) {
            Logger.d("IdCache", "loadIds : " + idsJsonStr);
        }
        try {
            ids.clear();
            String[] idStrings = idsJsonStr.split("@");
            if (idStrings != null) {
                String[] parts;
                int j = (parts = idStrings).length;
                for (int i = 0; i < j; i++) {
                    String idTmp = parts[i];
                    Id id = new Id();
                    id.parse(idTmp);
                    // addId re-enters this instance's monitor, which Java permits because
                    // synchronized locks are reentrant.
                    addId(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
