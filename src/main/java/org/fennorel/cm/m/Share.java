/*
 * A key-value entity whose sync writes it into the SHARE table through the ShareDao that
 * ORMdb.get().daos() supplies.
 */
package org.fennorel.cm.m;

import org.fennorel.cm.ORMdb;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A setting kept in sync with the server: a value under its key. */
@Entity
public class Share {
    /**
     * The key is the row's primary key, so a second sync under the same key overwrites the stored
     * value.
     */
    @Id
    private String key;
    private String value;

    /** Stores a setting that came from the sync server. */
    public void sync() {
        ORMdb.get().daos().getShareDao().insertOrReplace(this);
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
