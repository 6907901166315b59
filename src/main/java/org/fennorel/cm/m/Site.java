/*
 * A site entity that reuses XSite's fields and stores itself in the SITE table; hide is a save
 * with flag forced to 1.
 */
package org.fennorel.cm.m;

import com.android.support.data.XSite;

import org.fennorel.cm.ORMdb;
import org.greenrobot.greendao.annotation.Entity;

/**
 * A book site of the site lists, stored with XSite's fields (sid is the key). kind: 0 left out by
 * its config, 1 normal, 2 pinned, 3 new; flag 1: hidden by the user.
 */
@Entity
public class Site extends XSite {
    private static final long serialVersionUID = 1L;

    /**
     * Arguments go to XSite in the same order, which also matches SiteDao's column order.
     */
    public Site(String sid, int system, int kind, String title, int flag, String cover, String host, String url,
            int sort, String tags, int ext1, int ext2, int ext3, int ext4, String exts1, String exts2, String exts3,
            String exts4) {
        super(sid, system, kind, title, flag, cover, host, url, sort, tags, ext1, ext2, ext3, ext4, exts1, exts2,
                exts3, exts4);
    }

    /**
     * SiteDao.readEntity builds an empty Site with this and then fills every column through
     * setters.
     */
    public Site() {
    }

    /** Writes this site over the row with its sid; returns the row id. */
    @Override
    public Long save() {
        // insertOrReplace writes every column, so fields left unset here overwrite the stored row.
        return ORMdb.get().daos().getSiteDao().insertOrReplace(this);
    }

    /** Leaves this site out of the site lists from now on. */
    public void hide() {
        // Any earlier flag value is replaced, and save rewrites the whole row.
        flag = 1;
        save();
    }
}
